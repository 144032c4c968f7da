/*
 * Exercises the bonus tab's board of gift tiles through a GameHost. Before the tab opens, each
 * test writes the time_bonus preference, an absolute deadline in milliseconds. A passed deadline
 * leaves the board ready to pick, while a future one shows the countdown and the reset offers.
 * Balances are likewise set through the chips preference, and every check reads the Wallet.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import app.data.Wallet;
import app.ui.bonus.widget.ChipSlot;
import net.lannetec.farkle.dice.GameHost;

/** The bonus tab's gift board: picking a tile, the paid reset and the free reset by rewarded video. */
@RunWith(RobolectricTestRunner.class)
public class BonusBoardTest {
    private static final long HOUR = 3_600_000;
    private final GameHost host = new GameHost();

    @After
    public void stop() {
        host.stop();
    }

    /** From the main menu through the shop to the bonus tab, with this much cooldown left. */
    private void openBonusTab(long cooldown) throws IOException {
        MainMenuScreen menu = host.launchToMenu();
        // The deadline is written after the launch but before the tab opens, so the tab reads it;
        // a cooldown of -1 puts the deadline one millisecond in the past.
        host.prefs().edit().putLong("time_bonus", System.currentTimeMillis() + cooldown).commit();
        host.tap(host.button(menu.game.assets.mainStoreButton[0]));
        host.tap(((TabbedScreen) host.screen()).header.prizeZone);
        host.run(1000);
    }

    private boolean tilesShown(boolean shown) {
        // Holds when no tile differs from the wanted state, so every tile shows or hides its chip;
        // with no tiles at all it also holds.
        return host.find(ChipSlot.class, tile -> tile.showChip != shown) == null;
    }

    /** The reset button with this text, once the offer shows it (the free one needs the ad module's configuration). */
    private TextButton button(String text) {
        // Waits until such a button exists; matching on the start of the text ignores whatever
        // follows the prefix.
        return host.until(() -> host.find(TextButton.class, button -> button.getText().toString().startsWith(text)));
    }

    @Test
    public void aPickedTileIsCreditedThroughTheGiftAndTheBoardRenewsWhenTheCooldownEnds() throws IOException {
        openBonusTab(-1);
        ChipSlot tile = host.find(ChipSlot.class, slot -> true);
        ChipSlot.ChipInfo reward = tile.getChip();
        int chips = Wallet.getInstance().getChips(), dice = Wallet.getInstance().getPowerDices();
        host.tap(tile);
        assertTrue(host.screen() instanceof GiftScreen);
        boolean isChips = reward.type == ChipSlot.ChipType.CHIPS;
        assertEquals(chips + (isChips ? reward.value : 0), Wallet.getInstance().getChips());
        assertEquals(dice + (isChips ? 0 : reward.value), Wallet.getInstance().getPowerDices());
        // A pick starts a new wait of about four hours; the minute of slack covers the time the
        // test itself takes.
        assertTrue(Wallet.getInstance().getTimeBonusLeft() > 4 * HOUR - 60_000);

        // Taps a fixed window point to leave the gift screen.
        host.tap(360, 640);
        host.run(3000);
        assertTrue(host.screen() instanceof TabbedScreen);
        assertTrue(tilesShown(true));
        // The hour field may read 03 or 04, because the new four-hour wait may already have ticked
        // below four hours.
        assertNotNull(host.find(Label.class, label -> label.getText().toString().matches("Bonus is not ready\nTime Left: 0[34]:\\d\\d:\\d\\d")));

        // Moving the deadline just into the past lets the tab renew the board within the next
        // frames.
        host.prefs().edit().putLong("time_bonus", System.currentTimeMillis() - 1).commit();
        host.run(1500);
        assertTrue(tilesShown(false));
        host.text("Select cell to get extra bonus");
    }

    @Test
    public void thePaidResetCostsByTheHoursLeftAndNeedsTheChips() throws IOException {
        // With an hour and a half left the offer reads 300 chips. A balance of 299 is one short,
        // so a popup shows instead of a charge.
        openBonusTab(HOUR + HOUR / 2);
        host.game().freeTimerResets = 0; // the session's free resets are used
        host.prefs().edit().putLong("chips", 299).commit();
        host.tap(button("Play now for 300"));
        assertTrue(host.screen() instanceof PopupDialog);
        assertEquals(299, Wallet.getInstance().getChips());

        host.back();
        host.prefs().edit().putLong("chips", 500).commit();
        host.tap(button("Play now for 300"));
        // 500 less the 300 price leaves 200, and the deadline is cleared so the board opens for a
        // pick.
        assertEquals(200, Wallet.getInstance().getChips());
        assertEquals(0, Wallet.getInstance().getTimeBonusLeft());
        host.text("Select cell to get extra bonus");
    }

    @Test
    public void theFreeResetStartsANewRoundWhenTheVideoIsWatched() throws IOException {
        openBonusTab(HOUR);
        host.tap(button("Reset timer for free (3/3)"));
        assertEquals(0, Wallet.getInstance().getTimeBonusLeft());
        host.text("Select cell to get extra bonus");

        host.tap(host.find(ChipSlot.class, slot -> true));
        host.tap(360, 640);
        host.run(500);
        // After a free reset and a new pick, the count of free resets left has dropped from 3 to
        // 2.
        assertNotNull(button("Reset timer for free (2/3)"));
    }
}
