package app.screen;

import java.util.HashMap;

import app.ad.FarkleGame;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import app.data.Wallet;
import app.data.analytics.ServerApi;
import app.data.analytics.ServerClient.ResponseCallback;
import app.data.analytics.ServerClient.ResponseStatus;
import app.data.analytics.ServerClient.ServerResponse;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ui.bonus.widget.FrameAnimImage;
import app.ui.bonus.widget.ShopItem;
import app.ui.bonus.widget.ShopItem.ItemSource;
import app.ui.bonus.widget.ShopItem.ItemType;
import g.a.a.v.b_2;
import g.a.a.y.a.f_2;
import g.a.a.y.a.k.a0;
import g.a.a.y.a.k.g_2;
import g.a.a.y.a.k.j_2;
import g.a.a.y.a.k.m_2;
import g.a.a.y.a.k.s_2;
import g.a.a.y.a.k.t_2;
import g.a.a.y.a.k.y;
import g.a.a.y.a.l.d_2;
import g.a.a.y.a.l.k_2;
import t.a.a.a;

/**
 * Shop screen with three tabs. Each tab's content is built once, on first selection, and kept in
 * its field, so switching back reuses it instead of rebuilding or refetching.
 */
public class ShopPanel extends a0 {
	
	/**
	 * onTabChanged casts the clicked tab's z0() to this enum, so every tab button must be given
	 * one of these values through k1.
	 */
	public static enum ShopTab {
		CHIPS,
		ITEMS,
		PROMO
	}
	
	TabbedScreen host;
	private a0 tabHeader;
	
	a0 itemsContent;
	private a0 promoContent;
	private a0 chipsContent;
	com.badlogic.gdx.utils.a<ShopItem> cupItems; 
	com.badlogic.gdx.utils.a<ShopItem> itemList;
	protected g_2 tabSelector; 
	protected s_2 chipsTab, promoTab, itemsTab;
	private ShopTab currentTab; 
	private float contentHeight;
	
	/**
	 * buildRateLayout must run first: buildIapLayout places chipsTab, itemsTab and promoTab and
	 * adds tabSelector, all of which are created there. A null type falls back to ITEMS.
	 */
	public ShopPanel(TabbedScreen host, ShopTab type) {
		this.host = host;
		buildRateLayout();
		buildIapLayout();
		
		if (type == null) {
			type = ShopTab.ITEMS;
		}
		currentTab = type;
		// Set before any content panel is built, because each panel's G() returns contentHeight
		// and its middleRepeats initializer calls G() during construction.
		contentHeight = ScreenSize.DESIGN_WIDTH - tabHeader.E0(2) - 50;
		switch (type) {
			case CHIPS:
				u1(buildChipsPanel());
				// Same offset formula as the animated move in onTabChanged; keep the two in step
				// so the first placement matches later ones.
				tabSelector.c1(
						chipsTab.C0(1) - tabSelector.A0()/2, 
						chipsTab.E0(1) - tabSelector.o0()*0.42f
						);
				break;
			case ITEMS:
				u1(buildItemsPanel());
				tabSelector.c1(
						itemsTab.C0(1) - tabSelector.A0()/2, 
						itemsTab.E0(1) - tabSelector.o0()*0.42f
						);
				break;
			case PROMO:
				u1(buildItemLayout());
				tabSelector.c1(
						promoTab.C0(1) - tabSelector.A0()/2, 
						promoTab.E0(1) - tabSelector.o0()*0.42f
						);
				break;
		}
	}
	
