/*
 * Lets the player set up a multiplayer bet before searching for an opponent: a power-dice on/off
 * pair, a target score display and a column of bet amount options, with a start button and a
 * header panel. The choices live in a MultiGame object, in targetIndex and in betIndex. Every
 * control change calls refreshState, which relabels the bet options, enables start only when the
 * wallet covers the chosen payout and shows the matching target score. Starting copies the
 * threshold and bet into the MultiGame, hands it to a SearchScreen and saves the bet index and
 * power flag to preferences, which createUI reads back the next time the screen is built.
 */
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
import com.badlogic.gdx.utils.Align;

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
    /**
     * Column holding the power and target rows and the bet options; its preferred width is pinned
     * to the design width.
     */
    private VerticalGroup mainTable;
    /**
     * activeStyle and inactiveStyle mark the selected and unselected power buttons; betStyle is
     * shared by every bet option.
     */
    private TextButton.TextButtonStyle betStyle, activeStyle, inactiveStyle;
    private OptionButton[] betOptions;
    private ToggleButton playButton;
    /**
     * Column into ScoreTables.payouts for the chosen bet, restored from the saved parameters.
     */
    private int betIndex;
    /**
     * Index into ScoreTables.targetScores, tied to the power flag: 0 for off and 1 for on.
     */
    private int targetIndex;
    private Label targetLabel;
    private TextButton powerOnButton, powerOffButton;
    /**
     * Holds the power flag while choices are made, and the threshold and bet once start is
     * pressed; this same object is passed to SearchScreen.
     */
    private MultiGame betSession;

    /**
     * betSession must exist before createUI, because the restored settings and the option
     * listeners write its powerDice. The header must exist before layoutUI and refreshState, which
     * read its size and its shopZone.
     */
    public PreMultiScreen(BaseScreen parent, FarkleGame game) {
        super(game);
        parentScreen = parent;
        header = new ZonePanel(getSelf());
        betSession = new MultiGame(game, "", 0, 0, false, null);
        initStyles();
        createUI();
        layoutUI();
    }

    private void initStyles() {

        activeStyle = new TextButton.TextButtonStyle();
        activeStyle.up = game.assets.redButtons[1][0];
        activeStyle.down = game.assets.redButtons[1][1];
        activeStyle.font = game.assets.fontBig;
        activeStyle.fontColor = Color.WHITE;

        // inactiveStyle starts as a copy of activeStyle, so it keeps the font and changes only the
        // images and the font alpha.
        inactiveStyle = new TextButton.TextButtonStyle(activeStyle);
        inactiveStyle.up = game.assets.greyButtons[1][0];
        inactiveStyle.down = game.assets.greyButtons[1][1];
        inactiveStyle.fontColor.a = 0.7f;

        betStyle = new TextButton.TextButtonStyle();
        // up and down share one plate, so pressing shows no change; only the checked plate marks
        // the selected bet.
        betStyle.down = game.assets.plateSmall[0];
        betStyle.up = game.assets.plateSmall[0];
        betStyle.checked = game.assets.plateSmall[1];
        betStyle.font = game.assets.fontHuge;
        betStyle.fontColor = Color.WHITE;
    }

    public void createUI() {

        mainTable = new VerticalGroup() {
            @Override
            public float getPrefWidth() {
                // Pinning the preferred width to the design width lets the column span the screen
                // whatever its children measure.
                return DESIGN_WIDTH;
            }
        };
        mainTable.setWidth(DESIGN_WIDTH);
        mainTable.reverse(true);

        ToggleButton.ToggleStyle playStyle = new ToggleButton.ToggleStyle();
        playStyle.up = game.assets.redButtons[2][0];
        playStyle.down = game.assets.redButtons[2][1];
        playStyle.font = game.assets.fontBig;
        playStyle.fontColor = Color.WHITE;

        playButton = new ToggleButton(LocalizedText.text(UiStrings.startGameButton), playStyle);


        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The listener still runs while the button is disabled, so a tap explains why: the
                // wrong-click sound plays, then a rating prompt if FarkleGame.rateEnabled is set
                // and GamePrefs.isRateAgain() is false, otherwise a no-chips warning.
                if (playButton.isDisabled()) {
                    SoundManager.playEffect(SoundManager.wrongClickIndex);

                    if (FarkleGame.rateEnabled && !GamePrefs.isRateAgain())
                        PopupDialog.showDialog(getSelf(), true, "", "", null, PopupDialog.DialogType.RATE_NO_MONEY, null, null);
                    else
                        PopupDialog.showDialog(getSelf(), true, LocalizedText.text(UiStrings.warningTitle), LocalizedText.text(UiStrings.noChipsMessage), null, PopupDialog.DialogType.NO_CHIPS, null, null);
                } else {
                    SoundManager.playClick();
                    // targetIndex picks the target score, the power flag picks the payout row, and
                    // betIndex picks the column. For example, power on with betIndex 2 bets
                    // payouts[1][2].
                    betSession.threshold = ScoreTables.targetScores[targetIndex];
                    betSession.bet = ScoreTables.payouts[betSession.isPowerDice() ? 1 : 0][betIndex];
                    switchTo(new SearchScreen(PreMultiScreen.this, betSession, null));

                    // The choice is saved after the switch, and a JSONException is swallowed, so a
                    // failed save never stops the game from starting.
                    try {
                        game.lastBetParams.put("bet", betIndex);
                        game.lastBetParams.put("dices", betSession.isPowerDice());
                        GamePrefs.putString("last_bet_param", game.lastBetParams.toString());
                    } catch (JSONException ignored) {

                    }
                }
            }
        });

        // targetIndex must be valid before targetLabel is built below, which formats
        // targetScores[targetIndex]; the restored power flag then sets it again.
        targetIndex = 0;

        final HorizontalGroup betCategoryGroup = new HorizontalGroup() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shared background is drawn centered on the group before its children, so the
                // icon and text sit on top of it.
                batch.draw(game.assets.betCategoryBg, getX() + (getWidth() - game.assets.betCategoryBg.getWidth()) / 2f,
                        getY() + (getHeight() - game.assets.betCategoryBg.getHeight()) / 2f);
                super.draw(batch, parentAlpha);
            }
        };

        // The group takes the background's size, so the background fills it exactly.
        betCategoryGroup.setSize(game.assets.betCategoryBg.getWidth(),game.assets.betCategoryBg.getHeight());

        IconButton betDiceIcon = new IconButton(game.assets.betDiceImage,
                LocalizedText.text(UiStrings.goalLabel),
                new Label.LabelStyle(game.assets.fontSmall, Color.WHITE));
        betCategoryGroup.bottom().addActor(betDiceIcon);
        // Laying out here gives betDiceIcon its width before targetLabel's getPrefWidth subtracts
        // that width from the group's.
        betCategoryGroup.layout();
        targetLabel = new Label(GameUtils.formatGrouped(ScoreTables.targetScores[targetIndex], 3),
                new Label.LabelStyle(game.assets.fontBig, Color.WHITE)) {
            @Override
            public float getPrefWidth() {
                // The label takes the width the icon leaves; since IconButton prefers a third of
                // the background width, the centered text gets the other two thirds.
                return betCategoryGroup.getWidth() - betDiceIcon.getWidth();
            }
        };
        targetLabel.setAlignment(Align.center);
        betCategoryGroup.bottom().addActor(targetLabel);


        HorizontalGroup diceGroup = new HorizontalGroup() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.draw(game.assets.betCategoryBg, getX() + (getWidth() - game.assets.betCategoryBg.getWidth()) / 2f,
                        getY() + (getHeight() - game.assets.betCategoryBg.getHeight()) / 2f);
                super.draw(batch, parentAlpha);
            }
        };
        diceGroup.setSize(game.assets.betCategoryBg.getWidth(),game.assets.betCategoryBg.getHeight());


        // The power row's caption uses the second dice image and the power dice label; unlike
        // betDiceIcon, it is not kept in a variable.
        diceGroup.bottom().addActor(new IconButton(game.assets.betDiceImages.get(1), LocalizedText.text(UiStrings.powerDiceLabel), new Label.LabelStyle(game.assets.fontSmall, Color.WHITE)));

        powerOffButton = new TextButton(LocalizedText.text(UiStrings.offLabel), inactiveStyle);

        powerOffButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();

                // The chosen option wears activeStyle and the other wears the grey inactiveStyle.
                // Power off also resets targetIndex to 0, so the target score follows the power flag.
                powerOnButton.setStyle(inactiveStyle);
                powerOffButton.setStyle(activeStyle);
                betSession.powerDice = false;
                targetIndex = 0;
                refreshState();
            }
        });

        diceGroup.bottom().addActor(powerOffButton);

        // powerOnButton starts active only until the restored flag below sets both styles.
        powerOnButton = new TextButton(LocalizedText.text(UiStrings.onLabel), activeStyle);
        powerOnButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                // Power on mirrors power off: the on button becomes active, the off button grey,
                // and targetIndex becomes 1.
                powerOnButton.setStyle(activeStyle);
                powerOffButton.setStyle(inactiveStyle);
                betSession.powerDice = true;
                targetIndex = 1;
                refreshState();
            }
        });

        diceGroup.bottom().addActor(powerOnButton);

        boolean power = false;
        // getBoolean throws when the key is missing or not a boolean, so a first visit or
        // unreadable data falls back to power off and targetIndex 0.
        try {
            power = game.lastBetParams.getBoolean("dices");
        } catch (JSONException ignored) {
        }

        // This block repeats what the two click listeners do, without the click sound or
        // refreshState, which runs once at the end of createUI.
        if (power) {
            powerOnButton.setStyle(activeStyle);
            powerOffButton.setStyle(inactiveStyle);
            betSession.powerDice = true;
            targetIndex = 1;
        } else {
            powerOnButton.setStyle(inactiveStyle);
            powerOffButton.setStyle(activeStyle);
            betSession.powerDice = false;
            targetIndex = 0;
        }

        // The column is reversed, so these rows, added first, end up after the bet options added
        // later.
        mainTable.addActor(diceGroup);
        mainTable.addActor(betCategoryGroup);

        // If no saved bet can be read, betIndex keeps its current value, which is 0 on a fresh
        // screen.
        try {
            betIndex = game.lastBetParams.getInt("bet");

        } catch (JSONException ignored) {
        }

        // There is one view per column of the normal payout row. The power row is indexed with the
        // same betIndex, so it must be at least as long.
        betOptions = new OptionButton[ScoreTables.payouts[0].length];
        // Each option receives its index, the restored power flag and the option count; only the
        // flag read at build time is passed here, and later changes reach the options through
        // refreshLabel.
        for (int i = 0; i < betOptions.length; i++) {
            betOptions[i] = new OptionButton(game, betStyle, i,
                    power, betOptions.length);
            betOptions[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SoundManager.playClick();
                    // When isChecked() is false the view only gets setChecked(true). Otherwise every other view
                    // gets setChecked(false) and betIndex takes the clicked index.
                    if (!((OptionButton) event.getListenerActor()).isChecked()) {
                        ((OptionButton) event.getListenerActor()).setChecked(true);
                    } else {
                        for (int j = 0; j < betOptions.length; j++) {
                            if (!betOptions[j].equals(event.getListenerActor())) {
                                betOptions[j].setChecked(false);
                            } else {
                                betIndex = j;
                            }
                        }
                    }

                    refreshState();
                }
            });

            mainTable.addActor(betOptions[i]);
            // Only the view at the restored betIndex starts with setChecked(true).
            betOptions[i].setChecked(i == betIndex);
        }

        // One refresh after everything is built sets the option labels, the start button state and
        // the target label to match the restored choices.
        refreshState();
    }

    public void layoutUI() {
        mainTable.layout();
        // The first pass places the table so its getPrefHeight() value can be read for the spacing below.
        mainTable.setPosition(DESIGN_WIDTH / 2f, DESIGN_HEIGHT - playButton.getHeight() * 1.1f, Align.bottom);
        stage.addActor(mainTable);

        // The start button is centered horizontally, with its bottom edge 1.2 button heights below
        // the design top.
        playButton.setPosition((DESIGN_WIDTH - playButton.getWidth()) / 2f, DESIGN_HEIGHT - playButton.getHeight() * 1.2f);

        // space left between the login panel and the play button
        float height = playButton.getY() - header.getHeight() - mainTable.getPrefHeight();

        // The free height is split into one more gap than getChildren().size. For example, 400 free units with
        // size 4 give 80 per gap.
        mainTable.space(height / (mainTable.getChildren().size + 1));
        // The top padding is one and a half gaps; with 80 units per gap, that gives 120.
        mainTable.padTop(mainTable.getSpace() * 1.5f);

        // A second layout applies the new spacing and padding.
        mainTable.layout();
        // playButton and header are added after mainTable, so the stage draws them above it.
        stage.addActor(playButton);
        stage.addActor(header);
    }

    protected void refreshState() {
        // Each option relabels itself for the current power flag, so its amount follows the payout
        // row in use.
        for (int i = 0; i < betOptions.length; i++)
            betOptions[i].refreshLabel(betSession.isPowerDice());
        // Play is enabled only when betIndex is not -1 and the wallet holds at least the chosen
        // payout. Otherwise the shop zone is highlighted as well.
        if (betIndex != -1 && ScoreTables.payouts[betSession.isPowerDice() ? 1 : 0][betIndex] <= Wallet.getInstance().getChips()) {
            playButton.setDisabled(false);
        } else {
            playButton.setDisabled(true);
            // pulseBottomCount runs on every refresh that leaves start disabled, including the one
            // in each show.
            header.shopZone.pulseBottomCount();
        }
        targetLabel.setText(GameUtils.formatGrouped(ScoreTables.targetScores[targetIndex], 3));
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.PRE_MULTI_SCREEN;
    }

    @Override
    public boolean onBack() {
        // With no parent, back goes to a new main menu screen.
        switchTo(parentScreen == null ? new MainMenuScreen(game) : parentScreen);
        SoundManager.playClick();
        return false;
    }

    @Override
    public void drawScene(Batch batch) {
        // Blending is off only while the full-screen background is drawn and is back on for
        // everything after it.
        batch.disableBlending();
        batch.draw(game.assets.resultBg, 0, 0, DESIGN_WIDTH, DESIGN_HEIGHT);
        batch.enableBlending();
    }

    @Override
    public void show() {
        super.show();
        // The null checks guard against show running while header or betSession is still null.
        // Each return to this screen resets the header zones and re-checks the wallet, so chips
        // gained elsewhere can enable start.
        if (header != null)
            header.resetZones();
        refreshState();
        if (betSession != null)
            betSession.applyProfile(game);
    }

    /**
     * An icon followed by a label in a row, used as the caption of the target and power rows.
     */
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
            // The preferred width is a third of the row background's width, whatever the icon and
            // text measure.
            return game.assets.betCategoryBg.getWidth() / 3f;
        }
    }
}
