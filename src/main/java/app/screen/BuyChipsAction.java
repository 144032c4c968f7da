/*
 * Runnable that a confirmation dialog runs to charge an item's price in chips. If the wallet still
 * holds enough, it reports the purchase, selects the item in the items panel and refreshes the
 * header zones.
 */
package app.screen;

import java.util.HashMap;

import app.data.Wallet;
import app.data.analytics.ServerApi;
import app.ui.bonus.widget.ShopItem;

class BuyChipsAction implements Runnable {
	final ShopItemDef owner;
	final ShopItem target;
	BuyChipsAction(ShopItemDef itemDef, ShopItem i) {
		owner = itemDef;
		target = i;
	}
	
	@Override
	public void run() {
		// The balance is checked again here, when the dialog is confirmed. With too few chips by
		// then, run does nothing.
		if (Wallet.getInstance().getChips() >= owner.price) {
			if (owner.loader.panel.host.game.platformService != null) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("item", owner.title);
				owner.loader.panel.host.game.platformService.sendEvent("items_buy", params, false);
			}
			// Spending is a negative addChips tagged with the item's typeName, so a price of 250
			// becomes addChips(-250, typeName).
			Wallet.getInstance().addChips((int)(owner.price)*-1, target.typeName);
			ServerApi.syncPoints();
			owner.loader.panel.selectItem(target);
			owner.loader.panel.host.header.resetZones();
			owner.loader.panel.host.game.analytics.logShopPurchase(target.typeName, (int)target.price, "chips");
		} 
	}
}
