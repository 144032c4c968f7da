package app.screen;

import app.ad.FarkleGame;
import app.ad.data.GameMode;
import app.data.Player;
import app.data.SingleGame;
import app.data.Wallet;
import app.data.analytics.ServerApi;
import app.data.analytics.ServerClient;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ui.bonus.widget.FrameAnimImage;
import app.ui.bonus.widget.ZonePanel;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.RateUsPrompt;
import app.ad.util.SoundManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import g.a.a.v.Color;
import g.a.a.y.a.Actor;
import g.a.a.y.a.InputEvent;
import g.a.a.y.a.j.Actions;
import g.a.a.y.a.k.Image;
import g.a.a.y.a.k.Label;
import g.a.a.y.a.k.ScrollPane;
import g.a.a.y.a.k.TextButton;
import g.a.a.y.a.k.a0;
import g.a.a.y.a.k.f_2;
import g.a.a.y.a.k.y;
import g.a.a.y.a.l.ClickListener;
import g.a.a.y.a.l.TextureRegionDrawable;
import java.util.HashMap;
import t.a.a.JSONArray;
import t.a.a.JSONException;
import t.a.a.JSONObject;

public class SinglePlayerResultScreen extends BaseScreen implements ServerClient.ResponseCallback {


    private GameMode gameMode;
    private LeaderboardPeriod period;

    private int position;

    private boolean prizeWon;

    Label.LabelStyle otherStyle = new Label.LabelStyle(game.sessionManager.fontSmall, Color.a);
    Label.LabelStyle ownStyle = new Label.LabelStyle(game.sessionManager.fontSmall, Color.u);
    private TextButton continueButton, todayButton, weekButton, allTimeButton, exitButton;
    private Label titleLabel;

    private Image leftStar, rightStar, trophyImage;
    private ScrollPane scrollPane;
    private y rankList;
    private ClickListener periodListener;

    public SinglePlayerResultScreen(FarkleGame game, GameMode cause, Player player) {
        super(game);
        gameMode = cause;
        // Despite the field's name, this holds the player's total score, which is compared with
        // the threshold, shown as the big number and submitted.
        position = player.getTotalScore();
        // Reaching the threshold exactly counts as a win.
        prizeWon = position >= gameMode.getThreshold();
        period = LeaderboardPeriod.TODAY;

        if (prizeWon) {
            // Win payout is twice the bet plus the mode's points; for example, bet 100 and points
            // 50 give 250 chips. A loss adds nothing.
            Wallet.getInstance().addChips(cause.getBet() * 2 + cause.getPoints(), "singleplayer_prize_chips");
            Wallet.getInstance().addPowerDices(cause.getBonus(), "singleplayer_prize_dices");
            SoundManager.playTrack(SoundManager.fanfareIndex);
        } else {
            SoundManager.playTrack(SoundManager.fanfareSadIndex);
        }

        // createButtons must run first because layoutActors positions loginPopup, titleLabel,
        // trophyImage and the buttons it creates.
        createButtons();
        layoutActors();

        // loading indicator shown until the leaderboard arrives
        Actor indicator = new FrameAnimImage(game);
        indicator.h1(game.sessionManager.resultTable.F(), game.sessionManager.resultTable.z() * 0.8f);
        indicator.f1(1.75f);
        // rankList only exists after layoutActors, so the indicator is added here. onResponse
        // clears it later.
        rankList.u1(indicator);
        indicator.d1(rankList.t0().A0() / 2.0f, rankList.t0().o0() / 2.0f, 1);


        // The cast requires gameMode to be a SingleGame. The reply arrives in onResponse.
        ServerApi.submitSingleResult(position, player.bestRound, gameMode.isPowerDice(), (long) gameMode.elapsedTime,
                gameMode.difficulty, ((SingleGame) gameMode).level, gameMode.player, this);


        // The flag is set even when gameScreen is null, so this message is tried at most once.
        if (FarkleGame.musicEnabled && GamePrefs.getBool("warning_show") == false) {
            GamePrefs.putBoolean("warning_show", true);
            if (game.gameScreen != null) {
                String messageText = LocalizedText.nextText(FarkleGame.platform == FarkleGame.Platform.IPHONE ? UiStrings.adTrackingLoginAppleText : UiStrings.adTrackingLoginFbText);
                game.gameScreen.showMessage(messageText);
            }
        }
    }


