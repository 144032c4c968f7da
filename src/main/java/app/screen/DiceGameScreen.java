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

    private TextButton rollButton;
    private GoalCard[] dice;
    private TextButton oddButton;
    private TextButton evenButton;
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

        disabledStyle = new TextButton.TextButtonStyle(enabledStyle);
        disabledStyle.up = game.assets.greyButtons[1][0];
        disabledStyle.down = game.assets.greyButtons[1][1];
        disabledStyle.fontColor.a = 0.7f;

        dieStyle = new TextButton.TextButtonStyle();
        dieStyle.down = game.assets.plateBig[0];
        dieStyle.up = game.assets.plateBig[0];
        dieStyle.checked = game.assets.plateBig[1];
        dieStyle.font = game.assets.fontSmall;
    }

    private TextButton.TextButtonStyle dieStyle;
    private TextButton.TextButtonStyle enabledStyle;
    private TextButton.TextButtonStyle disabledStyle;

    private int selectedDie;

    private void refreshDice() {
        // refreshDice is reached from the bet widget before the dice array exists, because the
        // cards are built after betWidget, so it must tolerate a null array.
        if(dice == null) return;
        for (int i = 0; i < dice.length; i++) {
            dice[i].updateValues(gameParams.powerDice, betWidget.currentValue());
        }
    }

    public void buildUi() {
        loginPopup = new ZonePanel(getSelf());
        //Корневая таблица
        rootTable = new VerticalGroup() {
            @Override
            public float getPrefWidth() {
                return DESIGN_HEIGHT;
            }
        };
        rootTable.setWidth(DESIGN_HEIGHT);
        rootTable.reverse(true);

        //Кнопка начала раунда.
        TextButton.TextButtonStyle rollStyle = new TextButton.TextButtonStyle();
        rollStyle.up = game.assets.redButtons[2][0];
        rollStyle.down = game.assets.redButtons[2][1];
        rollStyle.font = game.assets.fontBig;
        rollStyle.fontColor = Color.WHITE;
        rollButton = new TextButton(LocalizedText.text(UiStrings.startGameButton), rollStyle);
        rollButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                //блокируем клики, если фишек нет.
                if (rollButton.isDisabled()) {
                    SoundManager.playEffect(SoundManager.wrongClickIndex);
                    //Сообщаем об отсутствии фишек.
                    if (FarkleGame.rateEnabled && !GamePrefs.isRateAgain()) {
                        PopupDialog.showDialog(getSelf(), true, "", "", null, PopupDialog.DialogType.RATE_NO_MONEY, null, null);
                    } else {
                        PopupDialog.showDialog(getSelf(), true, LocalizedText.text(UiStrings.warningTitle), LocalizedText.text(UiStrings.noChipsMessage), null, PopupDialog.DialogType.NO_CHIPS, null, null);
                    }
                } else {
                    SoundManager.playClick();
                    // selectedDie indexes the four cards, so it must be 0 to 3. A negative value
                    // makes the click only play a sound, with no game started.
                    if (selectedDie >= 0) {
                        gameParams.bet = betWidget.currentValue();
                        gameParams.points = dice[selectedDie].progress;
                        gameParams.bonus = dice[selectedDie].goalCount;
                        gameParams.threshold = dice[selectedDie].goal;
                        try {
                            // These keys are the ones buildUi reads back on the next visit:
                            // "target_id" for the card, "bet" for the bet index and "dices" for
                            // power dice. They are written before the screen switch.
                            game.lastGoalParams.put("target_id", selectedDie);
                            game.lastGoalParams.put("bet", gameParams.getBet());
                            game.lastGoalParams.put("dices", gameParams.isPowerDice());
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
        BetPanel betPanel = new BetPanel(game.assets.betDiceImages.get(1),
                LocalizedText.text(UiStrings.powerDiceLabel),
                new Label.LabelStyle(game.assets.fontSmall, Color.WHITE));
        HorizontalGroup table = new HorizontalGroup() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.draw(game.assets.betCategoryBg, getX() + (getWidth() - game.assets.betCategoryBg.getWidth()) / 2f, getY() + (getHeight() - game.assets.betCategoryBg.getHeight()) / 2);
                super.draw(batch, parentAlpha);
            }
        };
        table.setSize(game.assets.betCategoryBg.getWidth(), game.assets.betCategoryBg.getHeight());
        table.bottom().addActor(betPanel);
        oddButton = new TextButton(LocalizedText.text(UiStrings.onLabel), disabledStyle);
        oddButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                // Если силовых костей нет, то предлагаем их купить
                if (Wallet.getInstance().getPowerDices() <= 0) {
                    loginPopup.shopZone.pulseTopCount();
                } else {
                    oddButton.setStyle(enabledStyle);
                    evenButton.setStyle(disabledStyle);
                    gameParams.powerDice = true;
                    refreshDice();
                }
            }
        });
        evenButton = new TextButton(LocalizedText.text(UiStrings.offLabel), disabledStyle);
        evenButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Turning power dice off is always allowed, since it needs nothing from the
                // wallet.
                oddButton.setStyle(disabledStyle);
                evenButton.setStyle(enabledStyle);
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
            oddButton.setStyle(enabledStyle);
            evenButton.setStyle(disabledStyle);
            gameParams.powerDice = true;
        } else {
            oddButton.setStyle(disabledStyle);
            evenButton.setStyle(enabledStyle);
            gameParams.powerDice = false;
        }
        //Кнопка силовых костей.
        table.addActor(evenButton);
        table.addActor(oddButton);
        rootTable.addActor(table);
        try {
            selectedDie = game.lastGoalParams.getInt("target_id");
        } catch (JSONException e) {
            // A missing saved card falls back to the first card.
            selectedDie = 0;
        }
        //размещаем виджет выбора ставки.
        betWidget = new ValueSelector(game, selectedDie) {
            @Override
            protected void setParent(Group stage) {
                super.setParent(stage);
                // When the widget is attached, the saved bet index is applied again and the cards
                // are refreshed to match it.
                betWidget.layout();
                try {
                    betWidget.setValueIndex(DiceGameScreen.this.game.lastGoalParams.getInt("bet"));
                    refreshDice();
                } catch (JSONException e) {

                }
            }

            @Override
            public void onSelectionChanged() {
                //если фишек не хватает - блокируем кнопку старта.
                if (Wallet.getInstance().getChips() >= currentValue() &&
                        selectedDie >= 0) {
                    rollButton.setDisabled(false);
                } else {
                    loginPopup.shopZone.pulseBottomCount();
                    rollButton.setDisabled(true);
                }
                refreshDice();
            }
        };
        try {
            betWidget.setValueIndex(game.lastGoalParams.getInt("bet"));
            refreshDice();

        } catch (JSONException e) {
            //ignore
        }
        //разположить кости

        dice = new GoalCard[4];
        for (int i = 0; i < dice.length; i++) {
            dice[i] = new GoalCard(game, dieStyle, i, gameParams.powerDice, betWidget.currentValue());
            dice[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SoundManager.playClick();
                    // Only the second branch changes selectedDie and the bet options. Other cards
                    // are unchecked by identity with the event target.
                    if (!((GoalCard) event.getListenerActor()).isChecked()) {
                        ((GoalCard) event.getListenerActor()).setChecked(true);
                    } else {
                        for (int j = 0; j < dice.length; j++) {
                            if (!dice[j].equals(event.getListenerActor())) {
                                dice[j].setChecked(false);
                            } else {
                                selectedDie = j;
                            }
                        }
                        // The bet choices depend on the chosen card, so they are reset after every
                        // change of card.
                        betWidget.setValues(selectedDie);
                    }
                }
            });
            rootTable.addActor(dice[i]);
            // The initial checked card follows the restored selectedDie.
            dice[i].setChecked(i == selectedDie);
        }
        refreshDice();
        rootTable.addActor(betWidget);
    }

    public void layoutUi() {
        rootTable.layout();
        rootTable.setPosition(DESIGN_HEIGHT / 2.0f, DESIGN_WIDTH - (rollButton.getHeight() * 1.1f), 4);
        stage.addActor(rootTable);
        rollButton.setPosition((DESIGN_HEIGHT - rollButton.getWidth()) / 2, DESIGN_WIDTH - (rollButton.getHeight() * 1.2f));
        float deltaY = (rollButton.getY() - loginPopup.getHeight() - rootTable.getPrefHeight()) / (rootTable.getChildren().size + 1);
        rootTable.space(deltaY);
        rootTable.padTop(rootTable.getSpace());
        rootTable.layout();
        stage.addActor(rollButton);
        stage.addActor(loginPopup);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.PRE_SINGLE_SCREEN;
    }

    @Override
    public boolean allowsBack() {
        // Back navigation is done here, to the parent or to a new main menu, and false is
        // returned.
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
                DESIGN_HEIGHT,
                DESIGN_WIDTH);
        batch.enableBlending();
    }

    @Override
    public void show() {
        super.show();
        if (loginPopup != null)
            loginPopup.resetZones();

        // The chip balance may have changed on other screens, so the start button state is
        // recomputed each time the screen is shown.
        if (betWidget != null) betWidget.onSelectionChanged();

        if (gameParams != null) gameParams.applyProfile(game);
    }


    /**
     * Виджет для отображения подписи и изображения ставок
     */
    public class BetPanel extends HorizontalGroup {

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
            return game.assets.betCategoryBg.getWidth() / 3f;
        }
    }
}
