/*
 * Builds the setup screen shown before a single dice game. The player switches power dice on or
 * off, picks one of four goal cards and picks a bet. The start button then copies those choices
 * into a SingleGame and opens GameScreen with it. Earlier choices are read back from
 * game.lastGoalParams (keys target_id, bet, dices) during buildUi, and are written back there and
 * into GamePrefs when a round starts. The constructor must run initStyles before buildUi, which
 * hands the styles to the buttons, and buildUi before layoutUi, which measures the widgets buildUi
 * creates. refreshDice keeps every card in step with the power-dice flag and the bet whenever
 * either changes.
 */
package app.screen;

import app.ad.FarkleGame;
import app.data.SingleGame;
import app.data.Wallet;
import app.data.analytics.ServerApi;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ui.bonus.widget.GoalCard;
import app.ui.bonus.widget.ValueSelector;
import app.ui.bonus.widget.ZonePanel;
import app.ad.util.GamePrefs;
import app.ad.util.SoundManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import org.json.JSONException;

/**
 * Экран режима "Кости".
 */
public class DiceGameScreen extends BaseScreen {
    /**
     * Параметры игры
     */
    private SingleGame gameParams;
    /**
     * Главная таблица
     */
    private VerticalGroup rootTable;

    /**
     * Starts the round. onSelectionChanged disables it when the wallet holds fewer chips than the
     * bet, and a click on it while disabled opens a dialog instead.
     */
    private TextButton startButton;
    /**
     * The four goal cards. This stays null until late in buildUi, and refreshDice relies on that.
     */
    private GoalCard[] goalCards;
    /**
     * Of this on/off pair, the active choice wears enabledStyle and the other wears disabledStyle,
     * so the styles alone show the toggle state.
     */
    private TextButton powerOnButton;
    private TextButton powerOffButton;
    /**
     * Bet chooser whose options are rebuilt through setValues for the selected goal index. Its
     * currentValue becomes gameParams.bet at start.
     */
    private ValueSelector betWidget;

    public DiceGameScreen(BaseScreen parentScreen, FarkleGame game) {
        super(game);
        this.parentScreen = parentScreen;
        // Bet, points, bonus and threshold are placeholders here. They are filled from the
        // selected card when the round starts.
        this.gameParams = new SingleGame(game, "", 0, 0, 0, 0, false);
        initStyles();
        buildUi();
        layoutUi();
    }

    /**
     * Инициализация визульных стилей игры.
     */
    private void initStyles() {
        enabledStyle = new TextButton.TextButtonStyle();
        enabledStyle.up = game.assets.redButtons[1][0];
        enabledStyle.down = game.assets.redButtons[1][1];
        enabledStyle.font = game.assets.fontBig;
        enabledStyle.fontColor = Color.WHITE;

        // Starts as a copy of the red style so font and layout match, then swaps in grey plates
        // and a label at 70% opacity for the inactive choice.
        disabledStyle = new TextButton.TextButtonStyle(enabledStyle);
        disabledStyle.up = game.assets.greyButtons[1][0];
        disabledStyle.down = game.assets.greyButtons[1][1];
        disabledStyle.fontColor.a = 0.7f;

        // Unchecked cards show the first plate and the checked card shows the second, which is how
        // the chosen goal is marked.
        goalStyle = new TextButton.TextButtonStyle();
        goalStyle.down = game.assets.plateBig[0];
        goalStyle.up = game.assets.plateBig[0];
        goalStyle.checked = game.assets.plateBig[1];
        goalStyle.font = game.assets.fontSmall;
    }

    private TextButton.TextButtonStyle goalStyle;
    private TextButton.TextButtonStyle enabledStyle;
    private TextButton.TextButtonStyle disabledStyle;

    /**
     * Index of the chosen goal card, restored from target_id. The start path reads
     * goalCards[selectedGoal] with it.
     */
    private int selectedGoal;

