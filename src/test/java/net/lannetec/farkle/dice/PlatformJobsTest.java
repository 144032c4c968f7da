/*
 * Each test drives the app through a GameHost, using launches, taps, back presses, leaving and
 * returning, and frame steps, and then checks what reached Robolectric's shadows. Log lines under
 * the FlurryAgent and FirebaseAnalytics tags stand for analytics events. The host's server keeps
 * the JSON requests it received. The shadow alarm and notification managers hold the bonus
 * reminder. JUnit builds a new host for each test, and stop runs after each one, even after a
 * failure, while asynchronous results are awaited with waitFor and until.
 */
package net.lannetec.farkle.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import app.data.Wallet;
import app.screen.BaseScreen;
import app.screen.DiceGameScreen;
import app.screen.GameScreen;
import app.screen.MainMenuScreen;
import app.screen.PauseScreen;
import app.screen.PopupDialog;
import app.screen.TabbedScreen;
import app.screen.TournamentScreen;

/** The platform's jobs through AndroidLauncher: analytics, install referrer, bonus reminder, promo links, resume. */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
    private final GameHost host = new GameHost();

    @After
    public void stop() {
        host.stop();
    }

    /** The events the analytics stand-in of this log tag received. */
    private static String events(String tag) {
        // The tag's messages are joined with newlines, so contains and matches search every event
        // at once; a tag with no logs gives an empty string.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    /** The requests of this action the server received so far. */
    private List<JSONObject> requests(String action) {
        // The filtered copy is made while holding the list's monitor, and the returned list is
        // new, so requests added later do not change it.
        synchronized (host.server.requests) {
            // optString gives an empty string to a request without an action, so it never matches
            // a named action.
            return host.server.requests.stream().filter(request -> request.optString("action").equals(action)).collect(Collectors.toList());
        }
    }

    @Test
    public void gameEventsReachFlurryAndFirebaseWithTheirParameters() throws Exception {
        host.launchToMenu();
        host.tap(host.find(ImageTextButton.class, button -> button.getText().toString().equals("Single player")));
        host.waitFor(DiceGameScreen.class, 5_000);
        host.tap(host.text("Start Game"));
        host.waitFor(GameScreen.class, 5_000);
        // Back on the game screen is expected to open the pause screen, whose End Game leads back
        // to the dice game screen.
        host.back();
        host.waitFor(PauseScreen.class, 5_000);
        host.tap(host.text("End Game"));
        host.waitFor(DiceGameScreen.class, 5_000);

        String flurry = events("FlurryAgent"), firebase = events("FirebaseAnalytics");
        // Each name is searched as "event NAME " with the trailing space, so that game_screen is
        // not satisfied by a longer name that only begins with it.
        for (String event : new String[] {"MAIN_SCREEN_btn_singleplayer", "game_screen", "action_start", "action_end", "game_terminated"}) {
            assertTrue(event, flurry.contains("event " + event + " ") && firebase.contains("event " + event + " "));
        }
        // (?s) lets the dot cross the joined lines, and [^}]* keeps mode=singleplayer inside the
        // braces of the timed game_screen event.
        assertTrue(flurry, flurry.matches("(?s).*event game_screen \\(timed\\) \\{[^}]*mode=singleplayer.*"));
        assertTrue(flurry, flurry.matches("(?s).*event action_end \\{[^}]*result=2.*") && flurry.contains("end of game_screen"));
        // Takes the first DATE_TIME value, which runs up to the next comma or closing brace.
        Matcher time = Pattern.compile("DATE_TIME=([^,}]+)").matcher(flurry);
        assertTrue(time.find());
        // SimpleDateFormat parses in the default time zone, so the logged value must be local time
        // to land within the 60-second window.
        long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.group(1)).getTime();
        assertTrue(time.group(1), Math.abs(at - System.currentTimeMillis()) < 60_000);
    }

    @Test
    public void installReferrerIsSentAsSourceInfoUntilTheServerHasIt() throws Exception {
        // The referrer is broadcast before launch, URL-encoded, and %20 must come back as a space
        // in source_info.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=test%20ads&utm_campaign=spring"));
        host.launchToMenu();
        host.tap(host.find(ImageTextButton.class, button -> button.getText().toString().equals("Tournament")));
        host.waitFor(TournamentScreen.class, 5_000);
        // Once the tournament screen's info request has arrived, the earlier session_start is
        // expected to be recorded too.
        host.until(() -> !requests("tournament_get_info").isEmpty());

        JSONObject session = requests("session_start").get(0);
        // String.valueOf turns a missing source_info into "null", so the failure shows what was
        // actually sent.
        assertEquals("{\"utm_source\":\"test ads\",\"utm_campaign\":\"spring\"}", String.valueOf(session.opt("source_info")));
        // The referrer must not be repeated after the server has had it.
        assertFalse(requests("tournament_get_info").get(0).has("source_info"));
    }

    @Test
    public void bonusReminderIsScheduledShownAndOpensTheBonusTab() throws Exception {
        host.launchToMenu();
        host.leave();
        ShadowAlarmManager alarms = shadowOf(host.activity.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The reminder must fire within one second of the time_bonus time stored in preferences.
        assertEquals(GameHost.prefs().getLong("time_bonus", 0), alarm.triggerAtTime, 1_000);

        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Shifts the default zone so that the local hour is 15 while the alarm is handled: UTC 09
        // gives GMT+06:00 and UTC 20 gives GMT-05:00, with %+03d writing the sign and two digits.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 15 - utcHour)));
        try {
            alarm.operation.send();
            host.frame();
        } finally {
            // Restored in finally so that later tests keep the real zone even if send throws.
            TimeZone.setDefault(zone);
        }
        NotificationManager manager = host.activity.getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Fails with an index error if no notification was posted.
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Your bonus is ready. Try to get it.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(manager.getNotificationChannel(notification.getChannelId()).shouldVibrate());

        // The last intent saved in the notification's pending intent is the one delivered as the
        // user's tap.
        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        host.comeBack(tap[tap.length - 1]);
        host.frames(2);
        // Opening from the notification must clear both the pending alarm and the notification.
        assertTrue(alarms.getScheduledAlarms().isEmpty() && notifications.size() == 0);
        assertEquals(BaseScreen.ScreenType.HEADER_BONUS_SCREEN, ((TabbedScreen) host.screen()).getScreenType());
    }

    @Test
    public void promoLinkIsRedeemedOnTheMainScreen() throws Exception {
        // Stored before launch, since a fresh install heads to the tutorial rather than the main
        // menu (see LaunchTest).
        GameHost.prefs().edit().putBoolean("tutor_complete", true).commit();
        // A tapped link: an implicit intent, which the package manager resolves to the launcher.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game-backend.example/promo/DICE10")).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> targets = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        // The manifest's filter must make AndroidLauncher the first activity to resolve the link.
        assertEquals(AndroidLauncher.class.getName(), targets.get(0).activityInfo.name);
        host.launch(link);
        host.waitFor(MainMenuScreen.class, 20_000);
        // The balance is read before the popup appears, so the redeemed 10 show as the difference.
        long dice = Wallet.getInstance().getPowerDices();
        host.waitFor(PopupDialog.class, 10_000);
        host.text("You got 10 power dice");
        assertEquals(dice + 10, Wallet.getInstance().getPowerDices());
    }

    @Test
    public void resumeAfterAMinuteStartsASessionAndMayShowAnInterstitial() throws Exception {
        host.launchToMenu();
        host.adsConfigured();
        host.leave();
        // Backdates the pause by 61 seconds so the return counts as longer than a minute without
        // waiting.
        ReflectionHelpers.setField(host.game(), "pauseTimeMillis", System.currentTimeMillis() - 61_000);
        // Counted before the return, so exactly one new session_start is expected.
        int sessions = requests("session_start").size();
        host.comeBack(null);
        host.until(() -> requests("session_start").size() == sessions + 1);
        assertTrue(host.screen() instanceof MainMenuScreen);
        host.until(() -> events("FlurryAgent").contains("event ad_interstitial_impression"));

        // A second, immediate leave and return stays under the minute, so after 30 frames the
        // count must be unchanged.
        host.leave();
        host.comeBack(null);
        host.frames(30);
        assertEquals(sessions + 1, requests("session_start").size());
    }
}
