/*
 * Drives the app's tournament features end to end under Robolectric, through a GameHost that
 * launches the app, runs frames and sends taps. Other players are created by posting the app's own
 * protocol straight to the host's game server, so each test can set up leaderboards, entries and
 * ended tournaments before opening a screen. Assertions check both what the screens show, such as
 * texts and label colours, and what the server and wallet record afterwards. Each test starts from
 * the main menu with a fresh host, and stop() resets the server and shared state after it.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.ad.util.GamePrefs;
import app.data.Wallet;
import app.data.analytics.ServerClient;
import app.ui.bonus.widget.CategoryCard;
import net.lannetec.farkle.dice.GameHost;

/** Tournaments (lobby, play, result, prize) and the hall of fame, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class TournamentTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own host and server.
     */
    private final GameHost host = new GameHost();

    @After
    public void stop() {
        host.stop();
    }

    /** Sends an action to the server stand-in as the player with this id, in the app's protocol. */
    private JSONObject post(String userId, String action, Object... pairs) throws Exception {
        // Every request carries the action and the acting player's id; the varargs pairs then add
        // alternating keys and values.
        JSONObject request = new JSONObject().put("action", action).put("internal_id", userId);
        // Pairs must come as String key then value: an odd count runs past the array, and a
        // non-String key fails the cast.
        for (int i = 0; i < pairs.length; i += 2) request.put((String) pairs[i], pairs[i + 1]);
        HttpURLConnection connection = (HttpURLConnection) new URL(host.server.url + "/index.php").openConnection();
        connection.setDoOutput(true);
        // The JSON goes out as the form field "data", encoded with the app's own ServerClient
        // codec, and the reply is decoded with the same codec before parsing.
        connection.getOutputStream().write(("data=" + ServerClient.encodeText(request.toString())).getBytes(StandardCharsets.UTF_8));
        return new JSONObject(ServerClient.decodeText(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)));
    }

    /** Another player, or the app's own (name null), enters the running tournament of a class with these scores. */
    private void enter(String name, String classname, int scores) throws Exception {
        // A named rival is first registered with an empty id and takes the id the server returns;
        // null means the app's own, already registered player.
        String userId = name == null ? ownId() : post("", "user_register", "name", name).getString("internal_id");
        // The tournament id must come from tournament_get_info before accept and result can name
        // it, so these three calls run in this order.
        String id = post(userId, "tournament_get_info", "class", classname).getString("tournament_id");
        post(userId, "tournament_accept", "tournament_id", id);
        post(userId, "tournament_result", "tournament_id", id, "scores", scores);
    }

    /** The app's own player, once the server has registered it. */
    private String ownId() {
        // Waits, at most 20 seconds of real time, for the app to store the id the server gave it
        // at start-up.
        host.until(() -> !GamePrefs.getString("internalID").isEmpty());
        return GamePrefs.getString("internalID");
    }

    /** Runs frames until the current screen shows a label that starts with this text. */
    private Label waitText(String text) {
        // Matching on a prefix lets callers find rows whose tail varies, such as a clock or a name
        // after a rank.
        return host.until(() -> host.find(Label.class, l -> l.getText().toString().startsWith(text)));
    }

    private void openLobby() {
        host.tap(host.text("Tournament"));
        host.waitFor(TournamentScreen.class, 5_000);
        // Waiting for the hourly header means the lobby has loaded its data, not just opened its
        // screen.
        waitText("Hourly tournament");
    }

    @Test
    public void lobbyShowsTheTournamentOfAClassAndItsLeaderboard() throws Exception {
        host.launchToMenu();
        // Rivals score 100 to 2400; with the player's 1250, the twelve rivals from 1300 to 2400
        // rank above, so the player is 13th and Rival 22 (2200) is 3rd.
        for (int i = 1; i <= 24; i++) enter("Rival " + i, "1hr", 100 * i);
        enter(null, "1hr", 1250);
        openLobby();
        // Two seconds of frames give the list time to settle before the row-position check below.
        host.run(2000);
        host.text("Bet: 100");
        // An hourly tournament always has under an hour left, so the hours field must read 00.
        assertTrue(waitText("Time Left: ").getText().toString().matches("Time Left: 00:\\d\\d:\\d\\d"));
        host.text("Awards");
        host.text("Pretendents");
        // Ranks 1 to 3 are expected in gold and rank 4 onward in white.
        assertEquals(Color.GOLD, waitText("3. Rival 22").getStyle().fontColor);
        assertEquals(Color.WHITE, waitText("4. Rival 21").getStyle().fontColor);
        Label own = waitText("13. ");
        assertEquals(Color.GREEN, own.getStyle().fontColor);
        ScrollPane pane = host.find(ScrollPane.class, p -> true);
        // This is the row's bottom-left corner in the scroll pane's coordinates, so y between 0
        // and the pane height minus the row height means the whole row lies in the visible area.
        float y = own.localToAscendantCoordinates(pane, new Vector2()).y;
        assertTrue("own row at " + y + " in a pane of " + pane.getHeight(), y >= 0 && y + own.getHeight() <= pane.getHeight());

        // Next moves to the daily tournament, whose bet is 500; Prev returns to the hourly one.
        host.tap(host.text("Next >>"));
        waitText("Daily tournament");
        host.text("Bet: 500");
        host.tap(host.text("<< Prev"));
        waitText("Hourly tournament");
    }

    @Test
    public void lobbyShowsTheServersError() throws Exception {
        host.launchToMenu();
        ownId();
        // Replaces the stored id with one the server never issued, so the lobby's request gets an
        // error reply.
        GamePrefs.putString("internalID", "gone");
        host.tap(host.text("Tournament"));
        waitText("Unknown player, please log in again");
    }

    @Test
    public void playEntersTheTournamentChargesTheBetAndRunsOnItsTimeLimit() throws Exception {
        host.launchToMenu();
        openLobby();
        int chips = Wallet.getInstance().getChips();
        host.tap(host.text("Start Game"));
        GameScreen game = host.waitFor(GameScreen.class, 10_000);
        // Entering charges the hourly bet of 100 chips.
        assertEquals(chips - 100, Wallet.getInstance().getChips());
        assertEquals(ownId(),
                post(ownId(), "tournament_get_info", "class", "1hr").getJSONArray("records").getJSONObject(0).getString("user_id"));
        // The delta of 1 second allows for frames already run since the game started.
        assertEquals(180.5, game.gameBoard.getTimeLeft(), 1);
        waitText("1. " + Wallet.getInstance().getUsername());
        // Setting elapsed time to 180.4 leaves about 0.1 s, which the 500 ms of frames (16 frames)
        // use up, so the board must request a stop.
        game.gameSetup.elapsedTime = 180.4f;
        host.run(500);
        assertTrue(game.gameBoard.isStopRequested());
    }

    @Test
    public void playIsRefusedWhenChipsAreShortOrTheTournamentIsOver() throws Exception {
        host.launchToMenu();
        // 50 chips are below the 100-chip bet, so Start Game must be refused.
        Wallet.getInstance().setChips(50);
        openLobby();
        host.tap(host.text("Start Game"));
        waitText("You are run out of chips");
        host.back();
        host.waitFor(TournamentScreen.class, 5_000);

        Wallet.getInstance().setChips(500);
        // Ending the tournaments after the lobby loaded; paging to daily and back makes the lobby
        // fetch the hourly info again.
        host.server.endTournaments();
        host.tap(host.text("Next >>"));
        waitText("Daily tournament");
        host.tap(host.text("<< Prev"));
        waitText("Hourly tournament");
        host.run(1500);
        host.tap(host.text("Start Game"));
        waitText("The tournament has ended");
        // A refused start must leave the balance as it was.
        assertEquals(500, Wallet.getInstance().getChips());
    }

    @Test
    public void resultGoesToTheServerAndShowsThePlayersPosition() throws Exception {
        host.launchToMenu();
        GamePrefs.setRateAgain(true);
        enter("Ann", "1hr", 900);
        enter("Bob", "1hr", 800);
        openLobby();
        host.tap(host.text("Start Game"));
        // Setting elapsed time to 180 ends the game at once, which leads to the result screen.
        host.waitFor(GameScreen.class, 10_000).gameSetup.elapsedTime = 180;
        host.waitFor(TournamentResultScreen.class, 10_000);
        // Ann's 900 and Bob's 800 rank above the player's score, so the expected position is 3.
        waitText("Current position: 3");
        assertEquals(Color.GREEN, waitText("3. ").getStyle().fontColor);
        assertEquals(1, post(ownId(), "user_stats").getInt("tournament_total_games"));

        int chips = Wallet.getInstance().getChips();
        host.tap(host.text("Play Again"));
        host.waitFor(GameScreen.class, 5_000).gameSetup.elapsedTime = 180;
        // Play Again charges the 100-chip bet a second time.
        assertEquals(chips - 100, Wallet.getInstance().getChips());
        host.waitFor(TournamentResultScreen.class, 10_000);
        waitText("Current position: 3");
        host.tap(host.text("Exit"));
        host.waitFor(TournamentScreen.class, 5_000);
        waitText("Hourly tournament");
    }

    @Test
    public void prizeIsShownClaimedWithTheNextChainedAndShared() throws Exception {
        host.launchToMenu();
        enter("Ann", "1hr", 900);
        // The player places 2nd in the hourly tournament (500 behind Ann's 900) and alone in the
        // daily one, so two prizes wait.
        enter(null, "1hr", 500);
        enter(null, "1day", 100);
        host.server.endTournaments();
        host.tap(host.text("Tournament"));
        // With ended tournaments holding prizes, the Tournament button leads to the prize screen
        // instead of the lobby.
        host.waitFor(TournamentPrizeScreen.class, 10_000);
        host.run(1000);
        host.text("Hourly tournament");
        host.text("You took place 2 in the Hourly tournament!");
        host.text("Your reward: 300");

        host.tap(host.text("Share"));
        // The shared text reports the place, score and reward shown on the prize screen.
        assertTrue(ShareDialog.shown.getContentUrl().getQueryParameter("text").contains("I won 2 place with 500 points in tournament and get 300 chips!"));

        int chips = Wallet.getInstance().getChips();
        Vector2 claim = host.centre(host.text("Claim"));
        // No frame runs between these four events, so both taps reach the app within the same
        // frame; exactly one claim request and one 300-chip credit must follow.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            host.touch(action, claim.x, claim.y); // a double tap within one frame
        }
        host.waitFor(GiftScreen.class, 10_000);
        // Waits for the claim's server reply and runs one frame so the app credits the chips
        // before the balance check.
        host.answered();
        assertEquals(chips + 300, Wallet.getInstance().getChips());
        assertEquals("one claim", 1, host.server.requests.stream().filter(r -> r.optString("action").equals("tournament_claim_prize")).count());
        host.text("300");
        host.run(500);
        // A tap on the middle of the gift screen dismisses it, and the prize screen returns with
        // the next prize, from the daily tournament.
        host.tap(GameHost.WIDTH / 2f, GameHost.HEIGHT / 2f);
        host.waitFor(TournamentPrizeScreen.class, 5_000);
        host.run(1000);
        host.text("Your reward: 2500");
    }

    @Test
    public void hallOfFameListsCategoriesAndMarksThePlayersEntry() throws Exception {
        host.launchToMenu();
        enter("Ann", "1hr", 900);
        // Ann is alone in the hourly tournament's top place and the player alone in the daily one,
        // so each is a winner.
        enter(null, "1day", 100);
        host.server.endTournaments();
        host.tap(host.button(host.game().assets.mainCrowns[0]));
        FameScreen fame = host.waitFor(FameScreen.class, 5_000);
        // The tap goes to the card that holds the label, not the label itself.
        host.tap(waitText("Tournament wins").getParent());
        host.waitFor(HallFameScreen.class, 5_000);
        assertEquals(Color.WHITE, waitText("Ann").getStyle().fontColor);
        // Besides Ann's, the other name inside a category card is expected to be the player's own,
        // marked green.
        Label own = host.find(Label.class, l -> l.getParent() instanceof CategoryCard && !l.getText().toString().equals("Ann"));
        assertEquals(Wallet.getInstance().getUsername(), own.getText().toString());
        assertEquals(Color.GREEN, own.getStyle().fontColor);
        host.back();
        // Back must return to the same FameScreen instance, not a new one.
        assertEquals(fame, host.waitFor(FameScreen.class, 5_000));
    }
}
