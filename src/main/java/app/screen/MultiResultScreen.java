package app.screen;

import app.ad.FarkleGame;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.RateUsPrompt;
import app.ad.util.SoundManager;
import app.data.GameMode;
import app.data.MultiGame;
import app.data.Player;
import app.data.Stats;
import app.data.Wallet;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.platform.PlatformService;
import app.ui.bonus.widget.ChipSlot;
import app.ui.bonus.widget.ToggleButton;
import app.ui.bonus.widget.ZonePanel;
import java.util.HashMap;

/**
 * Result screen after a multiplayer match. A win shows the doubled bet and a share button, and a
 * loss offers a pick of four cards, one of which hides consolation chips.
 */
public class MultiResultScreen extends BaseScreen {

    /**
     * Starts as null, which the reveal tick treats like NONE because it only acts on OPEN.
     */
    private RevealState revealState;
    int revealIndex;
    private g.a.a.y.a.k.s_2 exitButton;
    private g.a.a.y.a.k.s_2 continueButton;
    private Outcome outcome;
    private Player playerHand;
    private Player opponentHand;
    private int prize;
    private com.badlogic.gdx.utils.a<ChipSlot> cards;
    private MultiGame matchResult;

    public MultiResultScreen(FarkleGame game, GameMode gameMode) {
        super(game);
        // gameMode must be a MultiGame, or this cast throws ClassCastException.
        this.matchResult = (MultiGame) gameMode;
        this.playerHand = gameMode.player;
        this.opponentHand = matchResult.opponent;

        // Reaching the threshold exactly counts as a win. Anything below it is a loss, whatever
        // the opponent scored.
        if (gameMode.getThreshold() <= playerHand.getTotalScore()) {
            outcome = Outcome.WIN;
            // A bet of 100 gives a prize of 200. The points are credited on top but are not part
            // of the prize.
            prize = 2 * gameMode.getBet();
            Wallet.getInstance().addChips(prize + gameMode.getPoints(), "multiplayer_win");
            SoundManager.playTrack(SoundManager.fanfareIndex);
        } else {
            SoundManager.playTrack(SoundManager.fanfareSadIndex);
            outcome = Outcome.LOSE;
        }

        // initButtons must run first because layoutScreen positions exitButton, continueButton and
        // zonePanel, which are created there. outcome must also be set by now, since the layout
        // branches on it.
        initButtons();
        layoutScreen();

        // Sent for wins and losses alike, after chips are credited.
        Stats.ServerApi.submitMultiplayerResult(matchResult);

        // shown only once
        if (FarkleGame.musicEnabled) {
            // The flag is stored before the message is shown, so it appears at most once across
            // launches, and only while music is enabled.
            if (!GamePrefs.getBool("warning_show")) {
                GamePrefs.putBoolean("warning_show", true);
                if (game.gameScreen != null)
                    game.gameScreen.showMessage(LocalizedText.nextText(FarkleGame.platform == FarkleGame.Platform.IPHONE ?
                        UiStrings.adTrackingLoginAppleText :
                        UiStrings.adTrackingLoginFbText));
            }
        }
    }

