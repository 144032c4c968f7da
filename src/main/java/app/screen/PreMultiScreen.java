package app.screen;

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
    private g.a.a.y.a.k.y mainTable;
    private g.a.a.y.a.k.s_2.a diceStyle, keepDiceStyle, rerollStyle;
    private OptionButton[] diceViews;
    private ToggleButton playButton;
    private int diceCount;
    private int betIndex;
    private g.a.a.y.a.k.j_2 betLabelTable;
    private g.a.a.y.a.k.s_2 keepDiceButton, rerollButton;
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

        keepDiceStyle = new g.a.a.y.a.k.s_2.a();
        keepDiceStyle.a = game.assets.redButtons[1][0];
        keepDiceStyle.b = game.assets.redButtons[1][1];
        keepDiceStyle.p = game.assets.fontBig;
        keepDiceStyle.q = g.a.a.v.b_2.a;

        rerollStyle = new g.a.a.y.a.k.s_2.a(keepDiceStyle);
        rerollStyle.a = game.assets.greyButtons[1][0];
        rerollStyle.b = game.assets.greyButtons[1][1];
        rerollStyle.q.M = 0.7f;

        diceStyle = new g.a.a.y.a.k.s_2.a();
        diceStyle.b = game.assets.plateSmall[0];
        diceStyle.a = game.assets.plateSmall[0];
        diceStyle.f = game.assets.plateSmall[1];
        diceStyle.p = game.assets.fontHuge;
        diceStyle.q = g.a.a.v.b_2.a;
    }

    public void createUI() {

        mainTable = new g.a.a.y.a.k.y() {
            @Override
            public float u() {
                return DESIGN_HEIGHT;
            }
        };
        mainTable.m1(DESIGN_HEIGHT);
        mainTable.f2(true);

        ToggleButton.ToggleStyle playStyle = new ToggleButton.ToggleStyle();
        playStyle.a = game.assets.redButtons[2][0];
        playStyle.b = game.assets.redButtons[2][1];
        playStyle.p = game.assets.fontBig;
        playStyle.q = g.a.a.v.b_2.a;

        playButton = new ToggleButton(LocalizedText.nextText(UiStrings.startGameButton), playStyle);


        playButton.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 actor, float x, float y) {
                // This branch shows the no-chips popup instead of starting a game. When ads are
                // enabled and isRateAgain is false, it shows the rate popup instead.
                if (playButton.r2()) {
                    SoundManager.playEffect(SoundManager.wrongClickIndex);

                    if (FarkleGame.adsEnabled && !GamePrefs.isRateAgain())
                        PopupDialog.showPopup(getSelf(), true, "", "", null, PopupDialog.DialogType.RATE_NO_MONEY, null, null);
                    else
                        PopupDialog.showPopup(getSelf(), true, LocalizedText.nextText(UiStrings.warningTitle), LocalizedText.nextText(UiStrings.noChipsMessage), null, PopupDialog.DialogType.NO_CHIPS, null, null);
                } else {
                    SoundManager.playClick();
                    // betIndex picks the target score, the power flag picks the payout row, and
                    // diceCount picks the column. For example, power on with diceCount 2 bets
                    // payouts[1][2].
                    betSession.threshold = ScoreTables.targetScores[betIndex];
                    betSession.bet = ScoreTables.payouts[betSession.isPowerDice() ? 1 : 0][diceCount];
                    switchTo(new SearchScreen(PreMultiScreen.this, betSession, null));

                    // The choice is saved after the switch, and a b_2 failure is swallowed, so a
                    // failed save never stops the game from starting.
                    try {
                        game.lastBetParams.m("bet", diceCount);
                        game.lastBetParams.p("dices", betSession.isPowerDice());
                        GamePrefs.putString("last_bet_param", game.lastBetParams.toString());
                    } catch (t.a.a.b_2 ignored) {

                    }
                }
            }
        });

        betIndex = 0;

        final g.a.a.y.a.k.f_2 betCategoryGroup = new g.a.a.y.a.k.f_2() {
            @Override
            public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                batch.B(game.assets.betCategoryBg, B0() + (A0() - game.assets.betCategoryBg.F()) / 2f,
                        D0() + (o0() - game.assets.betCategoryBg.z()) / 2f);
                super.i0(batch, parentAlpha);
            }
        };

        betCategoryGroup.h1(game.assets.betCategoryBg.F(),game.assets.betCategoryBg.z());

        IconButton betDiceIcon = new IconButton(game.assets.betDiceImage,
                LocalizedText.nextText(UiStrings.betDiceLabel),
                new g.a.a.y.a.k.j_2.a(game.assets.fontSmall, g.a.a.v.b_2.a));
        betCategoryGroup.S1().u1(betDiceIcon);
        betCategoryGroup.P1();
        betLabelTable = new g.a.a.y.a.k.j_2(GameUtils.formatGrouped(ScoreTables.targetScores[betIndex], 3),
                new g.a.a.y.a.k.j_2.a(game.assets.fontBig, g.a.a.v.b_2.a)) {
            @Override
            public float u() {
                // The score label's width fills whatever the group leaves after the dice icon.
                return betCategoryGroup.A0() - betDiceIcon.A0();
            }
        };
        betLabelTable.C1(1);
        betCategoryGroup.S1().u1(betLabelTable);


        g.a.a.y.a.k.f_2 diceGroup = new g.a.a.y.a.k.f_2() {
            @Override
            public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                batch.B(game.assets.betCategoryBg, B0() + (A0() - game.assets.betCategoryBg.F()) / 2f,
                        D0() + (o0() - game.assets.betCategoryBg.z()) / 2f);
                super.i0(batch, parentAlpha);
            }
        };
        diceGroup.h1(game.assets.betCategoryBg.F(),game.assets.betCategoryBg.z());


        diceGroup.S1().u1(new IconButton(game.assets.betDiceImages.get(1), LocalizedText.nextText(UiStrings.powerDiceLabel), new g.a.a.y.a.k.j_2.a(game.assets.fontSmall, g.a.a.v.b_2.a)));

        rerollButton = new g.a.a.y.a.k.s_2(LocalizedText.nextText(UiStrings.offLabel), rerollStyle);

        rerollButton.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 actor, float x, float y) {
                SoundManager.playClick();

                // The chosen option wears keepDiceStyle and the other wears the grey rerollStyle.
                // Power off also resets betIndex to 0, so the target score follows the power flag.
                keepDiceButton.x2(rerollStyle);
                rerollButton.x2(keepDiceStyle);
                betSession.powerDice = false;
                betIndex = 0;
                refreshState();
            }
        });

        diceGroup.S1().u1(rerollButton);

        keepDiceButton = new g.a.a.y.a.k.s_2(LocalizedText.nextText(UiStrings.onLabel), keepDiceStyle);
        keepDiceButton.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 actor, float x, float y) {
                SoundManager.playClick();
                keepDiceButton.x2(keepDiceStyle);
                rerollButton.x2(rerollStyle);
                betSession.powerDice = true;
                betIndex = 1;
                refreshState();
            }
        });

        diceGroup.S1().u1(keepDiceButton);

        boolean power = false;
        // A missing or unreadable saved flag leaves power false.
        try {
            power = game.lastBetParams.b("dices");
        } catch (t.a.a.b_2 ignored) {
        }

        if (power) {
            keepDiceButton.x2(keepDiceStyle);
            rerollButton.x2(rerollStyle);
            betSession.powerDice = true;
            betIndex = 1;
        } else {
            keepDiceButton.x2(rerollStyle);
            rerollButton.x2(keepDiceStyle);
            betSession.powerDice = false;
            betIndex = 0;
        }

        mainTable.u1(diceGroup);
        mainTable.u1(betCategoryGroup);

        // If no saved bet can be read, diceCount keeps its current value, which is 0 on a fresh
        // screen.
        try {
            diceCount = game.lastBetParams.c("bet");

        } catch (t.a.a.b_2 ignored) {
        }

        // There is one view per column of the normal payout row. The power row is indexed with the
        // same diceCount, so it must be at least as long.
        diceViews = new OptionButton[ScoreTables.payouts[0].length];
        for (int i = 0; i < diceViews.length; i++) {
            diceViews[i] = new OptionButton(game, diceStyle, i,
                    power, diceViews.length);
            diceViews[i].b0(new g.a.a.y.a.l.d_2() {
                @Override
                public void l(g.a.a.y.a.f_2 actor, float x, float y) {
                    SoundManager.playClick();
                    // When q2() is false the view only gets u2(true). Otherwise every other view
                    // gets u2(false) and diceCount takes the clicked index.
                    if (!((OptionButton) actor.b()).q2()) {
                        ((OptionButton) actor.b()).u2(true);
                    } else {
                        for (int j = 0; j < diceViews.length; j++) {
                            if (!diceViews[j].equals(actor.b())) {
                                diceViews[j].u2(false);
                            } else {
                                diceCount = j;
                            }
                        }
                    }

                    refreshState();
                }
            });

            mainTable.u1(diceViews[i]);
            // Only the view at the restored diceCount starts with u2(true).
            diceViews[i].u2(i == diceCount);
        }

        refreshState();
    }

    public void layoutUI() {
        mainTable.P1();
        // The first pass places the table so its G() value can be read for the spacing below.
        mainTable.d1(DESIGN_HEIGHT / 2f, DESIGN_WIDTH - playButton.o0() * 1.1f, 4);
        stage.V(mainTable);

        playButton.c1((DESIGN_HEIGHT - playButton.A0()) / 2f, DESIGN_WIDTH - playButton.o0() * 1.2f);

        // space left between the login panel and the play button
        float height = playButton.D0() - loginPopup.o0() - mainTable.G();

        // The free height is split into one more gap than F1().c. For example, 400 free units with
        // c at 4 give 80 per gap.
        mainTable.h2(height / (mainTable.F1().c + 1));
        mainTable.d2(mainTable.X1() * 1.5f);

        // Lays the table out again with the new spacing before the play button and panel are added
        // on top.
        mainTable.P1();
        stage.V(playButton);
        stage.V(loginPopup);
    }

    protected void refreshState() {
        for (int i = 0; i < diceViews.length; i++)
            diceViews[i].setPowerDice(betSession.isPowerDice());
        // Play is enabled only when diceCount is not -1 and the wallet holds at least the chosen
        // payout. Otherwise the shop zone is highlighted as well.
        if (diceCount != -1 && ScoreTables.payouts[betSession.isPowerDice() ? 1 : 0][diceCount] <= Wallet.getInstance().getChips()) {
            playButton.w2(false);
        } else {
            playButton.w2(true);
            loginPopup.shopZone.highlight();
        }
        betLabelTable.K1(GameUtils.formatGrouped(ScoreTables.targetScores[betIndex], 3));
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
    public void drawScene(com.badlogic.gdx.graphics.g2d.a batch) {
        batch.k();
        // The result background is stretched over the whole design area.
        batch.o(game.assets.resultBg, 0, 0, DESIGN_HEIGHT, DESIGN_WIDTH);
        batch.r();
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

    public class IconButton extends g.a.a.y.a.k.f_2 {
        private g.a.a.y.a.k.g_2 icon;
        private g.a.a.y.a.k.j_2 label;


        public IconButton(com.badlogic.gdx.graphics.g2d.k_2 iconRegion, String text, g.a.a.y.a.k.j_2.a labelStyle) {
            this.icon = new g.a.a.y.a.k.g_2(new g.a.a.y.a.l.k_2(iconRegion));
            label = new g.a.a.y.a.k.j_2(text, labelStyle);
            u1(icon);
            u1(label);

        }

        @Override
        public float u() {
            // Each icon button prefers one third of the category background width.
            return game.assets.betCategoryBg.F() / 3f;
        }
    }
}
