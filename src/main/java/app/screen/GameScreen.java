/*
 * Runs one dice match on a FarkleTable in single, multiplayer or tournament mode, and serves as
 * that table's HUD. The constructor sends analytics and then builds the board, score sheets, timer
 * panel and action buttons; initButtons must run before layoutWidgets. The table drives the HUD
 * through addIcon and removeIcon (enable versus lock), showPopup, setCup and setOpponentTurn.
 * render draws the stage and advances mode timers. Once the board requests a stop or the user ends
 * the game, it fades out once and switches to a result or menu screen chosen by mode and cause. It
 * reports aborts and refunds the multiplayer bet on error.
 */
package app.screen;

import java.util.HashMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.ad.FarkleGame;
import app.data.FarkleTable;
import app.data.GameMode;
import app.data.MultiGame;
import app.data.Player;
import app.data.SingleGame;
import app.data.TournamentGame;
import app.data.Wallet;
import app.data.analytics.ServerApi;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.platform.PlatformService;
import app.ui.bonus.widget.PlayerPanel;
import app.ui.bonus.widget.ScoreSheet;
import app.ui.bonus.widget.SpinningIcon;
import app.ui.bonus.widget.ThemedButton;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;

/**
 * Screen where all games are played.
 */
public class GameScreen extends BaseScreen implements FarkleTable.TableHud {
    public static boolean bottomBanner;
    public SpinningIcon cup;
    /**
     * x2Button and rollButton have two separate states. disabled is set by addIcon, and locked is
     * set by removeIcon; a lock blocks re-enabling and makes clicks do nothing.
     */
    public ThemedButton x2Button;
    public ThemedButton rollButton;
    protected TextButton collectButton;
    protected TextButton exitButton;
    protected FarkleTable gameBoard;
    private DicePopup popup;
    /**
     * Set from outside through setEndedByUser; render reads it to start the exit sequence with the
     * "by_user" cause.
     */
    private boolean endedByUser;
    /**
     * Accumulates frame delta between timer-panel refreshes. initButtons starts it at 1, so the
     * first MULTI or TOURNAMENT frame refreshes the panel at once.
     */
    private float timer;
    private boolean finishing;
    public PlayerPanel timerPanel;
    private ScoreSheet leftPanel;
    private ScoreSheet rightPanel;
    public GameMode gameSetup;
    /**
     * Wall-clock reference that render advances every frame to measure gaps between frames.
     */
    private long startTime;

    public GameScreen(FarkleGame game, GameMode mode) {
        super(game);
        // bottomBanner is static, so the value from the newest GameScreen applies to every instance.
        // It is set before initButtons and layoutWidgets because both size the layout with
        // topInset(bottomBanner).
        bottomBanner = !game.premium && FarkleGame.wideScreen;
        if (bottomBanner) {
            skipBanner = true;
        }
        gameSetup = mode;
        initButtons();
        layoutWidgets();

        if (GamePrefs.isMusicOn())
            SoundManager.stopTrack(SoundManager.musicIndex);

        startTime = System.currentTimeMillis();

        if (game.platformService != null) {
            HashMap<String, String> volumeData = new HashMap<>();
            volumeData.put("volume_level", "" + game.platformService.getVolumeLevel());
            game.platformService.sendEvent("volume", volumeData, false);

            HashMap<String, String> data = new HashMap<>();
            // Each mode sends its own fields. Single and multi report bet, target and power-dice
            // setting, while tournament reports its class.
            switch (mode.type) {
                case SINGLE:
                    Wallet.getInstance().addChips(-mode.getBet(), "singleplayer_bet");
                    data.put("bet", "" + mode.bet);
                    data.put("mode", "singleplayer");
                    SingleGame single = ((SingleGame) mode);
                    data.put("target", "" + single.threshold);
                    data.put("dices", "" + single.powerDice);
                    break;
                case MULTI:
                    Wallet.getInstance().addChips(-mode.getBet(), "multiplayer_bet");
                    data.put("mode", "multiplayer");
                    data.put("bet", "" + mode.bet);
                    MultiGame multi = ((MultiGame) mode);
                    data.put("target", "" + multi.threshold);
                    data.put("dices", "" + multi.powerDice);
                    break;
                case TOURNAMENT:
                    Wallet.getInstance().addChips(-mode.getBet(), "tournament_bet");
                    data.put("mode", "tournament");
                    data.put("class", ((TournamentGame) mode).tournamentClass);
                    break;
            }
            // This event is closed with endTimedEvent("game_screen") when the finishing sequence
            // runs.
            game.platformService.sendEvent("game_screen", data, true);
        }
        // Paired with logActionEnd in the finishing sequence, which passes 0 for a normal result,
        // 2 for an end by the user and 3 for a multiplayer error.
        game.analytics.logActionStart(mode);
    }