	/**
	 * Both tabs and the promo tab share one style and one listener. The promo tab exists only when
	 * FarkleGame.soundMuted is set; otherwise promoTab stays null.
	 */
	public void buildRateLayout() {
		d_2 tabClick = new d_2() {
			@Override
			public void l(f_2 event, float x, float y) {
				SoundManager.playClick();
				g.a.a.y.a.b_2 t = event.b();
				onTabChanged(t);
			}
		};
		
		s_2.a a1 = new s_2.a();
		a1.a = host.game.sessionManager.smallRedButtons[0][0];
		a1.b = host.game.sessionManager.smallRedButtons[0][1];
		a1.p = host.game.sessionManager.fontSmall;
		a1.q = b_2.a;
		// Indexes 0, 1 and 2 of rewardTabs label CHIPS, ITEMS and PROMO, in that order.
		chipsTab = new s_2(LocalizedText.nextTextAt(UiStrings.rewardTabs, 0), a1);
		chipsTab.k1(ShopTab.CHIPS);
		chipsTab.b0(tabClick);
		
		
		itemsTab = new s_2(LocalizedText.nextTextAt(UiStrings.rewardTabs, 1), a1);
		itemsTab.k1(ShopTab.ITEMS);
		itemsTab.b0(tabClick);
		
		if (FarkleGame.soundMuted) {
			promoTab = new s_2(LocalizedText.nextTextAt(UiStrings.rewardTabs, 2), a1);
			promoTab.k1(ShopTab.PROMO);
			promoTab.b0(tabClick);
		}
		
		s_2.a a2 = new s_2.a();
		a2.a = host.game.sessionManager.redButtons[3][0];
		a2.b = host.game.sessionManager.redButtons[3][1];
		a2.p = host.game.sessionManager.fontSmall;
		a2.q = b_2.a;
		tabSelector = new g_2(new k_2(host.game.sessionManager.buttonSel));
	}
	
	/**
	 * Must follow buildRateLayout. The header draws storeCategoryBg behind its children and takes
	 * that texture's size.
	 */
	public void buildIapLayout() {
		tabHeader = new a0(){
			@Override
			public void i0(com.badlogic.gdx.graphics.g2d.a batch,
					float parentAlpha) {
				batch.B(host.game.sessionManager.storeCategoryBg, B0(), D0());
				super.i0(batch, parentAlpha);
			}
		};
		tabHeader.h1(
				host.game.sessionManager.storeCategoryBg.F(),
				host.game.sessionManager.storeCategoryBg.z());
		
		// Must test the same flag as buildRateLayout, since this branch uses promoTab, which is
		// only created under it.
		if (FarkleGame.soundMuted) {
			itemsTab.d1(tabHeader.A0()/2, tabHeader.o0()/2, 1);
			chipsTab.d1(itemsTab.B0(), tabHeader.o0()/2, 17);
			promoTab.d1(itemsTab.C0(16), tabHeader.o0()/2, 9);
		} else {
			itemsTab.d1(tabHeader.C0(16), tabHeader.o0()/2, 17);
			chipsTab.d1(0, tabHeader.o0()/2, 9);
		}
		tabHeader.u1(tabSelector);
		tabHeader.u1(chipsTab);
		tabHeader.u1(itemsTab);

		
		// Null unless FarkleGame.soundMuted was set when buildRateLayout ran.
		if (promoTab != null) {
			tabHeader.u1(promoTab);
		}
		tabHeader.P1();
		tabHeader.c1(
				(ScreenSize.DESIGN_HEIGHT - tabHeader.A0()) / 2, 
				host.loginPopup.o0()*1.2f);
		
		u1(tabHeader);
	}
	
	/**
	 * The selector moves on every click, including a click on the current tab. Only a different
	 * tab replaces the content. The other two panels may still be null if they were never opened.
	 */
	public void onTabChanged(g.a.a.y.a.b_2 t) {
		tabSelector.Z(g.a.a.y.a.j.a.k(
				t.C0(1) - tabSelector.A0()/2,
				t.E0(1) - tabSelector.o0()*0.42f,
				0.1f,
				com.badlogic.gdx.math.e_2.x));
		ShopTab type = (ShopTab) t.z0();
		if (type == currentTab) {
			return;
		}
		currentTab = type;
		switch (type) {
		case CHIPS:
			if (itemsContent != null) {
				itemsContent.R0();
			}
			if (promoContent != null) {
				promoContent.R0();
			}
			u1(buildChipsPanel());
			break;
		case ITEMS:
			if (chipsContent != null) {
				chipsContent.R0();
			}
			if (promoContent != null) {
				promoContent.R0();
			}
			u1(buildItemsPanel());
			break;
		case PROMO:
			if (itemsContent != null) {
				itemsContent.R0();
			}
			if (chipsContent != null) {
				chipsContent.R0();
			}
			u1(buildItemLayout());
			break;
		}
	}
	
