/*
 * Server callback that fills the items tab's scroll list from the response to
 * ServerApi.fetchShopItems. On failure the list shows only a wrapped, centered ErrorLabel with the
 * server message. On success it rebuilds panel.cupItems and panel.itemList from the "product"
 * array and wraps each entry in a ShopItemDef. Each ShopItemDef keeps this loader, so later taps
 * reach the panel through loader.panel. CUPS entries go to cupItems and every other kept entry to
 * itemList, and ShopPanel.selectItem later chooses between these two arrays.
 */
package app.screen;

import app.ad.util.GameUtils;
import app.data.analytics.ServerClient.ResponseCallback;
import app.data.analytics.ServerClient.ResponseStatus;
import app.data.analytics.ServerClient.ServerResponse;
import app.ui.bonus.widget.ShopItem;
import app.ui.bonus.widget.ShopItem.ItemSource;
import app.ui.bonus.widget.ShopItem.ItemState;
import app.ui.bonus.widget.ShopItem.ItemType;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import org.json.JSONArray;

class ItemsLoader implements ResponseCallback {
	final ShopPanel panel;
	
	ItemsLoader(ShopPanel sp) {
		panel = sp;
	}
	
	@Override
	public void onResponse(ServerResponse response) {
		// itemsContent must already be the ScrollPane over a VerticalGroup built by
		// buildItemsPanel. Clearing it also removes the loading indicator that was added there.
		VerticalGroup list = (VerticalGroup)((ScrollPane)panel.itemsContent).getActor();
		list.clearChildren();
		if (response.status != ResponseStatus.VALID_SUCCESS) {
			Label label = new ErrorLabel(this,
					response.message, 
					new Label.LabelStyle(panel.host.game.assets.fontBig, Color.WHITE));
			label.setWrap(true);
			label.setAlignment(Align.center);
			
			list.center().addActor(label);
			
			return;
		}
		try {
			// Both arrays are replaced rather than appended to, so handling another response does
			// not duplicate entries.
			panel.cupItems = new com.badlogic.gdx.utils.Array<ShopItem>();
			panel.itemList = new com.badlogic.gdx.utils.Array<ShopItem>();
			JSONArray products = response.json.getJSONArray("product");
			float selItemPos = 0.0f;
			for (int i = 0; i < products.length(); ++i) {
				// The index and the full product count are passed before the skip check below. An
				// offer that is skipped still uses up its index.
				ShopItem item = new ShopItemDef(
						this, 
						panel.host.game, 
						products.getJSONObject(i), 
						ItemSource.ITEMS,
						i,
						products.length());
				// Expired offers are skipped
				if (item.type == ItemType.OFFER && 
						(item.type != ItemType.OFFER || item.reward.endTime-System.currentTimeMillis() <= 0)) {
					continue;
				}
				if (item.type == ItemType.CUPS) {
					panel.cupItems.add(item);
				} else {
					panel.itemList.add(item);
				}
				// Every kept entry is added to the visible list, whichever of the two arrays holds
				// it.
				list.addActor(item);
				if (item.state == ItemState.SELECTED || item.type == ItemType.OFFER) {
					selItemPos = Math.min(selItemPos, i*item.getHeight());
				}
			}
			// Laying out first gives the pane real child sizes before scrollTo moves the view to
			// (0, 0).
			list.layout();
			((ScrollPane)panel.itemsContent).scrollTo(0, 0, 0, 0);
		} catch (org.json.JSONException e) {
			// If an entry fails to parse, the entries added before it stay in the list and arrays,
			// and only a log line is written.
			GameUtils.logDebug("get shop items parsig error: " + e.getMessage());
		}
	
	}
}
