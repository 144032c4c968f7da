/*
 * Checks the shop's jobs against a host whose billing client is fed through static lists.
 * skuDetails registers products before each test, and purchases holds what the next purchase flow
 * or query returns as paid. The tests cover header tabs switching in place, chips credited only
 * once paid, and pending purchases credited from their payload on resume or at launch. They also
 * cover the one-time rate-us row, buying and selecting cups with chips, promo codes answered by
 * the fake server, and offer screens opened from a server reply or the chips tab. Wallet and
 * GamePrefs values are read before and after each action to check the exact credit.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import net.lannetec.farkle.dice.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.ad.util.GamePrefs;
import app.data.Wallet;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ui.bonus.widget.ShopItem;

/** The shop's jobs from the start: header tabs, chips, items, promo codes and offers. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * The three consumable products the chips row, the power-dice purchase and the starter offer
     * refer to.
     */
    private static final String CHIPS = "chips_5000_consumable", DICE = "power_dices_10_consumable", OFFER = "offer_starter_consumable";
    private final GameHost host = new GameHost();

    @Before
    public void store() throws Exception {
        // All three products get details priced at 0.99 before each test, so any of them can start
        // a purchase flow.
        for (String sku : new String[] {CHIPS, DICE, OFFER}) {
            BillingClient.skuDetails.add(new SkuDetails("{productId:'" + sku + "', price:'$0.99', price_amount_micros:990000}"));
        }
    }

    @After
    public void stop() {
        host.stop();
    }

    /** The account buys this product: the store's next flow or query for it ends paid. */
    private static void buy(String sku, String payload) throws Exception {
        // The token is derived from the product id. The payload is empty for purchases made from a
        // row and a type/count JSON for purchases credited elsewhere.
        BillingClient.purchases.add(new Purchase("{productId:'" + sku + "', purchaseToken:'" + sku + "-token', developerPayload:'" + payload + "'}"));
    }

    /** From the main menu's shop button to the shop, on the given sub-tab. */
    private TabbedScreen openShop(String tab) throws Exception {
        // launchToMenu returns the main menu screen, and its private shopButton field is read
        // reflectively so it can be tapped.
        host.tap(ReflectionHelpers.getField(host.launchToMenu(), "shopButton"));
        TabbedScreen shop = host.waitFor(TabbedScreen.class, 5000);
        // Gives the shop a second to build before its sub-tab is tapped.
        host.run(1000);
        // The tab name maps to an index in rewardTabs: "Chips" is 0, "Items" is 1 and any other
        // name is 2, the promo tab.
        host.tap(host.text(LocalizedText.textAt(UiStrings.rewardTabs, tab.equals("Chips") ? 0 : tab.equals("Items") ? 1 : 2)));
        return shop;
    }

    private boolean shown(String title) {
        // find yields null when no ShopItem has that title, which makes this a presence test.
        return host.find(ShopItem.class, item -> item.title.equals(title)) != null;
    }

    /** The shop row of this title, once the server's list shows it. */
    private ShopItem row(String title) {
        // Rows arrive with the server's list, so this polls until the title appears and then
        // fetches that row.
        host.until(() -> shown(title));
        return host.find(ShopItem.class, item -> item.title.equals(title));
    }

    @Test
    public void headerTabsSwitchFromAnyScreenWithTheHeader() throws Exception {
        // Starts from the hall of fame to show that the header's zones work outside the shop.
        host.tap(ReflectionHelpers.getField(host.launchToMenu(), "hallOfFameButton"));
        FameScreen fame = host.waitFor(FameScreen.class, 5000);
        host.tap(fame.header.shopZone);
        TabbedScreen tabs = host.waitFor(TabbedScreen.class, 5000);
        host.run(1000);
        // One TabbedScreen instance changes its type as header zones are tapped, instead of a new
        // screen being pushed for each zone.
        assertEquals(BaseScreen.ScreenType.HEADER_STORE_SCREEN, tabs.getScreenType());
        assertNotNull(host.find(ShopPanel.class, panel -> true));
        host.tap(tabs.header.userZone);
        host.run(1000);
        assertEquals(BaseScreen.ScreenType.HEADER_STAT_SCREEN, tabs.getScreenType());
        assertNotNull(host.find(AccountInfoPanel.class, panel -> true));
        // Switching to the account tab must also remove the shop panel, not only add the account
        // panel.
        assertNull(host.find(ShopPanel.class, panel -> true));
        host.tap(tabs.header.prizeZone);
        host.run(1000);
        assertEquals(BaseScreen.ScreenType.HEADER_BONUS_SCREEN, tabs.getScreenType());
        assertNotNull(host.find(BonusScreen.class, panel -> true));
        // After three header switches, one back returns to the hall of fame and not to an earlier
        // tab.
        host.back();
        host.run(1000);
        assertTrue(host.screen() instanceof FameScreen);
    }

    @Test
    public void chipsTabTapBuysThatProductOnlyWhenPaid() throws Exception {
        openShop("Chips");
        int chips = Wallet.getInstance().getChips();
        host.tap(row("5000 chips"));
        host.run(500);
        // Without a queued purchase, the tap ends the flow unpaid and no chips are added.
        assertEquals(chips, Wallet.getInstance().getChips());
        buy(CHIPS, "");
        host.tap(row("5000 chips"));
        host.run(500);
        assertEquals(chips + 5000, Wallet.getInstance().getChips());
        // A paid purchase adds 5000 chips and is consumed, so the static list is left empty.
        assertTrue(BillingClient.purchases.isEmpty());
    }

    @Test
    public void purchaseEndingOnAnotherTabIsCreditedFromItsPayload() throws Exception {
        TabbedScreen shop = openShop("Chips");
        // Moving to the account tab before the purchase is queued means the shop row's handler
        // cannot be the one that credits it.
        host.tap(shop.header.userZone);
        host.run(1000);
        int dice = Wallet.getInstance().getPowerDices();
        buy(DICE, "{\"type\":\"power_dices\",\"count\":10}");
        // Resuming the activity makes the app query purchases, and the pending one is credited
        // from the count in its payload.
        host.controller.resume();
        host.run(500);
        assertTrue(BillingClient.purchases.isEmpty());
        assertEquals(dice + 10, Wallet.getInstance().getPowerDices());
    }

    @Test
    public void purchaseEndingOnAnotherScreenIsCreditedFromItsPayload() throws Exception {
        // The purchase is queued before launch, so start-up finds and credits it.
        buy(CHIPS, "{\"type\":\"chips\",\"count\":5000}");
        host.launchToMenu();
        // 5500 is the 500 chips a fresh account holds plus the 5000 named in the payload.
        host.until(() -> Wallet.getInstance().getChips() == 5500);
        assertTrue(BillingClient.purchases.isEmpty());
    }

    @Test
    public void rateUsRowRewardsOnceAndOpensTheStorePage() throws Exception {
        openShop("Chips");
        int chips = Wallet.getInstance().getChips(), dice = Wallet.getInstance().getPowerDices();
        // The rate-us row gives 500 chips and 3 power dice, opens the store page and then
        // disappears.
        host.tap(row(LocalizedText.text(UiStrings.rateUsTitle)));
        host.run(500);
        assertEquals(chips + 500, Wallet.getInstance().getChips());
        assertEquals(dice + 3, Wallet.getInstance().getPowerDices());
        assertTrue(host.openedPage().startsWith("market://details?id="));
        assertFalse(shown(LocalizedText.text(UiStrings.rateUsTitle)));
        host.back();
        host.run(1000);
        // The shop is reopened from the menu so the row list is rebuilt. Waiting for the chips row
        // shows the list has loaded before the absence of the rate-us row is checked.
        host.tap(ReflectionHelpers.getField(host.screen(), "shopButton"));
        host.run(1000);
        host.tap(host.text(LocalizedText.textAt(UiStrings.rewardTabs, 0)));
        assertNotNull(row("5000 chips"));
        assertFalse(shown(LocalizedText.text(UiStrings.rateUsTitle)));
    }

    @Test
    public void itemsTabBuysWithChipsAndSelects() throws Exception {
        openShop("Items");
        // At 500 chips the red cup cannot be bought. The tap shows the rate-us message with 500
        // chips and 3 dice filled into its template instead.
        host.tap(row("red cup"));
        host.run(500);
        assertNotNull(host.text(LocalizedText.text(UiStrings.rateUsChipsMessage).replace("%chips_count%", "500").replace("%dice_count%", "3")));
        host.back();
        host.run(500);
        // 500 plus 1000 makes 1500, and the 500 left after the purchase shows that the red cup
        // costs 1000.
        Wallet.getInstance().addChips(1000, "test");
        host.tap(row("red cup"));
        host.run(500);
        // Buying with chips asks for a yes before charging.
        host.tap(host.text(LocalizedText.text(UiStrings.yesButton)));
        host.run(500);
        assertEquals(500, Wallet.getInstance().getChips());
        assertTrue(row("red cup").isSelected());
        // The chosen cup is stored by index: 1 for the red cup here, and 0 for the white cup
        // below.
        assertEquals(1, GamePrefs.getLong("cup"));
        // The white cup is selected on a single tap with no confirmation, and choosing it
        // deselects the red cup.
        host.tap(row("white cup"));
        host.run(500);
        assertTrue(row("white cup").isSelected());
        assertFalse(row("red cup").isSelected());
        assertEquals(0, GamePrefs.getLong("cup"));
    }

    @Test
    public void promoCodeCreditsItsRewardAndUnknownShowsTheServersError() throws Exception {
        openShop("Promo");
        TextField code = host.find(TextField.class, field -> true);
        int dice = Wallet.getInstance().getPowerDices();
        // The code is set directly on the field rather than typed key by key.
        code.setText("DICE10");
        host.tap(host.text(LocalizedText.text(UiStrings.submitButton)));
        // The promo answer comes from the fake server, so this polls until the result dialog is
        // showing.
        host.until(() -> host.screen() instanceof PopupDialog);
        assertNotNull(host.text("You got 10 power dice"));
        assertEquals(dice + 10, Wallet.getInstance().getPowerDices());
        host.back();
        host.run(500);
        // Submitting again after the dialog closes gets the server's error text shown in a dialog.
        host.tap(host.text(LocalizedText.text(UiStrings.submitButton)));
        host.until(() -> host.screen() instanceof PopupDialog);
        assertNotNull(host.text("Unknown promo code"));
    }

    @Test
    public void offerInAServerReplyOpensTheOfferScreenWhoseBuyPurchasesIt() throws Exception {
        host.launchToMenu();
        // The flag makes the fake server add an offer to its replies, and the hall of fame tap
        // triggers a request that carries it.
        host.server.offer = true;
        host.tap(ReflectionHelpers.getField(host.screen(), "hallOfFameButton"));
        // The screen under the offer is kept so the test can check where a finished purchase
        // returns.
        BaseScreen under = host.waitFor(OfferScreen.class, 10_000).parentScreen;
        host.run(500);
        // The countdown label is the expires-in text followed by two digits each for hours,
        // minutes and seconds.
        assertNotNull(host.find(Label.class, label -> label.getText().toString().matches(LocalizedText.text(UiStrings.expiresInLabel) + " \\d\\d:\\d\\d:\\d\\d")));
        int chips = Wallet.getInstance().getChips(), dice = Wallet.getInstance().getPowerDices();
        host.tap(host.text(LocalizedText.text(UiStrings.purchaseButton)));
        host.run(500);
        assertTrue(host.screen() instanceof OfferScreen);
        // Without a purchase, the offer screen stays open and nothing is credited.
        assertEquals(chips, Wallet.getInstance().getChips());
        buy(OFFER, "");
        host.tap(host.text(LocalizedText.text(UiStrings.purchaseButton)));
        host.run(500);
        // The paid offer adds 10000 chips and 20 power dice, sets the cup and dice preferences to
        // 3, and closes back to the screen under it.
        assertEquals(chips + 10000, Wallet.getInstance().getChips());
        assertEquals(dice + 20, Wallet.getInstance().getPowerDices());
        assertEquals(3, GamePrefs.getLong("cup"));
        assertEquals(3, GamePrefs.getLong("dices"));
        assertEquals(under, host.screen());
    }

    @Test
    public void offerRowOfTheChipsTabClosesAndIsCreditedThroughTheShop() throws Exception {
        TabbedScreen shop = openShop("Chips");
        host.tap(row("Starter pack"));
        host.waitFor(OfferScreen.class, 1000);
        // The offer's private close button is reached by reflection, and closing returns to the
        // same shop instance.
        host.tap(ReflectionHelpers.getField(host.screen(), "closeButton"));
        host.run(500);
        assertEquals(shop, host.screen());
        int chips = Wallet.getInstance().getChips(), dice = Wallet.getInstance().getPowerDices();
        buy(OFFER, "");
        host.tap(row("Starter pack"));
        host.waitFor(OfferScreen.class, 1000);
        host.tap(host.text(LocalizedText.text(UiStrings.purchaseButton)));
        host.run(500);
        assertEquals(shop, host.screen());
        assertEquals(chips + 10000, Wallet.getInstance().getChips());
        assertEquals(dice + 20, Wallet.getInstance().getPowerDices());
        // After it is bought, the starter pack row is removed from the chips tab.
        assertFalse(shown("Starter pack"));
    }
}
