/*
 * Starts the local game server with its GDPR flag set and launches the game, which must stop on
 * the consent screen before the tutorial. The test checks that no label or button reaches outside
 * the window. It checks that each link opens its page and that back returns to consent with no
 * choice recorded. Finally, Accept must store the consent preference, give Appodeal personalized
 * and opt-in consent, and let the device id appear.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.regulator.CCPAUserConsent;
import com.appodeal.ads.regulator.GDPRUserConsent;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ad.module.AppInfo;
import app.i18n.UiStrings;
import gameserver.GameServer;
import net.lannetec.farkle.dice.GameHost;

@RunWith(RobolectricTestRunner.class)
public class ConsentScreenTest {
    private final GameHost host = new GameHost();

    @After
    public void stop() {
        host.stop();
    }

    /** Whether a corner of the actor lies outside the window. */
    private static boolean outsideWindow(Actor actor) {
        // Only the bottom-left and top-right corners are tested. Each corner is converted in place
        // from actor space to stage space and then to screen space, and any coordinate below zero
        // or past the window size counts as outside.
        for (Vector2 corner : new Vector2[] {new Vector2(), new Vector2(actor.getWidth(), actor.getHeight())}) {
            actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(corner));
            if (corner.x < 0 || corner.y < 0 || corner.x > GameHost.WIDTH || corner.y > GameHost.HEIGHT) return true;
        }
        return false;
    }

    @Test
    public void underTheGdprTheLinksOpenAndAcceptStartsTheServicesWithConsent() throws Exception {
        // The server must run before the launch, so the game's first requests meet the GDPR flag.
        host.server = GameServer.start();
        host.server.gdpr = true;
        host.launch();
        host.waitFor(ConsentScreen.class, 20_000);
        assertNull(host.find(Actor.class, actor -> (actor instanceof Label || actor instanceof TextButton) && outsideWindow(actor)));
        host.tap(host.text(UiStrings.termsLink[0]));
        assertEquals("https://studio.example/terms-of-use", host.openedPage());
        host.tap(host.text(UiStrings.privacyPolicyLink[0]));
        assertEquals("https://studio.example/privacy-policy", host.openedPage());
        host.tap(host.text(UiStrings.partnersText[0]));
        assertEquals("https://studio.example/list-of-partners", host.openedPage());
        host.back();
        assertTrue(host.screen() instanceof ConsentScreen);
        // Leaving a linked page by back must record no consent of any kind.
        assertNull(Appodeal.gdprUserConsent);

        host.tap(host.text("Accept"));
        host.waitFor(TutorialScreen.class, 5_000);
        assertTrue(GameHost.prefs().getBoolean("consent_new_appodeal", false));
        assertEquals(GDPRUserConsent.Personalized, Appodeal.gdprUserConsent);
        assertEquals(CCPAUserConsent.OptIn, Appodeal.ccpaUserConsent);
        // The ad and analytics services start with consent given.
        host.until(() -> AppInfo.deviceId != null);
    }
}