    /**
     * Returns early while goalCards is still null, which happens when the bet is restored in
     * buildUi before the cards exist. Otherwise it pushes the current power-dice flag and bet into
     * every card.
     */
    private void refreshDice() {
        if(goalCards == null) return;
        for (int i = 0; i < goalCards.length; i++) {
            goalCards[i].updateValues(gameParams.powerDice, betWidget.currentValue());
        }
    }

    public void buildUi() {
        header = new ZonePanel(getSelf());
        //Корневая таблица
        rootTable = new VerticalGroup() {
            @Override
            public float getPrefWidth() {
                return DESIGN_WIDTH;
            }
        };
        rootTable.setWidth(DESIGN_WIDTH);
        // Children are laid out last to first, so betWidget, added last, ends up at the top and
        // the power-dice row, added first, at the bottom.
        rootTable.reverse(true);

        //Кнопка начала раунда.
        TextButton.TextButtonStyle rollStyle = new TextButton.TextButtonStyle();
        rollStyle.up = game.assets.redButtons[2][0];
        rollStyle.down = game.assets.redButtons[2][1];
        rollStyle.font = game.assets.fontBig;
        rollStyle.fontColor = Color.WHITE;
        startButton = new TextButton(LocalizedText.text(UiStrings.startGameButton), rollStyle);
        startButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                //блокируем клики, если фишек нет.
                if (startButton.isDisabled()) {
                    SoundManager.playEffect(SoundManager.wrongClickIndex);
                    //Сообщаем об отсутствии фишек.
                    if (FarkleGame.rateEnabled && !GamePrefs.isRateAgain()) {
                        PopupDialog.showDialog(getSelf(), true, "", "", null, PopupDialog.DialogType.RATE_NO_MONEY, null, null);
                    } else {
                        PopupDialog.showDialog(getSelf(), true, LocalizedText.text(UiStrings.warningTitle), LocalizedText.text(UiStrings.noChipsMessage), null, PopupDialog.DialogType.NO_CHIPS, null, null);
                    }
                } else {
                    SoundManager.playClick();
                    // selectedGoal indexes the four cards, so it must be 0 to 3. A negative value
                    // makes the click only play a sound, with no game started.
                    if (selectedGoal >= 0) {
                        // All four values are read at click time, from the selector and the chosen
                        // card, so they match what the cards showed after the last refreshDice.
                        gameParams.bet = betWidget.currentValue();
                        gameParams.points = goalCards[selectedGoal].points;
                        gameParams.bonus = goalCards[selectedGoal].bonus;
                        gameParams.threshold = goalCards[selectedGoal].goal;
                        // Saving the choices is best effort: a JSON failure only skips the save,
                        // and the game still starts below.
                        try {
                            game.lastGoalParams.put("target_id", selectedGoal);
                            game.lastGoalParams.put("bet", gameParams.getBet());
                            game.lastGoalParams.put("dices", gameParams.isPowerDice());
                            // The whole parameter object is stored as one JSON string under
                            // last_goal_param.
                            GamePrefs.putString("last_goal_param", game.lastGoalParams.toString());
                        } catch (JSONException e) {
                            //ignore
                        }
                        //логируем начало игры
                        ServerApi.startSingleGame(gameParams.getBet(), gameParams.isPowerDice());
                        switchTo(new GameScreen(game, gameParams));
                    }
                }
            }
        });
        // Icon and caption for the power-dice row. It is the row's first child, placed before the
        // off and on buttons.
        BetPanel betPanel = new BetPanel(game.assets.betDiceImages.get(1),
                LocalizedText.text(UiStrings.powerDiceLabel),
                new Label.LabelStyle(game.assets.fontSmall, Color.WHITE));
        HorizontalGroup table = new HorizontalGroup() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Centres the background sprite in the row's bounds and draws it before the
                // children, so the buttons sit on top of it.
                batch.draw(game.assets.betCategoryBg, getX() + (getWidth() - game.assets.betCategoryBg.getWidth()) / 2f, getY() + (getHeight() - game.assets.betCategoryBg.getHeight()) / 2);
                super.draw(batch, parentAlpha);
            }
        };
        // The row is sized to the background, so the centring above leaves no offset.
        table.setSize(game.assets.betCategoryBg.getWidth(), game.assets.betCategoryBg.getHeight());
        table.bottom().addActor(betPanel);
        powerOnButton = new TextButton(LocalizedText.text(UiStrings.onLabel), disabledStyle);
        powerOnButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                // Если силовых костей нет, то предлагаем их купить
                if (Wallet.getInstance().getPowerDices() <= 0) {
                    header.shopZone.pulseTopCount();
                } else {
                    powerOnButton.setStyle(enabledStyle);
                    powerOffButton.setStyle(disabledStyle);
                    gameParams.powerDice = true;
                    refreshDice();
                }
            }
        });
        powerOffButton = new TextButton(LocalizedText.text(UiStrings.offLabel), disabledStyle);
        powerOffButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Turning power dice off needs no wallet check, so this branch always applies.
                powerOnButton.setStyle(disabledStyle);
                powerOffButton.setStyle(enabledStyle);
                gameParams.powerDice = false;
                SoundManager.playClick();
                refreshDice();
            }
        });
        //При старте игры восстанавливаем последние установки игрока
        // из настроек. Если такого нет, то берем значение по умолчанию
        boolean usePowerDice = true;
        try {
            usePowerDice = game.lastGoalParams.getBoolean("dices");
        } catch (JSONException e) {

        }
        // если игрок хочет силовые кости, но их нет, то играем с обычными
        if (usePowerDice && Wallet.getInstance().getPowerDices() <= 0) {
            usePowerDice = false;
        }
        if (usePowerDice) {
            powerOnButton.setStyle(enabledStyle);
            powerOffButton.setStyle(disabledStyle);
            gameParams.powerDice = true;
        } else {
            powerOnButton.setStyle(disabledStyle);
            powerOffButton.setStyle(enabledStyle);
            gameParams.powerDice = false;
        }
        //Кнопка силовых костей.
        table.addActor(powerOffButton);
        table.addActor(powerOnButton);
        rootTable.addActor(table);
        try {
            // A missing target_id selects the first card. A stored value is used as given.
            selectedGoal = game.lastGoalParams.getInt("target_id");
        } catch (JSONException e) {
            selectedGoal = 0;
        }
        //размещаем виджет выбора ставки.
        betWidget = new ValueSelector(game, selectedGoal) {
            @Override
            protected void setParent(Group stage) {
                super.setParent(stage);
                betWidget.layout();
                try {
                    betWidget.setValue(DiceGameScreen.this.game.lastGoalParams.getInt("bet"));
                    refreshDice();
                } catch (JSONException e) {

                }
            }

            @Override
            public void onSelectionChanged() {
                //если фишек не хватает - блокируем кнопку старта.
                if (Wallet.getInstance().getChips() >= currentValue() &&
                        selectedGoal >= 0) {
                    startButton.setDisabled(false);
                } else {
                    header.shopZone.pulseBottomCount();
                    startButton.setDisabled(true);
                }
                refreshDice();
            }
        };
        // Applied here before the cards exist, so this refreshDice call returns at the null guard.
        // Later calls bring the cards up to date.
        try {
            betWidget.setValue(game.lastGoalParams.getInt("bet"));
            refreshDice();

        } catch (JSONException e) {
            //ignore
        }
        //разположить кости

        goalCards = new GoalCard[4];
        for (int i = 0; i < goalCards.length; i++) {
            // Each card starts from the power-dice flag settled above and the bet just restored.
            goalCards[i] = new GoalCard(game, goalStyle, i, gameParams.powerDice, betWidget.currentValue());
            goalCards[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // A card that reports unchecked is checked again with no other change, so a
                    // tap never leaves every card unchecked.
                    SoundManager.playClick();
                    // Only the second branch changes selectedGoal and the bet options. Other cards
                    // are unchecked by identity with the event target.
                    if (!((GoalCard) event.getListenerActor()).isChecked()) {
                        ((GoalCard) event.getListenerActor()).setChecked(true);
                    } else {
                        // The clicked card keeps its check and becomes selectedGoal, and every
                        // other card is unchecked, leaving exactly one checked card.
                        for (int j = 0; j < goalCards.length; j++) {
                            if (!goalCards[j].equals(event.getListenerActor())) {
                                goalCards[j].setChecked(false);
                            } else {
                                selectedGoal = j;
                            }
                        }
                        // Rebuilds the bet options for the newly chosen goal.
                        betWidget.setValues(selectedGoal);
                    }
                }
            });
            rootTable.addActor(goalCards[i]);
            // The initial checked card follows the restored selectedGoal.
            goalCards[i].setChecked(i == selectedGoal);
        }
        // First refresh that reaches the cards, since goalCards is now filled.
        refreshDice();
        // Added last, so the reversed order shows it at the top. Attaching it also triggers the
        // setParent override above.
        rootTable.addActor(betWidget);
    }

    public void layoutUi() {
        // A first layout gives rootTable its preferred height with no spacing, which the gap
        // calculation below uses.
        rootTable.layout();
        rootTable.setPosition(DESIGN_WIDTH / 2.0f, DESIGN_HEIGHT - (startButton.getHeight() * 1.1f), Align.bottom);
        stage.addActor(rootTable);
        startButton.setPosition((DESIGN_WIDTH - startButton.getWidth()) / 2, DESIGN_HEIGHT - (startButton.getHeight() * 1.2f));
        // Splits the free height between header and start button into one gap more than there are
        // children. With six children, a start button at y=1000, a 200 header and 660 of content
        // give (1000-200-660)/7 = 20. If the content is taller, deltaY turns negative and the
        // items close up.
        float deltaY = (startButton.getY() - header.getHeight() - rootTable.getPrefHeight()) / (rootTable.getChildren().size + 1);
        rootTable.space(deltaY);
        // The same gap is put above the first child, and the second layout applies both the
        // spacing and the padding.
        rootTable.padTop(rootTable.getSpace());
        rootTable.layout();
        stage.addActor(startButton);
        // The header is added last so it is drawn over the column and the button.
        stage.addActor(header);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.PRE_SINGLE_SCREEN;
    }

    @Override
    public boolean onBack() {
        // Falls back to a fresh main menu when no parent screen was given.
        switchTo(parentScreen != null ? parentScreen : new MainMenuScreen(game));
        SoundManager.playClick();
        return false;
    }

    @Override
    public void drawScene(Batch batch) {
        //Подложка.
        batch.disableBlending();
        batch.draw(game.assets.resultBg,
                0,
                0,
                DESIGN_WIDTH,
                DESIGN_HEIGHT);
        batch.enableBlending();
    }

    @Override
    public void show() {
        super.show();
        if (header != null)
            header.resetZones();

        // Re-runs the chip check on every show, so the start button reflects the current wallet
        // and the counter pulses if the bet is not covered.
        if (betWidget != null) betWidget.onSelectionChanged();

        if (gameParams != null) gameParams.applyProfile(game);
    }


    /**
     * Виджет для отображения подписи и изображения ставок
     */
    public class BetPanel extends HorizontalGroup {

        /**
         * Lays out the icon and then the caption in one row.
         */
        public BetPanel(Sprite region, String title, Label.LabelStyle fontStyle) {
            icon = new Image(new TextureRegionDrawable(region));
            label = new Label(title, fontStyle);
            addActor(icon);
            addActor(label);
        }

        private Image icon;
        private Label label;

        @Override
        public float getPrefWidth() {
            // Claims a third of the row background's width.
            return game.assets.betCategoryBg.getWidth() / 3f;
        }
    }
}
