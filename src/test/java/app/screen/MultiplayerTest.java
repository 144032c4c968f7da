/*
 * Plays the multiplayer flow through a GameHost against its local game server, whose opponent
 * draws dice from a Random the test installs. Helpers go from the menu to the set-up screen, start
 * a match with a chosen bot, and run it to the result screen. Frames advance only after pending
 * HTTP answers, so the server's real-time turn clock does not run out. The scripted bots fix the
 * course of a match: the lucky one scores 4000 per throw, and the farkling one never scores. The
 * tests check the target and bets, payouts, refunds, sharing, consolation cards and the search
 * screen's failure paths.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.facebook.share.widget.ShareDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import app.ad.util.GameUtils;
import app.data.DiceSlot;
import app.data.MultiGame;
import app.data.Player;
import app.data.Wallet;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ui.bonus.widget.ChipSlot;
import app.ui.bonus.widget.FrameCycleImage;
import app.ui.bonus.widget.PrizeCard;
import net.lannetec.farkle.dice.GameHost;

/** The multiplayer jobs, from the main menu as a player goes through them. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
    /** A seed of the game's random under which the search's first dice roll-off is a tie. */
    private static final long TIE_SEED = 4;
    private final GameHost host = new GameHost();

    @After
    public void stop() {
        host.stop();
    }

    /** The server's opponent throws six ones every time: 4000 points a throw. */
    private static Random luckyBot() {
        return new Random() {
            @Override
            public int nextInt(int bound) {
                // Returning 0 for every bound gives the lowest choice on every draw, and the tests
                // below read this as face 0 on all six dice.
                return 0;
            }
        };
    }

    /** The server's opponent throws only twos, threes, fours and sixes, at most two of a face: a farkle every time. */
    private static Random farklingBot() {
        return new Random() {
            int next;

            @Override
            public int nextInt(int bound) {
                // The counter carries over between calls, so the cycle 1, 2, 3, 5 runs across
                // throws. With a bound of 6, six dice get 1, 2, 3, 5, 1, 2: no face more than
                // twice, and never face 0 or 4.
                return new int[] {1, 2, 3, 5}[next++ % 4] % bound;
            }
        };
    }

    /** From the menu to the multiplayer set-up, as a player who has already rated the game. */
    private PreMultiScreen toSetUp() throws Exception {
        host.launchToMenu();
        GameHost.prefs().edit().putBoolean("is_rate_again", true).commit();
        String multiplayer = LocalizedText.textAt(UiStrings.modeButtons, 1);
        // Finds the multiplayer button among the cycling images by an exact match on its localized
        // label.
        host.tap(host.find(FrameCycleImage.class, button -> button.getText().toString().equals(multiplayer)));
        return host.waitFor(PreMultiScreen.class, 1000);
    }

    private static String bet(int chips) {
        // A bet label is the localized word, a colon and a space, then the chip count grouped in
        // threes.
        return LocalizedText.text(UiStrings.betLabel) + ": " + GameUtils.formatGrouped(chips, 3);
    }

    /**
     * Frames once the app's HTTP requests are answered: the host runs frames faster than real
     * time, and the server's real time must not run out the 20 s turn clock.
     */
    private void framesAfterNetwork(int count) {
        for (int i = 0; i < count; i++) {
            host.answered();
        }
    }

    private void tapText(String text) {
        host.tap(host.text(text));
    }

    /** Plays from the set-up with its saved choice, against the given server dice, until the match opens. */
    private GameScreen startMatch(Random bot) throws Exception {
        toSetUp();
        // The bot must be installed before Start, so the server uses it from the match's first
        // throw.
        host.server.random = bot;
        tapText(LocalizedText.text(UiStrings.startGameButton));
        return host.waitFor(GameScreen.class, 20_000);
    }

    /** Runs the match, the player doing nothing or playing each throw, until the result screen shows. */
    private void finish(GameScreen screen, boolean play) throws Exception {
        // Runs up to 3000 rounds of ten network-aligned frames and stops as soon as the screen
        // leaves the match.
        for (int i = 0; i < 3000 && host.screen() == screen; i++) {
            framesAfterNetwork(10);
            // Checked again because the frames above may already have left the match.
            if (play && host.screen() == screen) {
                playThrow(screen);
            }
        }
        host.waitFor(MultiResultScreen.class, 1000);
    }

    /**
     * One step of a plain player's turn, by taps: once the dice lie still it keeps every scoring
     * die, then collects from 300 points on, else throws again (which also closes a farkle).
     */
    private void playThrow(GameScreen screen) {
        // Acts only on the player's own turn, with the board settled and the cup still, so no tap
        // lands mid-animation or during the opponent's turn.
        if (screen.gameBoard.currentPlayer.type != Player.PlayerType.LOCAL_PLAYER || !screen.gameBoard.isSettled()
                || screen.cup.animating) {
            return;
        }
        for (DiceSlot slot : screen.gameBoard.dice.toArray(DiceSlot.class)) {
            if (slot.isMarked() && !slot.hasDie()) {
                host.tap(slot);
            }
        }
        // A disabled collect button means there is nothing to bank yet, so the cup is tapped for
        // another throw.
        host.tap(screen.collectButton.isDisabled() ? screen.cup : screen.collectButton);
    }

    @Test
    public void setUpSetsTheTargetShowsThePayoutsAndRefusesShortChips() throws Exception {
        toSetUp();
        // Keeps the 5000 target label, because the toggle below changes its text in place.
        Label target = (Label) host.text(GameUtils.formatGrouped(5000, 3));
        for (int payout : new int[] {50, 100, 250, 500, 1000}) {
            host.text(bet(payout));
        }
        // Turning the option on raises the target to 7500 and switches the bets from 50 to 1000
        // over to 500 to 10000.
        tapText(LocalizedText.text(UiStrings.onLabel));
        assertEquals(GameUtils.formatGrouped(7500, 3), target.getText().toString());
        for (int payout : new int[] {500, 1000, 2500, 5000, 10000}) {
            host.text(bet(payout));
        }

        // The test expects the starting balance to fall short of 2500, so Start brings the
        // no-chips popup instead of a search.
        tapText(bet(2500));
        tapText(LocalizedText.text(UiStrings.startGameButton));
        host.frame();
        assertTrue(host.screen() instanceof PopupDialog);
        host.text(LocalizedText.text(UiStrings.noChipsMessage));

        host.back();
        host.waitFor(PreMultiScreen.class, 1000);
        tapText(LocalizedText.text(UiStrings.offLabel));
        assertEquals(GameUtils.formatGrouped(5000, 3), target.getText().toString());
    }

    @Test
    public void searchPairsThePlayerAndTheDiceRollOffDecidesWhoStarts() throws Exception {
        toSetUp();
        tapText(LocalizedText.text(UiStrings.startGameButton));
        PrizeCard playerCard = null, opponentCard = null;
        boolean tie = false;
        long end = System.currentTimeMillis() + 20_000;
        // Watches the search frame by frame for at most 20 seconds of real time, keeping the last
        // card seen for each side.
        while (host.screen() instanceof SearchScreen && System.currentTimeMillis() < end) {
            playerCard = host.find(PrizeCard.class, card -> card.player.type == Player.PlayerType.LOCAL_PLAYER);
            PrizeCard opponent = host.find(PrizeCard.class, card -> card.player.type == Player.PlayerType.REMOTE_1);
            if (opponent != null && !opponent.isDone()) {
                opponentCard = opponent;
                // A roll-off that has ended and runs again is a tie; until then the roll ends on the seed's tie.
                tie |= opponent.countdown <= 0;
                // The reseed is tried only until the first tie, so the rerun is free to end with
                // different frames.
                if (!tie && opponent.countdown < 0.1f) {
                    GameUtils.getRandom().setSeed(TIE_SEED);
                }
            }
            host.frame();
        }
        GameScreen game = (GameScreen) host.screen();
        MultiGame mode = (MultiGame) game.gameSetup;
        assertEquals(host.server.url + "/probe", mode.server);
        assertEquals(mode.player, playerCard.player);
        assertEquals(mode.opponent, opponentCard.player);
        assertTrue(tie);
        assertNotEquals(playerCard.frameIndex, opponentCard.frameIndex);
        // After the tie's rerun the two frames differ, and the side with the higher frame index
        // takes the first turn.
        assertEquals(playerCard.frameIndex > opponentCard.frameIndex ? mode.player : mode.opponent, game.gameBoard.currentPlayer);
    }

    @Test
    public void aRefusedSearchShowsTheServersMessageAndGoesBack() throws Exception {
        toSetUp();
        // The app's balance is ahead of the one the server knows.
        GameHost.prefs().edit().putLong("chips", 5000).commit();
        // A bet of 1000 passes the app's own check against 5000, but the server refuses it, so the
        // search shows the server's message.
        tapText(bet(1000));
        tapText(LocalizedText.text(UiStrings.startGameButton));
        host.waitFor(SearchScreen.class, 1000);
        host.waitForText("Not enough chips for this bet");
        tapText(LocalizedText.text(UiStrings.backButton));
        host.waitFor(PreMultiScreen.class, 1000);
    }

    @Test
    public void theServersOpponentPlaysOnTheTableAndTheFirstToTheTargetWins() throws Exception {
        GameScreen screen = startMatch(luckyBot());
        MultiGame mode = (MultiGame) screen.gameSetup;
        Player player = mode.player, opponent = mode.opponent;
        String timer = null;
        boolean opponentsDice = false, timerRan = false;
        for (int i = 0; i < 2000; i++) {
            framesAfterNetwork(15);
            if (host.screen() != screen) {
                break;
            }
            if (screen.gameBoard.currentPlayer == opponent && screen.gameBoard.dice.size == 6) {
                // On the opponent's turn, face 0 at both ends of six dice shows the lucky bot's
                // throw reaching the table.
                opponentsDice |= screen.gameBoard.dice.get(0).getFace() == 0 && screen.gameBoard.dice.get(5).getFace() == 0;
            }
            if (screen.gameBoard.currentPlayer == player) {
                String shown = screen.timerPanel.timerLabel.getText().toString();
                // The timer counts as running once two samples taken on the player's turn differ.
                timerRan |= timer != null && !timer.equals(shown);
                timer = shown;
            }
        }
        host.waitFor(MultiResultScreen.class, 1000);
        assertTrue(opponentsDice);
        assertTrue(timerRan);
        // The first 4000 is below the 5000 target and the second reaches 8000, so the opponent
        // needs two rounds. The idle player scores nothing, and each of their rounds adds to the
        // farkle streak.
        assertEquals(2, opponent.rounds.size());
        assertEquals(8000, opponent.getTotalScore());
        assertEquals(player.rounds.size(), player.farkleStreak);
        assertEquals(0, player.getTotalScore());
        host.text(LocalizedText.text(UiStrings.loseText));
    }

    @Test
    public void surrenderKeepsTheBetAndALostConnectionRefundsIt() throws Exception {
        // A plain Random gives the server ordinary dice, because this match ends only by leaving
        // it.
        startMatch(new Random());
        int chips = Wallet.getInstance().getChips();
        host.back();
        host.waitFor(PauseScreen.class, 1000);
        tapText(LocalizedText.text(UiStrings.surrenderButton));
        host.waitFor(PreMultiScreen.class, 5000);
        host.answered(); // the surrender's report, whose answer brings the server's balance
        // The balance was read after the bet was taken, so an unchanged balance means surrendering
        // loses the bet.
        assertEquals(chips, Wallet.getInstance().getChips());

        // A bet that the chips left after it don't cover again, but the refunded chips do.
        tapText(bet(250));
        tapText(LocalizedText.text(UiStrings.startGameButton));
        host.waitFor(GameScreen.class, 20_000);
        assertEquals(chips - 250, Wallet.getInstance().getChips());
        // Stopping the server cuts the connection. The game must return to set-up within two
        // minutes and give back the 250.
        host.server.stop();
        PreMultiScreen setUp = host.waitFor(PreMultiScreen.class, 120_000);
        assertEquals(chips, Wallet.getInstance().getChips());
        // The header's shop zone must also show the refunded balance, grouped like every chip
        // count.
        assertNotNull(host.find(Label.class, label -> label.isDescendantOf(setUp.header.shopZone)
                && label.getText().toString().equals(GameUtils.formatGrouped(chips, 3))));
        tapText(LocalizedText.text(UiStrings.startGameButton));
        host.waitFor(SearchScreen.class, 1000);
    }

    @Test
    public void aWinPaysAndSharesAndPlayingAgainToALossOffersTheConsolationCards() throws Exception {
        GameScreen screen = startMatch(farklingBot());
        int bet = screen.gameSetup.bet, chips = Wallet.getInstance().getChips();
        finish(screen, true);
        host.text(LocalizedText.text(UiStrings.winText));
        // The balance was read with the bet already taken, so a win adds twice the bet: the stake
        // back plus the opponent's.
        assertEquals(chips + 2 * bet, Wallet.getInstance().getChips());
        int toasts = ShadowToast.shownToastCount();
        tapText(LocalizedText.text(UiStrings.shareButton));
        // Without a post id the share shows no toast; the second try, with one set, reports
        // completion.
        assertEquals(toasts, ShadowToast.shownToastCount());
        ShareDialog.postId = "post";
        tapText(LocalizedText.text(UiStrings.shareButton));
        host.frame();
        assertEquals("Sharing complete", ShadowToast.getTextOfLatestToast());

        host.server.random = luckyBot();
        tapText(LocalizedText.text(UiStrings.playAgainButton));
        host.waitFor(SearchScreen.class, 1000);
        GameScreen again = host.waitFor(GameScreen.class, 20_000);
        assertEquals(bet, again.gameSetup.bet);
        finish(again, false);
        host.text(LocalizedText.text(UiStrings.loseText));
        chips = Wallet.getInstance().getChips();
        ChipSlot prize = host.find(ChipSlot.class, card -> card.getChip() != null);
        // After a loss one card holds a consolation prize of half the bet, and tapping it credits
        // that amount.
        assertEquals(bet / 2, prize.getChip().value);
        host.tap(prize);
        assertEquals(chips + bet / 2, Wallet.getInstance().getChips());
        tapText(LocalizedText.text(UiStrings.exitButton));
        host.waitFor(MainMenuScreen.class, 1000);
    }

    @Test
    public void aSearchAnswerMissingAFieldLeavesTheBackButton() throws Exception {
        toSetUp();
        // Each server answer leaves out one field. The search must stay on its screen with a
        // working back button, and the whole path runs again for the next field.
        for (String field : new String[] {"opponent_avatar", "multiplayer_game_id"}) {
            host.server.missing = field;
            tapText(LocalizedText.text(UiStrings.startGameButton));
            host.waitFor(SearchScreen.class, 1000);
            // The answer is processed and drawn before back is tapped.
            host.answered();
            host.frame();
            tapText(LocalizedText.text(UiStrings.backButton));
            host.waitFor(PreMultiScreen.class, 1000);
        }
    }

    @Test
    public void aLossTakesOneConsolationPick() throws Exception {
        GameScreen screen = startMatch(luckyBot());
        finish(screen, false);
        int chips = Wallet.getInstance().getChips();
        ChipSlot blank = host.find(ChipSlot.class, card -> card.getChip() == null);
        ChipSlot prize = host.find(ChipSlot.class, card -> card.getChip() != null);
        for (ChipSlot card : new ChipSlot[] {blank, prize}) { // two picks within one frame
            Vector2 point = host.centre(card);
            // Raw touch events for both cards go in before a single frame, so both picks arrive
            // together and only the first, on the blank card, may count.
            host.touch(MotionEvent.ACTION_DOWN, point.x, point.y);
            host.touch(MotionEvent.ACTION_UP, point.x, point.y);
        }
        host.frame();
        assertEquals("the first pick only", chips, Wallet.getInstance().getChips());
    }
}
