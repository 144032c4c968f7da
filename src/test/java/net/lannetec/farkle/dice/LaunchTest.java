/*
 * Launches the game on a fresh Robolectric install, checks that it first shows the splash screen,
 * and then waits up to twenty seconds for the tutorial, with the host stopped after the test.
 */
package net.lannetec.farkle.dice;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.screen.SplashScreen;
import app.screen.TutorialScreen;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final GameHost host = new GameHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void freshInstallLeavesTheSplashForTheTutorial() throws Exception {
        host.launch();
        assertTrue(host.screen() instanceof SplashScreen);
        host.waitFor(TutorialScreen.class, 20_000);
    }
}
