package app.screen;

import java.util.HashMap;

import app.ad.FarkleGame;
import app.data.LoginType;
import app.data.Wallet;
import app.data.analytics.ServerApi;
import app.platform.PlatformService;
import app.ui.bonus.widget.ZonePanel;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;

/**
 * Abstract screen with a shared viewport, stage, input blocking, and screen
 * transitions.
 */
public abstract class BaseScreen extends com.badlogic.gdx.ScreenAdapter {
    public static float DESIGN_HEIGHT = 1280;
    /**
     * Computed once at class initialization as DESIGN_HEIGHT times width over height. The 1f keeps
     * the ratio in floating point, so 1920 and 1080 give 1280 / 1.777... = 720. A width of 0 makes
     * the ratio infinite and DESIGN_WIDTH 0.
     */
    public static float DESIGN_WIDTH = DESIGN_HEIGHT / (com.badlogic.gdx.Gdx.graphics.getHeight() / (com.badlogic.gdx.Gdx.graphics.getWidth() * 1f));
    public static float scaleX = 1f;
    public static float scaleY = 1f;
    public static float shiftY = 0f;
    public static float bannerHeight = 115f;
    public static float bannerWidth = 1000f;
    public static float scrollSpeed = 5f;
    public static float insetOffset = 0f;

    /** returns how far the inset exceeds the minimum inset, or 0. */
    protected static float topInset(boolean withBanner) {
        // e.g. bannerHeight 115, insetOffset 0 and shiftY 20 give 95 when withBanner is
        // set, and 0 without it.
        float inset = (withBanner ? bannerHeight : 0) + insetOffset;
        if (inset > shiftY)
            return inset - shiftY;
        return 0;
    }

    public enum ScreenType {
        SPLASH_SCREEN, MAIN_SCREEN, SETTINGS_SCREEN, PAUSE_SCREEN, PRE_MULTI_SCREEN, PRE_SINGLE_SCREEN,
        GIFT_SCREEN, TOURNAMENT_SCREEN, RESULT_SCREEN_MULTI, RESULT_SCREEN_SINGLE, RESULT_SCREEN_TOURNAMENT,
        HEADER_STAT_SCREEN, HEADER_STORE_SCREEN, HEADER_BONUS_SCREEN, POPUP_DIALOG, SEARCH_SCREEN,
        GAME_SCREEN_SINGLE, GAME_SCREEN_MULTI, GAME_SCREEN_TOURNAMENT, OFFER_SCREEN, FAME_SCREEN, CROSS_PROMO,
        CONSENT_SCREEN, TUTORIAL_SCREEN
    };

    public BaseScreen parentScreen;
    private boolean firstShow = true;
    private boolean drawEnabled = true;

    public FarkleGame game;
    protected com.badlogic.gdx.graphics.OrthographicCamera camera;
    protected com.badlogic.gdx.utils.viewport.Viewport viewport;
    protected com.badlogic.gdx.graphics.g2d.Batch batch;
    public com.badlogic.gdx.scenes.scene2d.Stage stage;

    /** when true, the screen is not cleared before drawing */
    protected boolean clearDisabled;
    /** when true, stage touch input is ignored */
    private boolean inputBlocked;
    /** when true, show() requests no banner */
    protected boolean skipBanner;

    public BaseScreen(FarkleGame game) {
        this.game = game;

        camera = new com.badlogic.gdx.graphics.OrthographicCamera();

        // Camera and viewport both take DESIGN_WIDTH first and DESIGN_HEIGHT second; keep the two
        // calls in step.
        camera.setToOrtho(true, DESIGN_WIDTH, DESIGN_HEIGHT);

        viewport = new com.badlogic.gdx.utils.viewport.FitViewport(DESIGN_WIDTH, DESIGN_HEIGHT, camera);
        batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
        batch.setProjectionMatrix(camera.combined);

        stage = new com.badlogic.gdx.scenes.scene2d.Stage(viewport, batch) {
            // Holds the last back or escape code seen by keyDown; any other code resets it to -1.
            private int pendingBackKey = -1;

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // These three overrides return false without reaching super while input is
                // blocked.
                if (isInputBlocked())
                    return false;
                return super.touchDown(screenX, screenY, pointer, button);
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                if (isInputBlocked())
                    return false;
                return super.touchUp(screenX, screenY, pointer, button);
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                if (isInputBlocked())
                    return false;
                return super.touchDragged(screenX, screenY, pointer);
            }

            @Override
            public boolean keyDown(int keycode) {
                if (keycode == com.badlogic.gdx.Input.Keys.BACK || keycode == com.badlogic.gdx.Input.Keys.ESCAPE)
                    pendingBackKey = keycode;
                else
                    pendingBackKey = -1;

                return super.keyDown(keycode);
            }

            @Override
            public boolean keyUp(int keycode) {
                if (keycode == com.badlogic.gdx.Input.Keys.BACK || keycode == com.badlogic.gdx.Input.Keys.ESCAPE) {
                    // Back and escape act only when keyDown saw the same code last, and the reset lets
                    // one keyDown lead to at most one action. These codes never reach super.keyUp, whatever
                    // onBack returns.
                    if (keycode != pendingBackKey)
                        return false;
                    pendingBackKey = -1;
                    if (onBack())
                        com.badlogic.gdx.Gdx.app.exit();
                    return false;
                }
                return super.keyUp(keycode);
            }
        };

        stage.setDebugAll(FarkleGame.debugMode);

