package app.screen;

import app.ad.util.GamePrefs;
import app.ad.util.SoundManager;
import app.screen.ShopPanel.ShopTab;
import app.ui.bonus.widget.ZonePanel;
import app.ui.bonus.widget.ZonePanel.ZoneType;
import com.badlogic.gdx.math.e_2;
import g.a.a.y.a.j.a;
import g.a.a.y.a.j.o_2;
import g.a.a.y.a.k.a0;
import java.util.HashMap;

public class TabbedScreen extends BaseScreen {

	public static ShopTab pendingShopTab;

	protected a0 userTab;
	protected a0 prizeTab;
	protected a0 shopTab;

	private ZoneType currentTab;

	enum SlideDirection {
		DOWN, LEFT, RIGHT, UP
	}

	public TabbedScreen(BaseScreen parentScreen, ZoneType startTab) {
		super(parentScreen.game);
		this.parentScreen = parentScreen;
		createHeader();
		addHeaderToStage();
		clearDisabled = true;
		switchTab(startTab);
	}

	private void slideTransition(final a0 outgoing, final a0 incoming,
			final SlideDirection direction) {
		switch (direction) {
			case DOWN :
				stage.V(incoming);
				incoming.c1(0, -DESIGN_WIDTH);
				incoming.s1();
				incoming.Z(a.k(
						0f, 0f, .5f, e_2.w));
				SoundManager.playEffect(SoundManager.pickUpIndex);
				break;
			case LEFT :
				incoming.Z(a.i(-DESIGN_HEIGHT,
						0f, .5f, e_2.w));
				outgoing.Z(a.t(a.i(-DESIGN_HEIGHT, 0f, .5f, e_2.w),
						a.q(new Runnable() {
							@Override
							public void run() {
								outgoing.R0();
							}
						})));
				stage.V(incoming);
				incoming.c1(DESIGN_HEIGHT, 0);
				incoming.s1();
				break;
			case RIGHT :
				incoming.Z(a.i(DESIGN_HEIGHT,
						0f, .5f, e_2.w));
				outgoing.Z(a.t(a.i(DESIGN_HEIGHT, 0f, .5f, e_2.w),
						a.q(new Runnable() {
							@Override
							public void run() {
								outgoing.R0();
							}
						})));
				stage.V(incoming);
				incoming.c1(-DESIGN_HEIGHT, 0);
				incoming.s1();
				break;
			case UP :
				o_2 slide = a.t(a.i(0, -DESIGN_WIDTH,
						.5f, e_2.w),
						a.q(new Runnable() {
							@Override
							public void run() {
								switchTo(parentScreen);
							}
						}));
				switch (currentTab) {
					case USER :
						getUserTab().Z(slide);
						break;
					case PRIZE :
						getPrizeTab().Z(slide);
						break;
					case SHOP :
						getShopTab().Z(slide);
						break;
				}
				SoundManager.playEffect(SoundManager.pickDownIndex);
				break;
		}
	}