	/**
	 * The shop resources are fetched only on the first call. A failed fetch still leaves
	 * chipsContent set, so reopening the tab shows the same message without fetching again.
	 */
	public a0 buildChipsPanel() {
		if (chipsContent == null) {
			y l = new y();
			l.e2();
			chipsContent = new m_2(l) {
				@Override
				public float u() {
					return host.game.sessionManager.plateBig[0].b();
				}
				
				// Evaluated once at construction, with contentHeight already set. For example, a
				// height of 600 with a 64-high middle piece gives 9.375.
				float middleRepeats = G()/host.game.sessionManager.storeBorderMiddle.z();
				
				@Override
				public float G() {
					return contentHeight;
				}
				
				@Override
				public void i0(
						com.badlogic.gdx.graphics.g2d.a batch,
						float parentAlpha) {
					// Frame: top cap, tiled middle pieces, bottom cap
					batch.B(host.game.sessionManager.storeBorderUp, 
							C0(1)-host.game.sessionManager.storeBorderUp.F()/2,
							D0()-host.game.sessionManager.storeBorderUp.z()/2);
					// The int counter is compared with a float, so a fractional count rounds up:
					// 9.375 draws 10 pieces, i = 0 to 9.
					for (int i = 0; i < middleRepeats; ++i) {
					batch.B(host.game.sessionManager.storeBorderMiddle, 
							C0(1)-host.game.sessionManager.storeBorderMiddle.F()/2, 
							D0() + i*host.game.sessionManager.storeBorderMiddle.z());
					}
					batch.B(host.game.sessionManager.storeBorderDown, 
							C0(1)-host.game.sessionManager.storeBorderUp.F()/2, 
							E0(2));
					// The value read from the batch before the children draw is handed back
					// afterwards, so changes made by the children do not carry over to later
					// draws.
					float c = batch.P();
					super.i0(batch, parentAlpha);
					batch.w(c);
				}
				
			};
			chipsContent.Q1();
			chipsContent.c1((ScreenSize.DESIGN_HEIGHT - chipsContent.A0()) / 2, 
					chipsTab.t0().E0(2) + 25);
			final FrameAnimImage loadIndicator = new FrameAnimImage(host.game);
			loadIndicator.m1(loadIndicator.A0()*2);
			loadIndicator.Y0(loadIndicator.o0()*2);
			l.T1().u1(loadIndicator);

			ServerApi.fetchShopResources(
					new ResponseCallback() {
						
						@Override
						public void onResponse(ServerResponse r) {
							// z1 runs before either branch adds anything to the list.
							y list = (y)((m_2)chipsContent).Y1();
							list.z1();
							if (r.status != ResponseStatus.VALID_SUCCESS) {
								j_2 l = new j_2(
										r.message, 
										new j_2.a(host.game.sessionManager.fontBig, b_2.a)) {
									@Override
									public float u() {
										return chipsContent.A0()*0.9f;
									}
								};
								l.L1(true);
								l.C1(1);
								list.T1().u1(l);
								
								return;
							}
							try {
								a products = r.json.d("product");
								final int shift;
								// Free reward for rating goes first while it has not been claimed
								if (FarkleGame.adsEnabled && !GamePrefs.isRateAgain()) {
									shift = 1;
									list.u1(
											new ShopItem(host.game, 0, products.e()+1) {
												@Override
												public void onActivate(ShopItem instance) {
													// The flag is set before granting 500 chips and 3
													// power dice, so the next build of this list leaves
													// the row out.
													GamePrefs.setRateAgain(true);
													Wallet.getInstance().addChips(500, "for_rate");
													Wallet.getInstance().addPowerDices(3, "for_rate");
													ServerApi.syncPoints();
													g.a.a.i_2.f.b(FarkleGame.lastError);
													instance.R0();
												}
											});
								} else {
									shift = 0;
								}
										
								for (int i = 0; i < products.e(); ++i) {
									ShopItem item = new ShopItem(
											host.game, 
											products.b(i), 
											ItemSource.IAP,
											i+shift,
											products.e()+shift) {
										
										@Override
										public void onActivate(ShopItem instance) {
											// type here is the item's own field.
											if (type == ItemType.OFFER) {
												host.switchTo(new OfferScreen(host, instance.reward));
											} else {
												if (host.game.adManager != null) {
													host.game.adManager.purchase(instance.iapId, GameUtils.toJson(instance, null));
												}
											}
										}
									};
									// In effect, this skips an OFFER whose reward.time, in
									// milliseconds, is not later than now. The index i+shift is
									// already assigned, so a skipped offer leaves a gap in the
									// numbering.
									if (item.type == ItemType.OFFER && 
											(item.type != ItemType.OFFER || item.reward.time-System.currentTimeMillis() <= 0)) {
										continue;
									}
									list.u1(item);									
								}
								// Runs only after the products are in the list, because
								// applyPurchase matches a purchase only against items already
								// there.
								if (host.game.adManager != null) {
									host.game.adManager.queryPurchases();
								}
								list.P1();
								((m_2)chipsContent).g2(0, 0, 0, 0);
							} catch (t.a.a.b_2 e) {
								// On a parse error the list stays as it is after z1, and only a
								// log line is written.
								GameUtils.logDebug("get shop resources parsig error: " + e.getMessage());
							}
						}
					});
		}
		
		return chipsContent;
	}
	
