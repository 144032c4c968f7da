package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.GameMode;
import app.data.Wallet;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import net.lannetec.farkle.dice.GameHost;

@RunWith(RobolectricTestRunner.class)
public class PauseScreenTest {
    private final GameHost host = new GameHost();

    @After
    public void stop() {
        host.stop();
    }

    /** Starts a game from the menu's mode button, and pauses it with the back key. */
    private GameScreen startAndPause(int mode, Class<? extends BaseScreen> setup) {
        host.tap(host.text(LocalizedText.nextTextAt(UiStrings.modeButtons, mode)));
        host.waitFor(setup, 5_000);
        host.run(500);
        host.tap(host.text(UiStrings.startGameButton[0]));
        GameScreen game = host.waitFor(GameScreen.class, 30_000);
        host.run(500);
        host.back();
        host.waitFor(PauseScreen.class, 1_000);
        return game;
    }

    @Test
    public void resumeTheSoundSwitchAndEndGameInASingleGame() throws Exception {
        host.launchToMenu();
        GameScreen game = startAndPause(0, DiceGameScreen.class);
        host.tap(host.text(UiStrings.resumeButton[0]));
        assertEquals(game, host.screen());

        host.back();
        host.waitFor(PauseScreen.class, 1_000);
        host.tap(host.text("Sound: On"));
        host.text("Sound: Off");
        assertFalse(GameHost.prefs().getBoolean("sound", true));
        long chips = Wallet.getInstance().getChips();
        host.tap(host.text(UiStrings.endGameButton[0]));
        host.waitFor(DiceGameScreen.class, 5_000);
        assertEquals(chips, Wallet.getInstance().getChips());
    }

    @Test
    public void surrenderEndsAMultiplayerGameAndKeepsTheBet() throws Exception {
        host.launchToMenu();
        long chips = Wallet.getInstance().getChips();
        GameScreen game = startAndPause(1, PreMultiScreen.class);
        assertEquals(GameMode.Mode.MULTI, game.gameSetup.type);
        host.tap(host.text(UiStrings.surrenderButton[0]));
        host.waitFor(PreMultiScreen.class, 5_000);
        assertEquals(chips - game.gameSetup.getBet(), Wallet.getInstance().getChips());
    }
}