	public void switchTab(ZoneType targetTab) {
		// hide old tabs
		switch (targetTab) {
			case USER :
				if (currentTab == null)
					slideTransition(null, getUserTab(), SlideDirection.DOWN);
				else
					switch (currentTab) {
						case PRIZE :
							slideTransition(getPrizeTab(), getUserTab(), SlideDirection.RIGHT);
							break;
						case SHOP :
							slideTransition(getShopTab(), getUserTab(), SlideDirection.RIGHT);
							break;
					}
				break;
			case PRIZE :
				if (currentTab == null)
					slideTransition(null, getPrizeTab(), SlideDirection.DOWN);
				else
					switch (currentTab) {
						case USER :
							slideTransition(getUserTab(), getPrizeTab(), SlideDirection.LEFT);
							break;
						case SHOP :
							slideTransition(getShopTab(), getPrizeTab(), SlideDirection.RIGHT);
							break;
					}
				break;
			case SHOP :
				if (currentTab == null)
					slideTransition(null, getShopTab(), SlideDirection.DOWN);
				else
					switch (currentTab) {
						case USER :
							slideTransition(getUserTab(), getShopTab(), SlideDirection.LEFT);
							break;
						case PRIZE :
							slideTransition(getPrizeTab(), getShopTab(), SlideDirection.LEFT);
							break;
						case SHOP :
							if (pendingShopTab != null) {
								// switch the shop's sub-tab
								switch (pendingShopTab) {
									case CHIPS :
										((ShopPanel) getShopTab())
												.onTabChanged(((ShopPanel) getShopTab()).chipsTab);
										break;
									case ITEMS :
										((ShopPanel) getShopTab())
												.onTabChanged(((ShopPanel) getShopTab()).itemsTab);
										break;
									case PROMO :
										((ShopPanel) getShopTab())
												.onTabChanged(((ShopPanel) getShopTab()).promoTab);
										break;
								}
								pendingShopTab = null;
							}
							break;
					}
				break;
		}
		// finalize new tab
		currentTab = targetTab;
		this.loginPopup.setActiveZone(targetTab);
		if (game.eventListener != null)
			game.eventListener.onAction(this);
	}

	@Override
	public void render(float deltaTime) {
		parentScreen.render(deltaTime);
		super.render(deltaTime);
	}

	@Override
	public void handleAuthCallback(HashMap<String, String> data) {
		if (data != null) {
			if (data.containsKey("success")
					&& data.get("success").equals("1")) {
				if (game.platform != null)
					game.platform.requestData("inapp", data, false);
				if (currentTab == ZoneType.SHOP)
					((ShopPanel) shopTab).handlePurchase(data.get("sku"));
				GamePrefs.putString(data.get("sku"), "");
			}
			if (data.containsKey("rewarded")
					&& data.get("rewarded").equals("1"))
				((BonusScreen) prizeTab).setupRound(false);
		}
		super.handleAuthCallback(data);
		show();
	}

	@Override
	public ScreenType getScreenType() {
		switch (currentTab) {
			case USER :
				return ScreenType.HEADER_STAT_SCREEN;
			case SHOP :
				return ScreenType.HEADER_STORE_SCREEN;
			case PRIZE :
				return ScreenType.HEADER_BONUS_SCREEN;
			default :
				return ScreenType.HEADER_STAT_SCREEN;
		}
	}

	@Override
	public boolean allowsBack() {
		slideTransition(null, null, SlideDirection.UP);
		loginPopup.setActiveZone(null);
		return false;
	}

	@Override
	public void drawScene(com.badlogic.gdx.graphics.g2d.a batch) {
		// draw background
		batch.k();
		batch.o(
				game.assets.resultBg, 0,
				((g.a.a.y.a.b_2) stage.l0().first())
						.D0(),
				DESIGN_HEIGHT, DESIGN_WIDTH);
		batch.r();
	}

	@Override
	public void show() {
		super.show();
		if (loginPopup != null)
			loginPopup.resetZones();
		switch (currentTab) {
			case USER :
				((AccountInfoPanel) userTab).reload();
				break;
		}
	}

	/***************************************************
	 * TAB INITS
	 ***************************************************/
	public a0 getPrizeTab() {
		if (prizeTab == null)
			prizeTab = new BonusScreen(this);
		prizeTab.e0();
		return prizeTab;
	}

	public a0 getUserTab() {
		if (userTab == null)
			userTab = new AccountInfoPanel(this);
		userTab.e0();
		return userTab;
	}

	public a0 getShopTab() {
		if (shopTab == null) {
			shopTab = new ShopPanel(this, pendingShopTab);
			pendingShopTab = null;
		}
		shopTab.e0();
		return shopTab;
	}

	/***************************************************
	 * GUI INITS
	 ***************************************************/
	public void createHeader() {
		loginPopup = new ZonePanel(this);
	}

	public void addHeaderToStage() {
		stage.V(loginPopup);
	}
}
