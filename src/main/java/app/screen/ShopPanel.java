/*
 * Shop widget made of a tab header and three content panels: an in-app purchase list, an items
 * list bought with chips, and a promo-code form. Only the panel of the current tab is attached.
 * Each panel is built on first use and cached in its field, so switching tabs detaches the others
 * and re-attaches the cached one without fetching again. The two list panels start with a loading
 * indicator and fill themselves when their server response arrives; for items this goes through
 * ItemsLoader, which also sets cupItems and itemList for selectItem. handlePurchase takes a
 * reported SKU, finds its row in the built lists and credits the wallet.
 */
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
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import org.json.JSONArray;

public class ShopPanel extends WidgetGroup {
	
	/**
	 * onTabChanged casts the clicked tab's getUserObject() to this enum, so every tab button must be given
	 * one of these values through setUserObject.
	 */
	public static enum ShopTab {
		CHIPS,
		ITEMS,
		PROMO
	}
	
	/**
	 * Owning screen, which provides assets, game services, the header and screen switching.
	 * ItemsLoader, ShopItemDef and BuyChipsAction reach it through loader.panel.host.
	 */
	TabbedScreen host;
	private WidgetGroup tabHeader;
	
	/**
	 * Null until the items tab is first shown. After that it is a ScrollPane over a VerticalGroup,
	 * and ItemsLoader and handlePurchase cast it back to reach that list.
	 */
	WidgetGroup itemsContent;
	private WidgetGroup promoContent;
	private WidgetGroup chipsContent;
	/**
	 * Written by ItemsLoader on each successful items response. selectItem picks one of the two
	 * arrays by the item's type.
	 */
	com.badlogic.gdx.utils.Array<ShopItem> cupItems; 
	com.badlogic.gdx.utils.Array<ShopItem> itemList;
	/**
	 * Highlight image under the active tab. It is added to tabHeader before the buttons, so it
	 * draws beneath them.
	 */
	protected Image tabSelector; 
	protected TextButton chipsTab, promoTab, itemsTab;
	/**
	 * Tab whose panel is attached. onTabChanged compares against it to ignore a click on the
	 * active tab.
	 */
	private ShopTab currentTab; 
	private float contentHeight;
	
	/**
	 * buildRateLayout must run before buildIapLayout, because buildIapLayout positions and adds
	 * the buttons and selector that buildRateLayout creates. Both must run before contentHeight is
	 * computed, since that reads the header's final position.
	 */
	public ShopPanel(TabbedScreen host, ShopTab type) {
		this.host = host;
		buildRateLayout();
		buildIapLayout();
		
		if (type == null) {
			type = ShopTab.ITEMS;
		}
		currentTab = type;
		// Set before any content panel is built, because each panel's getPrefHeight() returns contentHeight
		// and its middleRepeats initializer calls getPrefHeight() during construction.
		contentHeight = BaseScreen.DESIGN_HEIGHT - tabHeader.getY(Align.top) - 50;
		// The starting tab's panel is attached and the selector is placed under its button
		// immediately, without the animation used by onTabChanged.
		switch (type) {
			case CHIPS:
				addActor(buildChipsPanel());
				// This centers the selector on the tab horizontally and sets its y to 0.42 of its
				// own height below the tab's center. A 100-high selector under a tab centered at y
				// 60 ends up at y 18.
				tabSelector.setPosition(
						chipsTab.getX(Align.center) - tabSelector.getWidth()/2, 
						chipsTab.getY(Align.center) - tabSelector.getHeight()*0.42f
						);
				break;
			case ITEMS:
				addActor(buildItemsPanel());
				tabSelector.setPosition(
						itemsTab.getX(Align.center) - tabSelector.getWidth()/2, 
						itemsTab.getY(Align.center) - tabSelector.getHeight()*0.42f
						);
				break;
			case PROMO:
				addActor(buildItemLayout());
				tabSelector.setPosition(
						promoTab.getX(Align.center) - tabSelector.getWidth()/2, 
						promoTab.getY(Align.center) - tabSelector.getHeight()*0.42f
						);
				break;
		}
	}
	
