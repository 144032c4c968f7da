/*
 * Items-tab shop entry that decides what a tap does from its type and state. An offer opens an
 * OfferScreen, and an item already SELECTED ignores the tap. An item in state BUY is selected
 * directly through the panel. Any other state starts a chip purchase: a confirmation dialog whose
 * confirm action is a BuyChipsAction if the wallet holds at least the price, otherwise a rating
 * dialog or a not-enough-chips warning.
 */
package app.screen;

import app.ad.FarkleGame;
import app.ad.util.GameUtils;
import app.ad.util.GamePrefs;
import app.data.Wallet;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ui.bonus.widget.ShopItem;
import org.json.JSONObject;

class ShopItemDef extends ShopItem {
	final ItemsLoader loader;
	
	ShopItemDef(
			ItemsLoader iloader, 
			FarkleGame game, 
			JSONObject obj, 
			ItemSource src,
			int index, 
			int count) {
		super(game, obj, src, index, count);
		loader = iloader;
	}
	
	@Override
	public void onActivate(ShopItem instance) {
		if (type == ItemType.OFFER) {
			loader.panel.host.switchTo(new OfferScreen(loader.panel.host, instance.reward));
			return;
		}
		if (state == ItemState.SELECTED) {
			return;
		} 
		if (state != ItemState.BUY) {
			// This check only chooses which dialog opens. No chips are taken until the
			// BuyChipsAction runs, and that action checks the balance again.
			if (Wallet.getInstance().getChips() >= price) {
				String deal = LocalizedText.text(UiStrings.confirmPurchaseMessage);
				// The localized message has %name% and %price% placeholders. The price is
				// truncated to int and passed to formatGrouped with 3.
				deal = deal.replace("%name%", title);
				deal = deal.replace("%price%", GameUtils.formatGrouped((int)price, 3));
				
				// The BuyChipsAction is handed to the dialog as its action, with this item and the
				// tapped instance.
				PopupDialog.showDialog(
		    			loader.panel.host, 
		    			true, 
		    			LocalizedText.text(UiStrings.buyButton) + " " + title + "?", 
		    			deal, 
		    			null, 
		    			PopupDialog.DialogType.DIALOG,
		    			new BuyChipsAction(this, instance), 
		    			null);
			} else {
				// With too few chips, the rating dialog is shown while rating is enabled and
				// isRateAgain is still false. Otherwise the plain no-chips warning is shown.
				if (FarkleGame.rateEnabled && 
						!GamePrefs.isRateAgain()) {
					PopupDialog.showDialog(
			                loader.panel.host, 
			                true, 
			                "", 
			                "", 
			                null, 
			                PopupDialog.DialogType.RATE_NO_MONEY, 
			                null, 
			                null);
				} else {
					PopupDialog.showDialog(
					    		loader.panel.host, 
					    		true, 
					    		LocalizedText.text(UiStrings.warningTitle), 
					    		LocalizedText.text(UiStrings.noChipsBuyMessage),
					    		null, 
					    		PopupDialog.DialogType.NO_CHIPS, 
					    		null, 
					    		null);
				}
			}
		} else {
			// State BUY goes straight to selection, with no dialog and no charge.
			loader.panel.selectItem(instance);
		}
	}
}
