/*
 * Drives one single-player game from the main menu through the pause screen. Back opens the pause
 * screen, and resume returns to the same game screen. The sound switch relabels itself and stores
 * false under "sound". Ending the game returns to the dice set-up without changing the chip
 * balance.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.Wallet;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import net.lannetec.farkle.dice.GameHost;

@RunWith(RobolectricTestRunner.class)
public class PauseScreenTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own host, which stop()
     * shuts down afterwards.
     */
    private final GameHost host = new GameHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void resumeTheSoundSwitchAndEndGameInASingleGame() throws Exception {
        host.launchToMenu();
        host.tap(host.text(LocalizedText.textAt(UiStrings.modeButtons, 0)));
        host.waitFor(DiceGameScreen.class, 5_000);
        host.run(500);
        host.tap(host.text(UiStrings.startGameButton[0]));
        GameScreen game = host.waitFor(GameScreen.class, 5_000);
        host.run(500);
        host.back();
        host.waitFor(PauseScreen.class, 1_000);
        host.tap(host.text(UiStrings.resumeButton[0]));
        // Resume must show the very game screen captured before pausing, not a newly built one.
        assertEquals(game, host.screen());

        host.back();
        host.waitFor(PauseScreen.class, 1_000);
        host.tap(host.text("Sound: On"));
        host.text("Sound: Off");
        assertFalse(GameHost.prefs().getBoolean("sound", true));
        // The balance is read before End Game so the check below can show that ending the game
        // neither charges nor pays chips.
        long chips = Wallet.getInstance().getChips();
        host.tap(host.text(UiStrings.endGameButton[0]));
        host.waitFor(DiceGameScreen.class, 5_000);
        assertEquals(chips, Wallet.getInstance().getChips());
    }
}
