package app.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.json.JSONException;

import app.ad.FarkleGame;
import app.ad.ScoreTables;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import app.data.MultiGame;
import app.data.Wallet;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ui.bonus.widget.OptionButton;
import app.ui.bonus.widget.ToggleButton;
import app.ui.bonus.widget.ZonePanel;

public class PreMultiScreen extends BaseScreen {
    private VerticalGroup mainTable;
    private TextButton.TextButtonStyle diceStyle, keepDiceStyle, rerollStyle;
    private OptionButton[] diceViews;
    private ToggleButton playButton;
    private int diceCount;
    private int betIndex;
    private Label betLabelTable;
    private TextButton keepDiceButton, rerollButton;
    private MultiGame betSession;

    /**
     * betSession must exist before createUI, because the restored settings and the option
     * listeners write its powerDice. loginPopup must exist before layoutUI and refreshState, which
     * read its size and its shopZone.
     */
    public PreMultiScreen(BaseScreen parent, FarkleGame game) {
        super(game);
        parentScreen = parent;
        loginPopup = new ZonePanel(getSelf());
        betSession = new MultiGame(game, "", 0, 0, false, null);
        initStyles();
        createUI();
        layoutUI();
    }

    private void initStyles() {

        keepDiceStyle = new TextButton.TextButtonStyle();
        keepDiceStyle.up = game.assets.redButtons[1][0];
        keepDiceStyle.down = game.assets.redButtons[1][1];
        keepDiceStyle.font = game.assets.fontBig;
        keepDiceStyle.fontColor = Color.WHITE;

        rerollStyle = new TextButton.TextButtonStyle(keepDiceStyle);
        rerollStyle.up = game.assets.greyButtons[1][0];
        rerollStyle.down = game.assets.greyButtons[1][1];
        rerollStyle.fontColor.a = 0.7f;

        diceStyle = new TextButton.TextButtonStyle();
        diceStyle.down = game.assets.plateSmall[0];
        diceStyle.up = game.assets.plateSmall[0];
        diceStyle.checked = game.assets.plateSmall[1];
        diceStyle.font = game.assets.fontHuge;
        diceStyle.fontColor = Color.WHITE;
    }