	/**
	 * Both tabs and the promo tab share one style and one listener. The promo tab exists only when
	 * FarkleGame.promoEnabled is set; otherwise promoTab stays null.
	 */
	public void buildRateLayout() {
		// One listener serves all tabs. getListenerActor returns the button the listener is
		// attached to, even when the touch landed on its label child.
		ClickListener tabClick = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.playClick();
				com.badlogic.gdx.scenes.scene2d.Actor tab = event.getListenerActor();
				onTabChanged(tab);
			}
		};
		
		TextButton.TextButtonStyle tabStyle = new TextButton.TextButtonStyle();
		tabStyle.up = host.game.assets.smallRedButtons[0][0];
		tabStyle.down = host.game.assets.smallRedButtons[0][1];
		tabStyle.font = host.game.assets.fontSmall;
		tabStyle.fontColor = Color.WHITE;
		chipsTab = new TextButton(LocalizedText.textAt(UiStrings.rewardTabs, 0), tabStyle);
		chipsTab.setUserObject(ShopTab.CHIPS);
		chipsTab.addListener(tabClick);
		
		
		itemsTab = new TextButton(LocalizedText.textAt(UiStrings.rewardTabs, 1), tabStyle);
		itemsTab.setUserObject(ShopTab.ITEMS);
		itemsTab.addListener(tabClick);
		
		if (FarkleGame.promoEnabled) {
			promoTab = new TextButton(LocalizedText.textAt(UiStrings.rewardTabs, 2), tabStyle);
			promoTab.setUserObject(ShopTab.PROMO);
			promoTab.addListener(tabClick);
		}
		
		TextButton.TextButtonStyle a2 = new TextButton.TextButtonStyle();
		a2.up = host.game.assets.redButtons[3][0];
		a2.down = host.game.assets.redButtons[3][1];
		a2.font = host.game.assets.fontSmall;
		a2.fontColor = Color.WHITE;
		// Created here but only added and positioned later, by buildIapLayout and the constructor.
		tabSelector = new Image(new TextureRegionDrawable(host.game.assets.buttonSel));
	}
	
	/**
	 * Builds a header group sized to the category background and lays the tab buttons out inside
	 * it. It reads the buttons and tabSelector, so buildRateLayout must have run first.
	 */
	public void buildIapLayout() {
		// The background is drawn at the group's position before its children, so the tabs appear
		// on top of it.
		tabHeader = new WidgetGroup(){
			@Override
			public void draw(com.badlogic.gdx.graphics.g2d.Batch batch,
					float parentAlpha) {
				batch.draw(host.game.assets.storeCategoryBg, getX(), getY());
				super.draw(batch, parentAlpha);
			}
		};
		tabHeader.setSize(
				host.game.assets.storeCategoryBg.getWidth(),
				host.game.assets.storeCategoryBg.getHeight());
		
		// With three tabs, items is centered. Chips is anchored by its right edge to items' left
		// edge (itemsTab.getX()), and promo by its left edge to items' right edge.
		if (FarkleGame.promoEnabled) {
			itemsTab.setPosition(tabHeader.getWidth()/2, tabHeader.getHeight()/2, Align.center);
			chipsTab.setPosition(itemsTab.getX(), tabHeader.getHeight()/2, Align.center | Align.right);
			promoTab.setPosition(itemsTab.getX(Align.right), tabHeader.getHeight()/2, Align.center | Align.left);
		} else {
			// With two tabs they sit at opposite ends. tabHeader.getX(Align.right) is read while
			// the header is still at x 0, so it equals the header width.
			itemsTab.setPosition(tabHeader.getX(Align.right), tabHeader.getHeight()/2, Align.center | Align.right);
			chipsTab.setPosition(0, tabHeader.getHeight()/2, Align.center | Align.left);
		}
		tabHeader.addActor(tabSelector);
		tabHeader.addActor(chipsTab);
		tabHeader.addActor(itemsTab);

		
		// Null unless FarkleGame.promoEnabled was set when buildRateLayout ran.
		if (promoTab != null) {
			tabHeader.addActor(promoTab);
		}
		tabHeader.layout();
		// Centered across the design width and placed 1.2 header heights up. The constructor's
		// contentHeight and the panels' positions are derived from this header's top edge.
		tabHeader.setPosition(
				(BaseScreen.DESIGN_WIDTH - tabHeader.getWidth()) / 2, 
				host.header.getHeight()*1.2f);
		
		addActor(tabHeader);
	}
	
	/**
	 * The selector slides to the clicked tab over 0.1 seconds even when that tab is already
	 * current. The content changes only when the tab differs.
	 */
	public void onTabChanged(com.badlogic.gdx.scenes.scene2d.Actor tab) {
		tabSelector.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(
				tab.getX(Align.center) - tabSelector.getWidth()/2,
				tab.getY(Align.center) - tabSelector.getHeight()*0.42f,
				0.1f,
				com.badlogic.gdx.math.Interpolation.sine));
		ShopTab type = (ShopTab) tab.getUserObject();
		if (type == currentTab) {
			return;
		}
		currentTab = type;
		// Each case detaches whichever of the other two panels have been built and attaches the
		// chosen one. remove() only detaches, so the cached panel keeps its loaded list for the
		// next switch.
		switch (type) {
		case CHIPS:
			if (itemsContent != null) {
				itemsContent.remove();
			}
			if (promoContent != null) {
				promoContent.remove();
			}
			addActor(buildChipsPanel());
			break;
		case ITEMS:
			if (chipsContent != null) {
				chipsContent.remove();
			}
			if (promoContent != null) {
				promoContent.remove();
			}
			addActor(buildItemsPanel());
			break;
		case PROMO:
			if (itemsContent != null) {
				itemsContent.remove();
			}
			if (chipsContent != null) {
				chipsContent.remove();
			}
			addActor(buildItemLayout());
			break;
		}
	}
	
	/**
	 * Only the first call builds the pane and starts the resource fetch. Later calls return the
	 * cached pane, so this list is loaded once per ShopPanel.
	 */
	public WidgetGroup buildChipsPanel() {
		if (chipsContent == null) {
			VerticalGroup l = new VerticalGroup();
			// reverse() makes the group display its children last to first.
			l.reverse();
			chipsContent = new ScrollPane(l) {
				@Override
				public float getPrefWidth() {
					return host.game.assets.plateBig[0].getMinWidth();
				}
				
				// This field initializer runs while the pane is constructed and is never
				// recomputed. Because it is a float, the loop in draw runs ceil(middleRepeats)
				// times: 550 / 100 = 5.5 draws 6 pieces.
				float middleRepeats = getPrefHeight()/host.game.assets.storeBorderMiddle.getHeight();
				
				@Override
				public float getPrefHeight() {
					// contentHeight is DESIGN_HEIGHT minus the tab header's top edge minus 50.
					// With 800 and a header top at 200, the pane is 550 high.
					return contentHeight;
				}
				
				@Override
				public void draw(
						com.badlogic.gdx.graphics.g2d.Batch batch,
						float parentAlpha) {
					// Frame: top cap, tiled middle pieces, bottom cap
					batch.draw(host.game.assets.storeBorderUp, 
							getX(Align.center)-host.game.assets.storeBorderUp.getWidth()/2,
							getY()-host.game.assets.storeBorderUp.getHeight()/2);
					for (int i = 0; i < middleRepeats; ++i) {
					batch.draw(host.game.assets.storeBorderMiddle, 
							getX(Align.center)-host.game.assets.storeBorderMiddle.getWidth()/2, 
							getY() + i*host.game.assets.storeBorderMiddle.getHeight());
					}
					batch.draw(host.game.assets.storeBorderDown, 
							getX(Align.center)-host.game.assets.storeBorderUp.getWidth()/2, 
							getY(Align.top));
					// The batch's packed color is saved before the pane and its children draw and
					// restored afterwards. Any color change made while drawing them does not carry
					// over to later draws.
					float c = batch.getPackedColor();
					super.draw(batch, parentAlpha);
					batch.setPackedColor(c);
				}
				
			};
			// pack() gives the pane its preferred width and height, which the centering below then
			// uses.
			chipsContent.pack();
			chipsContent.setPosition((BaseScreen.DESIGN_WIDTH - chipsContent.getWidth()) / 2, 
					chipsTab.getParent().getY(Align.top) + 25);
			// Double-sized loading indicator that stays until the response clears the list.
			final FrameAnimImage loadIndicator = new FrameAnimImage(host.game);
			loadIndicator.setWidth(loadIndicator.getWidth()*2);
			loadIndicator.setHeight(loadIndicator.getHeight()*2);
			l.center().addActor(loadIndicator);

			ServerApi.fetchShopResources(
					new ResponseCallback() {
						
						@Override
						public void onResponse(ServerResponse response) {
							// clearChildren runs before either branch adds anything to the list.
							VerticalGroup list = (VerticalGroup)((ScrollPane)chipsContent).getActor();
							list.clearChildren();
							// On failure the list holds only the server message, as a wrapped
							// label 90% of the pane's width, like ErrorLabel on the items tab.
							if (response.status != ResponseStatus.VALID_SUCCESS) {
								Label l = new Label(
										response.message, 
										new Label.LabelStyle(host.game.assets.fontBig, Color.WHITE)) {
									@Override
									public float getPrefWidth() {
										return chipsContent.getWidth()*0.9f;
									}
								};
								l.setWrap(true);
								l.setAlignment(Align.center);
								list.center().addActor(l);
								
								return;
							}
							try {
								JSONArray products = response.json.getJSONArray("product");
								// shift moves every product's index and the total up by one when
								// the rate reward takes slot 0. For example, 4 products get
								// indices 1 to 4 of 5.
								final int shift;
								// Free reward for rating goes first while it has not been claimed
								if (FarkleGame.rateEnabled && !GamePrefs.isRateAgain()) {
									shift = 1;
									// Tapping this entry sets rateAgain, which keeps later builds
									// from adding it again. It then grants 500 chips and 3 power
									// dice, syncs, opens the rate URL and removes itself from the
									// list.
									list.addActor(
											new ShopItem(host.game, 0, products.length()+1) {
												@Override
												public void onActivate(ShopItem instance) {
													GamePrefs.setRateAgain(true);
													Wallet.getInstance().addChips(500, "for_rate");
													Wallet.getInstance().addPowerDices(3, "for_rate");
													ServerApi.syncPoints();
													com.badlogic.gdx.Gdx.net.openURI(FarkleGame.rateUrl);
													instance.remove();
												}
											});
								} else {
									shift = 0;
								}
										
								for (int i = 0; i < products.length(); ++i) {
									ShopItem item = new ShopItem(
											host.game, 
											products.getJSONObject(i), 
											ItemSource.IAP,
											i+shift,
											products.length()+shift) {
										
										@Override
										public void onActivate(ShopItem instance) {
											// Offers open an OfferScreen. Other products start a
											// billing purchase of iapId with the item serialized
											// as JSON, and nothing happens when there is no
											// billing service. No credit is applied here;
											// handlePurchase does that.
											if (type == ItemType.OFFER) {
												host.switchTo(new OfferScreen(host, instance.reward));
											} else {
												if (host.game.billing != null) {
													host.game.billing.purchase(instance.iapId, GameUtils.toJson(instance, null));
												}
											}
										}
									};
									// In effect, this skips an OFFER whose reward.endTime, in
									// milliseconds, is not later than now. The index i+shift is
									// already assigned, so a skipped offer leaves a gap in the
									// numbering.
									if (item.type == ItemType.OFFER && 
											(item.type != ItemType.OFFER || item.reward.endTime-System.currentTimeMillis() <= 0)) {
										continue;
									}
									list.addActor(item);									
								}
								// Requested only after the product rows are in the list that
								// handlePurchase searches.
								if (host.game.billing != null) {
									host.game.billing.loadInventory();
								}
								list.layout();
								((ScrollPane)chipsContent).scrollTo(0, 0, 0, 0);
							} catch (org.json.JSONException e) {
								// On a parse error the list stays as it is after clearChildren, and only a
								// log line is written.
								GameUtils.logDebug("get shop resources parsig error: " + e.getMessage());
							}
						}
					});
		}
		
		return chipsContent;
	}
	
	/**
	 * Built like the chips pane: same frame, sizing, position and loading indicator. Its fetch
	 * result goes to an ItemsLoader, which fills this pane's list and the cupItems and itemList
	 * arrays.
	 */
	public WidgetGroup buildItemsPanel() {
		if (itemsContent == null) {
			VerticalGroup l = new VerticalGroup();
			l.reverse();
			itemsContent = new ScrollPane(l) {
				@Override
				public float getPrefWidth() {
					return host.game.assets.plateBig[0].getMinWidth();
				}
				
				float middleRepeats = getPrefHeight()/host.game.assets.storeBorderMiddle.getHeight();
				
				@Override
				public float getPrefHeight() {
					return contentHeight;
				}
				
				@Override
				public void draw(
						com.badlogic.gdx.graphics.g2d.Batch batch,
						float parentAlpha) {
					// Frame: top cap, tiled middle pieces, bottom cap
					batch.draw(host.game.assets.storeBorderUp, 
							getX(Align.center)-host.game.assets.storeBorderUp.getWidth()/2,
							getY()-host.game.assets.storeBorderUp.getHeight()/2);
					for (int i = 0; i < middleRepeats; ++i) {
					batch.draw(host.game.assets.storeBorderMiddle, 
							getX(Align.center)-host.game.assets.storeBorderMiddle.getWidth()/2, 
							getY() + i*host.game.assets.storeBorderMiddle.getHeight());
					}
					batch.draw(host.game.assets.storeBorderDown, 
							getX(Align.center)-host.game.assets.storeBorderUp.getWidth()/2, 
							getY(Align.top));
					float c = batch.getPackedColor();
					super.draw(batch, parentAlpha);
					batch.setPackedColor(c);
				}
			};
			itemsContent.pack();
			itemsContent.setPosition((BaseScreen.DESIGN_WIDTH - itemsContent.getWidth()) / 2, 
					itemsTab.getParent().getY(Align.top) + 25);
			final FrameAnimImage loadIndicator = new FrameAnimImage(host.game);
			loadIndicator.setWidth(loadIndicator.getWidth()*2);
			loadIndicator.setHeight(loadIndicator.getHeight()*2);
			l.center().addActor(loadIndicator);

			// Passing this panel lets the loader reach itemsContent, the arrays and host.
			ServerApi.fetchShopItems(new ItemsLoader(this));
		}
		
		return itemsContent;
	}
	
	/**
	 * Built once. Submitting hands the field text to redeemPromoCode, even when empty, then clears the
	 * field.
	 */
	public WidgetGroup buildItemLayout() {
		if (promoContent == null) {
			promoContent = new VerticalGroup();
			((VerticalGroup)promoContent).reverse();
			((VerticalGroup)promoContent).space(50);
			((VerticalGroup)promoContent).padBottom(50);
			// The width is set before the hint label reads 80% of it for wrapping; DESIGN_WIDTH
			// 720 gives 648 and a 518.4-wide hint. pack() at the end then resizes the group to its
			// preferred size.
			promoContent.setWidth(BaseScreen.DESIGN_WIDTH*0.9f);
			promoContent.setHeight(host.game.assets.plateBig[0].getRegion().getRegionHeight()*5);
			
			TextField.TextFieldStyle fieldStyle = new TextField.TextFieldStyle();
			fieldStyle.background = host.game.assets.storePromoText;
			fieldStyle.font = new com.badlogic.gdx.graphics.g2d.BitmapFont(
					host.game.assets.fontBig.getData(),
					host.game.assets.fontBig.getRegions(),
					host.game.assets.fontBig.usesIntegerPositions());
			fieldStyle.fontColor = Color.WHITE;
			fieldStyle.cursor = new TextureRegionDrawable(host.game.assets.storeCursor) {
				@Override
				public void draw(com.badlogic.gdx.graphics.g2d.Batch batch,
						float x, float y, float width, float height) {
					// The cursor is drawn shifted left by half its width and down by a third of
					// its height from where the field places it.
					super.draw(batch, x - width/2f, y - height/3f, width, height);
				}
			};
			// fieldStyle.background is the storePromoText asset object itself, so these insets and
			// this minimum height change that shared drawable wherever else it is used.
			fieldStyle.background.setLeftWidth(10);
			fieldStyle.background.setRightWidth(10);
			fieldStyle.background.setMinHeight(50);
			// The field's preferred size is the promo background region's size.
			final TextField promoField = new TextField("", fieldStyle) {
				@Override
				public float getPrefHeight() {
					return host.game.assets.storePromoText.getRegion().getRegionHeight();
				}
				
				@Override
				public float getPrefWidth() {
					return host.game.assets.storePromoText.getRegion().getRegionWidth();
				}
			};
			
			TextButton.TextButtonStyle tabStyle = new TextButton.TextButtonStyle();
			tabStyle.up = host.game.assets.redButtons[2][0];
			tabStyle.down = host.game.assets.redButtons[2][1];
			tabStyle.font = host.game.assets.fontBig;
			tabStyle.fontColor = Color.WHITE;
			TextButton submitButton = new TextButton(
					LocalizedText.text(UiStrings.submitButton), 
					tabStyle);
			submitButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SoundManager.playClick();
					host.game.redeemPromoCode(host, promoField.getText());
					promoField.setText("");
					if (host.game.platformService != null) {
						host.game.platformService.logEvent(host.getScreenType().toString()+"_btn_submit_promo");
					}
				}
			});
			
			promoField.setMessageText(LocalizedText.text(UiStrings.promoCodeHint));
			promoField.setTextFieldListener(new TextField.TextFieldListener() {
				@Override
				public void keyTyped(TextField textField, char c) {
					// Enter hides the on-screen keyboard. Submitting still requires the button.
					if (c == '\n') {
						textField.getOnscreenKeyboard().show(false);
					}
				}
			});
			
			// Hide the on-screen keyboard when touching outside the promo field
			addListener(new ClickListener() {
				@Override
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					super.touchUp(event, x, y, pointer, button);
					// This listener is added to the whole ShopPanel, once, when the promo layout
					// is first built. It stays active on the other tabs too.
					if (!event.getTarget().equals(promoField)) {
						promoField.getOnscreenKeyboard().show(false);
					}
				}
			});
			
			Label.LabelStyle hintStyle = new Label.LabelStyle(host.game.assets.fontBig, Color.WHITE);
			Label promoHint = new Label(
					LocalizedText.text(UiStrings.promoHintMessages), 
					hintStyle) {
				@Override
				public float getPrefWidth() {
					return promoContent.getWidth()*0.8f;
				}			
			};
			promoHint.setWrap(true);
			promoHint.setAlignment(Align.center);
			
			TextButton.TextButtonStyle facebookStyle = new TextButton.TextButtonStyle();
			facebookStyle.up = host.game.assets.blueButtons[0][0];
			facebookStyle.down = host.game.assets.blueButtons[0][1];
			facebookStyle.font = host.game.assets.fontBig;
			facebookStyle.fontColor = Color.WHITE;
			TextButton facebookButton = new TextButton("F", facebookStyle);
			facebookButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					SoundManager.playClick();
					com.badlogic.gdx.Gdx.net
							.openURI(FarkleGame.facebookUrl);
				}
			});
			
			promoContent.addActor(new Label(
					LocalizedText.text(UiStrings.enterPromoTitle), 
					hintStyle));
			promoContent.addActor(promoField);
			promoContent.addActor(submitButton);
			promoContent.addActor(promoHint);
			promoContent.addActor(facebookButton);
			promoContent.pack();
			// Centered in the design area after pack() has settled the group's size.
			promoContent.setPosition(
					(BaseScreen.DESIGN_WIDTH - promoContent.getWidth()) / 2, 
					BaseScreen.DESIGN_HEIGHT/2 - promoContent.getHeight()/2);
		}
		
		return promoContent;
	}
	
	/**
	 * Selects an item within the array chosen by its type: cupItems for CUPS, itemList otherwise.
	 * Selected entries met before the item are deselected. Reaching the item while it is already
	 * selected returns with nothing changed. It relies on ItemsLoader having filled the arrays.
	 */
	final void selectItem(ShopItem item) {
		if (item == null) {
			return;
		}
		com.badlogic.gdx.utils.Array<ShopItem> l = null;
		if (item.type == ItemType.CUPS) {
			l = cupItems;
		} else {
			l = itemList;
		}
		// Selected entries are compared with equals against the item. The first match that is the
		// item itself ends the method early.
		for (int i = 0; i < l.size; ++i) {
			if (l.get(i).isSelected()) {
				if (l.get(i).equals(item)) {
					return;
				}
				l.get(i).setSelected(false);
			}
		}
		item.setSelected(true);
	}
	
	/**
	 * Credits the first ShopItem in the list whose iapId equals sku and returns true, or returns
	 * false when none matches. CHIPS adds item.count chips, POWER_DICES adds item.count power
	 * dice, and OFFER grants each reward entry and then removes the offer row.
	 */
	private boolean applyPurchase(VerticalGroup table, String sku) {
		for (int i = 0; i < table.getChildren().size; ++i) {
			ShopItem item = null;
			// Children that are not ShopItems, such as the loading indicator or an error label,
			// fail the cast and are skipped.
			try {
				item = (ShopItem) table.getChildren().get(i);
			} catch (Exception e) {
				continue;
			}
			
			if (item.iapId.equals(sku)) {
				if (item.type == ItemType.CHIPS) {
					GameUtils.logDebug("chips iab find: " + sku);
					Wallet.getInstance().addChips(item.count, "inapp_buy");
				} else if (item.type == ItemType.POWER_DICES) {
					Wallet.getInstance().addPowerDices(item.count, "inapp_buy");
					GameUtils.logDebug("dices iab find: " + sku);
				} else if (item.type == ItemType.OFFER) {
					GameUtils.logDebug("offer iab find: " + sku);
					if (item.reward != null) {
						for (int j = 0; j < item.reward.entries.size; ++j) {
							switch(item.reward.entries.get(j).kind) {
							case CHIPS:
								GameUtils.logDebug("offer chips iab find: " + sku);
								Wallet.getInstance().addChips(item.reward.entries.get(j).amount, "inapp_buy");
								break;
							case POWER_DICES:
								GameUtils.logDebug("offer powerdices iab find: " + sku);
								Wallet.getInstance().addPowerDices(item.reward.entries.get(j).amount, "inapp_buy");
								break;
							case CUPS:
							case DICES:
								GameUtils.logDebug("offer cup/dices iab find: " + sku);
								// CUPS and DICES rewards are recorded as a zero-chip addChips
								// tagged with the reward's typeName. The first row in this same
								// list with that typeName is then selected.
								Wallet.getInstance().addChips(0, item.reward.entries.get(j).typeName);
								for (int l = 0; l < table.getChildren().size; ++l) {
									ShopItem other = (ShopItem) table.getChildren().get(l);
									if (other.typeName.equals(item.reward.entries.get(j).typeName)) {
										selectItem(other);
										break;
									}
								}
								break;
							}
						}
					}
					// Only an offer row is removed after purchase; chip and dice rows stay in the
					// list.
					item.remove();
				}
				// This runs for every matched SKU, including item types that none of the branches
				// above credit.
				ServerApi.syncPoints();
				if (host.game.platformService != null) {
	    			HashMap<String, String> params = new HashMap<String, String>();
	    			params.put("resources", item.iapId);
					host.game.platformService.sendEvent("inapp", params, false);
				}
				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Searches the chips list first, then the items list. A panel that was never built is skipped,
	 * so a SKU whose tab has not been opened returns false and nothing is credited.
	 */
	public boolean handlePurchase(String sku) {
		if (chipsContent != null) {
			if (applyPurchase(((VerticalGroup)((ScrollPane)chipsContent).getActor()), sku)) {
				return true;
			}
		}
		
		if (itemsContent != null) {
			return applyPurchase(((VerticalGroup)((ScrollPane)itemsContent).getActor()), sku);
		}
		return false;
	}
}
