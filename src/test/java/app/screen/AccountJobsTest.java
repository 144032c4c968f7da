/*
 * Drives the account features of the running game through a GameHost, from the main menu into the
 * settings screen's user tab. It covers statistics fetched from the server, a server error,
 * renaming with its length check, Facebook sign-in and logout, and sharing results. Each test
 * first launches and waits for an internalID, because later steps read or compare that id. Helpers
 * tap in a fixed order: the settings button, then the header's user zone, then a second of frames
 * so the tab can load.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.facebook.Profile;
import com.facebook.share.widget.ShareDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import app.ad.FarkleGame;
import app.ad.util.GamePrefs;
import app.data.LoginType;
import app.data.MultiGame;
import app.data.Player;
import app.data.Wallet;
import app.data.analytics.ServerApi;
import net.lannetec.farkle.dice.GameHost;

/** Player info, name change, Facebook sign-in and sharing, driven from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so every test gets its own host and
     * no game state carries over.
     */
    private final GameHost host = new GameHost();

    @After
    public void stop() {
        host.stop();
    }

    /** Launches to the main menu and waits for the player's registration. */
    private void launch() throws IOException {
        host.launchToMenu();
        // An empty internalID means registration has not finished; the wait ends once the
        // preference holds any value.
        host.until(() -> !GamePrefs.getString("internalID").isEmpty());
    }

    /** Main menu, settings, then the user tab of the header. */
    private TabbedScreen openUserTab() {
        host.tap(host.button(host.game().assets.mainSettings[0]));
        host.tap(((SettingsScreen) host.screen()).header.userZone);
        // One second of game time lets the screen change and the tab's content settle before the
        // caller inspects it.
        host.run(1000);
        return (TabbedScreen) host.screen();
    }

    /** The name the header shows. */
    private static String headerName(TabbedScreen tab) {
        // The name label is the second child of the user zone, so reordering the header's children
        // breaks this lookup.
        return ((Label) tab.header.userZone.getChildren().get(1)).getText().toString();
    }

    private void changeName(String name) {
        host.tap(host.text("Change"));
        // The filter accepts any TextField, so this relies on the name dialog holding the only one
        // on screen.
        host.find(TextField.class, field -> true).setText(name);
        host.tap(host.text("Change name"));
    }

    /** Opens the name dialog and taps the sign-in button drawn with this art. */
    private void signInWith(Drawable art) {
        host.tap(host.text("Change"));
        host.tap(host.button(art));
        host.frame();
    }

    @Test
    public void playerInfoShowsTheServerStats() throws IOException {
        launch();
        boolean[] saved = {false};
        // The result goes straight to the server for a local player with an empty name and id. The
        // test waits for the callback so the stats exist before the tab asks for them; 1500 and
        // 400 are the values looked for on screen.
        ServerApi.submitSingleResult(1500, 400, false, 60, 100, 1000, new Player("", "", Player.PlayerType.LOCAL_PLAYER), response -> saved[0] = true);
        host.until(() -> saved[0]);
        openUserTab();
        host.waitForText("1500");
        host.text("400");
    }

    @Test
    public void playerInfoShowsTheServerError() throws IOException {
        launch();
        // An internalID the server does not know makes the info request fail, and the tab shows
        // the server's error text.
        GamePrefs.putString("internalID", "unknown");
        openUserTab();
        host.waitForText("Unknown player, please log in again");
    }

    @Test
    public void changedNameShowsInHeaderAndInfo() throws IOException {
        launch();
        TabbedScreen tab = openUserTab();
        changeName("Ann");
        host.until(() -> "Ann".equals(headerName(tab)));
        assertEquals("Ann", ((Label) host.text("Change").getParent().getChildren().get(2)).getText().toString());

        // An empty name is refused: a popup states the 1 to 20 character rule, and the wallet
        // keeps the previous name.
        changeName("");
        host.until(() -> host.screen() instanceof PopupDialog && host.shown("A name has 1 to 20 characters") != null);
        assertEquals("Ann", Wallet.getInstance().getUsername());
    }

    /** On a phone the name dialog also shows the native sign-in, which Android's launcher leaves undone. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void facebookSignInRegistersTheAccountAndLogoutReturnsToPlain() throws IOException {
        launch();
        TabbedScreen tab = openUserTab();
        String plainName = headerName(tab), plainId = GamePrefs.getString("internalID");
        // Neither sign-in changes the account while no profile is current, so it stays SIMPLE
        // under the same name.
        signInWith(host.game().assets.loginIosButton);
        signInWith(host.game().assets.loginFbButton);
        assertEquals(LoginType.SIMPLE, GamePrefs.getAccountType());
        assertEquals(plainName, headerName(tab));

        // Once a profile is current, signing in registers a new server account, which shows as a
        // changed internalID. The account takes the profile's id and name.
        Profile.setCurrentProfile(new Profile("fb42", "Ann Fb"));
        signInWith(host.game().assets.loginFbButton);
        host.until(() -> !plainId.equals(GamePrefs.getString("internalID")));
        assertEquals(LoginType.FB, GamePrefs.getAccountType());
        assertEquals("fb42", GamePrefs.getUserId());
        assertEquals("Ann Fb", headerName(tab));

        host.tap(host.text("Change"));
        String fbId = GamePrefs.getString("internalID");
        host.tap(host.text("Logout FB"));
        host.until(() -> !fbId.equals(GamePrefs.getString("internalID")));
        assertEquals(LoginType.SIMPLE, GamePrefs.getAccountType());
        assertEquals("", GamePrefs.getUserId());
        // Logout brings back the earlier plain account's id and name rather than registering a new
        // one.
        assertEquals(plainId, GamePrefs.getString("internalID"));
        assertEquals(plainName, headerName(tab));
    }

    /** The text of the link last handed to the share dialog, after checking the link is the game's. */
    private static String sharedText() {
        // The prefix is checked before the query is read, so text on a link to another page cannot
        // pass.
        assertTrue(ShareDialog.shown.getContentUrl().toString().startsWith(FarkleGame.facebookUrl + "?text="));
        return ShareDialog.shown.getContentUrl().getQueryParameter("text");
    }

    @Test
    public void sharingAWinOrAPrizeHandsTheTextAndLinkOn() throws IOException {
        launch();
        MultiGame match = new MultiGame(host.game(), "m1", 300, 100, false, new Player("Bob", "2", Player.PlayerType.REMOTE_1));
        match.player.totalScore = 300;
        match.opponent.totalScore = 120;
        match.opponent.avatar = host.game().avatar;
        BaseScreen menu = (BaseScreen) host.screen();
        menu.switchTo(new MultiResultScreen(host.game(), match));
        if (host.screen() instanceof PopupDialog) host.back(); // the rate prompt a win may bring
        host.run(1000);
        // A post id makes the share report success, and that success is what produces the toast
        // checked below.
        ShareDialog.postId = "post1";
        host.tap(host.text("Share"));
        assertEquals("I won against Bob (300:120)\n#farklediceonline", sharedText());
        assertEquals("Sharing complete", ShadowToast.getTextOfLatestToast());

        Array<ServerApi.Winner> winners = new Array<>();
        winners.add(new ServerApi.Winner("Ann", 500, 1200));
        // The arguments give a prize of 500 chips, a score of 1200 and place 1. The expected share
        // text is built from exactly those three numbers.
        menu.switchTo(new TournamentPrizeScreen(menu, "Daily tournament", "t1", "You took place 1", 500, 1200, 1, winners));
        host.run(1000);
        host.tap(host.text("Share"));
        assertEquals("I won 1 place with 1200 points in tournament and get 500 chips!\n#farklediceonline", sharedText());
    }
}