    public void createUI() {

        mainTable = new VerticalGroup() {
            @Override
            public float getPrefWidth() {
                return DESIGN_HEIGHT;
            }
        };
        mainTable.setWidth(DESIGN_HEIGHT);
        mainTable.reverse(true);

        ToggleButton.ToggleStyle playStyle = new ToggleButton.ToggleStyle();
        playStyle.up = game.assets.redButtons[2][0];
        playStyle.down = game.assets.redButtons[2][1];
        playStyle.font = game.assets.fontBig;
        playStyle.fontColor = Color.WHITE;

        playButton = new ToggleButton(LocalizedText.text(UiStrings.startGameButton), playStyle);


        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent actor, float x, float y) {
                // This branch shows the no-chips popup instead of starting a game. When ads are
                // enabled and isRateAgain is false, it shows the rate popup instead.
                if (playButton.isDisabled()) {
                    SoundManager.playEffect(SoundManager.wrongClickIndex);

                    if (FarkleGame.rateEnabled && !GamePrefs.isRateAgain())
                        PopupDialog.showDialog(getSelf(), true, "", "", null, PopupDialog.DialogType.RATE_NO_MONEY, null, null);
                    else
                        PopupDialog.showDialog(getSelf(), true, LocalizedText.text(UiStrings.warningTitle), LocalizedText.text(UiStrings.noChipsMessage), null, PopupDialog.DialogType.NO_CHIPS, null, null);
                } else {
                    SoundManager.playClick();
                    // betIndex picks the target score, the power flag picks the payout row, and
                    // diceCount picks the column. For example, power on with diceCount 2 bets
                    // payouts[1][2].
                    betSession.threshold = ScoreTables.targetScores[betIndex];
                    betSession.bet = ScoreTables.payouts[betSession.isPowerDice() ? 1 : 0][diceCount];
                    switchTo(new SearchScreen(PreMultiScreen.this, betSession, null));

                    // The choice is saved after the switch, and a JSONException is swallowed, so a
                    // failed save never stops the game from starting.
                    try {
                        game.lastBetParams.put("bet", diceCount);
                        game.lastBetParams.put("dices", betSession.isPowerDice());
                        GamePrefs.putString("last_bet_param", game.lastBetParams.toString());
                    } catch (JSONException ignored) {

                    }
                }
            }
        });

        betIndex = 0;

        final HorizontalGroup betCategoryGroup = new HorizontalGroup() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.draw(game.assets.betCategoryBg, getX() + (getWidth() - game.assets.betCategoryBg.getWidth()) / 2f,
                        getY() + (getHeight() - game.assets.betCategoryBg.getHeight()) / 2f);
                super.draw(batch, parentAlpha);
            }
        };

        betCategoryGroup.setSize(game.assets.betCategoryBg.getWidth(),game.assets.betCategoryBg.getHeight());

        IconButton betDiceIcon = new IconButton(game.assets.betDiceImage,
                LocalizedText.text(UiStrings.goalLabel),
                new Label.LabelStyle(game.assets.fontSmall, Color.WHITE));
        betCategoryGroup.bottom().addActor(betDiceIcon);
        betCategoryGroup.layout();
        betLabelTable = new Label(GameUtils.formatGrouped(ScoreTables.targetScores[betIndex], 3),
                new Label.LabelStyle(game.assets.fontBig, Color.WHITE)) {
            @Override
            public float getPrefWidth() {
                // The score label's width fills whatever the group leaves after the dice icon.
                return betCategoryGroup.getWidth() - betDiceIcon.getWidth();
            }
        };
        betLabelTable.setAlignment(1);
        betCategoryGroup.bottom().addActor(betLabelTable);


        HorizontalGroup diceGroup = new HorizontalGroup() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.draw(game.assets.betCategoryBg, getX() + (getWidth() - game.assets.betCategoryBg.getWidth()) / 2f,
                        getY() + (getHeight() - game.assets.betCategoryBg.getHeight()) / 2f);
                super.draw(batch, parentAlpha);
            }
        };
        diceGroup.setSize(game.assets.betCategoryBg.getWidth(),game.assets.betCategoryBg.getHeight());


        diceGroup.bottom().addActor(new IconButton(game.assets.betDiceImages.get(1), LocalizedText.text(UiStrings.powerDiceLabel), new Label.LabelStyle(game.assets.fontSmall, Color.WHITE)));

        rerollButton = new TextButton(LocalizedText.text(UiStrings.offLabel), rerollStyle);

        rerollButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent actor, float x, float y) {
                SoundManager.playClick();

                // The chosen option wears keepDiceStyle and the other wears the grey rerollStyle.
                // Power off also resets betIndex to 0, so the target score follows the power flag.
                keepDiceButton.setStyle(rerollStyle);
                rerollButton.setStyle(keepDiceStyle);
                betSession.powerDice = false;
                betIndex = 0;
                refreshState();
            }
        });

        diceGroup.bottom().addActor(rerollButton);

        keepDiceButton = new TextButton(LocalizedText.text(UiStrings.onLabel), keepDiceStyle);
        keepDiceButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent actor, float x, float y) {
                SoundManager.playClick();
                keepDiceButton.setStyle(keepDiceStyle);
                rerollButton.setStyle(rerollStyle);
                betSession.powerDice = true;
                betIndex = 1;
                refreshState();
            }
        });

        diceGroup.bottom().addActor(keepDiceButton);

        boolean power = false;
        // A missing or unreadable saved flag leaves power false.
        try {
            power = game.lastBetParams.getBoolean("dices");
        } catch (JSONException ignored) {
        }

        if (power) {
            keepDiceButton.setStyle(keepDiceStyle);
            rerollButton.setStyle(rerollStyle);
            betSession.powerDice = true;
            betIndex = 1;
        } else {
            keepDiceButton.setStyle(rerollStyle);
            rerollButton.setStyle(keepDiceStyle);
            betSession.powerDice = false;
            betIndex = 0;
        }

        mainTable.addActor(diceGroup);
        mainTable.addActor(betCategoryGroup);

        // If no saved bet can be read, diceCount keeps its current value, which is 0 on a fresh
        // screen.
        try {
            diceCount = game.lastBetParams.getInt("bet");

        } catch (JSONException ignored) {
        }

        // There is one view per column of the normal payout row. The power row is indexed with the
        // same diceCount, so it must be at least as long.
        diceViews = new OptionButton[ScoreTables.payouts[0].length];
        for (int i = 0; i < diceViews.length; i++) {
            diceViews[i] = new OptionButton(game, diceStyle, i,
                    power, diceViews.length);
            diceViews[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent actor, float x, float y) {
                    SoundManager.playClick();
                    // When isChecked() is false the view only gets setChecked(true). Otherwise every other view
                    // gets setChecked(false) and diceCount takes the clicked index.
                    if (!((OptionButton) actor.getListenerActor()).isChecked()) {
                        ((OptionButton) actor.getListenerActor()).setChecked(true);
                    } else {
                        for (int j = 0; j < diceViews.length; j++) {
                            if (!diceViews[j].equals(actor.getListenerActor())) {
                                diceViews[j].setChecked(false);
                            } else {
                                diceCount = j;
                            }
                        }
                    }

                    refreshState();
                }
            });

            mainTable.addActor(diceViews[i]);
            // Only the view at the restored diceCount starts with setChecked(true).
            diceViews[i].setChecked(i == diceCount);
        }

        refreshState();
    }

    public void layoutUI() {
        mainTable.layout();
        // The first pass places the table so its getPrefHeight() value can be read for the spacing below.
        mainTable.setPosition(DESIGN_HEIGHT / 2f, DESIGN_WIDTH - playButton.getHeight() * 1.1f, 4);
        stage.addActor(mainTable);

        playButton.setPosition((DESIGN_HEIGHT - playButton.getWidth()) / 2f, DESIGN_WIDTH - playButton.getHeight() * 1.2f);

        // space left between the login panel and the play button
        float height = playButton.getY() - loginPopup.getHeight() - mainTable.getPrefHeight();

        // The free height is split into one more gap than getChildren().size. For example, 400 free units with
        // size 4 give 80 per gap.
        mainTable.space(height / (mainTable.getChildren().size + 1));
        mainTable.padTop(mainTable.getSpace() * 1.5f);

        // Lays the table out again with the new spacing before the play button and panel are added
        // on top.
        mainTable.layout();
        stage.addActor(playButton);
        stage.addActor(loginPopup);
    }

    protected void refreshState() {
        for (int i = 0; i < diceViews.length; i++)
            diceViews[i].refreshLabel(betSession.isPowerDice());
        // Play is enabled only when diceCount is not -1 and the wallet holds at least the chosen
        // payout. Otherwise the shop zone is highlighted as well.
        if (diceCount != -1 && ScoreTables.payouts[betSession.isPowerDice() ? 1 : 0][diceCount] <= Wallet.getInstance().getChips()) {
            playButton.setDisabled(false);
        } else {
            playButton.setDisabled(true);
            loginPopup.shopZone.pulseBottomCount();
        }
        betLabelTable.setText(GameUtils.formatGrouped(ScoreTables.targetScores[betIndex], 3));
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.PRE_MULTI_SCREEN;
    }

    @Override
    public boolean allowsBack() {
        switchTo(parentScreen == null ? new MainMenuScreen(game) : parentScreen);
        SoundManager.playClick();
        return false;
    }

    @Override
    public void drawScene(Batch batch) {
        batch.disableBlending();
        // The result background is stretched over the whole design area.
        batch.draw(game.assets.resultBg, 0, 0, DESIGN_HEIGHT, DESIGN_WIDTH);
        batch.enableBlending();
    }

    @Override
    public void show() {
        // Chips may change while another screen is shown, so zones and affordability are rechecked
        // each time this screen appears. Both fields are null-checked because they stay null until
        // the constructor assigns them.
        super.show();
        if (loginPopup != null)
            loginPopup.resetZones();
        refreshState();
        if (betSession != null)
            betSession.applyProfile(game);
    }

    public class IconButton extends HorizontalGroup {
        private Image icon;
        private Label label;


        public IconButton(Sprite iconRegion, String text, Label.LabelStyle labelStyle) {
            this.icon = new Image(new TextureRegionDrawable(iconRegion));
            label = new Label(text, labelStyle);
            addActor(icon);
            addActor(label);

        }

        @Override
        public float getPrefWidth() {
            // Each icon button prefers one third of the category background width.
            return game.assets.betCategoryBg.getWidth() / 3f;
        }
    }
}
