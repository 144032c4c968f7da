/*
 * Plays the whole tutorial on a fresh install by tapping the cup, the scoring dice and the collect
 * button in the order each step asks for. It waits for each step's first text before the next
 * action. It then checks that finishing, or skipping from the pause screen, stores tutor_complete
 * and opens the main menu. A second launch with the same preferences must go straight to the menu.
 */
package app.screen;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.DiceSlot;
import app.i18n.UiStrings;
import net.lannetec.farkle.dice.GameHost;

@RunWith(RobolectricTestRunner.class)
public class TutorialScreenTest {
    private final GameHost host = new GameHost();
    /**
     * A second host launches the app again later in the same test, reading the preferences the
     * first run wrote; stop() ends both.
     */
    private final GameHost relaunch = new GameHost();

    @After
    public void stop() {
        host.stop();
        relaunch.stop();
    }

    /** Runs frames until the tutorial shows the first text of this step. */
    private void expectStep(String[][] step) {
        // Matches exactly against step[0][0], the first string of the step's first entry.
        host.until(() -> host.find(Label.class, label -> label.getText().toString().equals(step[0][0])));
    }

    /** Taps this many of the dice that the table marks as scoring and that are not set aside yet. */
    private void pick(int count) {
        for (int i = 0; i < count; i++) {
            // Each tap sets a die aside, so the next search finds a different marked slot; if none
            // is left, find returns null and the tap fails.
            host.tap(host.find(DiceSlot.class, die -> die.isMarked() && !die.hasDie()));
        }
    }

    @Test
    public void theFourteenStepsFollowTheRollsPicksAndBanksThenTheMenuOpensForGood() throws Exception {
        host.launch();
        TutorialScreen tutorial = host.waitFor(TutorialScreen.class, 20_000);
        expectStep(UiStrings.tutorialScoreSteps);
        // The two Continue taps pass the score-table pages before the first roll.
        host.tap(host.text(UiStrings.continueButton[0]));
        host.tap(host.text(UiStrings.continueButton[0]));
        host.tap(tutorial.cup);
        expectStep(UiStrings.tutorialStart);
        pick(1);
        expectStep(UiStrings.tutorialRollAgain);
        host.tap(tutorial.cup);
        expectStep(UiStrings.tutorialTripleFive);
        pick(3);
        expectStep(UiStrings.tutorialCollect);
        host.tap(tutorial.collectButton);
        expectStep(UiStrings.tutorialRoundsText);
        host.tap(tutorial.cup);
        expectStep(UiStrings.tutorialSixDice);
        pick(6);
        expectStep(UiStrings.tutorialBonusRoll);
        host.tap(tutorial.cup);
        expectStep(UiStrings.tutorialThreeOnes);
        pick(3);
        expectStep(UiStrings.tutorialOnFire);
        host.tap(tutorial.cup);
        expectStep(UiStrings.tutorialFarkle);
        // The 500 ms pauses let the farkle play out between the two cup taps that lead to the next
        // step.
        host.run(500);
        host.tap(tutorial.cup);
        host.run(500);
        host.tap(tutorial.cup);
        expectStep(UiStrings.tutorialDelightful);
        pick(5);
        expectStep(UiStrings.tutorialLastDice);
        host.tap(tutorial.collectButton);
        expectStep(UiStrings.tutorialCongrats);
        // 1350 is the total the scripted rolls and picks must add up to.
        assertTrue(tutorial.gameData.player.getTotalScore() == 1350);
        host.tap(host.text(UiStrings.continueButton[0]));
        host.waitFor(MainMenuScreen.class, 5_000);
        assertTrue(GameHost.prefs().getBoolean("tutor_complete", false));

        // The preference persists, so this launch must skip the tutorial and reach the main menu.
        relaunch.launch();
        relaunch.waitFor(MainMenuScreen.class, 20_000);
    }

    @Test
    public void skipTutorialOnThePauseScreenEndsIt() throws Exception {
        host.launch();
        host.waitFor(TutorialScreen.class, 20_000);
        // Back opens the pause screen from inside the tutorial.
        host.back();
        host.waitFor(PauseScreen.class, 1_000);
        host.tap(host.text(UiStrings.skipTutorialButton[0]));
        host.waitFor(MainMenuScreen.class, 5_000);
        assertTrue(GameHost.prefs().getBoolean("tutor_complete", false));
    }
}