	/**
	 * The frame drawing matches the chips panel. The response is handled by ItemsLoader, which
	 * also fills cupItems and itemList.
	 */
	public a0 buildItemsPanel() {
		if (itemsContent == null) {
			y l = new y();
			l.e2();
			itemsContent = new m_2(l) {
				@Override
				public float u() {
					return host.game.sessionManager.plateBig[0].b();
				}
				
				float middleRepeats = G()/host.game.sessionManager.storeBorderMiddle.z();
				
				@Override
				public float G() {
					return contentHeight;
				}
				
				@Override
				public void i0(
						com.badlogic.gdx.graphics.g2d.a batch,
						float parentAlpha) {
					// Frame: top cap, tiled middle pieces, bottom cap
					batch.B(host.game.sessionManager.storeBorderUp, 
							C0(1)-host.game.sessionManager.storeBorderUp.F()/2,
							D0()-host.game.sessionManager.storeBorderUp.z()/2);
					for (int i = 0; i < middleRepeats; ++i) {
					batch.B(host.game.sessionManager.storeBorderMiddle, 
							C0(1)-host.game.sessionManager.storeBorderMiddle.F()/2, 
							D0() + i*host.game.sessionManager.storeBorderMiddle.z());
					}
					batch.B(host.game.sessionManager.storeBorderDown, 
							C0(1)-host.game.sessionManager.storeBorderUp.F()/2, 
							E0(2));
					float c = batch.P();
					super.i0(batch, parentAlpha);
					batch.w(c);
				}
			};
			itemsContent.Q1();
			itemsContent.c1((ScreenSize.DESIGN_HEIGHT - itemsContent.A0()) / 2, 
					itemsTab.t0().E0(2) + 25);
			final FrameAnimImage loadIndicator = new FrameAnimImage(host.game);
			loadIndicator.m1(loadIndicator.A0()*2);
			loadIndicator.Y0(loadIndicator.o0()*2);
			l.T1().u1(loadIndicator);

			ServerApi.fetchShopItems(new ItemsLoader(this));
		}
		
		return itemsContent;
	}
	
