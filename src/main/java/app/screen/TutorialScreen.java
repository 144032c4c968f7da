/*
 * Runs a scripted single-player dice round as a tutorial screen. The constructor sets up a
 * SingleGame with a bet of 100 and the first entries of ScoreTables, then calls buildStage to
 * create the table, score sheets, panel, buttons and cup, and layoutStage to place them and add
 * them to the stage; build must come first because layout reads every widget it creates. As the
 * table's HUD it receives callbacks: addIcon enables or disables buttons, removeIcon sets their
 * lock flags, and showPopup places dice popups. Each frame, render acts and draws the stage and,
 * once the table asks to stop or the user has skipped, freezes the HUD, records completion and
 * after a one-second delay moves to the main menu and reports the outcome.
 */
package app.screen;

import java.util.HashMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.ad.FarkleGame;
import app.ad.ScoreTables;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import app.data.FarkleTable;
import app.data.GameMode;
import app.data.SingleGame;
import app.data.Wallet;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.platform.PlatformService;
import app.ui.bonus.widget.PlayerPanel;
import app.ui.bonus.widget.ScoreSheet;
import app.ui.bonus.widget.SpinningIcon;
import app.ui.bonus.widget.ThemedButton;

public class TutorialScreen extends BaseScreen implements FarkleTable.TableHud {

    /**
     * Set from outside through setSkipped; render treats it like a stop request from the table,
     * but logs the end with a different code.
     */
    private boolean skipped;
    public TextButton collectButton;
    public ThemedButton x2Button;
    protected TextButton exitButton;

    public SpinningIcon cup;
    private DicePopup farkleDialog;
    public FarkleTable gameStage;

    private long lastTime;
    public GameMode gameData;
    public PlayerPanel scorePanel;
    public ScoreSheet leftDiceRow;
    public ScoreSheet rightDiceRow;
    public Texture blackTexture;
    public ThemedButton rollButton;
    /**
     * Keeps the end sequence in render to a single run, and makes onBack a no-op once it is set.
     */
    private boolean tutorialDone;

    public TutorialScreen(FarkleGame game) {
        super(game);

        int bet = 100;
        gameData = new SingleGame(game, "", 0, 0, 0, 0, false);
        gameData.bet =bet;
        ((SingleGame)gameData).points = (int) (bet* ScoreTables.multipliers[0]);
        ((SingleGame)gameData).bonus = ScoreTables.bonusMultipliers[0][0];
        ((SingleGame)gameData).threshold = ScoreTables.prizeThresholds[0][0];


        // layoutStage positions and adds the widgets that buildStage creates, so the order
        // matters.
        buildStage();
        layoutStage();

        if (GamePrefs.isMusicOn()) {
            // The music track is stopped for the tutorial and started again in render when the
            // tutorial ends.
            SoundManager.stopTrack(SoundManager.musicIndex);
        }

        lastTime = System.currentTimeMillis();
        // When platformService is null no analytics requests are sent, but analytics still gets
        // logActionStart.
        if (game.platformService != null) {
            HashMap<String,String> hash = new HashMap<String, String>();
            hash.put("volume_level", "" + game.platformService.getVolumeLevel());
            game.platformService.sendEvent("volume", hash, false);

            hash = new HashMap<String, String>();
            hash.put("bet", "" + gameData.bet);
            hash.put("mode", "tutorial");
            hash.put("target", "" + ((SingleGame)gameData).threshold);
            hash.put("dices", "" + ((SingleGame)gameData).powerDice);

            // Passing true here opens a timed game_screen event, which the end sequence in render
            // closes with endTimedEvent.
            game.platformService.sendEvent("game_screen", hash, true);
        }
        game.analytics.logActionStart(gameData);

        // A full-size opaque black texture is uploaded from a throwaway pixmap, which is disposed
        // right away; the texture itself is released in dispose.
        Pixmap pixmap = new Pixmap((int) DESIGN_WIDTH, (int) DESIGN_HEIGHT, Pixmap.Format.RGB565);
        pixmap.setColor(Color.BLACK);
        pixmap.fill();
        blackTexture = new Texture(pixmap);
        pixmap.dispose();
    }

