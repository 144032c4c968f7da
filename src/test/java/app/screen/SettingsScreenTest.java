/*
 * Opens the settings screen from the main menu and checks each of its jobs. The music, sound and
 * notification switches relabel and keep their values in shared preferences after settings is
 * reopened. Help opens a rules page that carries the encoded device id, and Contact Us starts a
 * mail intent with a diagnostic footer. The change-name dialog updates the header, sends the name
 * to the fake server and logs an event. Remove Ads makes the game premium and hides the banner
 * only once the billing client's static list holds a purchase.
 */
package app.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.ad.util.GamePrefs;
import app.data.analytics.ServerClient;
import app.i18n.UiStrings;
import net.lannetec.farkle.dice.GameHost;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Product id added to the billing client's static detail and purchase lists, which the app's
     * store queries and flows read.
     */
    private static final String REMOVE_ADS = "iap_farkle_dice_removeads_1";
    private final GameHost host = new GameHost();

    @After
    public void stop() {
        host.stop();
    }

    private SettingsScreen openSettings() {
        // The settings button is found through its texture in the game's assets, and the call
        // returns once the settings screen is shown, waiting up to 5000.
        host.tap(host.button(host.game().assets.mainSettings[0]));
        return host.waitFor(SettingsScreen.class, 5_000);
    }

    /** The ad banner's visibility once the ad services have placed it. */
    private int bannerVisibility() {
        return host.until(host::banner).getVisibility();
    }

    @Test
    public void theSwitchesFlipRelabelAndPersist() throws Exception {
        host.launchToMenu();
        openSettings();
        // Music starts Off while Sound and Notification start On, so each tap flips one switch to
        // its other state.
        host.tap(host.text("Music: Off"));
        host.tap(host.text("Sound: On"));
        host.tap(host.text("Notification: On"));
        // Leaving and reopening forces the switch labels to be rebuilt from the stored
        // preferences.
        host.back();
        host.waitFor(MainMenuScreen.class, 5_000);
        openSettings();
        host.text("Music: On");
        host.text("Sound: Off");
        host.text("Notification: Off");
        // Each default is the opposite of the expected value, so a key that was never written
        // fails its assertion.
        assertTrue(GameHost.prefs().getBoolean("music", false));
        assertFalse(GameHost.prefs().getBoolean("sound", true));
        assertFalse(GameHost.prefs().getBoolean("notifications", true));
    }

    @Test
    public void helpAndContactUsOpenTheirPages() throws Exception {
        host.launchToMenu();
        openSettings();
        host.tap(host.text(UiStrings.helpButton[0]));
        // The expected address is built with the app's own encoder and the stored device id, so
        // the check does not depend on how the id is encoded.
        assertEquals("https://game.example/rules.php?data=" + ServerClient.encodeText(GamePrefs.getString("devID")), host.openedPage());

        host.tap(host.text(UiStrings.contactUsButton[0]));
        // The started activity carries the real send intent in its EXTRA_INTENT extra, as a
        // chooser does, so the mail intent is unwrapped from there.
        Intent mail = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@studio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The footer holds the app version, the default player name, the stored internal id, and
        // the device model and OS version as the Robolectric environment reports them.
        assertEquals("\n---------------------\napplication version: 1.0.0\nuser name: New Player\ngamehash: "
                + GamePrefs.getString("internalID") + "\ndevice model: robolectric\nos version: 35", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aNameTypedInChangeNameShowsInTheHeaderReachesTheServerAndIsLogged() throws Exception {
        host.launchToMenu();
        openSettings();
        host.tap(host.text(UiStrings.changeNameButton[0]));
        host.waitFor(PopupDialog.class, 1_000);
        host.text(UiStrings.nicknamePrompt[0]);
        TextField field = host.find(TextField.class, any -> true);
        host.tap(field);
        // The field is cleared with delete keys first, so the typed name replaces the default name
        // instead of being appended to it.
        while (!field.getText().isEmpty()) {
            host.key(KeyEvent.KEYCODE_DEL);
        }
        for (char c : "dicer77".toCharArray()) {
            // Each character is turned into a key code by name, for example 'd' becomes KEYCODE_D
            // and '7' becomes KEYCODE_7, so only letters and digits can be typed this way.
            host.key(KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(c)));
        }
        // The dialog's confirm button carries the same label as the settings button that opened
        // it.
        host.tap(host.text(UiStrings.changeNameButton[0]));
        TabbedScreen tab = host.waitFor(TabbedScreen.class, 1_000);
        // The name is the second child of the header's user zone, and it is polled because the
        // header updates after the dialog closes.
        host.until(() -> "dicer77".equals(((Label) tab.header.userZone.getChildren().get(1)).getText().toString()));
        assertTrue(host.server.requests.stream().anyMatch(request -> "dicer77".equals(request.optString("name"))));
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.startsWith("event change_name ")));
    }

    @Test
    public void removeAdsBuysTheProductAndOnlyAPurchaseMakesTheGamePremium() throws Exception {
        // The product details are registered before launch so the billing query made at start-up
        // finds the product and its price.
        BillingClient.skuDetails.add(new SkuDetails("{\"productId\":\"" + REMOVE_ADS + "\",\"price\":\"$1.99\",\"price_amount_micros\":1990000}"));
        host.launchToMenu();
        host.adsConfigured(); // the banner is placed as a screen shows
        openSettings();
        assertEquals(View.VISIBLE, bannerVisibility());
        // With no purchase in the list, the flow ends unpaid, so the game stays non-premium and
        // the button remains.
        host.tap(host.text(UiStrings.removeAdsButton[0]));
        host.run(500);
        assertFalse(host.game().premium);
        host.text(UiStrings.removeAdsButton[0]);

        // Once this purchase is queued, the next purchase flow ends paid.
        BillingClient.purchases.add(new Purchase("{\"productId\":\"" + REMOVE_ADS + "\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"token-1\"}"));
        host.tap(host.text(UiStrings.removeAdsButton[0]));
        host.run(500);
        assertTrue(host.game().premium);
        // Once the game is premium, the remove-ads button is removed from the screen.
        assertNull(host.find(TextButton.class, button -> button.getText().toString().equals(UiStrings.removeAdsButton[0])));
        assertEquals(View.GONE, bannerVisibility());
    }
}