	/**
	 * Built once. Submitting hands the field text to showMessage, even when empty, then clears the
	 * field.
	 */
	public a0 buildItemLayout() {
		if (promoContent == null) {
			promoContent = new y();
			((y)promoContent).e2();
			((y)promoContent).h2(50);
			((y)promoContent).a2(50);
			promoContent.m1(ScreenSize.DESIGN_HEIGHT*0.9f);
			promoContent.Y0(host.game.sessionManager.plateBig[0].e().z()*5);
			
			t_2.h_2 fs = new t_2.h_2();
			fs.e = host.game.sessionManager.storePromoText;
			fs.a = new com.badlogic.gdx.graphics.g2d.b_2(
					host.game.sessionManager.fontBig.l(),
					host.game.sessionManager.fontBig.q(),
					host.game.sessionManager.fontBig.a0());
			fs.b = b_2.a;
			fs.h = new k_2(host.game.sessionManager.storeCursor) {
				@Override
				public void m(com.badlogic.gdx.graphics.g2d.a batch,
						float x, float y, float width, float height) {
					// Shifts the cursor left by half its width and down by a third of its height.
					// For example, width 4 and height 30 give x-2 and y-10.
					super.m(batch, x - width/2f, y - height/3f, width, height);
				}
			};
			fs.e.l(10);
			fs.e.n(10);
			fs.e.p(50);
			// Its size is fixed to the storePromoText drawable, whatever the text.
			final t_2 promoField = new t_2("", fs) {
				@Override
				public float G() {
					return host.game.sessionManager.storePromoText.e().z();
				}
				
				@Override
				public float u() {
					return host.game.sessionManager.storePromoText.e().F();
				}
			};
			
			s_2.a a1 = new s_2.a();
			a1.a = host.game.sessionManager.redButtons[2][0];
			a1.b = host.game.sessionManager.redButtons[2][1];
			a1.p = host.game.sessionManager.fontBig;
			a1.q = b_2.a;
			s_2 submitButton = new s_2(
					LocalizedText.nextText(UiStrings.submitButton), 
					a1);
			submitButton.b0(new d_2() {
				@Override
				public void l(f_2 event, float x, float y) {
					SoundManager.playClick();
					host.game.showMessage(host, promoField.L1());
					promoField.Z1("");
					if (host.game.gameScreen != null) {
						host.game.gameScreen.logAction(host.getScreenType().toString()+"_btn_submit_promo");
					}
				}
			});
			
			promoField.W1(LocalizedText.nextText(UiStrings.promoCodeHint));
			promoField.a2(new t_2.g_2() {
				@Override
				public void a(t_2 textField, char c) {
					// Enter closes the keyboard; it does not submit.
					if (c == '\n') {
						textField.K1().a(false);
					}
				}
			});
			
			// Hide the on-screen keyboard when touching outside the promo field
			b0(new d_2() {
				@Override
				public void k(f_2 event, float x, float y,
						int pointer, int button) {
					super.k(event, x, y, pointer, button);
					if (!event.d().equals(promoField)) {
						promoField.K1().a(false);
					}
				}
			});
			
			j_2.a ls = new j_2.a(host.game.sessionManager.fontBig, b_2.a);
			j_2 promoHint = new j_2(
					LocalizedText.nextText(UiStrings.promoHintMessages), 
					ls) {
				@Override
				public float u() {
					return promoContent.A0()*0.8f;
				}			
			};
			promoHint.L1(true);
			promoHint.C1(1);
			
			s_2.a fa = new s_2.a();
			fa.a = host.game.sessionManager.blueButtons[0][0];
			fa.b = host.game.sessionManager.blueButtons[0][1];
			fa.p = host.game.sessionManager.fontBig;
			fa.q = b_2.a;
			s_2 fButton = new s_2("F", fa);
			fButton.b0(new d_2() {
				@Override
				public void l(f_2 event, float x, float y) {
					SoundManager.playClick();
					g.a.a.i_2.f
							.b(FarkleGame.facebookUrl);
				}
			});
			
			promoContent.u1(new j_2(
					LocalizedText.nextText(UiStrings.enterPromoTitle), 
					ls));
			promoContent.u1(promoField);
			promoContent.u1(submitButton);
			promoContent.u1(promoHint);
			promoContent.u1(fButton);
			promoContent.Q1();
			promoContent.c1(
					(ScreenSize.DESIGN_HEIGHT - promoContent.A0()) / 2, 
					ScreenSize.DESIGN_WIDTH/2 - promoContent.o0()/2);
		}
		
		return promoContent;
	}
	
