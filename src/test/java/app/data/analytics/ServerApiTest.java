/*
 * Sends ServerApi requests from a launched app and checks the answers and the wallet history they
 * leave. Each request's callback stores its response in answer, and await runs frames until it
 * arrives. Points added to the wallet while a request is refused or fails must still appear in the
 * stored history afterwards.
 */
package app.data.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ad.util.GamePrefs;
import app.data.SingleGame;
import app.data.Wallet;
import gameserver.GameServer;
import net.lannetec.farkle.dice.GameHost;

/** The app's server calls reach the game-server stand-in and its answers come back, as the app sends them. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    private final GameHost host = new GameHost();
    private ServerClient.ServerResponse answer;

    @After
    public void stop() {
        host.stop();
    }

    /** Runs frames until the answer to the request just sent has come back. */
    private ServerClient.ServerResponse await() {
        // Clears answer after reading it, so the next request's wait cannot pick up this response.
        // A status other than VALID_SUCCESS fails the test with the server's message.
        ServerClient.ServerResponse response = host.until(() -> answer);
        answer = null;
        assertEquals(response.message, ServerClient.ResponseStatus.VALID_SUCCESS, response.status);
        return response;
    }

    @Test
    public void registerAndSingleResultComeBackFromTheServer() throws Exception {
        host.launchToMenu();
        ServerApi.registerUser(response -> answer = response);
        JSONObject user = await().json;
        // Registration must leave the server's internal id in prefs and its user name in the
        // wallet.
        assertEquals(user.getString("internal_id"), GamePrefs.getString("internalID"));
        assertEquals(user.getString("user_name"), Wallet.getInstance().getUsername());

        SingleGame game = new SingleGame(host.game(), "", 5000, 10, 15, 1, false);
        ServerApi.submitSingleResult(4250, 1500, false, 95, 10, 5000, game.player, response -> answer = response);
        JSONArray records = await().json.getJSONArray("records");
        assertEquals(1, records.length());
        JSONObject own = records.getJSONObject(0);
        assertEquals(user.getString("internal_id"), own.getString("user_id"));
        // The only record is this user's submitted 4250 scores, ranked at position 1.
        assertEquals(4250, own.getInt("scores"));
        assertEquals(1, own.getInt("position"));
    }

    @Test
    public void pointsHeldAsideForARequestComeBackWhenItIsRefusedOrFails() throws Exception {
        host.launchToMenu();
        ServerApi.registerUser(response -> answer = response);
        await();
        Wallet.getInstance().addChips(25, "bonus");
        // An empty name is refused with VALID_FAIL. The 25 bonus chips added just before must
        // still be in the decoded history.
        ServerApi.changeUserName("", response -> answer = response);
        assertEquals(ServerClient.ResponseStatus.VALID_FAIL, host.until(() -> answer).status);
        assertEquals("{\"type\":\"bonus\",\"chips\":25,\"power_dices\":0},", GamePrefs.getDecodedString("history"));

        // Points the server setting somewhere the next request is expected to fail, as the
        // INTERNET_ERROR check below confirms.
        System.setProperty(GameServer.PROPERTY, "http://127.0.0.1:1");
        answer = null;
        ServerApi.fetchShopItems(response -> answer = response);
        // Added while the request is still pending. The history must then hold both this entry and
        // the earlier 25.
        Wallet.getInstance().addChips(7, "bonus");
        assertEquals(ServerClient.ResponseStatus.INTERNET_ERROR, host.until(() -> answer).status);
        String history = GamePrefs.getDecodedString("history");
        assertTrue(history, history.contains("\"chips\":25") && history.contains("\"chips\":7"));
    }
}
