package app.screen;

import app.ad.util.GameUtils;
import app.data.analytics.ServerClient.ResponseCallback;
import app.data.analytics.ServerClient.ResponseStatus;
import app.data.analytics.ServerClient.ServerResponse;
import app.ui.bonus.widget.ShopItem;
import app.ui.bonus.widget.ShopItem.ItemSource;
import app.ui.bonus.widget.ShopItem.ItemState;
import app.ui.bonus.widget.ShopItem.ItemType;
import g.a.a.v.b_2;
import g.a.a.y.a.k.j_2;
import g.a.a.y.a.k.m_2;
import g.a.a.y.a.k.y;
import t.a.a.a;

/**
 * Fills the items tab. Each successful response replaces cupItems and itemList, so selection
 * groups hold only the current rows. On failure the server message is shown and both lists are
 * left untouched.
 */
class ItemsLoader implements ResponseCallback {
	final ShopPanel panel;
	
	ItemsLoader(ShopPanel sp) {
		panel = sp;
	}
	
	@Override
	public void onResponse(ServerResponse r) {
		y list = (y)((m_2)panel.itemsContent).Y1();
		list.z1();
		if (r.status != ResponseStatus.VALID_SUCCESS) {
			j_2 l = new ErrorLabel(this,
					r.message, 
					new j_2.a(panel.host.game.sessionManager.fontBig, b_2.a));
			l.L1(true);
			l.C1(1);
			
			list.T1().u1(l);
			
			return;
		}
		try {
			panel.cupItems = new com.badlogic.gdx.utils.a<ShopItem>();
			panel.itemList = new com.badlogic.gdx.utils.a<ShopItem>();
			a products = r.json.d("product");
			float selItemPos = 0.0f;
			for (int i = 0; i < products.e(); ++i) {
				ShopItem item = new ShopItemDef(
						this, 
						panel.host.game, 
						products.b(i), 
						ItemSource.ITEMS,
						i,
						products.e());
				// Expired offers are skipped
				if (item.type == ItemType.OFFER && 
						(item.type != ItemType.OFFER || item.reward.time-System.currentTimeMillis() <= 0)) {
					continue;
				}
				// Cups are kept in their own group, so selecting a cup does not deselect an item
				// of another kind.
				if (item.type == ItemType.CUPS) {
					panel.cupItems.c(item);
				} else {
					panel.itemList.c(item);
				}
				list.u1(item);
				if (item.state == ItemState.SELECTED || item.type == ItemType.OFFER) {
					selItemPos = Math.min(selItemPos, i*item.o0());
				}
			}
			list.P1();
			((m_2)panel.itemsContent).g2(0, 0, 0, 0);
		} catch (t.a.a.b_2 e) {
			GameUtils.logDebug("get shop items parsig error: " + e.getMessage());
		}
	
	}
}