	/**
	 * At most one selected item per group: cups in cupItems, everything else in itemList. Both
	 * lists must already be filled by ItemsLoader. A null argument, or an item that is already
	 * selected, changes nothing.
	 */
	final void selectItem(ShopItem sel) {
		if (sel == null) {
			return;
		}
		com.badlogic.gdx.utils.a<ShopItem> l = null;
		if (sel.type == ItemType.CUPS) {
			l = cupItems;
		} else {
			l = itemList;
		}
		for (int i = 0; i < l.c; ++i) {
			if (l.get(i).isSelected()) {
				if (l.get(i).equals(sel)) {
					return;
				}
				l.get(i).setSelected(false);
			}
		}
		sel.setSelected(true);
	}
	
	/**
	 * Credits the first row whose iapId matches and returns true. Returns false when there is no
	 * match. Children that are not ShopItem rows, such as an error label, are skipped.
	 */
	private boolean applyPurchase(y table, String iap) {
		for (int i = 0; i < table.F1().c; ++i) {
			ShopItem item = null;
			try {
				item = (ShopItem) table.F1().get(i);
			} catch (Exception e) {
				continue;
			}
			
			if (item.iapId.equals(iap)) {
				if (item.type == ItemType.CHIPS) {
					GameUtils.logDebug("chips iab find: " + iap);
					Wallet.getInstance().addChips(item.count, "inapp_buy");
				} else if (item.type == ItemType.POWER_DICES) {
					Wallet.getInstance().addPowerDices(item.count, "inapp_buy");
					GameUtils.logDebug("dices iab find: " + iap);
				} else if (item.type == ItemType.OFFER) {
					GameUtils.logDebug("offer iab find: " + iap);
					if (item.reward != null) {
						for (int j = 0; j < item.reward.entries.c; ++j) {
							switch(item.reward.entries.get(j).kind) {
							case CHIPS:
								GameUtils.logDebug("offer chips iab find: " + iap);
								Wallet.getInstance().addChips(item.reward.entries.get(j).amount, "inapp_buy");
								break;
							case POWER_DICES:
								GameUtils.logDebug("offer powerdices iab find: " + iap);
								Wallet.getInstance().addPowerDices(item.reward.entries.get(j).amount, "inapp_buy");
								break;
							case CUPS:
							case DICES:
								GameUtils.logDebug("offer cup/dices iab find: " + iap);
								Wallet.getInstance().addChips(0, item.reward.entries.get(j).label);
								// Selects the row whose typeName matches the granted cup or dice
								// label.
								for (int l = 0; l < table.F1().c; ++l) {
									ShopItem temp = (ShopItem) table.F1().get(l);
									if (temp.typeName.equals(item.reward.entries.get(j).label)) {
										selectItem(temp);
										break;
									}
								}
								break;
							}
						}
					}
					item.R0();
				}
				ServerApi.syncPoints();
				if (host.game.gameScreen != null) {
	    			HashMap<String, String> params = new HashMap<String, String>();
	    			params.put("resources", item.iapId);
					host.game.gameScreen.logEvent("inapp", params, false);
				}
				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The chips list is checked first, and the items list only if nothing matched there. A
	 * purchase whose tab was never opened, or that matches neither list, is not credited here.
	 */
	public void handlePurchase(String iap) {
		if (chipsContent != null) {
			if (applyPurchase(((y)((m_2)chipsContent).Y1()), iap)) {
				return;
			}
		}
		
		if (itemsContent != null) {
			applyPurchase(((y)((m_2)itemsContent).Y1()), iap);
		}
	}
}
