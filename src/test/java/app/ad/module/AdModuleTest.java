/*
 * Runs the app under Robolectric through GameHost and checks where banners, interstitials and the
 * cross-promotion appear. Each test edits the server's per-screen banner sides, interstitial
 * chances and promo chances before waiting for the menu. Navigation is done by tapping buttons
 * found by their up drawable. Banner placement is read from the Android banner view's layout
 * gravity. Interstitials are counted from analytics log lines, and these counts are cumulative
 * within a test.
 */
package app.ad.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appodeal.ads.BannerView;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.screen.FameScreen;
import app.screen.MainMenuScreen;
import app.screen.SettingsScreen;
import net.lannetec.farkle.dice.GameHost;

/** Banners, interstitials and the cross-promotion as the ad module's configuration (the server's) places them. */
@RunWith(RobolectricTestRunner.class)
public class AdModuleTest {
    /**
     * A fresh host is created for each test instance and stopped in stop after every test.
     */
    private final GameHost host = new GameHost();
    private MainMenuScreen menu;

    @After
    public void stop() {
        host.stop();
    }

    /** Launches to the main menu and waits until the ad module's configuration and both creatives have arrived. */
    private void launch(Runnable serverConfig) throws Exception {
        // Written and committed before launch so that startup already sees the flag.
        host.prefs().edit().putBoolean("tutor_complete", true).commit();
        host.launch();
        serverConfig.run();
        menu = host.waitFor(MainMenuScreen.class, 20_000);
        // Blocks until both promo creative images exist in local storage, so the promo tests can
        // page between two creatives.
        host.until(() -> Gdx.files.local("creative_1.png").exists() && Gdx.files.local("creative_2.png").exists());
        host.answered();
    }

    private void tap(Drawable up) {
        host.tap(host.button(up));
    }

    /**
     * Returns NO_GRAVITY when there is no banner or it is not VISIBLE. Otherwise only the vertical
     * gravity bits are kept, so BOTTOM|CENTER_HORIZONTAL compares equal to BOTTOM.
     */
    private int bannerGravity() {
        BannerView banner = host.banner();
        return banner == null || banner.getVisibility() != View.VISIBLE ? Gravity.NO_GRAVITY
                : ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK;
    }

    private long interstitials() {
        // Counts every impression event logged since launch, so assertions compare running totals
        // rather than per-screen counts.
        return ShadowLog.getLogsForTag("FlurryAgent").stream().filter(log -> log.msg.startsWith("event ad_interstitial_impression")).count();
    }

    @Test
    public void eachScreenPlacesTheBannerAndShowsInterstitialsWithinIntervalAndChance() throws Exception {
        launch(() -> {
            host.server.bannerSides.put("SETTINGS_SCREEN", "top");
            host.server.bannerSides.put("FAME_SCREEN", "hide");
            host.server.fullscreenChances.put("SETTINGS_SCREEN", 100);
            host.server.fullscreenChances.put("FAME_SCREEN", 0);
        });
        tap(menu.game.assets.mainSettings[0]);
        assertEquals(Gravity.TOP, bannerGravity());
        // A chance of 100 on the settings screen gives one interstitial. The count of 1 at 685
        // shows that a second visit right after gives none, even at 100.
        assertEquals(1, interstitials());
        host.back();
        assertEquals(Gravity.BOTTOM, bannerGravity());

        tap(menu.game.assets.mainSettings[0]);
        assertEquals(1, interstitials());
        host.back();
        // Moves the last interstitial time 60 000 back so the interval has passed. The fame
        // screen's chance of 0 then still shows none, and the next settings visit brings the total
        // to 2.
        host.game().adManager.lastInterstitialTime -= 60_000;
        tap(menu.game.assets.mainCrowns[0]);
        assertTrue(host.screen() instanceof FameScreen);
        assertEquals(Gravity.NO_GRAVITY, bannerGravity());
        assertEquals(1, interstitials());
        host.back();
        tap(menu.game.assets.mainSettings[0]);
        assertEquals(2, interstitials());
    }

    @Test
    public void aPositionWithoutAChanceLeavesTheRestOfTheConfig() throws Exception {
        launch(() -> {
            // Null chances for the fame screen must not stop the settings screen's entries from
            // taking effect.
            host.server.fullscreenChances.put("FAME_SCREEN", null);
            host.server.promoChances.put("FAME_SCREEN", null);
            host.server.fullscreenChances.put("SETTINGS_SCREEN", 100);
            host.server.bannerSides.put("SETTINGS_SCREEN", "top");
        });
        tap(menu.game.assets.mainSettings[0]);
        assertEquals(Gravity.TOP, bannerGravity());
        assertEquals(1, interstitials());
    }

    @Test
    public void premiumHidesBannersInterstitialsAndThePromo() throws Exception {
        // The remove-ads purchase is added before launch, so the billing query made at setup
        // returns it and the game turns premium.
        BillingClient.purchases.add(new Purchase("{\"productId\":\"iap_farkle_dice_removeads_1\",\"purchaseToken\":\"t1\"}"));
        launch(() -> {
            host.server.bannerSides.put("SETTINGS_SCREEN", "top");
            host.server.fullscreenChances.put("SETTINGS_SCREEN", 100);
            host.server.promoChances.put("FAME_SCREEN", 100);
        });
        assertTrue(host.game().premium);
        tap(menu.game.assets.mainSettings[0]);
        assertEquals(Gravity.NO_GRAVITY, bannerGravity());
        assertEquals(0, interstitials());
        host.back();
        tap(menu.game.assets.mainCrowns[0]);
        // A promo chance of 100 still lands on FameScreen itself when premium, with no cross-promo
        // shown over it.
        assertTrue(host.screen() instanceof FameScreen);
    }

    private int creative() {
        // The checked button whose user object is an Integer gives the index of the creative now
        // showing.
        return (Integer) host.find(Button.class, button -> button.getUserObject() instanceof Integer && button.isChecked()).getUserObject();
    }

    @Test
    public void theCrossPromoOpensOverTheScreenPagesThroughCreativesInstallsAndCloses() throws Exception {
        launch(() -> host.server.promoChances.put("SETTINGS_SCREEN", 100));
        tap(menu.game.assets.mainSettings[0]);
        assertTrue(((CrossPromoScreen) host.screen()).parentScreen instanceof SettingsScreen);
        assertEquals(0, creative());
        tap(menu.game.assets.crossArrowRight[0]);
        assertEquals(1, creative());
        tap(menu.game.assets.crossArrowLeft[0]);
        assertEquals(0, creative());
        // A drag from x 500 to x 300 moves to the next creative. A frame is run after each touch
        // event so the stage handles it before the next one arrives.
        host.touch(MotionEvent.ACTION_DOWN, 500, 450);
        host.frame();
        host.touch(MotionEvent.ACTION_MOVE, 300, 450);
        host.frame();
        host.touch(MotionEvent.ACTION_UP, 300, 450);
        host.frame();
        assertEquals(1, creative());

        // The install button closes the promo back to the settings screen and opens the store page
        // of the promoted app.
        tap(menu.game.assets.crossButton[0]);
        assertTrue(host.screen() instanceof SettingsScreen);
        assertEquals("market://details?id=com.example.backgammon", host.openedPage());

        host.back();
        tap(menu.game.assets.mainSettings[0]);
        assertTrue(host.screen() instanceof CrossPromoScreen);
        tap(menu.game.assets.crossClose[0]);
        assertTrue(host.screen() instanceof SettingsScreen);
    }
}
