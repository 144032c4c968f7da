/*
 * Builds and runs the end-of-match screen for a two-player game. The constructor decides the
 * outcome by comparing the player's total score with the mode's threshold and pays out on a win.
 * It then builds the widgets and reports the result to the server. initButtons creates the header
 * and the two top buttons, and layoutScreen stacks the player row, the result title and a center
 * panel above the header, using the buttons' height to size the gaps. On a loss or draw the center
 * panel is a row of four cards hiding one chip prize, and picking one starts a timed reveal driven
 * from the panel's act; on a win it shows the bet and a share button.
 */
package app.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;

import app.ad.FarkleGame;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.RateUsPrompt;
import app.ad.util.SoundManager;
import app.data.GameMode;
import app.data.MultiGame;
import app.data.Player;
import app.data.analytics.ServerApi;
import app.data.Wallet;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.platform.PlatformService;
import app.ui.bonus.widget.ChipSlot;
import app.ui.bonus.widget.ToggleButton;
import app.ui.bonus.widget.ZonePanel;
import java.util.HashMap;

/**
 * Result screen for a multiplayer match. Its state is fixed at construction except for the two
 * reveal fields, which the card click listener and the cards panel's act method share.
 */
public class MultiResultScreen extends BaseScreen {

    /**
     * Set to OPEN when a card is picked and kept there until the reveal loop has passed every
     * card, then set back to NONE. While it is OPEN, further card clicks are ignored.
     */
    private RevealState revealState;
    /**
     * Index of the next card the reveal loop will look at. It is reset to 0 both when a card is
     * picked and when the loop ends.
     */
    int revealIndex;
    private TextButton exitButton;
    private TextButton continueButton;
    private Outcome outcome;
    private Player player;
    private Player opponent;
    /**
     * Chips won on top of the match points: twice the bet, so a bet of 50 gives 100. It stays 0 on
     * a loss.
     */
    private int prize;
    /**
     * Filled by createCardsPanel; setChip is called on exactly one of the four cards.
     */
    private Array<ChipSlot> cards;
    private MultiGame matchResult;

    public MultiResultScreen(FarkleGame game, GameMode gameMode) {
        super(game);
        // The cast requires a MultiGame; any other GameMode throws ClassCastException here.
        this.matchResult = (MultiGame) gameMode;
        this.player = gameMode.player;
        this.opponent = matchResult.opponent;

        // Reaching the threshold counts as a win, so threshold 10000 and score 10000 win. Anything
        // lower is a loss, and the opponent's score is not compared.
        if (gameMode.getThreshold() <= player.getTotalScore()) {
            outcome = Outcome.WIN;
            prize = 2 * gameMode.getBet();
            // The credit includes the game's points as well as the prize: bet 50 and 300 points
            // add 400 chips.
            Wallet.getInstance().addChips(prize + gameMode.getPoints(), "multiplayer_win");
            SoundManager.playTrack(SoundManager.fanfareIndex);
        } else {
            SoundManager.playTrack(SoundManager.fanfareSadIndex);
            outcome = Outcome.LOSE;
        }

        // initButtons must run first because layoutScreen positions exitButton, continueButton and
        // header, which are created there. outcome must also be set by now, since the layout
        // branches on it.
        initButtons();
        layoutScreen();

        // Submitted once per screen, whatever the outcome.
        ServerApi.submitMultiplayerResult(matchResult);

        // shown only once
        if (FarkleGame.adTrackingWarning) {
            // The flag is stored before the message is shown, so it appears at most once across
            // launches, and only while adTrackingWarning is set.
            if (!GamePrefs.getBool("warning_show")) {
                GamePrefs.putBoolean("warning_show", true);
                if (game.platformService != null)
                    game.platformService.showMessage(LocalizedText.text(FarkleGame.platform == FarkleGame.Platform.IPHONE ?
                        UiStrings.adTrackingLoginAppleText :
                        UiStrings.adTrackingLoginFbText));
            }
        }
    }

