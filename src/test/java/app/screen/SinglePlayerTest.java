/*
 * Plays single-player games on a Robolectric host with the game's static random replaced by a
 * scripted one, so each throw lands on faces the test names. Helpers tap a die by finding a
 * DiceSlot with a given face and mapping its position through the stage to screen coordinates.
 * They then advance frames until the cup stops and the board settles. Tests cover the set-up's
 * goal cards and bet slider and their recall in a later set-up, and throwing, picking and
 * collecting. They also check the scoring table directly on a ScoreBoard, the 300 minimum,
 * farkles, free rolls, the power-dice buttons, the result screen's prize and leaderboards, and the
 * rate-prompt schedule.
 */
package app.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import app.ad.FarkleGame;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.RateUsPrompt;
import app.data.DiceSlot;
import app.data.Player;
import app.data.ScoreBoard;
import app.data.Wallet;
import app.ui.bonus.widget.GoalCard;
import app.ui.bonus.widget.ValueSelector;
import app.ui.bonus.widget.ZonePanel;
import net.lannetec.farkle.dice.GameHost;

/** Single-player jobs (set-up, playing, result) from the main menu, and the Farkle rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest {
    private final GameHost host = new GameHost();

    /** The game's random with the faces of the next dice thrown set by the test (1 to 6); no throw is re-rolled. */
    private static class ScriptedRandom extends RandomXS128 {
        /**
         * Faces queued as 1 to 6, used up in the order the dice are thrown.
         */
        final Deque<Integer> faces = new ArrayDeque<>();

        @Override
        public int nextInt(int bound) {
            // Only six-sided draws are scripted. A stored face f returns f - 1 to fit nextInt's 0
            // to 5 range, so a queue of 1, 5 yields 0 and then 4. An empty queue falls back to the
            // parent generator.
            return bound == 6 && !faces.isEmpty() ? faces.poll() - 1 : super.nextInt(bound);
        }

        @Override
        public boolean nextBoolean() {
            // While faces remain queued this returns false without drawing. Once the queue is
            // empty it defers to the parent.
            return faces.isEmpty() && super.nextBoolean();
        }
    }

    private final ScriptedRandom random = new ScriptedRandom();

    @After
    public void stop() {
        host.stop();
    }

    /** From the main menu (launched unless it already is) to the single-player set-up. */
    private DiceGameScreen setUp() throws Exception {
        // Lets a test launch the menu itself first, as the remembered-bet test does after writing
        // its preference.
        if (host.activity == null) {
            host.launchToMenu();
        }
        // The scripted random is installed before the set-up screen opens, so every throw from
        // here on reads this test's queue.
        ReflectionHelpers.setStaticField(GameUtils.class, "random", random);
        host.tap(host.text("Single player"));
        return host.waitFor(DiceGameScreen.class, 5000);
    }

    /** Set-up with the given power-dice switch, then Start, and the server's answer to the start (its balance replaces the app's). */
    private GameScreen start(boolean powerDice) throws Exception {
        setUp();
        // The power-dice switch is a pair of On/Off labels, and tapping one sets the switch.
        host.tap(host.text(powerDice ? "On" : "Off"));
        host.tap(host.text("Start Game"));
        GameScreen game = host.waitFor(GameScreen.class, 5000);
        // Waiting for the server's answer here keeps its balance update from overwriting wallet
        // values the test reads later.
        host.answered();
        return game;
    }

    /** Taps the cup and waits until the thrown dice, with these faces, lie still. */
    private void roll(GameScreen game, int... faces) {
        for (int face : faces) {
            // Faces are queued before the tap because tapping the cup throws at once.
            random.faces.add(face);
        }
        host.tap(game.cup);
        settle(game);
    }

    private void settle(GameScreen game) {
        do {
            // do-while advances at least one frame, and stops only once the cup animation has
            // ended and the board reports every die settled.
            host.frame();
        } while (game.cup.animating || !game.gameBoard.isSettled());
    }

    /** Taps a die of this face that still lies on the table. */
    private void pick(GameScreen game, int face) {
        tapDie(game, face, false);
    }

    /** Taps a die of this face that lies in the tray, to put it back. */
    private void unpick(GameScreen game, int face) {
        tapDie(game, face, true);
    }

    /** Taps the upper part of a die of this face, the part that no button covers, and checks that it moved. */
    private void tapDie(GameScreen game, int face, boolean inTray) {
        for (DiceSlot slot : game.gameBoard.dice) {
            // Faces are stored from 0, so face - 1 is compared, and hasDie() is true for a die in
            // the tray. The first matching slot in board order is tapped.
            if (slot.getFace() == face - 1 && slot.hasDie() == inTray) {
                // A point a quarter of the way up the slot is mapped local to stage to screen,
                // because host.tap takes screen coordinates.
                Vector2 point = game.stage.stageToScreenCoordinates(slot.localToStageCoordinates(new Vector2(slot.getWidth() / 2, slot.getHeight() / 4)));
                host.tap(point.x, point.y);
                // After the tap the die must have changed place, so hasDie() must now be the
                // opposite of inTray.
                assertEquals("the " + face + " moved", !inTray, slot.hasDie());
                return;
            }
        }
        // Reached only when no slot has that face in the wanted place.
        throw new AssertionError("no " + face + (inTray ? " in the tray" : " on the table"));
    }

    private DicePopup popup() {
        return host.find(DicePopup.class, popup -> true);
    }

    private Player player(GameScreen game) {
        return game.gameBoard.primaryPlayer;
    }

    private GoalCard[] cards() {
        List<GoalCard> cards = new ArrayList<>();
        // ArrayList.add returns true, so the predicate always answers false. find therefore never
        // matches, and the list gathers every GoalCard in the order find visits them.
        host.find(GoalCard.class, card -> !cards.add(card));
        return cards.toArray(new GoalCard[0]);
    }

    /** Drags an actor sideways by this many pixels, as a finger would. */
    private void drag(Actor actor, float dx) {
        Vector2 point = host.centre(actor);
        host.touch(MotionEvent.ACTION_DOWN, point.x, point.y);
        // The finger moves in ten equal steps with a frame before each. With dx 400 it goes 40, 80
        // and so on up to 400, then it is released at the full offset.
        for (int step = 1; step <= 10; step++) {
            host.frame();
            host.touch(MotionEvent.ACTION_MOVE, point.x + dx * step / 10, point.y);
        }
        host.touch(MotionEvent.ACTION_UP, point.x + dx, point.y);
        host.frame();
    }

    @Test
    public void setUpShowsTheGoalsRebasesTheBetAndRemembersTheChoices() throws Exception {
        setUp();
        GoalCard[] cards = cards();
        ValueSelector bet = host.find(ValueSelector.class, selector -> true);
        // A fresh set-up shows four goal cards, with the first checked and a bet of 10.
        assertEquals(4, cards.length);
        assertEquals(10, bet.currentValue());
        int[][] shown = {{5000, 15, 1}, {6000, 20, 2}, {8000, 80, 5}, {10000, 300, 10}};
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(shown[i], new int[] {cards[i].goal, cards[i].points, cards[i].bonus});
        }
        assertTrue(cards[0].isChecked());

        host.tap(cards[3]);
        assertTrue(cards[3].isChecked());
        assertFalse(cards[0].isChecked());
        // Choosing the last card moves the bet to 50 on that card's scale and raises the card's
        // points from 300 to 1500.
        assertEquals("the bet moves onto the last card's scale", 50, bet.currentValue());
        assertEquals(1500, cards[3].points);
        // Dragging 400 to the right takes the bet to its 10000 maximum, more than the 500 chips
        // held, so Start shows the no-chips popup and charges nothing.
        drag(bet.slider, 400);
        assertEquals(10000, bet.currentValue());
        host.tap(host.text("Start Game"));
        assertTrue(host.screen() instanceof PopupDialog);
        assertNotNull("the no-chips popup", host.find(Label.class, label -> label.getText().toString().contains("chips")));
        host.back();
        host.waitFor(DiceGameScreen.class, 1000);
        assertEquals(500, Wallet.getInstance().getChips());

        host.tap(cards[2]);
        // Switching to the third card rebases the 10000 bet to 5000, and a drag to the left brings
        // it down to 40.
        assertEquals("the bet moves onto the third card's scale", 5000, bet.currentValue());
        drag(bet.slider, -400);
        assertEquals(40, bet.currentValue());

        // With the three starting power dice removed, the switch will not turn on, and the goal
        // stays 8000. Once the dice are restored, turning it on lifts the goal to 13000 and the
        // bonus to 7.
        Wallet.getInstance().addPowerDices(-3, "spent");
        host.tap(host.text("On"));
        assertEquals("no power dice, no switch", 8000, cards[2].goal);
        Wallet.getInstance().addPowerDices(3, "bought");
        host.tap(host.text("On"));
        assertArrayEquals(new int[] {13000, 7}, new int[] {cards[2].goal, cards[2].bonus});

        host.tap(host.text("Start Game"));
        GameScreen game = host.waitFor(GameScreen.class, 5000);
        // 500 - 40 = 460 is charged at start.
        assertEquals("the bet is charged", 460, Wallet.getInstance().getChips());
        assertEquals(13000, game.gameSetup.getThreshold());

        // Ending the game from pause and reopening the set-up must restore the third card, its
        // 13000 goal and the bet of 40.
        host.back();
        host.tap(host.text("End Game"));
        host.waitFor(DiceGameScreen.class, 5000);
        cards = cards();
        assertTrue(cards[2].isChecked());
        assertEquals(13000, cards[2].goal);
        assertEquals(40, host.find(ValueSelector.class, selector -> true).currentValue());
    }

    @Test
    public void aRememberedBetComesBackUnchanged() throws Exception {
        // The stored choice names bet 140, goal index 0 and no power dice, and the bet comes back
        // as 140 without rebasing.
        GameHost.prefs().edit().putString("last_goal_param", "{\"bet\":140,\"target_id\":0,\"dices\":false}").commit();
        setUp();
        assertEquals(140, host.find(ValueSelector.class, selector -> true).currentValue());
    }

    @Test
    public void playingThrowsPicksAndCollects() throws Exception {
        GameScreen game = start(false);
        // Three 1s score 1000, and that is at least 300, so collect is enabled.
        roll(game, 1, 1, 1, 5, 2, 3);
        assertEquals(6, game.gameBoard.dice.size);
        pick(game, 1);
        pick(game, 1);
        pick(game, 1);
        assertEquals(1000, player(game).getCurrentScore());
        assertFalse(game.collectButton.isDisabled());

        pick(game, 2);
        // A 2 added to the picked dice disables collect, and tapping it anyway shows WRONG_CHOICE
        // without banking anything.
        assertTrue("a 2 alone scores nothing", game.collectButton.isDisabled());
        host.tap(game.collectButton);
        assertEquals(DicePopup.PopupType.WRONG_CHOICE, popup().request.type);
        assertEquals(0, player(game).getTotalScore());

        host.tap(popup());
        host.run(500);
        // Dismissing the popup and putting the 2 back leaves three dice to throw. The 5 adds 50,
        // so 1000 + 50 = 1050 is banked and the turn count goes to 1.
        unpick(game, 2);
        roll(game, 5, 4, 6);
        assertEquals("the three dice left", 3, game.gameBoard.dice.size);
        pick(game, 5);
        host.tap(game.collectButton);
        assertEquals(1050, player(game).getTotalScore());
        assertEquals(1, player(game).getTurnNumber());
    }

    @Test
    public void scoreBoardScoresOnesFivesKindsPairsAndStraights() throws Exception {
        host.launchToMenu();
        FarkleGame game = host.game();
        // The board is built directly, with each case paired to its points.
        ScoreBoard board = new ScoreBoard(0, 0, game, game.assets.diceOnBoard);
        int[][] cases = {{1}, {5}, {2}, {1, 1}, {5, 5}, {1, 5}, {2, 2, 2}, {1, 1, 1}, {3, 3, 3, 3}, {4, 4, 4, 4, 4},
                {6, 6, 6, 6, 6, 6}, {1, 1, 1, 1}, {2, 2, 2, 1, 5}, {2, 2, 3, 3, 4, 4}, {1, 1, 5, 5, 6, 6}, {1, 2, 3, 4, 5, 6}};
        int[] points = {100, 50, 0, 200, 100, 150, 200, 1000, 600, 1200, 2400, 2000, 350, 750, 750, 1500};
        for (int i = 0; i < cases.length; i++) {
            board.clearColumns();
            for (int face : cases[i]) {
                DiceSlot slot = new DiceSlot();
                slot.setUp(game, 0, face - 1, null);
                // The column is scored after each die, so scores add up as dice arrive. For
                // example, 2, 2, 2, 1, 5 gives 200 + 100 + 50 = 350.
                board.addDie(slot.die, 0);
                board.scoreColumn(0);
            }
            assertEquals(Arrays.toString(cases[i]), points[i], board.getTotal());
        }
        ScoreBoard fresh = new ScoreBoard(0, 0, game, game.assets.diceOnBoard);
        for (int i = 0; i < 3; i++) {
            DiceSlot slot = new DiceSlot();
            slot.setUp(game, 0, 1, null);
            fresh.addDie(slot.die, 0);
        }
        // Scoring three 2s once, after all are placed, gives the same 200 as scoring them one at a
        // time.
        fresh.scoreColumn(0);
        assertEquals("three 2s scored at once", 200, fresh.getTotal());
    }

    @Test
    public void collectNeedsThreeHundredAndAFarkleLosesTheTurn() throws Exception {
        GameScreen game = start(false);
        roll(game, 5, 2, 3, 4, 6, 2);
        for (DiceSlot slot : game.gameBoard.dice) {
            // Of 5, 2, 3, 4, 6, 2 only the 5 is marked as scoring.
            assertEquals("only the 5 scores", slot.getFace() == 4, slot.isMarked());
        }
        pick(game, 5);
        assertEquals(50, player(game).getCurrentScore());
        // 50 is below the 300 minimum, so collect is disabled, and tapping it shows NOT_ENOUGN.
        assertTrue(game.collectButton.isDisabled());
        host.tap(game.collectButton);
        assertEquals(DicePopup.PopupType.NOT_ENOUGN, popup().request.type);
        host.tap(popup());
        host.run(500);

        // Five dice with no 1, no 5 and no triple farkle. Without power dice there is no unfarkle
        // button, and tapping the cup ends the turn with nothing banked and a farkle streak of 1.
        roll(game, 2, 3, 4, 6, 2);
        assertEquals(DicePopup.PopupType.FARKLE, popup().request.type);
        assertNull("no unfarkle without power dice", popup().unfarkleButton);
        host.tap(game.cup);
        assertEquals(0, player(game).getTotalScore());
        assertEquals(1, player(game).getTurnNumber());
        assertEquals(1, player(game).farkleStreak);
    }

    @Test
    public void allDiceScoringGivesAFreeRoll() throws Exception {
        GameScreen game = start(false);
        roll(game, 1, 1, 5, 1, 5, 1);
        for (int face : new int[] {1, 1, 1, 1, 5, 5}) {
            pick(game, face);
        }
        // Four 1s score 2000 and two 5s score 100, 2100 in all. Using all six dice gives a free
        // roll.
        assertEquals(DicePopup.PopupType.FREE_ROLL, popup().request.type);
        random.faces.addAll(Arrays.asList(1, 2, 3, 4, 6, 6));
        host.tap(game.cup);
        settle(game);
        assertEquals("all six dice again", 6, game.gameBoard.dice.size);
        pick(game, 1);
        // One 1 from the six fresh dice lifts the turn to 2200, and collect banks it.
        assertEquals(2200, player(game).getCurrentScore());
        host.tap(game.collectButton);
        assertEquals(2200, player(game).getTotalScore());
        assertEquals(1, player(game).getTurnNumber());
    }

    @Test
    public void powerDiceDoubleAddARollAndUnfarkleForOneDieEach() throws Exception {
        GameScreen game = start(true);
        roll(game, 1, 1, 1, 2, 3, 4);
        pick(game, 1);
        pick(game, 1);
        pick(game, 1);
        // x2 doubles the 1000 from three 1s to 2000, banks it and spends one of three power dice,
        // and it locks for the rest of the game.
        host.tap(game.x2Button);
        assertEquals(2000, player(game).getTotalScore());
        assertEquals(2, Wallet.getInstance().getPowerDices());
        assertTrue("x2 once a game", game.x2Button.isLocked());

        roll(game, 1, 2, 3, 4, 6, 6);
        pick(game, 1);
        random.faces.addAll(Arrays.asList(1, 1, 1, 2, 3, 4));
        // +R spends a power die and throws all six dice again while keeping the 100 already
        // picked. Three 1s then bring the turn to 100 + 1000.
        host.tap(game.rollButton);
        settle(game);
        assertEquals(1, Wallet.getInstance().getPowerDices());
        assertEquals("+R keeps the points and throws six dice", 6, game.gameBoard.dice.size);
        pick(game, 1);
        pick(game, 1);
        pick(game, 1);
        assertEquals(100 + 1000, player(game).getCurrentScore());

        roll(game, 2, 3, 4);
        assertEquals(DicePopup.PopupType.FARKLE, popup().request.type);
        // The three dice left farkle, and unfarkle spends the last power die but keeps 1100.
        // Collecting that gives 2000 + 1100 = 3100.
        host.tap(popup().unfarkleButton);
        host.run(500);
        assertEquals(0, Wallet.getInstance().getPowerDices());
        assertEquals("unfarkle keeps the turn's points", 1100, player(game).getCurrentScore());
        host.tap(game.collectButton);
        assertEquals(3100, player(game).getTotalScore());
    }

    /** Waits until the leaderboard shows a row of the player with this score. */
    private void leaderboardShows(int score) {
        // The score is formatted with the game's digit grouping, to match the text a leaderboard
        // row label shows.
        String text = GameUtils.formatGrouped(score, 3);
        host.until(() -> host.find(Label.class, label -> label.getParent() instanceof SinglePlayerResultScreen.ResultRow
                && label.getText().toString().equals(text)));
    }

    @Test
    public void resultAtTheGoalPaysThePrizeAndShowsTheLeaderboards() throws Exception {
        setUp();
        int chips = Wallet.getInstance().getChips();
        int powerDice = Wallet.getInstance().getPowerDices();
        // The last card rebases the bet to 50, and ten turns of 1000 each reach its 10000 goal.
        host.tap(cards()[3]);
        host.tap(host.text("Off"));
        host.tap(host.text("Start Game"));
        GameScreen game = host.waitFor(GameScreen.class, 5000);
        assertEquals("bet 50 charged", chips - 50, Wallet.getInstance().getChips());
        for (int turn = 1; turn <= 10; turn++) {
            assertSame(game, host.screen());
            roll(game, 1, 1, 1, 2, 3, 4);
            pick(game, 1);
            pick(game, 1);
            pick(game, 1);
            host.tap(game.collectButton);
        }
        assertEquals(10000, player(game).getTotalScore());

        PopupDialog rate = host.waitFor(PopupDialog.class, 5000);
        assertTrue("rate popup on the first result", rate.parentScreen instanceof SinglePlayerResultScreen);
        // The prize is twice the 50 bet plus the card's 1500 points, so chips - 50 + 100 + 1500.
        assertEquals("bet x2 and 1500 chips for the 10,000 goal", chips - 50 + 100 + 1500, Wallet.getInstance().getChips());
        assertEquals(powerDice + 10, Wallet.getInstance().getPowerDices());
        host.run(500);
        host.tap(host.text("Rate"));
        // Rate opens the store page and sets the rate-again flag.
        assertEquals("the store page", FarkleGame.rateUrl, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue("not asked again", GamePrefs.isRateAgain());

        host.waitFor(SinglePlayerResultScreen.class, 5000);
        leaderboardShows(10000);
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR")); // its lower case of I is a dotless i
        // The leaderboard tabs are switched under a Turkish default locale. finally restores the
        // previous locale so later code runs under it.
        try {
            for (String period : new String[] {"Week", "All Time"}) {
                host.tap(host.text(period));
                leaderboardShows(10000);
            }
        } finally {
            Locale.setDefault(locale);
        }
        host.tap(host.text("Continue"));
        host.waitFor(DiceGameScreen.class, 5000);
    }

    @Test
    public void resultBelowTheGoalPaysNothingAndExitGoesToTheMenu() throws Exception {
        // Marking the prompt as shown keeps the rate popup from opening over the result screen in
        // this test.
        ReflectionHelpers.setStaticField(RateUsPrompt.class, "promptShown", true);
        GameScreen game = start(false);
        int chips = Wallet.getInstance().getChips();
        int powerDice = Wallet.getInstance().getPowerDices();
        for (int turn = 1; turn <= 10; turn++) {
            // 2, 3, 4, 6, 2, 3 has no scoring die, so every turn farkles and the cup tap ends it.
            roll(game, 2, 3, 4, 6, 2, 3);
            assertEquals(DicePopup.PopupType.FARKLE, popup().request.type);
            host.tap(game.cup);
        }
        host.waitFor(SinglePlayerResultScreen.class, 5000);
        // In ten turns the third, sixth and ninth farkles in a row cost 500, 1000 and 1500, for a
        // total of -3000.
        assertEquals("every third farkle in a row costs 500 more", -500 - 1000 - 1500, player(game).getTotalScore());
        assertEquals(chips, Wallet.getInstance().getChips());
        assertEquals(powerDice, Wallet.getInstance().getPowerDices());
        leaderboardShows(-3000);

        host.tap(host.find(ZonePanel.class, panel -> true).backButton);
        host.waitFor(MainMenuScreen.class, 5000);
    }

    @Test
    public void ratePromptShowsOnTheFirstResultThenEveryFifteenthUntilRated() throws Exception {
        host.launchToMenu();
        List<Integer> shown = new ArrayList<>();
        for (int result = 1; result <= 30; result++) {
            // Called 30 times from the main menu, the prompt shows on calls 1, 15 and 30. Once
            // rate-again is set, it never shows.
            if (RateUsPrompt.maybeShowRatePrompt((BaseScreen) host.screen())) {
                shown.add(result);
            }
        }
        assertEquals(Arrays.asList(1, 15, 30), shown);
        GamePrefs.setRateAgain(true);
        for (int result = 1; result <= 15; result++) {
            assertFalse(RateUsPrompt.maybeShowRatePrompt((BaseScreen) host.screen()));
        }
    }
}