    public void createButtons() {
        loginPopup = new ZonePanel(getSelf());
        trophyImage = new Image(new TextureRegionDrawable(game.sessionManager.buttonSel));

        TextButton.TextButtonStyle bigStyle = new TextButton.TextButtonStyle();
        bigStyle.a = game.sessionManager.redButtons[2][0];
        bigStyle.b = game.sessionManager.redButtons[2][1];


        bigStyle.p = game.sessionManager.fontBig;
        bigStyle.q = Color.a;

        exitButton = new TextButton(LocalizedText.nextText(UiStrings.exitButton), bigStyle);
        exitButton.b0(new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                allowsBack();
                if (game.gameScreen != null) {
                    game.gameScreen.removeItem(getScreenType().toString() + "_btn_exit");
                }
            }
        });

        continueButton = new TextButton(LocalizedText.nextText(UiStrings.continueButton), bigStyle);
        continueButton.b0(new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                SoundManager.playClick();
                switchTo(new DiceGameScreen(null, game));
                if (game.gameScreen != null) {
                    game.gameScreen.removeItem(getScreenType().toString() + "_btn_continue");
                }
            }
        });

        periodListener = new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                SoundManager.playClick();
                // The period comes from the clicked button's user object set at creation. Any
                // button given periodListener must carry a LeaderboardPeriod, or this cast fails.
                period = (LeaderboardPeriod) event.b().z0();
                // Sends the lowercased enum name, such as "today", "week" or "all_time".
                ServerApi.fetchSingleLeaderboard(period.name().toLowerCase(), gameMode.isPowerDice(), SinglePlayerResultScreen.this);


                // Old rows are replaced by a loading indicator until onResponse refills the list.
                rankList.z1();
                Actor indicator = new FrameAnimImage(game);
                indicator.h1(game.sessionManager.resultTable.F(), game.sessionManager.resultTable.z() * 0.8f);
                indicator.f1(1.75f);
                rankList.u1(indicator);
                Actor button = event.b();
                // slide the marker under the selected period button
                trophyImage.Z(Actions.k(button.t0().B0() + button.C0(1) - trophyImage.A0() / 2.0f,
                        button.t0().D0() + button.E0(1) - trophyImage.o0() * 0.42f, 0.1f, Interpolation.x));

                if (game.gameScreen != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", period.toString());
                    game.gameScreen.requestData("leaderboard_changed", params, false);
                }
            }
        };


        // This is a new style object, so exitButton and continueButton keep the big style.
        bigStyle = new TextButton.TextButtonStyle();
        bigStyle.a = game.sessionManager.smallRedButtons[0][0];
        bigStyle.b = game.sessionManager.smallRedButtons[0][1];

        bigStyle.p = game.sessionManager.fontSmall;
        bigStyle.q = Color.a;

        todayButton = new TextButton(LocalizedText.nextText(UiStrings.todayLabel), bigStyle);
        todayButton.k1(LeaderboardPeriod.TODAY);

        todayButton.b0(periodListener);

        weekButton = new TextButton(LocalizedText.nextText(UiStrings.weekLabel), bigStyle);
        weekButton.k1(LeaderboardPeriod.WEEK);

        weekButton.b0(periodListener);

        allTimeButton = new TextButton(LocalizedText.nextText(UiStrings.allTimeLabel), bigStyle);
        allTimeButton.k1(LeaderboardPeriod.ALL_TIME);

        allTimeButton.b0(periodListener);

        String titColor = prizeWon ? LocalizedText.nextText(UiStrings.winText) : LocalizedText.nextText(UiStrings.loseText);

        // titColor holds the win or lose text, not a color.
        titleLabel = new Label(titColor, new Label.LabelStyle(game.sessionManager.fontMedium, Color.e)) {
            TextureRegion icon = game.sessionManager.resultLoseWin[prizeWon ? 1 : 0].e();

            @Override
            public float G() {
                // The preferred height follows the icon, so the layout reserves room for the icon
                // drawn behind the text.
                return game.sessionManager.resultLoseWin[prizeWon ? 1 : 0].e().z();
            }

            @Override
            public void i0(Batch batch, float parentAlpha) {
                batch.B(icon, C0(1) - icon.F() / 2.0f,
                        E0(1) - icon.z() / 2.0f);
                super.i0(batch, parentAlpha);
            }
        };
        titleLabel.C1(1);
        titleLabel.H1(0.9f);

        // Stars exist only on a win. Every later use is guarded by prizeWon to avoid null.
        if (prizeWon) {
            leftStar = new Image(game.sessionManager.resultWinCrown);
            rightStar = new Image(game.sessionManager.resultWinCrown);

        }
    }

    public void layoutActors() {
        float space = loginPopup.o0() * 0.3f;
        // On this screen DESIGN_HEIGHT is the horizontal extent and DESIGN_WIDTH the vertical one,
        // as in drawScene. This places the button centred at the top.
        continueButton.c1(DESIGN_HEIGHT / 2.0f - continueButton.A0() / 2.0f, DESIGN_WIDTH - continueButton.o0() - 0.0f);

        a0 resultBg = new a0() {
            @Override
            public float u() {
                // Width always comes from the win texture, so the panel is the same width for both
                // outcomes.
                return game.sessionManager.resultLoseWin[1].b();
            }

            @Override
            public float G() {
                return game.sessionManager.resultScoreBg.z();
            }

            @Override
            public void i0(Batch batch, float parentAlpha) {
                batch.B(game.sessionManager.resultScoreBg,
                        C0(1) - game.sessionManager.resultScoreBg.F() / 2.0f,
                        E0(1) - game.sessionManager.resultScoreBg.z() * 0.4f);
                super.i0(batch, parentAlpha);
            }
        };
        Label score = new Label(GameUtils.formatGrouped(position, 3),
                new Label.LabelStyle(game.sessionManager.fontHuge, prizeWon ? Color.u : Color.b));
        // Shows the score against the target, as in "score/threshold".
        Label among = new Label("/" + GameUtils.formatGrouped(gameMode.getThreshold(), 3),
                new Label.LabelStyle(game.sessionManager.fontSmall, prizeWon ? Color.u : Color.b)) {
            @Override
            public float G() {
                return super.G() * 1.05f;
            }
        };
        among.C1(2);
        f_2 numbers = new f_2();
        numbers.u1(score);
        numbers.u1(among);
        numbers.Q1();
        numbers.d1(resultBg.u() / 2.0f, resultBg.G() / 2.0f, 1);
        resultBg.u1(numbers);
        resultBg.Q1();


        if (prizeWon) {
            Actor cups = new Image(game.sessionManager.resultPrizes[0]);
            Actor chips = new Image(game.sessionManager.resultPrizes[1]);

            cups.d1(0, resultBg.o0() / 2.0f, 8);
            chips.d1(resultBg.u(), resultBg.o0() / 2.0f, 16);
            resultBg.u1(cups);
            resultBg.u1(chips);

            cups.t1();
            chips.t1();


            Label.LabelStyle style = new Label.LabelStyle(game.sessionManager.fontSmall, Color.a);

            Label cupsLabel = new Label(GameUtils.formatGrouped(gameMode.getPoints(), 3), style);
            cupsLabel.C1(16);
            cupsLabel.d1(cups.C0(1), cups.E0(1), 16);
            Label chipsLabel = new Label(GameUtils.formatGrouped(gameMode.getBonus(), 3), style);
            chipsLabel.C1(16);
            // The chips label is shifted left by 13% of the chips image width. It uses the cups'
            // centre y so both labels share one line.
            chipsLabel.d1(chips.C0(1) - chips.A0() * 0.13f, cups.E0(1), 16);

            resultBg.u1(cupsLabel);
            resultBg.u1(chipsLabel);

            numbers.t1();
        }

        // Each block is stacked on the previous one with a gap of 30% of the popup height: popup,
        // result panel, title, period buttons, marker, list. Changing the order breaks the
        // positions.
        resultBg.c1((DESIGN_HEIGHT - resultBg.A0()) / 2.0f, loginPopup.D0() + loginPopup.o0() + space);


        titleLabel.d1(DESIGN_HEIGHT / 2.0f, resultBg.D0() + resultBg.G() + space, 4);

        if (prizeWon) {
            leftStar.c1(titleLabel.B0() - leftStar.A0() - space * 2.0f, titleLabel.E0(1) - leftStar.o0() * 0.6f);
            rightStar.c1(titleLabel.C0(16) + space * 2.0f, titleLabel.E0(1) - rightStar.o0() * 0.6f);
        }

        stage.V(resultBg);
        stage.V(titleLabel);

        if (prizeWon) {
            stage.V(leftStar);
            stage.V(rightStar);
        }

        rankList = new y();
        rankList.e2();
        rankList.h2(10f);

        f_2 dateButtons = new f_2();
        dateButtons.u1(todayButton);
        dateButtons.u1(weekButton);
        dateButtons.u1(allTimeButton);
        dateButtons.Q1();
        dateButtons.d1(DESIGN_HEIGHT / 2.0f, titleLabel.D0() + titleLabel.G() + space, 4);

        trophyImage.c1(dateButtons.B0() + todayButton.C0(1) - trophyImage.A0() / 2.0f,
                dateButtons.D0() + todayButton.E0(1) - trophyImage.o0() * 0.42f);

        scrollPane = new ScrollPane(rankList) {
            private TextureRegion background = game.sessionManager.resultTable;

            @Override
            public void i0(Batch batch, float parentAlpha) {
                // The table background reaches 30 units below and above the pane (60 extra in
                // height).
                batch.o(background, C0(1) - background.F() / 2.0f, D0() - 30f, background.F(), 60f + o0());
                super.i0(batch, parentAlpha);
            }
        };
        scrollPane.m1(game.sessionManager.resultTable.F());
        scrollPane.n1((DESIGN_HEIGHT - scrollPane.A0()) / 2.0f);
        scrollPane.o1(trophyImage.D0() + trophyImage.o0() + space);

        float topY = scrollPane.D0();
        float bottomY = continueButton.D0() - space;
        // The list fills the space between its own y and a gap below the continue button.
        scrollPane.Y0(bottomY - topY);

        stage.V(trophyImage);
        stage.V(dateButtons);
        stage.V(scrollPane);
        stage.V(continueButton);
        stage.V(loginPopup);
    }


    @Override
    public void onResponse(ServerClient.ServerResponse response) {
        // On failure, the list shows only the server message, wrapped to 80% of the list width.
        if (response.status != ServerClient.ResponseStatus.VALID_SUCCESS) {
            rankList.z1();
            Label label = new Label(response.message, new Label.LabelStyle(game.sessionManager.fontBig, Color.a)) {
                @Override
                public float u() {
                    return rankList.A0() * 0.8f;
                }
            };
            label.L1(true);
            label.C1(1);
            rankList.u1(label);
        } else {
            try {
                rankList.z1();
                JSONArray records = response.json.d("records");
                // If the player's row is missing, own stays 0 and the view scrolls to the first
                // row. If several rows match, the last one wins.
                int own = 0;
                for (int i = 0; i < records.e(); ++i) {
                    JSONObject record = records.b(i);
                    boolean isOwn = GamePrefs.getString("internalID").equals(record.g("user_id"));
                    ResultRow row = new ResultRow(record.c("position"), record.g("name"), record.c("scores"), isOwn);
                    if (isOwn) {
                        own = i;
                    }
                    rankList.S1().u1(row);
                }
                // Layout must be done first so row positions are valid for scrolling.
                scrollPane.P1();
                // scroll to the player's own row
                if (rankList.F1().c > 0) {
                    scrollPane.g2(0, ((Actor) rankList.F1().get(own)).D0(), 0, ((Actor) rankList.F1().get(own)).o0());
                }
            } catch (JSONException e) {
                // Rows added before the parse error stay in the list.
                GameUtils.logDebug("result single parsig error: " + e.getMessage());
            }

            // This is a separate try so a records parse error does not skip the tournament prize
            // check.
            try {
                if (response.json.c("tournament_prize") == 1) {
                    ServerApi.fetchTournamentPrize();
                }
            } catch (JSONException e) {
                GameUtils.logDebug("result single tourn prize parsig error: " + e.getMessage());
            }
        }
    }


    @Override
    public ScreenType getScreenType() {
        return ScreenType.RESULT_SCREEN_SINGLE;
    }

    @Override
    public boolean allowsBack() {
        SoundManager.playClick();
        switchTo(new MainMenuScreen(game));
        // The screen switches itself, so false is returned. The exit button also relies on this
        // for its click sound.
        return false;
    }

    @Override
    public void trackScreenView() {
        // The screen view is tracked only when the rate-us prompt is not shown.
        if (!RateUsPrompt.showIfNeeded(this)) {
            super.trackScreenView();
        }
    }

    @Override
    public void drawScene(Batch batch) {
        batch.k();
        batch.o(game.sessionManager.resultBg, 0, 0, DESIGN_HEIGHT, DESIGN_WIDTH);
        batch.r();
    }

    @Override
    public void show() {
        super.show();
        // Guarded because loginPopup is created in createButtons and may not exist yet.
        if (loginPopup != null) {
            loginPopup.T1();
        }
    }


    class ResultRow extends f_2 {
        public ResultRow(int position, String name, int score, boolean isOwn) {
            X1(25f);
            Y1(25f);
            Actor numLabel = new Label(GameUtils.formatGrouped(score, 3), isOwn ? ownStyle : otherStyle);
            final float numWidth = numLabel.A0();
            Label playerLabel = new Label(position + ". " + name, isOwn ? ownStyle : otherStyle) {
                @Override
                public float u() {
                    // The name label gets the row width minus the score width and both horizontal
                    // paddings.
                    return ResultRow.this.u() - numWidth - ResultRow.this.U1() - ResultRow.this.V1();
                }
            };
            playerLabel.E1(true);
            playerLabel.C1(8);
            u1(playerLabel);
            u1(numLabel);
        }

        @Override
        public float u() {
            // Every row is as wide as the strip texture.
            return game.sessionManager.resultTableStrip.F();
        }

        @Override
        public void i0(Batch batch, float parentAlpha) {
            super.i0(batch, parentAlpha);
            // Drawn after the children, centred, with the strip straddling the row's top edge as a
            // divider.
            batch.B(game.sessionManager.resultTableStrip, B0() + (A0() - game.sessionManager.resultTableStrip.F()) / 2.0f,
                    D0() + o0() - game.sessionManager.resultTableStrip.z() / 2.0f);
        }
    }

    /**
     * Constant names are lowercased into the leaderboard request, so renaming them changes the
     * request.
     */
    enum LeaderboardPeriod {
        TODAY,
        WEEK,
        ALL_TIME
    }
}
