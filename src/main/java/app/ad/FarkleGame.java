/*
 * Acts as the libGDX application root. It holds static configuration flags used across the program
 * and the per-instance services (ads, analytics, assets, platform hooks) that create() builds.
 * create() sizes the virtual screen first, then builds analytics and assets, shows the splash
 * screen, and marks a prize as pending when the wallet's time bonus has run out. pause() records a
 * timestamp that resume() compares through refreshIfStale, so the server session restarts after
 * more than a minute away. On resume the game opens the prize tab or shows an interstitial ad,
 * except on splash, consent and tutorial screens.
 */
package app.ad;

import com.badlogic.gdx.graphics.g2d.Sprite;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;

import app.ad.module.AdManager;
import app.data.GameAnalytics;
import app.data.Wallet;
import app.data.analytics.ServerApi;
import app.data.analytics.ServerClient;
import app.i18n.LocalizedText;
import app.platform.GameEventListener;
import app.platform.PlatformService;
import app.platform.Settings;
import app.screen.BaseScreen;
import app.screen.SplashScreen;
import app.screen.TabbedScreen;
import app.screen.TutorialScreen;
import app.ui.bonus.widget.FrameAnimImage;
import app.ui.bonus.widget.ZonePanel;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FarkleGame extends Game {
    public static String logTag = "farkle_dice";
    public static String facebookUrl = "https://game-backend.example/api_v2_gdpr/fb.php";
    public static String shareImageUrl = "https://game-backend.example/api_v2_gdpr/images/1200x630.jpg";
    public static String gdprUrl = "https://game-backend.example/api_v2_gdpr/index.php";
    public static String appId = "";

    public static boolean debugMode = false;
    public static boolean loggingEnabled = false;
    public static boolean adTrackingWarning = false;
    public static boolean facebookHidden;
    public static boolean statusFlag;
    public static boolean promoEnabled = false;
    public static boolean vibrationEnabled = true;
    public static boolean wideScreen = false;
    /** true where the store's rate page (rateUrl) can be opened; gates the rate-for-chips offer */
    public static boolean rateEnabled = false;
    public static boolean freshInstall = false;
    public static String guid = "";

    /**
     * Set on each pause and zero until the first one, so before any pause the staleness check in
     * refreshIfStale always passes.
     */
    private long pauseTimeMillis;
    /**
     * Set by create when the time bonus is used up, and cleared by resume when it opens the prize
     * tab.
     */
    private boolean prizePending;
    private String promoCode;
    protected TextureAtlasLoader.TextureAtlasParameter atlasParameter;
    public int freeTimerResets;
    public boolean touchEnabled = true;
    public static String[] skuList;
    public AssetManager assetManager;
    public boolean season;
    public GameEventListener eventListener;
    public Settings billing;
    public PlatformService platformService;
    public AdManager adManager;
    public GameAnalytics analytics;
    public GameAssets assets;
    public Sprite avatar;
    public JSONObject lastGoalParams;
    public JSONObject lastBetParams;
    public HashMap<String, Integer> shownOffers = new HashMap<>();
    public boolean premium = false;
    public static String rateUrl =  "";
    public static Platform platform;

    public enum Platform {
        ANDROID,
        AMAZON,
        IPHONE,
        DESKTOP
    }

    /**
     * freeTimerResets is set to 3 here, and again on create and on a stale resume.
     */
    public FarkleGame(Platform platform, boolean premium) {
        this.premium = premium;
        FarkleGame.platform = platform;
        freeTimerResets = 3;
        // appId is overwritten with the log tag on every construction, replacing its empty
        // default.
        appId = logTag;
    }

    @Override
    public void create() {
        // ServerApi and GamePrefs are constructed only for their side effects, and neither
        // instance is kept.
        new ServerApi(this);
        new GamePrefs();
        // Sets BaseScreen's design size and scale factors, so it runs before the splash screen is
        // made.
        updateScreenMetrics();
        analytics = new GameAnalytics(this);
        assets = new GameAssets(this);
        LocalizedText.loadLocaleIndex();
        setScreen(new SplashScreen(this));
        Gdx.input.setCatchBackKey(true);
        adManager = new AdManager();
        freeTimerResets = 3;
        // platformService is only notified if it was assigned before create runs.
        if (platformService != null) {
            platformService.onGameCreated();
        }
        // A time bonus of zero or less means the prize is ready, and a later resume opens the
        // prize tab for it.
        if (Wallet.getInstance().getTimeBonusLeft() <= 0) {
            setPrizePending(true);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        Gdx.graphics.setContinuousRendering(false);
        // Errors releasing assets or sounds are logged and not rethrown, so disposal ends quietly.
        // If assets.dispose throws, SoundManager.release is skipped.
        try {
            assets.dispose(this);
            SoundManager.release();
        } catch (Exception ex) {
            GameUtils.logDebug("dispose error: " + ex.getMessage());
        }
    }

    /**
     * Does nothing when code or screen is null.
     */
    public void redeemPromoCode(BaseScreen currentScreen, String code) {
        if (code != null && currentScreen != null) {
            // The animated icon is centred in the design area at double scale and passed to the
            // server call with the screen.
            FrameAnimImage icon = new FrameAnimImage(this);
            icon.setScale(2.0f);
            icon.setPosition(BaseScreen.DESIGN_WIDTH / 2, BaseScreen.DESIGN_HEIGHT / 2, Align.center);
            currentScreen.stage.addActor(icon);
            ServerApi.redeemPromoCode(code, currentScreen, icon);
        }
    }

    public String getPromoCode() {
        return promoCode;
    }

    /**
     * Runs completion at once when SKUs are already cached, and otherwise fetches them from the
     * server. When completion is null the cache check is bypassed and the list is fetched again.
     * On a non-success status or malformed JSON the completion never runs.
     */
    public void loadSkus(Runnable completion) {
        if (skuList != null && completion != null) {
            completion.run();
            return;
        }
        JSONObject params = new JSONObject();
        ServerClient.send("https://game-backend.example/api_v2_gdpr/sku.php", new ServerClient.ResponseCallback() {
            @Override
            public void onResponse(ServerClient.ServerResponse response) {
                if (response.status != ServerClient.ResponseStatus.VALID_SUCCESS) {
                    return;
                }
                try {
                    JSONArray arr = response.json.getJSONArray("skus");
                    // The cached array is replaced wholesale and sized to the server's list.
                    skuList = new String[arr.length()];
                    for (int i = 0; i < arr.length(); i++) {
                        skuList[i] = arr.getString(i);
                    }
                    if (completion != null) {
                        completion.run();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, params, false);
    }

    public void updateScreenMetrics() {
        float ratio = Gdx.graphics.getWidth() / (1.0f * Gdx.graphics.getHeight());
        // A width/height ratio below 0.495 switches the design size to 720x1440, and any other
        // ratio leaves it unchanged. For example, 1080x2400 gives 0.45 and takes the wide branch.
        if (ratio < 0.495f) {
            BaseScreen.DESIGN_WIDTH = 720;
            BaseScreen.DESIGN_HEIGHT = 1440;
            wideScreen = true;
        } else {
            wideScreen = false;
        }

        float screenWidth = Gdx.graphics.getWidth();
        float screenHeight = Gdx.graphics.getHeight();
        float xDpi = Gdx.graphics.getPpiX();
        float yDpi = Gdx.graphics.getPpiY();
        float physicalWidth = screenWidth / xDpi;
        float physicalHeight = screenHeight / yDpi;
        // Physical size in inches comes from pixels divided by pixels-per-inch. For example,
        // 1080x1920 at 420 ppi is about 2.57 by 4.57 inches, a 5.2-inch diagonal.
        float diagonal = (float)Math.sqrt((Math.pow(physicalWidth, 2) + Math.pow(physicalHeight, 2)));

        // scaleX maps screen pixels to design units, and scaleY is set equal to it so both axes
        // share one factor and the design fits the screen width.
        BaseScreen.scaleX = BaseScreen.DESIGN_WIDTH / screenWidth;
        BaseScreen.scaleY = BaseScreen.scaleX;

        // A diagonal of 6.5 inches or more gets a 728x90 banner, and smaller screens get 320x50;
        // both are converted to design units, with 5 added to the height. largeScreen is only ever
        // set true here.
        if (diagonal >= 6.5) {
            PlatformInfo.largeScreen = true;
            BaseScreen.bannerHeight = (GameUtils.scaledSize(90) * BaseScreen.scaleY) + 5;
            BaseScreen.bannerWidth = GameUtils.scaledSize(728) * BaseScreen.scaleX;
        } else {
            BaseScreen.bannerHeight = (GameUtils.scaledSize(50) * BaseScreen.scaleY) + 5;
            BaseScreen.bannerWidth = GameUtils.scaledSize(320) * BaseScreen.scaleX;
        }

        // The vertical offset is half the gap between the screen height in design units and the
        // design height. For example, a 720x1440 design on a 1080x2400 screen gives scale 0.667, a
        // screen 1600 units tall and a shiftY of 80.
        BaseScreen.shiftY = Math.abs(Gdx.graphics.getHeight() * BaseScreen.scaleY - BaseScreen.DESIGN_HEIGHT) / 2;

        StringBuilder info = new StringBuilder();
        info.append("SCREEN SIZE:")
                .append("\nREAL WIDTH: ").append(Gdx.graphics.getWidth())
                .append("\nREAL HEIGHT: ").append(Gdx.graphics.getHeight())
                .append("\nVIRTUAL WIDTH: ").append(BaseScreen.DESIGN_WIDTH)
                .append("\nVIRTUAL HEIGHT: ").append(BaseScreen.DESIGN_HEIGHT)
                .append("\nVIRT W * COEF_X: ").append(BaseScreen.DESIGN_WIDTH / BaseScreen.scaleX)
                .append("\nVIRT H * COEF_Y: ").append(BaseScreen.DESIGN_HEIGHT / BaseScreen.scaleY)
                .append("\nCOEF_X: ").append(BaseScreen.scaleX)
                .append("\nCOEF_Y: ").append(BaseScreen.scaleY)
                .append("\nSHIFT_Y: ").append(BaseScreen.shiftY)
                .append("\nRATIO: ").append(ratio)
                .append("\nWIDE SCREEN: ").append(wideScreen);

        GameUtils.logDebug(info.toString());
    }


    public boolean isPrizePending() {
        return prizePending;
    }

    /**
     * Restores the last goal and bet choices from preferences. If the stored text is not valid
     * JSON, it uses defaults: goal bet 10, target_id 0 and dices false; bet 1 and dices false.
     */
    public void loadLastParams() {
        try {
            lastGoalParams = new JSONObject(GamePrefs.getString("last_goal_param"));
        } catch (JSONException e) {
            lastGoalParams = new JSONObject();
            try {
                lastGoalParams.put("bet", 10);
                lastGoalParams.put("target_id", 0);
                lastGoalParams.put("dices", false);
            } catch (JSONException ex) {}
        }
        try {
            lastBetParams = new JSONObject(GamePrefs.getString("last_bet_param"));
        } catch (JSONException e) {
            lastBetParams = new JSONObject();
            try {
                lastBetParams.put("bet", 1);
                lastBetParams.put("dices", false);
            } catch (JSONException ex) {}
        }
    }

    public void setPrizePending(boolean pending) {
        prizePending = pending;
    }

    public void setPromoCode(String code) {
        promoCode = code;
    }

    /**
     * Acts only when more than 60 000 ms have passed since the last pause. It then restarts the
     * server session and restores the three free timer resets.
     */
    public void refreshIfStale(String param) {
        if ((System.currentTimeMillis() - pauseTimeMillis) > (1000 * 60)) {
            ServerApi.startSession();
            freeTimerResets = 3;
        }
    }

    @Override
    public void pause() {
        super.pause();
        pauseTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void render() {
        // Playtime grows by each frame's delta time, but only once create has built analytics.
        super.render();
        if (analytics != null) {
            analytics.addPlaytime(Gdx.graphics.getDeltaTime());
        }
    }

    @Override
    public void resume() {
        // Blocks until queued asset loads finish, before the screen itself resumes.
        assetManager.finishLoading();
        super.resume();
        // Splash, consent and tutorial screens get no prize tab, ad or session refresh on resume.
        // Each check casts the current screen to BaseScreen.
        if (getScreen() != null && ((BaseScreen)getScreen()).getScreenType() == BaseScreen.ScreenType.SPLASH_SCREEN) {
            return;
        }
        if (getScreen() != null && ((BaseScreen)getScreen()).getScreenType() == BaseScreen.ScreenType.CONSENT_SCREEN) {
            return;
        }
        if (getScreen() != null && ((BaseScreen)getScreen()).getScreenType() == BaseScreen.ScreenType.TUTORIAL_SCREEN) {
            return;
        }
        // A pending prize opens the prize tab only when no tutorial is needed. Otherwise an
        // interstitial is offered and the flag stays set for a later resume.
        if (!TutorialScreen.needsTutorial() && isPrizePending()) {
            setPrizePending(false);
            setScreen(new TabbedScreen((BaseScreen)getScreen(), ZonePanel.ZoneType.PRIZE));
        } else {
            if (adManager != null) {
                adManager.showInterstitial("onResume");
            }
        }
        refreshIfStale("resume");
    }
}