        stage.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                super.clicked(event, x, y);
            }
        });

    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        viewport.setScreenWidth(width);
        viewport.setScreenHeight(height);
        viewport.update(width, height, true);
    }

    @Override
    public void render(float delta) {
        if (!clearDisabled) {
            com.badlogic.gdx.Gdx.gl.glClearColor(0, 0, 0, 1);
            com.badlogic.gdx.Gdx.gl.glClear(com.badlogic.gdx.graphics.GL20.GL_COLOR_BUFFER_BIT);
        }
        // camera.combined is passed to the batch after camera.update on every frame.
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        stage.act(delta);
        // The base drawScene clears drawEnabled, so a subclass that doesn't override it runs the
        // begin/drawScene/end block for one frame only.
        if (drawEnabled) {
            batch.begin();
            drawScene(batch);
            batch.end();
        }
        // stage.draw comes after batch.end, once drawScene is finished.
        stage.draw();
    }

    @Override
    public void dispose() {
        super.dispose();
        stage.dispose();
        // Screens are disposed from their own frame, which may still draw with the batch, so it
        // goes at the start of the next one.
        com.badlogic.gdx.Gdx.app.postRunnable(batch::dispose);
    }

    public BaseScreen getSelf() {
        return this;
    }

    /**
     * Subclasses return false so that back and escape do nothing on that screen.
     */
    public boolean onBack() {
        return true;
    }

    public void switchTo(BaseScreen screen) {
        if (game.eventListener != null) {
            // game.getScreen() is cast to BaseScreen and must be one or null; onScreenChanged is called before
            // game.setScreen(screen).
            game.eventListener.onScreenChanged((BaseScreen) game.getScreen(), screen);
        }
        game.setScreen(screen);
    }

    /** override to draw the screen scene with your batch */
    public void drawScene(com.badlogic.gdx.graphics.g2d.Batch batch) {
        drawEnabled = false;
    }

    /** returns the screen tracking id */
    public abstract ScreenType getScreenType();

    /** blocks or unblocks stage touch input */
    public void setInputBlocked(boolean blocked) {
        inputBlocked = blocked;
    }

    /** returns true when stage touch input is blocked */
    public boolean isInputBlocked() {
        return inputBlocked;
    }

    /// ========================================
    /// ================ AUTH ==================
    /// ========================================
    protected ZonePanel header;

    /** stores the login data received after authentication */
    public void handleCallback(HashMap<String, String> response) {
        // If both "fb_id" and "native_auth" are present, both branches run and the native one sets
        // id and account type last. The Facebook branch reads the id from "fb_id", the native one
        // from "id". A null map is only logged.
        GameUtils.logDebug("callback at " + getScreenType().toString());
        GameUtils.logDebug("map " + (response == null ? "null" : response.toString()));
        if (response != null) {
            if (response.containsKey("fb_id")) {
                GamePrefs.setUserId(response.get("fb_id"));
                GamePrefs.setAccountType(LoginType.FB);
                String email = response.get("email");
                if (email != null && !email.isEmpty())
                    GamePrefs.setTelemetryId(email);

                String name = response.get("name");
                if (name != null && !name.isEmpty())
                    Wallet.getInstance().setUsername(response.get("name"));

                // Id and account type are stored before ServerApi.registerUser runs.
                ServerApi.registerUser(null);
                if (header != null)
                    header.resetZones();
                PlatformService platformService = game.platformService;
                if (platformService != null)
                    platformService.sendEvent("fb_auth", null, false);

            }
            if (response.containsKey("native_auth")) {
                GamePrefs.setUserId(response.get("id"));
                GamePrefs.setAccountType(LoginType.NATIVE_LOGIN);
                String email = response.get("email");
                if (email != null && !email.isEmpty())
                    GamePrefs.setTelemetryId(email);

                String name = response.get("name");
                if (name != null && !name.isEmpty())
                    Wallet.getInstance().setUsername(response.get("name"));

                ServerApi.registerUser(null);
                if (header != null)
                    header.resetZones();
                PlatformService platformService = game.platformService;
                if (platformService != null)
                    platformService.sendEvent("native_auth", null, false);
            }
        }
    }

    public void onFirstShow() {
        // showPromo runs only when showInterstitial returns false; without an ad manager neither runs.
        if (game.adManager != null
                && !game.adManager.showInterstitial(getScreenType().toString())) {
            game.adManager.showPromo(game, getScreenType().toString());
        }
    }

    @Override
    public void resume() { // called when app is brought back from background
        super.resume();
        // Everything in show runs again on resume except onFirstShow, which firstShow limits
        // to the first show.
        show();
    }

    @Override
    public void show() {
        com.badlogic.gdx.Gdx.input.setInputProcessor(stage);

        if (firstShow) {
            onFirstShow();
            firstShow = false;
        }
        if (game.eventListener != null)
            game.eventListener.onScreenShown(this);

        if (game.adManager != null && !skipBanner)
            game.adManager.showBanner(getScreenType().toString());

        switch (getScreenType()) {
            case MAIN_SCREEN:
            case SETTINGS_SCREEN:
            case HEADER_BONUS_SCREEN:
            case HEADER_STORE_SCREEN:
            case HEADER_STAT_SCREEN:
            case PRE_SINGLE_SCREEN:
            case PRE_MULTI_SCREEN:
            case TOURNAMENT_SCREEN:
            case RESULT_SCREEN_SINGLE:
            case RESULT_SCREEN_MULTI:
            case RESULT_SCREEN_TOURNAMENT:
            case FAME_SCREEN:
                // The code is cleared before redeemPromoCode, so it is redeemed once. On screen
                // types not listed, it stays pending for a later show.
                if (game.getPromoCode() != null) {
                    String code = game.getPromoCode();
                    game.setPromoCode(null);
                    game.redeemPromoCode(this, code);
                }

            default:
                break;

        }
    }
}
