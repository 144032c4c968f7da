/*
 * Checks the main menu through a GameHost. Every mode, crown, store and settings button must open
 * its screen, and back must return to the menu. The policy and terms texts must open their pages.
 * The back key must bring a quit dialog whose buttons depend on how long ago the first launch was.
 * A fresh launch gets the rules-or-exit dialog, and a first launch moved two minutes back gets the
 * plain yes-or-no one.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ad.GameAssets;
import app.ad.util.GamePrefs;
import app.data.analytics.ServerClient;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import net.lannetec.farkle.dice.GameHost;

@RunWith(RobolectricTestRunner.class)
public class MainMenuScreenTest {
    private final GameHost host = new GameHost();

    @After
    public void stop() {
        host.stop();
    }

    /** Taps the actor, checks the screen it opens, and goes back to the menu. */
    private void opens(Actor actor, Class<? extends BaseScreen> screen) {
        host.tap(actor);
        host.waitFor(screen, 10_000);
        host.back();
        host.waitFor(MainMenuScreen.class, 5_000);
        // Half a second more lets the menu settle after its return before the next tap.
        host.run(500);
    }

    @Test
    public void eachButtonOpensItsScreenOrPage() throws Exception {
        host.launchToMenu();
        GameAssets assets = host.game().assets;
        // Indexes 0 to 2 of the localized mode labels lead to the dice game, the multiplayer
        // set-up and the tournament screens.
        opens(host.text(LocalizedText.textAt(UiStrings.modeButtons, 0)), DiceGameScreen.class);
        opens(host.text(LocalizedText.textAt(UiStrings.modeButtons, 1)), PreMultiScreen.class);
        opens(host.text(LocalizedText.textAt(UiStrings.modeButtons, 2)), TournamentScreen.class);
        opens(host.button(assets.mainCrowns[0]), FameScreen.class);
        opens(host.button(assets.mainStoreButton[0]), TabbedScreen.class);
        opens(host.button(assets.mainSettings[0]), SettingsScreen.class);
        host.tap(host.text("Privacy Policy"));
        assertEquals("https://studio.example/privacy-policy", host.openedPage());
        host.tap(host.text("Terms of Use"));
        assertEquals("https://studio.example/terms-of-use", host.openedPage());
    }

    @Test
    public void backAsksToQuitNoStaysAndYesLeaves() throws Exception {
        MainMenuScreen menu = host.launchToMenu();
        // A first launch two minutes in the past moves the app beyond its first-minute dialog to
        // the plain quit question.
        GameHost.prefs().edit().putLong("first_launch", System.currentTimeMillis() - 120_000).commit();
        // A snapshot of the managed meshes before the popup opens, used to show that closing it
        // releases the meshes it made.
        String meshes = Mesh.getManagedStatus();
        host.back();
        host.waitFor(PopupDialog.class, 1_000);
        host.text(UiStrings.quitMessages[0]);
        host.tap(host.text(UiStrings.noButton[0]));
        host.run(500);
        assertEquals(menu, host.screen());
        assertEquals("the closed popup's batch and renderer are freed", meshes, Mesh.getManagedStatus());
        // No keeps the activity running, while Yes below must finish it.
        assertFalse(host.activity.isFinishing());

        host.back();
        host.waitFor(PopupDialog.class, 1_000);
        host.tap(host.text(UiStrings.yesButton[0]));
        host.run(500);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void inTheFirstMinuteBackOffersTheRulesOrTheExit() throws Exception {
        host.launchToMenu();
        host.back();
        host.waitFor(PopupDialog.class, 1_000);
        host.tap(host.text(UiStrings.viewButton[0]));
        host.run(500);
        // The rules page carries the stored device id, encoded as its data parameter.
        assertEquals("https://game-site.example/rules.php?data=" + ServerClient.encodeText(GamePrefs.getString("devID")), host.openedPage());
        assertFalse(host.activity.isFinishing());

        host.back();
        host.waitFor(PopupDialog.class, 1_000);
        host.tap(host.text(UiStrings.exitButton[0]));
        host.run(500);
        assertTrue(host.activity.isFinishing());
    }
}