    private WidgetGroup createCardsPanel() {
        // Anonymous subclass, so the reveal animation runs from the stage's act calls without a
        // separate timer.
        VerticalGroup cardStack = new VerticalGroup() {
            // Keeps growing while no reveal runs, so the first card after a pick opens on the very
            // next frame rather than 0.15 s later.
            float elapsed;

            // opens the remaining cards one after another
            @Override
            public void act(float delta) {
                super.act(delta);
                elapsed += delta;
                // One step every 0.15 s. With four cards and card 2 picked, the steps open card 0,
                // then card 1, then skip 2 and open 3; the fourth step finds the index at 4 and
                // ends the reveal.
                if (elapsed > 0.15f && revealState == RevealState.OPEN) {
                    elapsed = 0;
                    if (revealIndex >= cards.size) {
                        revealIndex = 0;
                        revealState = RevealState.NONE;
                        return;
                    }
                    // Skips the card opened by the click. Only that one card can be open when the
                    // reveal starts, so one skip per step is enough.
                    if (cards.get(revealIndex).showChip)
                        revealIndex++;
                    // Checked again because the skip can move the index past the last card, as
                    // when the picked card is the last one.
                    if (revealIndex >= cards.size) {
                        revealIndex = 0;
                        revealState = RevealState.NONE;
                        return;
                    }
                    SoundManager.playEffect(SoundManager.openIndex);
                    cards.get(revealIndex++).showChip = true;
                }
            }

            @Override
            public float getPrefWidth() {
                // Reports the full design width, so the packed group spans the screen and its rows
                // are centered across it.
                return DESIGN_WIDTH;
            }
        };
        // reverse() lays the children out last to first, so the title added first sits below the
        // card row.
        cardStack.reverse();
        cardStack.space(40);
        cardStack.addActor(new Label(LocalizedText.text(UiStrings.consolationPrizeText), new Label.LabelStyle(game.assets.fontBig, Color.GOLD)));
        cards = new Array<>();

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = style.down = game.assets.giftPlate;
        style.font = game.assets.fontSmall;

        Group row = new HorizontalGroup();
        // The single prize is half the match bet, truncated: a bet of 75 gives 37.
        ChipSlot.ChipInfo chipInfo = new ChipSlot.ChipInfo(game, ChipSlot.ChipType.CHIPS, (int) (matchResult.bet * 0.5f));
        for (int i = 0; i < 4; i++) {
            ChipSlot card = new ChipSlot(game, "", style);
            card.hideEmptyLabel = false;
            card.setPosition((DESIGN_WIDTH - card.getWidth() * 4f) / 2f + (i * card.getWidth()), (DESIGN_HEIGHT - card.getHeight() * 4f) / 2f);
            card.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SoundManager.playClick();
                    if (game.platformService != null) {
                        game.platformService.logEvent(getScreenType().toString() + "_consolation_prize");
                        game.platformService.sendEvent("consolation_clicked", null, false);
                    }
                    // Already-open cards, and every card once one is picked, are ignored, but the
                    // click is still reported above.
                    if (((ChipSlot) event.getListenerActor()).showChip || revealState == RevealState.OPEN)
                        return;
                    ((ChipSlot) event.getListenerActor()).showChip = true;
                    // Setting OPEN here blocks other clicks and hands the remaining cards to the
                    // act loop above.
                    revealState = RevealState.OPEN;
                    revealIndex = 0;
                    // The wallet is credited only when the picked card carries a CHIPS prize.
                    // Picking any other card still opens every card.
                    ChipSlot.ChipInfo chip = ((ChipSlot) event.getListenerActor()).getChip();
                    if (chip != null) {
                        if (chip.type == ChipSlot.ChipType.CHIPS) {
                            Wallet.getInstance().addChips(chip.value, "consolation_prize");
                            ServerApi.syncPoints();
                            header.resetZones();
                            SoundManager.playTrack(SoundManager.freeRollIndex);
                        }
                    }
                }
            });
            cards.add(card);
            row.addActor(card);
        }
        cardStack.center().addActor(row);
        // the prize is hidden under a random card
        cards.get((int) (cards.size * GameUtils.getRandom().nextFloat())).setChip(chipInfo);
        // pack() sizes the group to its preferred size, so layoutScreen can read its height for
        // the gap calculation.
        cardStack.pack();
        return cardStack;
    }

    /**
     * Builds one side of the score row: the name, the avatar and the total score. All three are
     * gold for the winner and light gray otherwise.
     */
    private VerticalGroup createPlayerPanel(Player player, boolean winner) {
        VerticalGroup handCard = new VerticalGroup();
        handCard.reverse();
        Label.LabelStyle labelAuthor = new Label.LabelStyle(game.assets.fontBig, winner ? Color.GOLD : Color.LIGHT_GRAY);
        Label.LabelStyle labelStyle = new Label.LabelStyle(game.assets.fontHuge, winner ? Color.GOLD : Color.LIGHT_GRAY);
        Label author = new Label(player.getName(), labelAuthor) {
            @Override
            public float getPrefWidth() {
                // Half the design width, so two panels side by side fill the screen; longer names
                // are cut with an ellipsis.
                return DESIGN_WIDTH / 2f;
            }
        };
        author.setEllipsis(true);
        author.setAlignment(Align.center);
        author.setFontScale(0.6f, 1.1f);

        // The winner gets border 1 and the loser border 0. draw() paints the border first, then
        // calls drawCrossfade with the same bounds and transform.
        Image adAvatar = new Image(new TextureRegionDrawable(game.assets.avatarBorders.get(winner ? 1 : 0))) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                GameUtils.drawCrossfade(batch, game.assets.avatarDefs.get(2), player.avatar, getX(), getY(), getOriginX(), getOriginY(),
                        getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            }
        };
        // The score is shown with grouped digits. draw() paints resultScoreBg centered on the
        // label before the text, so the number sits on top of it.
        Label score = new Label(GameUtils.formatGrouped(player.getTotalScore(), 3), labelStyle) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.draw(game.assets.resultScoreBg, getX(Align.center) - game.assets.resultScoreBg.getWidth() / 2f,
                        getY(Align.center) - game.assets.resultScoreBg.getHeight() / 2f);
                super.draw(batch, parentAlpha);
            }
        };
        score.setFontScale(0.8f, 1.5f);
        handCard.addActor(author);
        handCard.addActor(adAvatar);
        handCard.addActor(score);
        return handCard;
    }

    /**
     * Win-only panel: a large chip image, the bet amount in gold and a share button.
     */
    private WidgetGroup createSharePanel() {
        VerticalGroup socialPanel = new VerticalGroup() {
            @Override
            public float getPrefWidth() {
                return DESIGN_WIDTH;
            }
        };
        socialPanel.reverse();
        socialPanel.space(10);
        ToggleButton.ToggleStyle shareStyle = new ToggleButton.ToggleStyle();
        shareStyle.up = game.assets.redButtons[2][0];
        shareStyle.down = game.assets.redButtons[2][1];
        shareStyle.font = game.assets.fontBig;
        shareStyle.fontColor = Color.WHITE;
        Actor shareButton = new TextButton(LocalizedText.text(UiStrings.shareButton), shareStyle);
        shareButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                if (game.platformService != null) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("place", "multi_result");
                    game.platformService.sendEvent("org.robovm.bindings.facebook.share", data, false);

                    // Scores of 10000 and 7450 give "<won-against text> <opponent name>
                    // (10000:7450)".
                    String text = LocalizedText.text(UiStrings.wonAgainstText) + " " + opponent.getName()
                            + " (" + player.getTotalScore() + ":" + opponent.getTotalScore() + ")";
                    game.platformService.share(text, null, new PlatformService.BooleanCallback() {
                        @Override
                        public void onResult(boolean success) {
                            // A confirmation is shown only on success; a cancelled or failed share
                            // shows nothing.
                            if (success) {
                                game.platformService.showMessage("Sharing complete");
                            }
                        }
                    });
                }
            }
        });
        // Shows the bet, not the prize credited, which is twice the bet.
        Label bonusValue = new Label(String.valueOf(matchResult.bet), new Label.LabelStyle(game.assets.fontBig, Color.GOLD));
        // Unnamed actor that reports twice the chip drawable's minimum size from getWidth and
        // getHeight, so the group always lays it out at that fixed size.
        socialPanel.addActor(new Actor() {
            @Override
            public float getWidth() {
                return game.assets.betChips[4][0].getMinWidth() * 2f;
            }

            @Override
            public float getHeight() {
                return game.assets.betChips[4][0].getMinHeight() * 2f;
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Resets the batch tint to white with the inherited alpha, so a colour left by
                // earlier draws does not tint the chip.
                batch.setColor(1, 1, 1, parentAlpha);
                game.assets.betChips[4][0].draw(batch, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            }
        });
        socialPanel.addActor(bonusValue);
        socialPanel.addActor(shareButton);
        socialPanel.pack();
        return socialPanel;
    }

    /**
     * Must run before layoutScreen: it creates header and the two buttons that layoutScreen
     * positions. Both buttons share one style.
     */
    public void initButtons() {
        header = new ZonePanel(getSelf());

        ToggleButton.ToggleStyle buttonStyle = new ToggleButton.ToggleStyle();
        buttonStyle.up = game.assets.redButtons[2][0];
        buttonStyle.down = game.assets.redButtons[2][1];
        buttonStyle.font = game.assets.fontBig;
        buttonStyle.fontColor = Color.WHITE;
        buttonStyle.disabled = game.assets.greyButtons[2][0];
        buttonStyle.checkedBackground = game.assets.greyButtons[2][1];

        // Copied before the alpha is changed, because setting a on fontColor itself would alter
        // the shared Color.WHITE constant for everything that uses it.
        buttonStyle.disabledFontColor = new Color(buttonStyle.fontColor);
        buttonStyle.disabledFontColor.a = 0.7f;

        exitButton = new TextButton(LocalizedText.text(UiStrings.exitButton), buttonStyle);
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBack();
                if (game.platformService != null)
                    game.platformService.logEvent(getScreenType().toString() + "_btn_exit");
            }
        });
        continueButton = new ToggleButton(LocalizedText.text(UiStrings.playAgainButton), buttonStyle);
        continueButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Logged on every click, disabled or not.
                if (game.platformService != null)
                    game.platformService.logEvent(getScreenType().toString() + "_btn_continue");
                // show() disables the button when the wallet holds less than the bet. This branch
                // therefore starts a new search with the same threshold, bet and power dice only
                // when the player can pay.
                if (!continueButton.isDisabled()) {
                    SoundManager.playClick();
                    MultiGame multiGame = new MultiGame(game, "", matchResult.getThreshold(), matchResult.getBet(), matchResult.isPowerDice(), null);
                    switchTo(new SearchScreen(getSelf(), multiGame, matchResult.name));
                } else {
                    SoundManager.playEffect(SoundManager.wrongClickIndex);
                    // When rating is enabled and isRateAgain() is false, the rating dialog
                    // replaces the plain no-chips warning.
                    if (FarkleGame.rateEnabled && !GamePrefs.isRateAgain())
                        PopupDialog.showDialog(getSelf(), true, "", "", null, PopupDialog.DialogType.RATE_NO_MONEY, null, null);
                    else
                        PopupDialog.showDialog(getSelf(), true, LocalizedText.text(UiStrings.warningTitle), LocalizedText.text(UiStrings.noChipsMessage), null, PopupDialog.DialogType.NO_CHIPS, null, null);
                }
            }
        });
    }

    public void layoutScreen() {
        // Horizontal inset that centers an area as wide as resultTable; the buttons use it as
        // their side margin.
        float margin = (DESIGN_WIDTH - game.assets.resultTable.getWidth()) / 2f;

        HorizontalGroup playerRow = new HorizontalGroup();
        // The player is on the left and the opponent on the right. On a loss the opponent's panel
        // gets the winner styling.
        playerRow.addActor(createPlayerPanel(player, outcome == Outcome.WIN));
        playerRow.addActor(createPlayerPanel(opponent, outcome == Outcome.LOSE));
        playerRow.space(0);
        playerRow.pack();

        Label winLabel = null;
        String title;
        switch (outcome) {
            case LOSE:
                title = LocalizedText.text(UiStrings.loseText);
                break;
            case WIN:
                title = LocalizedText.text(UiStrings.winText);
                break;
            case DRAW:
                title = LocalizedText.text(UiStrings.drawText);
                break;
            default:
                title = "";
                break;
        }

        // The title text is drawn over the result icon: icon 1 for a win, icon 0 otherwise.
        winLabel = new Label(title, new Label.LabelStyle(game.assets.fontMedium, Color.BLACK)) {
            TextureRegion resultIcon = game.assets.resultLoseWin[outcome == Outcome.WIN ? 1 : 0].getRegion();

            @Override
            public float getPrefHeight() {
                // The preferred height matches the icon. Label sizes itself to its preferred size,
                // so winLabel.getHeight() in the spacing sum covers the icon, not just the text.
                return game.assets.resultLoseWin[outcome == Outcome.WIN ? 1 : 0].getRegion().getRegionHeight();
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.draw(resultIcon, getX(Align.center) - resultIcon.getRegionWidth() / 2f,
                        getY(Align.center) - resultIcon.getRegionHeight() / 2f);
                super.draw(batch, parentAlpha);
            }
        };
        winLabel.setAlignment(Align.center);
        winLabel.setFontScaleX(0.9f);

        // Crowns exist only on a win; otherwise they stay null and are not added below.
        Actor leftCup = null, rightCup = null;
        if (outcome == Outcome.WIN) {
            leftCup = new Image(game.assets.resultWinCrown);
            rightCup = new Image(game.assets.resultWinCrown);
        }

        // LOSE and DRAW both get the card panel; WIN gets the share panel.
        Actor centerPanel = null;
        switch (outcome) {
            case DRAW:
                centerPanel = createCardsPanel();
                break;
            case LOSE:
                centerPanel = createCardsPanel();
                break;
            case WIN:
                centerPanel = createSharePanel();
                break;
            default:
                break;
        }

        // The buttons sit flush with the top edge, since y grows upward, and are inset by margin
        // on each side. Their y is the ceiling for the rows stacked below.
        exitButton.setPosition(margin, DESIGN_HEIGHT - exitButton.getHeight() - 0);
        continueButton.setPosition(DESIGN_WIDTH - continueButton.getWidth() - margin, DESIGN_HEIGHT - continueButton.getHeight() - 0);

        // spread the remaining vertical space evenly between the rows
        float extraSpace = (continueButton.getY() - header.getHeight() - playerRow.getHeight() - winLabel.getHeight() - centerPanel.getHeight()) / 4f;
        // The rows stack upward from the top of the header with one gap each. The fourth gap lies
        // between centerPanel and the buttons, so 400 spare units give gaps of 100.
        playerRow.setPosition(DESIGN_WIDTH / 2f, header.getY() + header.getHeight() + extraSpace, Align.bottom);
        winLabel.setPosition(DESIGN_WIDTH / 2f, playerRow.getY(Align.top) + extraSpace, Align.bottom);
        centerPanel.setPosition(DESIGN_WIDTH / 2f, winLabel.getY(Align.top) + extraSpace, Align.bottom);

        // Actors are drawn in the order they are added, so the buttons, added last, are drawn over
        // everything else.
        stage.addActor(header);
        stage.addActor(playerRow);
        stage.addActor(winLabel);
        if (outcome == Outcome.WIN && leftCup != null && rightCup != null) {
            // The left crown starts two widths left of the title, leaving a one-width gap; the
            // right crown starts one width past its right edge. Both drop 0.6 of their height, so
            // each crown's center sits 0.1 of its height below the title's center.
            leftCup.setPosition(winLabel.getX() - leftCup.getWidth() * 2f, winLabel.getY(Align.center) - leftCup.getHeight() * 0.6f);
            rightCup.setPosition(winLabel.getX(Align.right) + rightCup.getWidth() * 1f, winLabel.getY(Align.center) - rightCup.getHeight() * 0.6f);
            stage.addActor(leftCup);
            stage.addActor(rightCup);
        }

        stage.addActor(centerPanel);
        stage.addActor(exitButton);
        stage.addActor(continueButton);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.RESULT_SCREEN_MULTI;
    }

    @Override
    public boolean onBack() {
        SoundManager.playClick();

        switchTo(new MainMenuScreen(game));
        // only textures not shared with the default avatars are disposed
        if (!(game.assets.avatarDefs.get(1).equals(matchResult.opponent.avatar) ||
                game.assets.avatarDefs.get(0).equals(matchResult.opponent.avatar))) {
            // Disposing through getTexture() releases the whole texture behind the opponent's
            // avatar region, so it must not be drawn after this.
            matchResult.opponent.avatar.getTexture().dispose();
        }
        return false;
    }

    @Override
    public void onFirstShow() {
        // When the rate prompt is shown, the base first-show handling is skipped.
        if (!RateUsPrompt.maybeShowRatePrompt(this))
            super.onFirstShow();
    }

    @Override
    public void drawScene(Batch batch) {
        // The background covers the whole screen, so it is drawn without blending. Blending is
        // then turned back on for everything drawn after it.
        batch.disableBlending();
        batch.draw(game.assets.resultBg, 0, 0, DESIGN_WIDTH, DESIGN_HEIGHT);
        batch.enableBlending();
    }

    @Override
    public void show() {
        super.show();
        if (header != null)
            header.resetZones();
        // Re-evaluated on every show: 80 chips against a bet of 100 disables Play again, and a
        // click then opens a dialog instead.
        continueButton.setDisabled(Wallet.getInstance().getChips() < matchResult.getBet());
    }

    /**
     * Drives the title text, the icon, the panel highlight, the crowns and the choice of center
     * panel.
     */
    enum Outcome {
        WIN,
        LOSE,
        DRAW
    }

    /**
     * OPEN while a pick is being revealed; NONE otherwise.
     */
    enum RevealState {
        OPEN,
        NONE
    }
}