    /**
     * On desktop this is always true; elsewhere it is true only on a fresh install that has not
     * yet stored tutor_complete.
     */
    public static boolean needsTutorial() {
        return (FarkleGame.freshInstall && !GamePrefs.getBool("tutor_complete"))
                || FarkleGame.platform == FarkleGame.Platform.DESKTOP;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();

        System.currentTimeMillis();

        lastTime = System.currentTimeMillis();

        // The condition stays true on every later frame, so tutorialDone is what keeps the block
        // below from running again.
        if (gameStage.isStopRequested() || isSkipped()) {
            if (!tutorialDone) {

                // Freezes the round: the cup and both sheets are marked finished, the dice tray is
                // hidden and input is blocked.
                cup.finished = true;
                setInputBlocked(true);
                leftDiceRow.finished = true;
                rightDiceRow.finished = true;
                gameStage.tray.hidden = true;

                tutorialDone = true;
                // The flag is stored at once, before the delayed switch, so needsTutorial reports
                // false from here on except on desktop.
                GamePrefs.putBoolean("tutor_complete", true);
                // After one second both branches open a new main menu and dispose this screen.
                // Only the skip branch fills the game_terminated payload and logs the end with
                // code 2; a normal finish logs code 0 and sends no termination event.
                stage.addAction(Actions.sequence(Actions.delay(1),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                HashMap<String,String> hashMap = null;
                                if (isSkipped()) {
                                    switchTo(new MainMenuScreen(game));
                                    dispose();

                                    hashMap = new HashMap<String, String>();
                                    hashMap.put("mode", "tutorial");
                                    hashMap.put("id", "singleplayer");
                                    hashMap.put("cause", "by_user");
                                    game.analytics.logActionEnd(gameData, 2);
                                } else {
                                    switchTo(new MainMenuScreen(game));
                                    dispose();
                                    game.analytics.logActionEnd(gameData, 0);
                                }
                                PlatformService screen = game.platformService;
                                if (screen != null) {
                                    if (hashMap != null)
                                        screen.sendEvent("game_terminated", hashMap, false);
                                    game.platformService.endTimedEvent("game_screen", null);
                                }
                            }
                        }
                        )));

