package app.ad;

import com.badlogic.gdx.graphics.g2d.k_2;

import g.a.a.h_2;
import g.a.a.i_2;
import g.a.a.s.e_2;
import g.a.a.s.f.o_2;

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
import app.farkle.game.screen.BaseScreen;
import app.screen.SplashScreen;
import app.screen.TabbedScreen;
import app.screen.TutorialScreen;
import app.ui.bonus.widget.FrameAnimImage;
import app.ui.bonus.widget.ZonePanel;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import t.a.a.a;
import t.a.a.b_2;
import t.a.a.d_2;

public class FarkleGame extends h_2 {
    public static String logTag = "farkle_dice";
    public static String facebookUrl = "https://game-backend.example/api_v2_gdpr/fb.php";
    public static String shareImageUrl = "https://game-backend.example/api_v2_gdpr/images/1200x630.jpg";
    public static String gdprUrl = "https://game-backend.example/api_v2_gdpr/index.php";
    public static String screenTag = "";

    public static boolean debugMode = false;
    public static boolean soundEnabled = false;
    public static boolean musicEnabled = false;
    public static boolean settingFlag;
    public static boolean statusFlag;
    public static boolean soundMuted = false;
    public static boolean vibrationEnabled = true;
    public static boolean wideScreen = false;
    public static boolean initialized = false;
    public static String lastScreenName = "";

    private long pauseTimeMillis;
    private boolean prizePending;
    private String statusMessage;
    protected o_2.a inputListener;
    public int startupStage;
    public boolean touchEnabled = true;
    public static String[] skuList;
    public e_2 stage;
    public boolean started;
    public GameEventListener purchaseManager;
    public Settings adManager;
    public PlatformService gameScreen;
    public AdManager logger;
    public GameAnalytics hudManager;
    public GameAssets sessionManager;
    public k_2 sceneCache;
    public d_2 lastGoalParams;
    public d_2 lastBetParams;
    public HashMap<String, Integer> itemCounts = new HashMap<>();
    public boolean debug = false;
    public static String lastError =  "";
    public static Platform platform;

    public enum Platform {
        ANDROID,
        AMAZON,
        IPHONE,
        DESKTOP
    }

    /**
     * startupStage is set to 3 here, and again on create and on a stale resume.
     */
    public FarkleGame(Platform platform, boolean debug) {
        this.debug = debug;
        FarkleGame.platform = platform;
        startupStage = 3;
        screenTag = logTag;
    }

    /**
     * Screen metrics are computed before the splash screen is set, because screens read the
     * BaseScreen sizes and scales. A time bonus with nothing left marks a prize as pending, to be
     * shown on resume.
     */
    @Override
    public void b() {
        new ServerApi(this);
        new GamePrefs();
        updateScreenMetrics();
        hudManager = new GameAnalytics(this);
        sessionManager = new GameAssets(this);
        LocalizedText.loadLocaleIndex();
        d(new SplashScreen(this));
        i_2.d.b(true);
        logger = new AdManager();
        startupStage = 3;
        if (gameScreen != null) {
            gameScreen.onGameCreated();
        }
        if (Wallet.getInstance().getTimeBonusLeft() <= 0) {
            setPrizePending(true);
        }
    }

    /**
     * Disposal errors are logged and swallowed, so shutdown continues.
     */
    @Override
    public void dispose() {
        super.dispose();
        i_2.b.c(false);
        try {
            sessionManager.disposeAll(this);
            SoundManager.release();
        } catch (Exception ex) {
            GameUtils.logDebug("dispose error: " + ex.getMessage());
        }
    }

