package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.regulator.CCPAUserConsent;
import com.appodeal.ads.regulator.GDPRUserConsent;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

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

    /** A tap on an actor's top edge, for a link whose middle lies below the window. */
    private void tapTop(Actor actor) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, 5));
        actor.getStage().stageToScreenCoordinates(point);
        host.tap(point.x, point.y);
    }

    /**
     * The press and release a tap gives, sent to the actor itself: with the placeholder font the
     * consent text is taller than the window and the Accept button lies below it.
     */
    private static void press(Actor actor) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        for (InputEvent.Type type : new InputEvent.Type[] {InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(actor.getStage());
            event.setStageX(point.x);
            event.setStageY(point.y);
            actor.fire(event);
        }
    }

    @Test
    public void underTheGdprTheLinksOpenAndAcceptStartsTheServicesWithConsent() throws Exception {
        host.server = GameServer.start();
        host.server.gdpr = true;
        host.launch();
        host.waitFor(ConsentScreen.class, 20_000);
        host.tap(host.text(UiStrings.termsLink[0]));
        assertEquals("https://studio.example/terms-of-use", host.openedPage());
        host.tap(host.text(UiStrings.privacyPolicyLink[0]));
        assertEquals("https://studio.example/privacy-policy", host.openedPage());
        tapTop(host.text(UiStrings.partnersText[0]));
        assertEquals("https://studio.example/list-of-partners", host.openedPage());
        host.back();
        assertTrue(host.screen() instanceof ConsentScreen);
        assertNull(Appodeal.gdprUserConsent);

        press(host.text("Accept"));
        host.waitFor(TutorialScreen.class, 5_000);
        assertTrue(GameHost.prefs().getBoolean("consent_new_appodeal", false));
        assertEquals(GDPRUserConsent.Personalized, Appodeal.gdprUserConsent);
        assertEquals(CCPAUserConsent.OptIn, Appodeal.ccpaUserConsent);
        // The ad and analytics services start with consent given.
        host.until(() -> AppInfo.deviceId != null);
    }
}