                // The music restarts as soon as the end is detected, not after the delay.
                if (GamePrefs.isMusicOn()) {
                    SoundManager.playTrack(SoundManager.musicIndex);
                }
            }
        } else {
            // Time accumulates into gameData.elapsedTime only while the round is live. buildStage resets
            // it to 0.
            gameData.elapsedTime += delta;
        }

    }


    /**
     * Widget references are cleared before the base dispose; the table and the black texture are
     * then released separately.
     */
    @Override
    public void dispose() {
        leftDiceRow = null;

        rightDiceRow = null;
        scorePanel = null;
        farkleDialog = null;
        super.dispose();

        gameStage.dispose();
        if (blackTexture != null) blackTexture.dispose();
    }

    /**
     * The cup's isIdle override from buildStage may press the cup button and start its animation;
     * its return value is ignored here.
     */
    @Override
    public void clearIcons() {
        cup.isIdle();
    }
    @Override
    public void addIcon(FarkleTable.TableHud.HudIcon icon) {
        // Returns early until all four widgets exist.
        if (rollButton == null || x2Button == null || cup == null || collectButton == null) return;

        switch (icon) {
            // EMPTY and the NOT_ cases below disable their buttons even when they are locked; only
            // enabling respects the lock.
            case EMPTY:
                x2Button.setDisabled(true);
                rollButton.setDisabled(true);
                collectButton.setDisabled(true);
                break;
            case ALL:

                // For ALL, x2 and roll are only changed while they are not locked; collect is always
                // passed false.
                if (!x2Button.isLocked())
                    x2Button.setDisabled(false);
                if (!rollButton.isLocked())
                    rollButton.setDisabled(false);

                collectButton.setDisabled(false);
                break;
            case ROLL:
                if (!rollButton.isLocked()) rollButton.setDisabled(false);
                break;
            case X2:
                if (!x2Button.isLocked()) x2Button.setDisabled(false);
                break;
            case NOT_ROLL:
                rollButton.setDisabled(true);
                break;
            case NOT_X2:
                x2Button.setDisabled(true);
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
    public void setOpponentTurn(boolean visible) {
        // While the opponent's turn is shown, input stays blocked, which also closes most popups
        // through isInputBlocked.
        setInputBlocked(visible);
    }

    @Override
    public void showPopup(final DicePopup.PopupRequest request) {
        // Every branch stores the popup in farkleDialog and overrides remove to clear it, so at
        // most one tracked popup is open at a time.
        switch (request.type) {
            case FARKLE:
                // If building or placing the FARKLE popup throws, the collect button gets setVisible(true)
                // back, any half-added dialog is removed, and the message is logged and reported
                // as farkle_show_error.
                try {
                    // The remove override undoes setVisible(false) on every path that closes the dialog,
                    // including isInputBlocked.
                    farkleDialog = new DicePopup(request, game) {
                        @Override
                        public boolean remove() {
                            collectButton.setVisible(true);
                            farkleDialog = null;
                            return super.remove();
                        }
                    };
                    collectButton.setVisible(false);
                    stage.addActor(farkleDialog);
                    cup.toFront();
                    // The unfarkle button sits 5 units left of x2Button. The parent's offset is added
                    // to turn x2Button's local position into stage coordinates.
                    if (farkleDialog.unfarkleButton != null && x2Button.hasParent()) {
                        // For example, with x2Button at local x 300, a parent at x 50 and an
                        // unfarkle button 100 wide, the button is placed at x 245.
                        farkleDialog.unfarkleButton.setPosition(
                                x2Button.getX() + x2Button.getParent().getX() - farkleDialog.unfarkleButton.getWidth() - 5,
                                x2Button.getY() + x2Button.getParent().getY() );
                    }
                } catch (Exception e) {
                    collectButton.setVisible(true);
                    if (farkleDialog != null) {
                        farkleDialog.remove();
                        farkleDialog = null;
                    }
                    GameUtils.logDebug("farkle show error: " + e.getMessage());
                    if (game.platformService != null) {
                        HashMap<String,String> hash = new HashMap<String, String>();
                        hash.put("log", e.getMessage());
                        game.platformService.sendEvent("farkle_show_error", hash, false);
                    }

                }
                break;
            case FREE_ROLL:
                // The free-roll popup stays under the button row, cup and collect row, which are
                // brought in front of it, so they remain clickable while roll is disabled.
                farkleDialog = new DicePopup(request, game) {
                    @Override
                    public boolean remove() {
                        farkleDialog = null;
                        return super.remove();
                    }
                };
                stage.addActor(farkleDialog);
                if (x2Button.hasParent()) x2Button.getParent().toFront();
                cup.toFront();

                collectButton.getParent().toFront();
                rollButton.setDisabled(true);
                break;
            default:
                // Other popup types are just added on top, with no button changes.
                farkleDialog = new DicePopup(request, game) {
                    @Override
                    public boolean remove() {
                        farkleDialog = null;
                        return super.remove();
                    }
                };
                stage.addActor(farkleDialog);
        }
    }

    @Override
    public void setCup(int i) {
        // Ignored until buildStage has created the cup.
        if (cup!=null) {
            cup.setCup(i);
        }
    }

    @Override
    public void removeIcon(FarkleTable.TableHud.HudIcon icon) {
        // Only the lock flags change here; the disabled state stays as it is until the next
        // addIcon call, and icons other than these four are ignored.
        if (rollButton == null || x2Button == null) return;

        switch (icon) {
            case ROLL:
                // ROLL and X2 unlock their buttons, while NOT_ROLL and NOT_X2 lock them, which
                // blocks later enabling in addIcon and makes their click handlers return early.
                rollButton.setLocked(false);
                break;
            case X2:
                x2Button.setLocked(false);
                break;
            case NOT_ROLL:
                rollButton.setLocked(true);
                break;
            case NOT_X2:
                x2Button.setLocked(true);
                break;
        }

    }

    @Override
    public FarkleGame getGame() {
        return game;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.TUTORIAL_SCREEN;
    }

    @Override
    public boolean isInputBlocked() {
        // Asking this question has a side effect: while input is blocked, any open popup other
        // than an opponent-move popup is closed through its remove override.
        boolean result = super.isInputBlocked();
        if (result) {
            if (farkleDialog != null) {
                if (farkleDialog.request.type != DicePopup.PopupType.OPPONENT_MOVE) {
                    farkleDialog.remove();
                }
            }
        }
        return result;
    }
    /**
     * Opens a pause screen that is handed this screen; once the round has ended, back presses are
     * ignored.
     */
    @Override
    public boolean onBack() {
        if (tutorialDone) {
            return false;
        }
        SoundManager.playClick();
        switchTo(new PauseScreen(this));
        return false;
    }

    @Override
    public void onFirstShow() {
        // The scripted tutorial is started before the base first-show handling.
        if (gameStage.tutorialController != null)
            gameStage.tutorialController.start();
        super.onFirstShow();
    }

    /**
     * Creates every widget but adds none to the stage; layoutStage does that.
     */
    public void buildStage() {

        gameData.elapsedTime = 0;
        // The subclass re-attaches this screen to the tutorialController after the base call, when one
        // exists.
        gameStage = new FarkleTable(this, gameData, gameData.player, null, topInset(false)) {
            @Override
            protected void setStage(Stage owner) {
                super.setStage(owner);
                // This reads the gameStage field, which is only assigned once the constructor
                // returns, so it relies on setStage being called later, as it is when layoutStage
                // adds the table to the stage.
                if (gameStage.tutorialController != null)
                    gameStage.tutorialController.withScreen(TutorialScreen.this);
            }
        };

        scorePanel = new PlayerPanel(game, gameData, gameData.player);
        leftDiceRow = new ScoreSheet(game, gameStage.getPrimaryPlayer(), gameData, true);
        rightDiceRow = new ScoreSheet(game, gameStage.getSecondaryPlayer(), gameData, false);

        // The panel shrinks to fit the width left between the two sheets. For example, with 1280 -
        // 400 - 400 = 480 left and a 600-wide panel, the scale becomes 0.8.
        float leftPlace = DESIGN_WIDTH - leftDiceRow.getPrefWidth() - rightDiceRow.getPrefWidth();
        if (leftPlace < scorePanel.getPrefWidth()) {
            scorePanel.setScale(leftPlace / scorePanel.getPrefWidth());
        }

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = game.assets.redButtons[1][0];
        style.down = game.assets.redButtons[1][1];
        style.disabledFontColor = new Color(0.44705883f, 0.5411765f, 0.45882353f, 0.5f);
        style.font = game.assets.fontBig;
        style.fontColor = Color.WHITE;

        (collectButton = new TextButton(LocalizedText.text(UiStrings.collectButton), style) {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha,
                                 float x, float y) {
                // A disabled button is drawn with a faint background at 0.3 alpha, and the batch
                // colour is restored afterwards. This happens only at full parent alpha, so fades
                // use the normal path.
                if (isDisabled() && parentAlpha == 1) {
                    float color = batch.getPackedColor();
                    super.drawBackground(batch, 0.3f, x, y);
                    batch.setPackedColor(color);
                } else super.drawBackground(batch, parentAlpha, x, y);
            }
        }).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameStage.onButton(FarkleTable.ButtonAction.BTN_COLLECT);
            }
        });
        // All three action buttons start with setDisabled(true). addIcon changes their state as the table
        // asks.
        collectButton.setDisabled(true);

        (x2Button = new ThemedButton("x2", game)).addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        SoundManager.playClick();
                        // The click sound plays even when the button is locked; the press itself
                        // is then dropped.
                        if (x2Button.isLocked())
                            return;

                        gameStage.onButton(FarkleTable.ButtonAction.BTN_X2);
                    }
                });
        x2Button.setDisabled(true);

        (rollButton = new ThemedButton("+R", game))
                .addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        SoundManager.playClick();
                        if (rollButton.isLocked())
                            return;

                        gameStage.onButton(FarkleTable.ButtonAction.BTN_6DICES);
                    }
                });
        rollButton.setDisabled(true);

        // The override presses the cup button whenever the table is not stopping and the base
        // reports idle, and starts the animation only if the table accepts the press. It always
        // returns false to its caller.
        cup = new SpinningIcon(gameStage.currentPlayer.cup, gameStage) {
            @Override
            public boolean isIdle() {
                if (!gameStage.isStopRequested() && super.isIdle()) {
                    if (gameStage.onButton(FarkleTable.ButtonAction.BTN_CUP)) {
                        cup.startAnimation();
                    }
                }
                return false;
            }
        };

        (exitButton = new TextButton(LocalizedText.text(UiStrings.menuTitle), style))
                .addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // The menu button goes through onBack, so it does nothing once the
                        // round is over.
                        onBack();
                    }
                });
    }
    public void layoutStage() {

        // Both sheets and the panel hang from this line, which is the HUD offset measured down
        // from the top.
        float subMorph = DESIGN_HEIGHT - gameStage.getHudY();
        // 10 = top-left, 18 = top-right
        leftDiceRow.setPosition(DESIGN_WIDTH / 72f, subMorph,
                Align.topLeft);
        // The sheets sit 1/72 of the width in from each side; at a width of 1440 their outer edges
        // are at 20 and 1420.
        rightDiceRow.setPosition(71 * DESIGN_WIDTH / 72f, subMorph,
                Align.topRight);
        // The panel's top is lowered by half the height difference, which lines its vertical
        // centre up with the left sheet's.
        scorePanel.setPosition(
                DESIGN_WIDTH / 2f,
                subMorph - (leftDiceRow.getHeight() - scorePanel.getHeight())/2f
                ,
                Align.top
        );

        stage.addActor(leftDiceRow);
        stage.addActor(scorePanel);
        stage.addActor(rightDiceRow);


        // The exit button is bottom-aligned on the panel's top edge, overlapping it by 7% of its
        // own height.
        exitButton.setPosition(DESIGN_WIDTH / 2f,
                scorePanel.getY(Align.top) - exitButton.getHeight() * 0.07f,
                Align.bottom);
        stage.addActor(exitButton);

        HorizontalGroup bottomPanel = new HorizontalGroup() {
            @Override
            public float getPrefHeight() {
                return x2Button.getHeight();
            }
        };

        bottomPanel.addActor(collectButton);
        // The x2 and roll buttons join the row only in power-dice mode with dice in the wallet;
        // otherwise they stay detached, and the hasParent checks in showPopup skip them.
        if (gameData.isPowerDice() && Wallet.getInstance().getPowerDices()>0) {
            bottomPanel.addActor(x2Button);
            bottomPanel.addActor(rollButton);
        }
        bottomPanel.pack();
        // The cup hangs 20% past the right edge, with its top just below the top inset.
        cup.setPosition(DESIGN_WIDTH - cup.getWidth()*0.8f, DESIGN_HEIGHT - topInset(false) - cup.getHeight());
        // The row starts at 5% of the width, with its top half its own height below the top inset.
        bottomPanel.setPosition(DESIGN_WIDTH*0.05f, DESIGN_HEIGHT - topInset(false) - bottomPanel.getHeight() * 1.5f);

        stage.addActor(bottomPanel);
        stage.addActor(cup);
        stage.addActor(gameStage);
        // The table is added last and then sent to the back, so it draws under all the HUD
        // widgets.
        gameStage.toBack();

        // After packing, the collect button is nudged 10 units up relative to the rest of the row.
        collectButton.setY(collectButton.getY() + 10);
    }
    public boolean isSkipped() {

        return skipped;
    }
}