    private g.a.a.y.a.k.a0 createCardsPanel() {
        g.a.a.y.a.k.y cardStack = new g.a.a.y.a.k.y() {
            float elapsed;

            // opens the remaining cards one after another
            @Override
            public void Y(float delta) {
                super.Y(delta);
                elapsed += delta;
                // elapsed keeps growing while no reveal is running, so the first card opens on the
                // frame right after a click. Later cards open every 0.15 seconds.
                if (elapsed > 0.15f && revealState == RevealState.OPEN) {
                    elapsed = 0;
                    if (revealIndex >= cards.c) {
                        revealIndex = 0;
                        revealState = RevealState.NONE;
                        return;
                    }
                    // Steps past the card the player clicked. With four cards and card 2 clicked,
                    // ticks open 0, 1 and 3, and the next tick ends the reveal.
                    if (cards.get(revealIndex).showChip)
                        revealIndex++;
                    if (revealIndex >= cards.c) {
                        revealIndex = 0;
                        revealState = RevealState.NONE;
                        return;
                    }
                    SoundManager.playEffect(SoundManager.openIndex);
                    cards.get(revealIndex++).showChip = true;
                }
            }

            @Override
            public float u() {
                return DESIGN_HEIGHT;
            }
        };
        cardStack.e2();
        cardStack.h2(40);
        cardStack.u1(new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.consolationPrizeText), new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, g.a.a.v.b_2.u)));
        cards = new com.badlogic.gdx.utils.a<>();

        g.a.a.y.a.k.s_2.a style = new g.a.a.y.a.k.s_2.a();
        style.a = style.b = game.sessionManager.giftPlate;
        style.p = game.sessionManager.fontSmall;

        g.a.a.y.a.e_2 row = new g.a.a.y.a.k.f_2();
        // Half the bet, truncated: a bet of 25 gives 12 chips.
        ChipSlot.ChipInfo chipInfo = new ChipSlot.ChipInfo(game, ChipSlot.ChipType.CHIPS, (int) (matchResult.bet * 0.5f));
        for (int i = 0; i < 4; i++) {
            ChipSlot card = new ChipSlot(game, "", style);
            card.hideEmptyLabel = false;
            card.c1((DESIGN_HEIGHT - card.A0() * 4f) / 2f + (i * card.A0()), (DESIGN_WIDTH - card.o0() * 4f) / 2f);
            card.b0(new g.a.a.y.a.l.d_2() {
                @Override
                public void l(g.a.a.y.a.f_2 event, float x, float y) {
                    SoundManager.playClick();
                    if (game.gameScreen != null) {
                        game.gameScreen.removeItem(getScreenType().toString() + "_consolation_prize");
                        game.gameScreen.requestData("consolation_clicked", null, false);
                    }
                    // Already-open cards are ignored, but the click is still reported above.
                    if (((ChipSlot) event.b()).showChip)
                        return;
                    ((ChipSlot) event.b()).showChip = true;
                    revealState = RevealState.OPEN;
                    revealIndex = 0;
                    ChipSlot.ChipInfo chip = ((ChipSlot) event.b()).getChip();
                    // Only the one card given chipInfo credits anything. The other cards hold no
                    // chip.
                    if (chip != null) {
                        if (chip.type == ChipSlot.ChipType.CHIPS) {
                            Wallet.getInstance().addChips(chip.value, "consolation_prize");
                            Stats.ServerApi.syncPoints();
                            zonePanel.resetZones();
                            SoundManager.playTrack(SoundManager.freeRollIndex);
                        }
                    }
                }
            });
            cards.c(card);
            row.u1(card);
        }
        cardStack.T1().u1(row);
        // the prize is hidden under a random card
        cards.get((int) (cards.c * GameUtils.getRandom().nextFloat())).setChip(chipInfo);
        cardStack.Q1();
        return cardStack;
    }

    private g.a.a.y.a.k.y createHandPanel(Player player, boolean winner) {
        g.a.a.y.a.k.y handCard = new g.a.a.y.a.k.y();
        handCard.e2();
        g.a.a.y.a.k.j_2.a labelAuthor = new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, winner ? g.a.a.v.b_2.u : g.a.a.v.b_2.b);
        g.a.a.y.a.k.j_2.a labelStyle = new g.a.a.y.a.k.j_2.a(game.sessionManager.fontHuge, winner ? g.a.a.v.b_2.u : g.a.a.v.b_2.b);
        g.a.a.y.a.k.j_2 author = new g.a.a.y.a.k.j_2(player.getName(), labelAuthor) {
            @Override
            public float u() {
                return DESIGN_HEIGHT / 2f;
            }
        };
        author.E1(true);
        author.C1(1);
        author.G1(0.6f, 1.1f);

        g.a.a.y.a.k.g_2 adAvatar = new g.a.a.y.a.k.g_2(new g.a.a.y.a.l.k_2(game.sessionManager.avatarBorders.get(winner ? 1 : 0))) {
            @Override
            public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                super.i0(batch, parentAlpha);
                GameUtils.drawCrossfade(batch, game.sessionManager.avatarDefs.get(2), player.avatar, B0(), D0(), r0(), s0(),
                        A0(), o0(), v0(), w0(), u0());
            }
        };
        g.a.a.y.a.k.j_2 score = new g.a.a.y.a.k.j_2(GameUtils.formatGrouped(player.getTotalScore(), 3), labelStyle) {
            @Override
            public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                batch.B(game.sessionManager.resultScoreBg, C0(1) - game.sessionManager.resultScoreBg.F() / 2f,
                        E0(1) - game.sessionManager.resultScoreBg.z() / 2f);
                super.i0(batch, parentAlpha);
            }
        };
        score.G1(0.8f, 1.5f);
        handCard.u1(author);
        handCard.u1(adAvatar);
        handCard.u1(score);
        return handCard;
    }

    private g.a.a.y.a.k.a0 createSharePanel() {
        g.a.a.y.a.k.y socialPanel = new g.a.a.y.a.k.y() {
            @Override
            public float u() {
                return DESIGN_HEIGHT;
            }
        };
        socialPanel.e2();
        socialPanel.h2(10);
        ToggleButton.ToggleStyle shareStyle = new ToggleButton.ToggleStyle();
        shareStyle.a = game.sessionManager.redButtons[2][0];
        shareStyle.b = game.sessionManager.redButtons[2][1];
        shareStyle.p = game.sessionManager.fontBig;
        shareStyle.q = g.a.a.v.b_2.a;
        g.a.a.y.a.b_2 shareButton = new g.a.a.y.a.k.s_2(LocalizedText.nextText(UiStrings.shareButton), shareStyle);
        shareButton.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                if (game.gameScreen != null) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("place", "multi_result");
                    game.gameScreen.requestData("org.robovm.bindings.facebook.share", data, false);

                    // Builds text such as "<wonAgainst> Bob (1200:850)", with the player's score
                    // first.
                    String text = LocalizedText.nextText(UiStrings.wonAgainstText) + " " + opponentHand.getName()
                            + " (" + playerHand.getTotalScore() + ":" + opponentHand.getTotalScore() + ")";
                    game.gameScreen.uploadFile(text, null, new PlatformService.BooleanCallback() {
                        @Override
                        public void onResult(boolean success) {
                            // A failed upload shows nothing.
                            if (success) {
                                game.gameScreen.showMessage("Sharing complete");
                            }
                        }
                    });
                }
            }
        });
        g.a.a.y.a.k.j_2 bonusValue = new g.a.a.y.a.k.j_2(String.valueOf(matchResult.bet), new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, g.a.a.v.b_2.u));
        socialPanel.u1(new g.a.a.y.a.b_2() {
            @Override
            public float A0() {
                return game.sessionManager.betChips[4][0].b() * 2f;
            }

            @Override
            public float o0() {
                return game.sessionManager.betChips[4][0].h() * 2f;
            }

            @Override
            public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                batch.U(1, 1, 1, parentAlpha);
                game.sessionManager.betChips[4][0].a(batch, B0(), D0(), r0(), s0(), A0(), o0(), v0(), w0(), u0());
            }
        });
        socialPanel.u1(bonusValue);
        socialPanel.u1(shareButton);
        socialPanel.Q1();
        return socialPanel;
    }

    public void initButtons() {
        zonePanel = new ZonePanel(getSelf());

        ToggleButton.ToggleStyle buttonStyle = new ToggleButton.ToggleStyle();
        buttonStyle.a = game.sessionManager.redButtons[2][0];
        buttonStyle.b = game.sessionManager.redButtons[2][1];
        buttonStyle.p = game.sessionManager.fontBig;
        buttonStyle.q = g.a.a.v.b_2.a;
        buttonStyle.e = game.sessionManager.greyButtons[2][0];
        buttonStyle.checkedBackground = game.sessionManager.greyButtons[2][1];

        buttonStyle.u = new g.a.a.v.b_2(buttonStyle.q);
        buttonStyle.u.M = 0.7f;

        exitButton = new g.a.a.y.a.k.s_2(LocalizedText.nextText(UiStrings.exitButton), buttonStyle);
        exitButton.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                allowsBack();
                if (game.gameScreen != null)
                    game.gameScreen.removeItem(getScreenType().toString() + "_btn_exit");
            }
        });
        continueButton = new ToggleButton(LocalizedText.nextText(UiStrings.playAgainButton), buttonStyle);
        continueButton.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                if (game.gameScreen != null)
                    game.gameScreen.removeItem(getScreenType().toString() + "_btn_continue");
                if (!continueButton.r2()) {
                    SoundManager.playClick();
                    // Reuses the finished match's threshold, bet and power-dice setting. The
                    // opponent's name goes to SearchScreen separately.
                    MultiGame mp = new MultiGame(game, "", matchResult.getThreshold(), matchResult.getBet(), matchResult.isPowerDice(), null);
                    switchTo(new SearchScreen(getSelf(), mp, matchResult.name));
                } else {
                    // When ads are enabled and GamePrefs.isRateAgain() is false, the rate dialog
                    // replaces the plain out-of-chips warning.
                    SoundManager.playEffect(SoundManager.wrongClickIndex);
                    if (FarkleGame.adsEnabled && !GamePrefs.isRateAgain())
                        PopupDialog.showPopup(getSelf(), true, "", "", null, PopupDialog.DialogType.RATE_NO_MONEY, null, null);
                    else
                        PopupDialog.showPopup(getSelf(), true, LocalizedText.nextText(UiStrings.warningTitle), LocalizedText.nextText(UiStrings.noChipsMessage), null, PopupDialog.DialogType.NO_CHIPS, null, null);
                }
            }
        });
    }

    public void layoutScreen() {
        // Half the width left beside the result table. For example, 800 minus 600 gives a margin
        // of 100 on each side.
        float margin = (DESIGN_HEIGHT - game.sessionManager.resultTable.F()) / 2f;

        g.a.a.y.a.k.f_2 handRow = new g.a.a.y.a.k.f_2();
        handRow.u1(createHandPanel(playerHand, outcome == Outcome.WIN));
        // The opponent's panel is highlighted only on a loss. A draw highlights neither panel.
        handRow.u1(createHandPanel(opponentHand, outcome == Outcome.LOSE));
        handRow.b2(0);
        handRow.Q1();

        g.a.a.y.a.k.j_2 winLabel = null;
        String title;
        switch (outcome) {
            case LOSE:
                title = LocalizedText.nextText(UiStrings.loseText);
                break;
            case WIN:
                title = LocalizedText.nextText(UiStrings.winText);
                break;
            case DRAW:
                title = LocalizedText.nextText(UiStrings.drawText);
                break;
            default:
                title = "";
                break;
        }

        winLabel = new g.a.a.y.a.k.j_2(title, new g.a.a.y.a.k.j_2.a(game.sessionManager.fontMedium, g.a.a.v.b_2.e)) {
            // Icon 1 is used for a win. Losses and draws both use icon 0.
            com.badlogic.gdx.graphics.g2d.k_2 resultIcon = game.sessionManager.resultLoseWin[outcome == Outcome.WIN ? 1 : 0].e();

            @Override
            public float G() {
                return game.sessionManager.resultLoseWin[outcome == Outcome.WIN ? 1 : 0].e().z();
            }

            @Override
            public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                batch.B(resultIcon, C0(1) - resultIcon.F() / 2f,
                        E0(1) - resultIcon.z() / 2f);
                super.i0(batch, parentAlpha);
            }
        };
        winLabel.C1(1);
        winLabel.H1(0.9f);

        g.a.a.y.a.b_2 leftCup = null, rightCup = null;
        if (outcome == Outcome.WIN) {
            leftCup = new g.a.a.y.a.k.g_2(game.sessionManager.resultWinCrown);
            rightCup = new g.a.a.y.a.k.g_2(game.sessionManager.resultWinCrown);
        }

        // Every Outcome value sets a panel here, so centerPanel is never null when the layout
        // below uses it.
        g.a.a.y.a.b_2 centerPanel = null;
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

        exitButton.c1(margin, DESIGN_WIDTH - exitButton.o0() - 0);
        continueButton.c1(DESIGN_HEIGHT - continueButton.A0() - margin, DESIGN_WIDTH - continueButton.o0() - 0);

        // spread the remaining vertical space evenly between the rows
        float extraSpace = (continueButton.D0() - zonePanel.o0() - handRow.o0() - winLabel.o0() - centerPanel.o0()) / 4f;
        // The rows stack upward from the top of zonePanel with one gap each. The fourth gap lies
        // between centerPanel and the buttons, so 400 spare units give gaps of 100.
        handRow.d1(DESIGN_HEIGHT / 2f, zonePanel.D0() + zonePanel.o0() + extraSpace, 4);
        winLabel.d1(DESIGN_HEIGHT / 2f, handRow.E0(2) + extraSpace, 4);
        centerPanel.d1(DESIGN_HEIGHT / 2f, winLabel.E0(2) + extraSpace, 4);

        stage.V(zonePanel);
        stage.V(handRow);
        stage.V(winLabel);
        if (outcome == Outcome.WIN && leftCup != null && rightCup != null) {
            leftCup.c1(winLabel.B0() - leftCup.A0() * 2f, winLabel.E0(1) - leftCup.o0() * 0.6f);
            rightCup.c1(winLabel.C0(16) + rightCup.A0() * 1f, winLabel.E0(1) - rightCup.o0() * 0.6f);
            stage.V(leftCup);
            stage.V(rightCup);
        }

        stage.V(centerPanel);
        stage.V(exitButton);
        stage.V(continueButton);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.RESULT_SCREEN_MULTI;
    }

    @Override
    public boolean allowsBack() {
        SoundManager.playClick();

        // The default avatars at indexes 0 and 1 are shared with other screens, so only an
        // opponent's own avatar texture is released.
        switchTo(new MainMenuScreen(game));
        // only textures not shared with the default avatars are disposed
        if (!(game.sessionManager.avatarDefs.get(1).equals(matchResult.opponent.avatar) ||
                game.sessionManager.avatarDefs.get(0).equals(matchResult.opponent.avatar))) {
            matchResult.opponent.avatar.f().dispose();
        }
        return false;
    }

    @Override
    public void trackScreenView() {
        // Screen tracking is skipped whenever the rate prompt is shown instead.
        if (!RateUsPrompt.maybeShowRatePrompt(this))
            super.trackScreenView();
    }

    @Override
    public void drawScene(com.badlogic.gdx.graphics.g2d.a batch) {
        batch.k();
        batch.o(game.sessionManager.resultBg, 0, 0, DESIGN_HEIGHT, DESIGN_WIDTH);
        batch.r();
    }

    @Override
    public void show() {
        super.show();
        if (zonePanel != null)
            zonePanel.resetZones();
        // Recomputed on every show so the balance after any consolation chips counts. For example,
        // 150 chips against a bet of 200 passes true.
        continueButton.w2(Wallet.getInstance().getChips() < matchResult.getBet());
    }

    enum Outcome {
        WIN,
        LOSE,
        DRAW
    }

    enum RevealState {
        OPEN,
        NONE
    }
}
