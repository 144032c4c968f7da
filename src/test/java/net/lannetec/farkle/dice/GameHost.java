package net.lannetec.farkle.dice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.facebook.Profile;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;
import java.util.function.Supplier;

import app.ad.FarkleGame;
import app.ad.module.AppInfo;
import app.ad.util.GameUtils;
import app.ad.util.RateUsPrompt;
import app.data.Wallet;
import app.screen.BaseScreen;
import app.screen.MainMenuScreen;
import gameserver.GameServer;

/**
 * The Android host's part under Robolectric, and the start: builds AndroidLauncher as Android would,
 * supplies the GPU (a GL stand-in; drawing goes nowhere), starts the game-server stand-in and points
 * the server setting at it, then drives frames and passes touches and keys to the game's input.
 * Run as a test class (mvn test -Dtest=GameHost) it starts the app and prints each screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    public static final int WIDTH = 720;
    public static final int HEIGHT = 1280;
    /** The time one frame stands for on the host's clock, which libGDX's frame delta reads. */
    private static final Duration FRAME = Duration.ofMillis(1000 / 30);

    /** libGDX's Android backend checks for OpenGL ES 2.0 through EGL, which the host lacks. */
    @Implements(AndroidGraphics.class)
    public static class ShadowAndroidGraphics {
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }

    public GameServer server;
    public ActivityController<AndroidLauncher> controller;
    public AndroidLauncher activity;
    public AndroidGraphics graphics;
    private final javax.microedition.khronos.opengles.GL10 gl10 = gl(javax.microedition.khronos.opengles.GL10.class);
    private Screen lastScreen;

    /** Starts the server stand-in (unless a test started it) and the app, and runs FarkleGame.create and resize. */
    public GameHost launch() throws IOException {
        return launch(null);
    }

    /** As launch(), with the intent that opens the app (a link, a notification's tap). */
    public GameHost launch(Intent intent) throws IOException {
        if (server == null) {
            server = GameServer.start();
        }
        System.setProperty(GameServer.PROPERTY, server.url);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(AndroidLauncher.class, intent).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        graphics.setGL20(gl(GL20.class));
        graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
        return this;
    }

    /** Marks the tutorial done, launches, and waits for the main menu and the answers to the app's start-up requests. */
    public MainMenuScreen launchToMenu() throws IOException {
        prefs().edit().putBoolean("tutor_complete", true).commit();
        launch();
        MainMenuScreen menu = waitFor(MainMenuScreen.class, 20_000);
        answered();
        return menu;
    }

    /** The game's preferences file, as GamePrefs reads it. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(FarkleGame.logTag + "_params", 0);
    }

    public FarkleGame game() {
        return (FarkleGame) activity.getApplicationListener();
    }

    public Screen screen() {
        return game().getScreen();
    }

    /** One frame: the main looper's work for a frame's time, then the GL thread's frame. */
    public void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        graphics.onDrawFrame(gl10);
        if (screen() != lastScreen) {
            lastScreen = screen();
            System.out.println("screen: " + (lastScreen == null ? null : lastScreen.getClass().getSimpleName()));
        }
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Runs frames for the given time on the host's clock. */
    public void run(long millis) {
        frames((int) (millis / FRAME.toMillis()) + 1);
    }

    /** The first visible actor of the given type on the current screen's stage that passes the test. */
    public <T extends Actor> T find(Class<T> type, Predicate<? super T> test) {
        return find(((BaseScreen) screen()).stage.getRoot(), type, test);
    }

    private static <T extends Actor> T find(Actor actor, Class<T> type, Predicate<? super T> test) {
        if (!actor.isVisible()) {
            return null;
        }
        if (type.isInstance(actor) && test.test(type.cast(actor))) {
            return type.cast(actor);
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible label or text button on the current screen that shows this text, or null. */
    public Actor shown(String text) {
        return find(Actor.class, actor -> actor instanceof Label && ((Label) actor).getText().toString().equals(text)
                || actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text));
    }

    /** The visible label or text button on the current screen that shows this text. */
    public Actor text(String text) {
        Actor found = shown(text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" on " + screen());
        }
        return found;
    }

    /** Runs frames until the current screen shows this text (see until). */
    public Actor waitForText(String text) {
        return until(() -> shown(text));
    }

    /** The visible button on the current screen drawn with this art. */
    public Button button(Drawable up) {
        return find(Button.class, button -> button.getStyle().up == up);
    }

    /** Runs frames until the ad module has its configuration from the server, and the app has handled the answer. */
    public void adsConfigured() {
        until(() -> game().adManager.isRewardedVideoReady());
        answered();
    }

    /** The address of the page or store entry the app opened last (null if none). */
    public String openedPage() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** The ad banner the ad services placed in the activity's layout, or null. */
    public BannerView banner() {
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof BannerView) return (BannerView) layout.getChildAt(i);
        }
        return null;
    }

    /** A tap on the middle of an actor, through the window as a finger would. */
    public void tap(Actor actor) {
        Vector2 point = centre(actor);
        tap(point.x, point.y);
    }

    /** The window point, in pixels from its top left corner, at the middle of an actor. */
    public Vector2 centre(Actor actor) {
        return actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    public void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    /** Runs frames until the game shows a screen of the given class, or the time limit passes. */
    public <T extends Screen> T waitFor(Class<T> type, long millis) {
        until(() -> type.isInstance(screen()), millis, "no " + type.getSimpleName() + " within " + millis + " ms; screen is ");
        return type.cast(screen());
    }

    /**
     * Runs frames until the check gives a result (anything but null or false) and returns it. The
     * server stand-in answers in real time, so the limit, 20 seconds, is real time too.
     */
    public <T> T until(Supplier<T> check) {
        return until(check, 20_000, "timed out on ");
    }

    private <T> T until(Supplier<T> check, long millis, String failure) {
        long end = System.currentTimeMillis() + millis;
        T result;
        while ((result = check.get()) == null || Boolean.FALSE.equals(result)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure + screen());
            }
            frame();
        }
        return result;
    }

    /**
     * Waits until the server has answered every request the app sent, then runs a frame, in which
     * the app handles the answers. No frame runs while it waits, so the app's clock (one frame,
     * 1/30 s) does not run ahead of the server's real time.
     */
    public void answered() {
        awaitRequests();
        frame();
    }

    /** Waits (real time, 20 seconds at most) until the app has no request to the server in flight. */
    private void awaitRequests() {
        NetJavaImpl net = ReflectionHelpers.getField(activity.getNet(), "netJavaImpl");
        ObjectMap<?, ?> pending = ReflectionHelpers.getField(net, "listeners");
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            synchronized (net) {
                if (pending.size == 0) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("requests unanswered on " + screen());
            }
            LockSupport.parkNanos(1_000_000);
        }
    }

    /** A tap at a point of the window, in pixels from its top left corner. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getInput().onTouch(graphics.getView(), event);
        event.recycle();
    }

    public void key(int keyCode) {
        activity.getInput().onKey(graphics.getView(), keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.getInput().onKey(graphics.getView(), keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }

    /** The user leaves the app: the activity pauses (libGDX's GL thread runs the game's pause) and stops. */
    public void leave() {
        controller.pause().stop();
    }

    /** The user comes back, through the intent given (a notification's tap) or from the recent apps (null). */
    public void comeBack(Intent intent) {
        controller.restart();
        if (intent != null) {
            controller.newIntent(intent);
        }
        controller.resume();
        frame();
    }

    /**
     * Ends the test's run: the app's last requests are answered while the process-wide state is
     * still its own, then the server stops, and the stand-ins' test hooks and the app's statics
     * (which outlive the app under Robolectric, one class loader for all tests) start afresh.
     */
    public void stop() {
        if (activity != null) {
            awaitRequests();
        }
        if (server != null) {
            server.stop();
        }
        System.clearProperty(GameServer.PROPERTY);
        BillingClient.purchases.clear();
        BillingClient.skuDetails.clear();
        Profile.setCurrentProfile(null);
        ShareDialog.postId = null;
        ShareDialog.shown = null;
        Appodeal.gdprUserConsent = null;
        Appodeal.ccpaUserConsent = null;
        AppInfo.deviceId = null;
        ReflectionHelpers.setStaticField(AndroidLauncher.class, "underGdpr", false);
        ReflectionHelpers.setStaticField(AndroidLauncher.class, "installFailed", false);
        ReflectionHelpers.setStaticField(RateUsPrompt.class, "promptShown", false);
        ReflectionHelpers.setStaticField(RateUsPrompt.class, "eventCount", 0);
        ReflectionHelpers.setStaticField(GameUtils.class, "random", null);
        ReflectionHelpers.setStaticField(Wallet.class, "instance", null);
    }

    /** A GL stand-in: shaders compile and link, objects get fresh ids, nothing is drawn. */
    @SuppressWarnings("unchecked")
    static <T> T gl(Class<T> type) {
        AtomicInteger ids = new AtomicInteger();
        return (T) Proxy.newProxyInstance(GameHost.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            String name = method.getName();
            Class<?> result = method.getReturnType();
            if (name.equals("glGetString")) {
                return "OpenGL ES 2.0";
            }
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                int pname = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            }
            if (name.equals("glCheckFramebufferStatus")) {
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            }
            if (name.matches("glGen[A-Z].*|glCreate.*")) {
                if (result == int.class) {
                    return ids.incrementAndGet();
                }
                IntBuffer buffer = (IntBuffer) args[1];
                for (int i = 0; i < (Integer) args[0]; i++) {
                    buffer.put(buffer.position() + i, ids.incrementAndGet());
                }
                return null;
            }
            if (name.equals("toString")) {
                return "GL stand-in";
            }
            if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            }
            if (name.equals("equals")) {
                return proxy == args[0];
            }
            if (result == int.class) {
                return 0;
            }
            if (result == boolean.class) {
                return false;
            }
            if (result == float.class) {
                return 0f;
            }
            return result == String.class ? "" : null;
        });
    }

    /** The start: launches the app on a fresh install and prints each screen until the main menu. */
    @Test
    public void start() throws IOException {
        launch();
        try {
            long end = System.currentTimeMillis() + 20_000;
            while (System.currentTimeMillis() < end && !(screen() instanceof MainMenuScreen)) {
                frame();
            }
        } finally {
            stop();
        }
    }
}
