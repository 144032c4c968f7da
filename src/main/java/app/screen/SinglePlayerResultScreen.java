/*
 * Shows the end-of-round result for a single-player game: the score against the mode's threshold,
 * any prize, and a leaderboard for a chosen period. The constructor decides the outcome, credits
 * prizes, builds the layout through createButtons then layoutActors, and submits the result to the
 * server. Both that submission and each period-button fetch pass this screen as the callback, so
 * onResponse fills the shared rankList for either reply. The chosen period is kept in a field that
 * the period listener overwrites, and ResultRow builds each leaderboard line using the two shared
 * label styles.
 */
package app.screen;

import app.ad.FarkleGame;
import app.data.GameMode;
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
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinglePlayerResultScreen extends BaseScreen implements ServerClient.ResponseCallback {


    private GameMode gameMode;
    /**
     * The leaderboard period currently shown; it starts at TODAY and is replaced by the user
     * object of whichever period button is clicked.
     */
    private LeaderboardPeriod period;

    /**
     * Holds the player's total score, not a rank; it is shown as the large number and sent to the
     * server.
     */
    private int position;

    /**
     * True when the score reached the mode's threshold; it drives the prize payout, sound, title
     * text, icons, crowns and prize display.
     */
    private boolean prizeWon;

    /**
     * Label styles shared by every ResultRow: gold marks the player's own entry and white marks
     * everyone else.
     */
    Label.LabelStyle otherStyle = new Label.LabelStyle(game.assets.fontSmall, Color.WHITE);
    Label.LabelStyle ownStyle = new Label.LabelStyle(game.assets.fontSmall, Color.GOLD);
    private TextButton continueButton, todayButton, weekButton, allTimeButton, exitButton;
    private Label titleLabel;

    private Image leftStar, rightStar, trophyImage;
    private ScrollPane scrollPane;
    private VerticalGroup rankList;
    private ClickListener periodListener;

    /**
     * Callers must pass a SingleGame as cause, because the submission below casts gameMode to
     * SingleGame. For example, a total score of 5000 against a threshold of 4000 sets prizeWon,
     * while 3999 does not.
     */
    public SinglePlayerResultScreen(FarkleGame game, GameMode cause, Player player) {
        super(game);
        gameMode = cause;
        position = player.getTotalScore();
        prizeWon = position >= gameMode.getThreshold();
        period = LeaderboardPeriod.TODAY;

        if (prizeWon) {
            // The chip prize is twice the bet plus the mode's points. For example, a bet of 100
            // and 50 points credits 250 chips, and the bonus is credited as power dice. Each
            // credit carries its own reason string.
            Wallet.getInstance().addChips(cause.getBet() * 2 + cause.getPoints(), "singleplayer_prize_chips");
            Wallet.getInstance().addPowerDices(cause.getBonus(), "singleplayer_prize_dices");
            SoundManager.playTrack(SoundManager.fanfareIndex);
        } else {
            SoundManager.playTrack(SoundManager.fanfareSadIndex);
        }

        // createButtons must run first because layoutActors positions header, titleLabel,
        // trophyImage and the buttons it creates.
        createButtons();
        layoutActors();

        // loading indicator shown until the leaderboard arrives
        Actor indicator = new FrameAnimImage(game);
        // The indicator is sized from the leaderboard table sprite and then scaled 1.75 times. It
        // is centred in rankList's parent, the scroll pane, which layoutActors must already have
        // created.
        indicator.setSize(game.assets.resultTable.getWidth(), game.assets.resultTable.getHeight() * 0.8f);
        indicator.setScale(1.75f);
        rankList.addActor(indicator);
        indicator.setPosition(rankList.getParent().getWidth() / 2.0f, rankList.getParent().getHeight() / 2.0f, Align.center);


        // Reports the score, best round, power-dice flag, elapsed seconds truncated to a long, bet
        // and threshold. The reply comes back through onResponse and replaces the loading
        // indicator.
        ServerApi.submitSingleResult(position, player.bestRound, gameMode.isPowerDice(), (long) gameMode.elapsedTime,
                gameMode.getBet(), ((SingleGame) gameMode).threshold, gameMode.player, this);


        // The flag is set even when platformService is null, so this message is tried at most once.
        if (FarkleGame.adTrackingWarning && GamePrefs.getBool("warning_show") == false) {
            GamePrefs.putBoolean("warning_show", true);
            if (game.platformService != null) {
                // The prompt text depends on the platform: iPhone builds get the Apple login text
                // and every other platform gets the Facebook text.
                String messageText = LocalizedText.text(FarkleGame.platform == FarkleGame.Platform.IPHONE ? UiStrings.adTrackingLoginAppleText : UiStrings.adTrackingLoginFbText);
                game.platformService.showMessage(messageText);
            }
        }
    }


    /**
     * Builds every actor that layoutActors later places, and reads prizeWon, so the constructor
     * must set that field before calling this.
     */
    public void createButtons() {
        header = new ZonePanel(getSelf());
        trophyImage = new Image(new TextureRegionDrawable(game.assets.buttonSel));

        TextButton.TextButtonStyle bigStyle = new TextButton.TextButtonStyle();
        // The same style object is reused for the exit and continue buttons before the variable is
        // reassigned to the small-button style further down.
        bigStyle.up = game.assets.redButtons[2][0];
        bigStyle.down = game.assets.redButtons[2][1];


        bigStyle.font = game.assets.fontBig;
        bigStyle.fontColor = Color.WHITE;

        exitButton = new TextButton(LocalizedText.text(UiStrings.exitButton), bigStyle);
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBack();
                if (game.platformService != null) {
                    // The analytics event is named from the screen type plus a suffix, giving
                    // "<screen type>_btn_exit".
                    game.platformService.logEvent(getScreenType().toString() + "_btn_exit");
                }
            }
        });

        continueButton = new TextButton(LocalizedText.text(UiStrings.continueButton), bigStyle);
        continueButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                // Continue starts a new dice game with a null first argument, whereas Exit goes
                // through onBack to the main menu.
                switchTo(new DiceGameScreen(null, game));
                if (game.platformService != null) {
                    game.platformService.logEvent(getScreenType().toString() + "_btn_continue");
                }
            }
        });

        // One listener is shared by all three period buttons. It learns which period was chosen
        // from the clicked button's user object, set further down, so every new period button
        // needs a LeaderboardPeriod as its user object.
        periodListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                period = (LeaderboardPeriod) event.getListenerActor().getUserObject();
                // The enum name is lower-cased with the ROOT locale to form the server key, so
                // TODAY becomes "today" and ALL_TIME becomes "all_time", independent of the device
                // language.
                ServerApi.fetchSingleLeaderboard(period.name().toLowerCase(java.util.Locale.ROOT), gameMode.isPowerDice(), SinglePlayerResultScreen.this);


                // The old rows are cleared and a fresh loading indicator is added until onResponse
                // replaces it.
                rankList.clearChildren();
                Actor indicator = new FrameAnimImage(game);
                indicator.setSize(game.assets.resultTable.getWidth(), game.assets.resultTable.getHeight() * 0.8f);
                indicator.setScale(1.75f);
                rankList.addActor(indicator);
                Actor button = event.getListenerActor();
                // slide the marker under the selected period button
                trophyImage.addAction(Actions.moveTo(button.getParent().getX() + button.getX(Align.center) - trophyImage.getWidth() / 2.0f,
                        button.getParent().getY() + button.getY(Align.center) - trophyImage.getHeight() * 0.42f, 0.1f, Interpolation.sine));

                if (game.platformService != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", period.toString());
                    game.platformService.sendEvent("leaderboard_changed", params, false);
                }
            }
        };


        bigStyle = new TextButton.TextButtonStyle();
        bigStyle.up = game.assets.smallRedButtons[0][0];
        bigStyle.down = game.assets.smallRedButtons[0][1];

        bigStyle.font = game.assets.fontSmall;
        bigStyle.fontColor = Color.WHITE;

        todayButton = new TextButton(LocalizedText.text(UiStrings.todayLabel), bigStyle);
        todayButton.setUserObject(LeaderboardPeriod.TODAY);

        todayButton.addListener(periodListener);

        weekButton = new TextButton(LocalizedText.text(UiStrings.weekLabel), bigStyle);
        weekButton.setUserObject(LeaderboardPeriod.WEEK);

        weekButton.addListener(periodListener);

        allTimeButton = new TextButton(LocalizedText.text(UiStrings.allTimeLabel), bigStyle);
        allTimeButton.setUserObject(LeaderboardPeriod.ALL_TIME);

        allTimeButton.addListener(periodListener);

        String titColor = prizeWon ? LocalizedText.text(UiStrings.winText) : LocalizedText.text(UiStrings.loseText);

        // The label draws the win or lose icon centred behind its own text, then draws the text on
        // top. Its preferred height equals the icon's region height, so layout reserves room for
        // the whole icon.
        titleLabel = new Label(titColor, new Label.LabelStyle(game.assets.fontMedium, Color.BLACK)) {
            TextureRegion icon = game.assets.resultLoseWin[prizeWon ? 1 : 0].getRegion();

            @Override
            public float getPrefHeight() {
                return game.assets.resultLoseWin[prizeWon ? 1 : 0].getRegion().getRegionHeight();
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.draw(icon, getX(Align.center) - icon.getRegionWidth() / 2.0f,
                        getY(Align.center) - icon.getRegionHeight() / 2.0f);
                super.draw(batch, parentAlpha);
            }
        };
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScaleX(0.9f);

        // Crowns exist only on a win; layoutActors positions and adds them under the same prizeWon
        // check, so they are never touched when null.
        if (prizeWon) {
            leftStar = new Image(game.assets.resultWinCrown);
            rightStar = new Image(game.assets.resultWinCrown);

        }
    }

    /**
     * Stacks the actors upward from the header with a gap of 30% of the header height. The order
     * is header, score panel, title, period buttons, marker, scroll pane, and finally the continue
     * button at the top. Each position depends on the one placed before it, so the order of steps
     * matters.
     */
    public void layoutActors() {
        float space = header.getHeight() * 0.3f;
        // This places the button centred at the top.
        continueButton.setPosition(DESIGN_WIDTH / 2.0f - continueButton.getWidth() / 2.0f, DESIGN_HEIGHT - continueButton.getHeight() - 0.0f);

        // The panel takes its width from the icon drawable and its height from the score
        // background. The background is drawn centred horizontally and shifted down by 40% of its
        // height rather than half, which places it slightly above centre.
        WidgetGroup resultBg = new WidgetGroup() {
            @Override
            public float getPrefWidth() {
                return game.assets.resultLoseWin[1].getMinWidth();
            }

            @Override
            public float getPrefHeight() {
                return game.assets.resultScoreBg.getHeight();
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.draw(game.assets.resultScoreBg,
                        getX(Align.center) - game.assets.resultScoreBg.getWidth() / 2.0f,
                        getY(Align.center) - game.assets.resultScoreBg.getHeight() * 0.4f);
                super.draw(batch, parentAlpha);
            }
        };
        Label score = new Label(GameUtils.formatGrouped(position, 3),
                new Label.LabelStyle(game.assets.fontHuge, prizeWon ? Color.GOLD : Color.LIGHT_GRAY));
        // The threshold is shown after a slash next to the score, for example "5,000" followed by
        // "/4,000". The label's preferred height is stretched by 5% so its top-aligned text sits a
        // little lower beside the large score.
        Label among = new Label("/" + GameUtils.formatGrouped(gameMode.getThreshold(), 3),
                new Label.LabelStyle(game.assets.fontSmall, prizeWon ? Color.GOLD : Color.LIGHT_GRAY)) {
            @Override
            public float getPrefHeight() {
                return super.getPrefHeight() * 1.05f;
            }
        };
        among.setAlignment(Align.top);
        HorizontalGroup numbers = new HorizontalGroup();
        numbers.addActor(score);
        numbers.addActor(among);
        numbers.pack();
        numbers.setPosition(resultBg.getPrefWidth() / 2.0f, resultBg.getPrefHeight() / 2.0f, Align.center);
        resultBg.addActor(numbers);
        resultBg.pack();


        if (prizeWon) {
            Actor cups = new Image(game.assets.resultPrizes[0]);
            Actor chips = new Image(game.assets.resultPrizes[1]);

            // The prize images are pinned to the panel's left and right edges at mid-height. Each
            // value label is right-aligned to its image's centre, and the right-hand label is
            // pulled left by 13% of the image width.
            cups.setPosition(0, resultBg.getHeight() / 2.0f, Align.left);
            chips.setPosition(resultBg.getPrefWidth(), resultBg.getHeight() / 2.0f, Align.right);
            resultBg.addActor(cups);
            resultBg.addActor(chips);

            cups.toFront();
            chips.toFront();


            Label.LabelStyle style = new Label.LabelStyle(game.assets.fontSmall, Color.WHITE);

            Label cupsLabel = new Label(GameUtils.formatGrouped(gameMode.getPoints(), 3), style);
            cupsLabel.setAlignment(Align.right);
            cupsLabel.setPosition(cups.getX(Align.center), cups.getY(Align.center), Align.right);
            Label chipsLabel = new Label(GameUtils.formatGrouped(gameMode.getBonus(), 3), style);
            chipsLabel.setAlignment(Align.right);
            chipsLabel.setPosition(chips.getX(Align.center) - chips.getWidth() * 0.13f, cups.getY(Align.center), Align.right);

            resultBg.addActor(cupsLabel);
            resultBg.addActor(chipsLabel);

            // The score group is brought to the front so the prize images and labels added after
            // it do not cover it.
            numbers.toFront();
        }

        resultBg.setPosition((DESIGN_WIDTH - resultBg.getWidth()) / 2.0f, header.getY() + header.getHeight() + space);


        titleLabel.setPosition(DESIGN_WIDTH / 2.0f, resultBg.getY() + resultBg.getPrefHeight() + space, Align.bottom);

        if (prizeWon) {
            leftStar.setPosition(titleLabel.getX() - leftStar.getWidth() - space * 2.0f, titleLabel.getY(Align.center) - leftStar.getHeight() * 0.6f);
            rightStar.setPosition(titleLabel.getX(Align.right) + space * 2.0f, titleLabel.getY(Align.center) - rightStar.getHeight() * 0.6f);
        }

        stage.addActor(resultBg);
        stage.addActor(titleLabel);

        if (prizeWon) {
            stage.addActor(leftStar);
            stage.addActor(rightStar);
        }

        // rankList lists children in reverse order with 10 units between rows; onResponse adds
        // rows in the server's record order.
        rankList = new VerticalGroup();
        rankList.reverse();
        rankList.space(10f);

        HorizontalGroup dateButtons = new HorizontalGroup();
        dateButtons.addActor(todayButton);
        dateButtons.addActor(weekButton);
        dateButtons.addActor(allTimeButton);
        dateButtons.pack();
        dateButtons.setPosition(DESIGN_WIDTH / 2.0f, titleLabel.getY() + titleLabel.getPrefHeight() + space, Align.bottom);

        trophyImage.setPosition(dateButtons.getX() + todayButton.getX(Align.center) - trophyImage.getWidth() / 2.0f,
                dateButtons.getY() + todayButton.getY(Align.center) - trophyImage.getHeight() * 0.42f);

        scrollPane = new ScrollPane(rankList) {
            private Sprite background = game.assets.resultTable;

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The table background is drawn 30 units below the pane and 60 units taller than
                // it, leaving a 30-unit margin above and below the scrolling rows.
                batch.draw(background, getX(Align.center) - background.getWidth() / 2.0f, getY() - 30f, background.getWidth(), 60f + getHeight());
                super.draw(batch, parentAlpha);
            }
        };
        scrollPane.setWidth(game.assets.resultTable.getWidth());
        scrollPane.setX((DESIGN_WIDTH - scrollPane.getWidth()) / 2.0f);
        scrollPane.setY(trophyImage.getY() + trophyImage.getHeight() + space);

        float topY = scrollPane.getY();
        float bottomY = continueButton.getY() - space;
        // The pane fills the space between the marker and the continue button minus one gap; if
        // the header or buttons grow, this height shrinks and can become negative.
        scrollPane.setHeight(bottomY - topY);

        stage.addActor(trophyImage);
        stage.addActor(dateButtons);
        stage.addActor(scrollPane);
        stage.addActor(continueButton);
        // The header is added last so it draws above every other actor on the stage.
        stage.addActor(header);
    }


    @Override
    public void onResponse(ServerClient.ServerResponse response) {
        if (response.status != ServerClient.ResponseStatus.VALID_SUCCESS) {
            rankList.clearChildren();
            Label label = new Label(response.message, new Label.LabelStyle(game.assets.fontBig, Color.WHITE)) {
                @Override
                public float getPrefWidth() {
                    return rankList.getWidth() * 0.8f;
                }
            };
            label.setWrap(true);
            label.setAlignment(Align.center);
            rankList.addActor(label);
        } else {
            try {
                rankList.clearChildren();
                JSONArray records = response.json.getJSONArray("records");
                int own = 0;
                for (int i = 0; i < records.length(); ++i) {
                    JSONObject record = records.getJSONObject(i);
                    // A record counts as the player's own when its user_id equals the stored
                    // internal ID; if several match, the last one wins.
                    boolean isOwn = GamePrefs.getString("internalID").equals(record.getString("user_id"));
                    ResultRow row = new ResultRow(record.getInt("position"), record.getString("name"), record.getInt("scores"), isOwn);
                    if (isOwn) {
                        // own stays 0 when no record matches, so the scroll then targets the first
                        // row added.
                        own = i;
                    }
                    rankList.bottom().addActor(row);
                }
                // The pane is laid out first so row positions are up to date before scrollTo reads
                // each child's y and height.
                scrollPane.layout();
                // scroll to the player's own row
                if (rankList.getChildren().size > 0) {
                    scrollPane.scrollTo(0, rankList.getChildren().get(own).getY(), 0, rankList.getChildren().get(own).getHeight());
                }
            } catch (JSONException e) {
                GameUtils.logDebug("result single parsig error: " + e.getMessage());
            }

            // Kept in a separate try so that a malformed records array does not stop the
            // tournament-prize check. A value of 1 triggers a separate prize fetch.
            try {
                if (response.json.getInt("tournament_prize") == 1) {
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
    public boolean onBack() {
        SoundManager.playClick();
        switchTo(new MainMenuScreen(game));
        return false;
    }

    @Override
    public void onFirstShow() {
        // The default first-show behaviour runs only when the rate-us prompt was not shown.
        if (!RateUsPrompt.maybeShowRatePrompt(this)) {
            super.onFirstShow();
        }
    }

    @Override
    public void drawScene(Batch batch) {
        // The full-screen background is drawn with blending off, since nothing lies beneath it,
        // and blending is turned back on for everything drawn afterwards.
        batch.disableBlending();
        batch.draw(game.assets.resultBg, 0, 0, DESIGN_WIDTH, DESIGN_HEIGHT);
        batch.enableBlending();
    }

    @Override
    public void show() {
        super.show();
        // Guarded because header is created in createButtons and may not exist yet.
        if (header != null) {
            header.resetZones();
        }
    }


    /**
     * One leaderboard line: "position. name" on the left and the grouped score on the right, drawn
     * in gold for the player's own entry.
     */
    class ResultRow extends HorizontalGroup {
        public ResultRow(int position, String name, int score, boolean isOwn) {
            padLeft(25f);
            padRight(25f);
            Actor numLabel = new Label(GameUtils.formatGrouped(score, 3), isOwn ? ownStyle : otherStyle);
            final float numWidth = numLabel.getWidth();
            Label playerLabel = new Label(position + ". " + name, isOwn ? ownStyle : otherStyle) {
                @Override
                public float getPrefWidth() {
                    // The name gets whatever width the strip leaves after the score and the
                    // padding. For example, a 600-wide strip with a 100-wide score and 25 units of
                    // padding on each side leaves 450, and longer names end in an ellipsis.
                    return ResultRow.this.getPrefWidth() - numWidth - ResultRow.this.getPadLeft() - ResultRow.this.getPadRight();
                }
            };
            playerLabel.setEllipsis(true);
            playerLabel.setAlignment(Align.left);
            addActor(playerLabel);
            addActor(numLabel);
        }

        @Override
        public float getPrefWidth() {
            return game.assets.resultTableStrip.getWidth();
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The strip is drawn after the row's labels, centred horizontally, with its middle on
            // the row's top edge, so it overlaps the labels where they meet.
            super.draw(batch, parentAlpha);
            batch.draw(game.assets.resultTableStrip, getX() + (getWidth() - game.assets.resultTableStrip.getWidth()) / 2.0f,
                    getY() + getHeight() - game.assets.resultTableStrip.getHeight() / 2.0f);
        }
    }

    /**
     * The three periods offered by the buttons; their names, lower-cased, are the keys sent to the
     * leaderboard fetch.
     */
    enum LeaderboardPeriod {
        TODAY,
        WEEK,
        ALL_TIME
    }
}