    /**
     * Does nothing when message or screen is null.
     */
    public void showMessage(BaseScreen currentScreen, String message) {
        if (message != null && currentScreen != null) {
            FrameAnimImage icon = new FrameAnimImage(this);
            icon.f1(2.0f);
            icon.d1(BaseScreen.DESIGN_HEIGHT / 2, BaseScreen.DESIGN_WIDTH / 2, 1);
            currentScreen.stage.V(icon);
            ServerApi.redeemPromoCode(message, currentScreen, icon);
        }
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * A cached list runs the completion at once. Without a completion the list is fetched again. A
     * non-success response returns silently, and the completion never runs.
     */
    public void loadSkus(Runnable completion) {
        if (skuList != null && completion != null) {
            completion.run();
            return;
        }
        d_2 params = new d_2();
        ServerClient.send("https://game-backend.example/api_v2_gdpr/sku.php", new ServerClient.ResponseCallback() {
            @Override
            public void onResponse(ServerClient.ServerResponse response) {
                if (response.status != ServerClient.ResponseStatus.VALID_SUCCESS) {
                    return;
                }
                try {
                    a arr = response.json.d("skus");
                    skuList = new String[arr.e()];
                    for (int i = 0; i < arr.e(); i++) {
                        skuList[i] = arr.c(i);
                    }
                    if (completion != null) {
                        completion.run();
                    }
                } catch (b_2 e) {
                    e.printStackTrace();
                }
            }
        }, params, false);
    }

    /**
     * A width/height ratio below 0.495 switches to the 720 x 1440 design size. For example, 1080 /
     * 2400 = 0.45. Otherwise the design sizes keep their current values.
     */
    public void updateScreenMetrics() {
        float ratio = i_2.b.getWidth() / (1.0f * i_2.b.getHeight());
        if (ratio < 0.495f) {
            BaseScreen.DESIGN_HEIGHT = 720;
            BaseScreen.DESIGN_WIDTH = 1440;
            wideScreen = true;
        } else {
            wideScreen = false;
        }

        float screenWidth = i_2.b.getWidth();
        float screenHeight = i_2.b.getHeight();
        float xDpi = i_2.b.i();
        float yDpi = i_2.b.f();
        float physicalWidth = screenWidth / xDpi;
        float physicalHeight = screenHeight / yDpi;
        // Diagonal from width/xDpi and height/yDpi. Values of 6.5 or more count as a large screen
        // and get the larger bar and transition sizes.
        float diagonal = (float)Math.sqrt((Math.pow(physicalWidth, 2) + Math.pow(physicalHeight, 2)));

        // For example, on a 1080-wide screen: 720 / 1080 = 0.667. The font scale uses the same
        // value.
        BaseScreen.uiScale = BaseScreen.DESIGN_HEIGHT / screenWidth;
        BaseScreen.fontScale = BaseScreen.uiScale;

        if (diagonal >= 6.5) {
            PlatformInfo.largeScreen = true;
            BaseScreen.topBarHeight = (GameUtils.scaledSize(90) * BaseScreen.fontScale) + 5;
            BaseScreen.transitionDuration = GameUtils.scaledSize(728) * BaseScreen.uiScale;
        } else {
            BaseScreen.topBarHeight = (GameUtils.scaledSize(50) * BaseScreen.fontScale) + 5;
            BaseScreen.transitionDuration = GameUtils.scaledSize(320) * BaseScreen.uiScale;
        }

        // Half of the difference between scaled height and design size. For example, at 2400 high:
        // |2400 × 0.667 − 1440| / 2 = 80.
        BaseScreen.insetMinimum = Math.abs(i_2.b.getHeight() * BaseScreen.fontScale - BaseScreen.DESIGN_WIDTH) / 2;

        StringBuilder info = new StringBuilder();
        info.append("SCREEN SIZE:")
                .append("\nREAL WIDTH: ").append(i_2.b.getWidth())
                .append("\nREAL HEIGHT: ").append(i_2.b.getHeight())
                .append("\nVIRTUAL WIDTH: ").append(BaseScreen.DESIGN_HEIGHT)
                .append("\nVIRTUAL HEIGHT: ").append(BaseScreen.DESIGN_WIDTH)
                .append("\nVIRT W * COEF_X: ").append(BaseScreen.DESIGN_HEIGHT / BaseScreen.uiScale)
                .append("\nVIRT H * COEF_Y: ").append(BaseScreen.DESIGN_WIDTH / BaseScreen.fontScale)
                .append("\nCOEF_X: ").append(BaseScreen.uiScale)
                .append("\nCOEF_Y: ").append(BaseScreen.fontScale)
                .append("\nSHIFT_Y: ").append(BaseScreen.insetMinimum)
                .append("\nRATIO: ").append(ratio)
                .append("\nWIDE SCREEN: ").append(wideScreen);

        GameUtils.logDebug(info.toString());
    }


    public boolean isPrizePending() {
        return prizePending;
    }

    /**
     * Unreadable or missing stored JSON falls back to defaults. Goal params get bet 10, target 0
     * and no dice. Bet params get bet 1 and no dice.
     */
    public void loadLastParams() {
        try {
            lastGoalParams = new d_2(GamePrefs.getString("last_goal_param"));
        } catch (b_2 e) {
            lastGoalParams = new d_2();
            try {
                lastGoalParams.m("bet", 10);
                lastGoalParams.m("target_id", 0);
                lastGoalParams.p("dices", false);
            } catch (b_2 ex) {}
        }
        try {
            lastBetParams = new d_2(GamePrefs.getString("last_bet_param"));
        } catch (b_2 e) {
            lastBetParams = new d_2();
            try {
                lastBetParams.m("bet", 1);
                lastBetParams.p("dices", false);
            } catch (b_2 ex) {}
        }
    }

    public void setPrizePending(boolean pending) {
        prizePending = pending;
    }

    public void setStatusMessage(String message) {
        statusMessage = message;
    }

    /**
     * More than 60 s since the last pause starts a new server session. Before any pause,
     * pauseTimeMillis is 0, so the first call always counts as stale.
     */
    public void refreshIfStale(String param) {
        if ((System.currentTimeMillis() - pauseTimeMillis) > (1000 * 60)) {
            ServerApi.startSession();
            startupStage = 3;
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Recorded for refreshIfStale on the next resume.
        pauseTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void render() {
        super.render();
        if (hudManager != null) {
            hudManager.addPlaytime(i_2.b.g());
        }
    }

    /**
     * On splash, consent and tutorial screens, resume shows no prize or interstitial and refreshes
     * no session. A pending prize takes priority over the interstitial and is cleared before its
     * screen opens.
     */
    @Override
    public void resume() {
        stage.h();
        super.resume();
        if (c() != null && ((BaseScreen)c()).getScreenType() == BaseScreen.ScreenType.SPLASH_SCREEN) {
            return;
        }
        if (c() != null && ((BaseScreen)c()).getScreenType() == BaseScreen.ScreenType.CONSENT_SCREEN) {
            return;
        }
        if (c() != null && ((BaseScreen)c()).getScreenType() == BaseScreen.ScreenType.TUTORIAL_SCREEN) {
            return;
        }
        if (!TutorialScreen.needsTutorial() && isPrizePending()) {
            setPrizePending(false);
            d(new TabbedScreen((BaseScreen)c(), ZonePanel.ZoneType.PRIZE));
        } else {
            if (logger != null) {
                logger.showInterstitial("onResume");
            }
        }
        refreshIfStale("resume");
    }
}