    public void setEndedByUser(boolean value) {
        endedByUser = value;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        this.stage.act(delta);
        this.stage.draw();

        // Wall-clock milliseconds since the previous frame, then the reference is reset. Unlike
        // delta, this grows while frames are not rendered. Gaps over 1000 ms are added to the
        // elapsed time, and gaps over 30000 ms stop the game.
        long elapsed = System.currentTimeMillis() - startTime;
        startTime = System.currentTimeMillis();

        // Once a stop or an end by the user is seen, this branch returns on every frame. The mode
        // timers and elapsed time below then stop advancing.
        if (gameBoard.isStopRequested() || isEndedByUser()) {
            // The finishing flag makes the exit sequence get scheduled only once, even though this
            // branch runs on every following frame. It also makes onBack ignore back presses.
            if (!finishing) {
                // These flags freeze the cup, score sheets and dice tray, and input is blocked
                // while the stage fades out for one second.
                cup.finished = true;
                setInputBlocked(true);
                leftPanel.finished = true;
                rightPanel.finished = true;
                gameBoard.tray.hidden = true;

                finishing = true;
                stage.addAction(Actions.sequence(Actions.fadeOut(1f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> data;

                        switch (gameSetup.type) {
                            case SINGLE:
                                if (isEndedByUser()) {
                                    // Every branch below calls switchTo before dispose. Values
                                    // needed from the panels are therefore read before dispose
                                    // nulls them.
                                    switchTo(new DiceGameScreen(null, game));
                                    dispose();

                                    data = new HashMap<>();
                                    data.put("mode", "singleplayer");
                                    data.put("id", "singleplayer");
                                    data.put("cause", "by_user");

                                    ServerApi.reportGameTerminated(gameSetup, "by_user");
                                    game.analytics.logActionEnd(gameSetup, 2);

                                } else {
                                    // leftPanel.getPlayer() is read before dispose, which sets
                                    // leftPanel to null.
                                    switchTo(new SinglePlayerResultScreen(game, gameSetup, leftPanel.getPlayer()));
                                    dispose();
                                    game.analytics.logActionEnd(gameSetup, 0);
                                    data = null;
                                }
                                break;
                            case MULTI:
                                // A locked board without endedByUser counts as an error
                                // ("by_error", code 3) and refunds the bet. An abort by the user
                                // counts as "by_user" (code 2) and keeps the bet.
                                if (gameBoard.isInputLocked() || isEndedByUser()) {
                                    ServerApi.reportGameTerminated(gameSetup, isEndedByUser() ? "by_user" : "by_error");
                                    // The refund comes first: the set-up reads the wallet as it opens.
                                    if (!isEndedByUser())
                                        Wallet.getInstance().addChips(gameSetup.getBet(), "return_chips_error_network");
                                    switchTo(new PreMultiScreen(null, game));
                                    dispose();
                                    game.analytics.logActionEnd(gameSetup, isEndedByUser() ? 2 : 3);
                                    data = new HashMap<>();
                                    data.put("mode", "multiplayer");
                                    data.put("id", gameSetup.name);
                                    data.put("cause", isEndedByUser() ? "by_user" : "by_error");
                                } else {
                                    switchTo(new MultiResultScreen(game, gameSetup));
                                    dispose();
                                    game.analytics.logActionEnd(gameSetup, 0);
                                    data = null;
                                }

                                break;
                            case TOURNAMENT:
                                if (isEndedByUser()) {
                                    data = new HashMap<>();
                                    data.put("mode", "tournament");
                                    data.put("id", gameSetup.name);
                                    data.put("cause", "by_user");

                                    ServerApi.reportGameTerminated(gameSetup, "by_user");
                                    // A tournament aborted by the user returns to the tournament
                                    // screen for the same class.
                                    switchTo(new TournamentScreen(null, game, ((TournamentGame) gameSetup).tournamentClass));
                                    dispose();
                                    game.analytics.logActionEnd(gameSetup, 2);
                                } else {
                                    switchTo(new TournamentResultScreen(game, gameSetup, leftPanel.getPlayer()));
                                    dispose();
                                    game.analytics.logActionEnd(gameSetup, 0);
                                    data = null;
                                }
                                break;
                            default:
                                data = null;
                                break;
                        }

                        // Only the abort paths build data, so game_terminated is sent for aborts
                        // only. The timed game_screen event is ended in every mode.
                        PlatformService platform = game.platformService;
                        if (platform != null) {
                            if (data != null) {
                                platform.sendEvent("game_terminated", data, false);
                            }
                            game.platformService.endTimedEvent("game_screen", null);
                        }
                    }
                })));

                // The music restarts as soon as the sequence is scheduled, not after the fade
                // finishes.
                if (GamePrefs.isMusicOn())
                    SoundManager.playTrack(SoundManager.musicIndex);
            }
            return;
        }

        switch (gameSetup.type) {
            case SINGLE:
                break;
            case MULTI:
                if (elapsed > 1000) {
                    // Multiplayer adds the gap in fractional seconds. For example, 2500 ms adds
                    // 2.5, and the frame's delta is still added at the end of render.
                    gameSetup.elapsedTime += elapsed / 1000f;
                    GameUtils.logDebug("added s: " + elapsed / 1000);
                    if (elapsed > 30000)
                        gameBoard.setStopRequested(true);
                }
                timer += delta;
                // The panel refreshes about every 0.3 s. The warning state turns on when under 6
                // seconds remain, and substring(3) drops the first three characters of the
                // formatted duration.
                if (timer > .3f) {
                    timer = 0;
                    timerPanel.setTimerOn(gameBoard.getTimeLeft() < 6);
                    timerPanel.setTimerText(GameUtils.formatDuration((long) (gameBoard.getTimeLeft() * 1000)).substring(3));
                }
                break;
            case TOURNAMENT:
                if (elapsed > 1000) {

                    // Here elapsed / 1000 is long division, so 2500 ms adds 2 seconds rather than
                    // 2.5.
                    gameSetup.elapsedTime += elapsed / 1000;
                    GameUtils.logDebug("added s: " + elapsed / 1000);
                    if (elapsed > 30000)
                        gameBoard.setStopRequested(true);
                }
                timer += delta;
                // Tournament refreshes every 0.5 s and turns the warning on when under 31 seconds
                // remain.
                if (timer > .5f) {
                    timer = 0;
                    timerPanel.setTimerOn(gameBoard.getTimeLeft() < 31);
                    timerPanel.setTimerText(GameUtils.formatDuration((long) (gameBoard.getTimeLeft() * 1000)).substring(3));
                }
                break;
        }
        // Every mode, including single, counts frame time into elapsedTime, but only while the
        // game is not finishing.
        gameSetup.elapsedTime += delta;
    }

    @Override
    public void dispose() {
        // The panels are nulled before the base dispose, and the board is disposed last. Callers
        // that need leftPanel.getPlayer() read it before calling dispose.
        leftPanel = null;
        rightPanel = null;
        timerPanel = null;
        popup = null;
        super.dispose();
        gameBoard.dispose();
    }

    @Override
    public void clearIcons() {
        // cup.isIdle() is overridden in initButtons. This call can fire BTN_CUP on the board and
        // start the cup animation, and its return value is ignored here.
        cup.isIdle();
        // Resetting timer makes the next timer-panel refresh wait a full interval.
        timer = 0;
    }

    @Override
    public void addIcon(HudIcon e) {
        // Calls are ignored until all four buttons exist. The FarkleTable is constructed in
        // initButtons before any of them, so icon calls made during its construction have no
        // effect.
        if (rollButton == null || x2Button == null || cup == null || collectButton == null)
            return;

        switch (e) {
            case EMPTY:
                x2Button.setDisabled(true);
                rollButton.setDisabled(true);
                collectButton.setDisabled(true);
                break;
            // ALL honours the x2 and roll locks, and always enables collect.
            case ALL:
                // ALL honours the locks set by removeIcon for x2 and roll, but never for
                // collect.
                if (!x2Button.isLocked())
                    x2Button.setDisabled(false);
                if (!rollButton.isLocked())
                    rollButton.setDisabled(false);
                collectButton.setDisabled(false);
                break;
            case X2:
                if (!x2Button.isLocked())
                    x2Button.setDisabled(false);
                break;
            // The NOT_ variants disable regardless of lock state.
            case NOT_X2:
                x2Button.setDisabled(true);
                break;
            case ROLL:
                if (!rollButton.isLocked())
                    rollButton.setDisabled(false);
                break;
            case NOT_ROLL:
                rollButton.setDisabled(true);
                break;
            case COLLECT:
                collectButton.setDisabled(false);
                break;
            case NOT_COLLECT:
                collectButton.setDisabled(true);
                break;
        }
    }

    @Override
    public void setOpponentTurn(boolean value) {
        setInputBlocked(value);
    }

    @Override
    public void showPopup(final DicePopup.PopupRequest req) {
        switch (req.type) {
            case FARKLE:
                try {
                    // Closing the FARKLE popup restores collectButton and clears the popup field,
                    // matching the setVisible(false) call below.
                    popup = new DicePopup(req, game) {

                        @Override
                        public boolean remove() {
                            GameScreen.this.collectButton.setVisible(true);

                            GameScreen.this.popup = null;
                            return super.remove();
                        }
                    };
                    collectButton.setVisible(false);
                    stage.addActor(popup);
                    // The cup is raised above the popup so it stays visible and clickable.
                    cup.toFront();
                    if (popup.unfarkleButton != null)
                        popup.unfarkleButton.setPosition(x2Button.getX() + x2Button.getParent().getX() - popup.unfarkleButton.getWidth() - 5, x2Button.getY() + x2Button.getParent().getY());
                } catch (Exception e) {
                    // On any failure the screen returns to its normal state: collect is shown
                    // again, a half-built popup is removed, and the error is logged and reported.
                    collectButton.setVisible(true);
                    if (popup != null) {
                        popup.remove();
                        popup = null;
                    }
                    GameUtils.logDebug("farkle show error: " + e.getMessage());

                    if (game.platformService != null) {
                        HashMap<String, String> data = new HashMap<>();
                        data.put("log", e.getMessage());
                        game.platformService.sendEvent("farkle_show_error", data, false);
                    }
                }
                break;
            case FREE_ROLL:
                popup = new DicePopup(req, game) {

                    @Override
                    public boolean remove() {

                        GameScreen.this.popup = null;
                        return super.remove();
                    }
                };
                stage.addActor(popup);
                // x2Button only has a parent when layoutWidgets added the power-dice buttons. The
                // button row and the cup are brought above the popup, and roll is disabled for the
                // free roll.
                if (x2Button.hasParent())
                    x2Button.getParent().toFront();
                cup.toFront();
                collectButton.getParent().toFront();
                rollButton.setDisabled(true);
                break;
            default:
                // Other popup types are added on top of everything, with no changes to the
                // buttons.
                popup = new DicePopup(req, game) {

                    @Override
                    public boolean remove() {

                        GameScreen.this.popup = null;
                        return super.remove();
                    }
                };
                stage.addActor(popup);
        }
    }

    @Override
    public void setCup(int value) {
        if (cup != null) cup.setCup(value);
    }

    @Override
    public void removeIcon(HudIcon e) {
        if (rollButton == null || x2Button == null)
            return;

        // removeIcon only changes the lock, never the disabled state. Locking an enabled button
        // leaves it looking enabled, but the click listeners in initButtons then do nothing.
        switch (e) {
            case X2:
                x2Button.setLocked(false);
                break;
            case NOT_X2:
                x2Button.setLocked(true);
                break;
            case ROLL:
                rollButton.setLocked(false);
                break;
            case NOT_ROLL:
                rollButton.setLocked(true);
                break;
        }
    }

    @Override
    public FarkleGame getGame() {
        return game;
    }

    @Override
    public ScreenType getScreenType() {
        switch (gameSetup.type) {
            case SINGLE:
                return ScreenType.GAME_SCREEN_SINGLE;
            case MULTI:
                return ScreenType.GAME_SCREEN_MULTI;
            case TOURNAMENT:
                return ScreenType.GAME_SCREEN_TOURNAMENT;
        }
        // Fallback for any mode type not listed above.
        return ScreenType.GAME_SCREEN_SINGLE;
    }

    @Override
    public boolean isInputBlocked() {
        boolean blocked = super.isInputBlocked();
        // Besides answering, this call removes any popup that is not an opponent-move popup while
        // input is blocked. In MULTI it then shows an OPPONENT_MOVE popup, so later calls leave
        // that one alone. In other modes it only removes the popup.
        if (blocked && (popup == null || popup.request.type != DicePopup.PopupType.OPPONENT_MOVE)) {
            if (popup != null)
                popup.remove();
            if (gameSetup.type == GameMode.Mode.MULTI) {
                showPopup(new DicePopup.PopupRequest(DicePopup.PopupType.OPPONENT_MOVE));
            }
        }
        return blocked;
    }

    @Override
    public boolean onBack() {
        // Back presses, including the exit button, are ignored once the finishing sequence has
        // started.
        if (finishing) return false;
        SoundManager.playClick();
        // The pause screen receives this screen so the match can be resumed.
        switchTo(new PauseScreen(this));
        return false;
    }

    @Override
    public void onFirstShow() {
        if (gameBoard.tutorialController != null) {
            // The tutorial, if the board has one, starts before the base first-show handling.
            gameBoard.tutorialController.start();
        }
        super.onFirstShow();
    }

    @Override
    public void show() {
        super.show();
        // The banner is forced to the bottom each time the screen is shown, not just once.
        if (bottomBanner)
            game.adManager.showBanner("FORCE_BOTTOM");
    }

    public void initButtons() {
        Player opponent;
        switch (gameSetup.type) {
            case MULTI:
                opponent = ((MultiGame) gameSetup).opponent;
                break;
            case TOURNAMENT:
                // In tournament the "opponent" is the same player as gameSetup.player. The right
                // score sheet below is also built from the primary player.
                opponent = gameSetup.player;
                break;
            default:
                opponent = null;
                break;
        }
        // elapsedTime is reset here, so a GameMode reused for a new match starts counting from
        // zero.
        timer = 1;
        gameSetup.elapsedTime = 0;

        // The inset accounts for the bottom banner, which is why bottomBanner is set before this
        // runs.
        gameBoard = new FarkleTable(this, gameSetup, gameSetup.player, opponent, topInset(bottomBanner));
        timerPanel = new PlayerPanel(game, gameSetup, gameSetup.player);
        leftPanel = new ScoreSheet(game, gameBoard.getPrimaryPlayer(), gameSetup, true);
        if (gameSetup.type == GameMode.Mode.TOURNAMENT)
            rightPanel = new ScoreSheet(game, gameBoard.getPrimaryPlayer(), gameSetup, false);
        else
            rightPanel = new ScoreSheet(game, gameBoard.getSecondaryPlayer(), gameSetup, false);

        // shrink the timer panel when it does not fit between the score sheets
        final float freeWidth = DESIGN_WIDTH - leftPanel.getPrefWidth() - rightPanel.getPrefWidth();
        if (freeWidth < timerPanel.getPrefWidth())
            timerPanel.setScale(freeWidth / timerPanel.getPrefWidth());

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = game.assets.redButtons[1][0];
        style.down = game.assets.redButtons[1][1];
        style.disabledFontColor = new Color(0x72 / 255f, 0x8a / 255f, 0x75 / 255f, 0.5f);
        style.font = game.assets.fontBig;
        style.fontColor = Color.WHITE;

        collectButton = new TextButton(LocalizedText.text(UiStrings.collectButton), style) {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                // A disabled button drawn at full parent alpha gets its background at alpha 0.3.
                // The batch colour is restored because the base draw changes it. During the stage
                // fade-out, parentAlpha is below 1 and the normal draw is used.
                if (isDisabled() && parentAlpha == 1) {
                    final float d = batch.getPackedColor();
                    super.drawBackground(batch, .3f, x, y);
                    batch.setPackedColor(d);
                } else
                    super.drawBackground(batch, parentAlpha, x, y);
            }
        };
        collectButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameBoard.onButton(FarkleTable.ButtonAction.BTN_COLLECT);
            }
        });
        collectButton.setDisabled(true);

        x2Button = new ThemedButton("x2", game);
        x2Button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                // The click sound plays even when the button is locked; only the board action is
                // skipped.
                if (x2Button.isLocked()) return;
                gameBoard.onButton(FarkleTable.ButtonAction.BTN_X2);
            }
        });
        x2Button.setDisabled(true);
        rollButton = new ThemedButton("+R", game);
        rollButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                if (rollButton.isLocked()) return;
                gameBoard.onButton(FarkleTable.ButtonAction.BTN_6DICES);
            }
        });
        rollButton.setDisabled(true);

        cup = new SpinningIcon(gameBoard.currentPlayer.cup, gameBoard) {
            @Override
            public boolean isIdle() {
                // BTN_CUP fires only while no stop is requested, the cup is idle and the board
                // accepts the action. The animation starts only when onButton returns true, and
                // the method always reports not idle.
                if (!GameScreen.this.gameBoard.isStopRequested() && super.isIdle() && GameScreen.this.gameBoard.onButton(FarkleTable.ButtonAction.BTN_CUP)) {
                    GameScreen.this.cup.startAnimation();
                }
                return false;
            }
        };

        // The exit button shares the collect button's style and goes through onBack, so it is
        // ignored while finishing.
        exitButton = new TextButton(LocalizedText.text(UiStrings.menuTitle), style);
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBack();
            }
        });
    }

    public void layoutWidgets() {
        // With bottomBanner set, the banner height is also taken off.
        final float hudHeight = DESIGN_HEIGHT - gameBoard.getHudY() - (bottomBanner ? bannerHeight : 0);
        leftPanel.setPosition(DESIGN_WIDTH / 72f, hudHeight, Align.topLeft);
        // The score sheets sit at 1/72 and 71/72 of DESIGN_WIDTH from the left edge.
        rightPanel.setPosition((DESIGN_WIDTH * 71) / 72f, hudHeight, Align.topRight);

        // The timer panel is centred vertically against the left score sheet.
        final float topPadding = (leftPanel.getHeight() - timerPanel.getHeight()) / 2;
        timerPanel.setPosition(DESIGN_WIDTH / 2f, hudHeight - topPadding, Align.top);

        stage.addActor(leftPanel);
        stage.addActor(timerPanel);
        stage.addActor(rightPanel);

        // The exit button's bottom sits 7% of its own height below the timer panel's top edge.
        exitButton.setPosition(DESIGN_WIDTH / 2f, (timerPanel.getY(Align.top) - exitButton.getHeight() * 0.07f), Align.bottom);
        stage.addActor(exitButton);

        // The row's preferred height is fixed to x2Button's height, so it does not change when
        // only collect is present.
        final HorizontalGroup buttonsPanel = new HorizontalGroup() {
            @Override
            public float getPrefHeight() {
                return x2Button.getHeight();
            }
        };
        buttonsPanel.addActor(collectButton);

        // The power-dice buttons are only shown if the mode uses power dice and the wallet holds
        // at least one. Otherwise they stay off the stage, while addIcon and removeIcon still
        // change their state.
        if (gameSetup.isPowerDice() && Wallet.getInstance().getPowerDices() > 0) {
            buttonsPanel.addActor(x2Button);
            buttonsPanel.addActor(rollButton);
        }

        buttonsPanel.pack();
        // 20% of the cup's width extends past the right edge of the screen.
        cup.setPosition(DESIGN_WIDTH - cup.getWidth() * 0.8f, DESIGN_HEIGHT - topInset(bottomBanner) - cup.getHeight());
        buttonsPanel.setPosition(DESIGN_WIDTH * 0.05f, DESIGN_HEIGHT - topInset(bottomBanner) - buttonsPanel.getHeight() * 1.5f);
        stage.addActor(buttonsPanel);
        stage.addActor(cup);

        stage.addActor(gameBoard);
        // The board is added last but sent to the back, so the HUD draws over it.
        gameBoard.toBack();

        // collectButton is nudged up 10 units after the row has been packed.
        collectButton.setY(collectButton.getY() + 10);
    }

    public boolean isEndedByUser() {
        return endedByUser;
    }
}
