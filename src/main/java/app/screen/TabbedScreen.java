/*
 * Hosts three panels (account, bonus and shop) under one ZonePanel header, slides between them and
 * draws on top of the screen that opened it. Each panel is built lazily by its getter and reused
 * on later switches. switchTab picks a slide from the current and target tabs, then records the
 * target as current. The static pendingShopTab carries a requested shop sub-tab: it is handed to
 * the shop panel when that panel is created, or applied by a SHOP-to-SHOP switch, and cleared in
 * both cases. Back slides the current panel away and returns to the parent once the slide ends.
 */
package app.screen;

import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import app.screen.ShopPanel.ShopTab;
import app.ui.bonus.widget.ZonePanel;
import app.ui.bonus.widget.ZonePanel.ZoneType;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import java.util.HashMap;

public class TabbedScreen extends BaseScreen {

	public static ShopTab pendingShopTab;

	protected WidgetGroup userTab;
	protected WidgetGroup prizeTab;
	protected WidgetGroup shopTab;

	/**
	 * Null until the first switchTab, which is how that call knows to use the DOWN entry slide.
	 */
	private ZoneType currentTab;

	enum SlideDirection {
		DOWN, LEFT, RIGHT, UP
	}

	public TabbedScreen(BaseScreen parentScreen, ZoneType startTab) {
		super(parentScreen.game);
		this.parentScreen = parentScreen;
		// The header must exist and be on the stage before switchTab, which calls
		// header.setActiveZone.
		createHeader();
		addHeaderToStage();
		clearDisabled = true;
		switchTab(startTab);
	}

	/**
	 * All slides last half a second with pow5Out easing. The incoming panel is sent behind the
	 * other actors, which also makes it the first stage actor, whose Y drawScene uses for the
	 * background. Actions only run on later stage updates, so a position set after addAction is
	 * still where the move starts.
	 */
	private void slideTransition(final WidgetGroup outgoing, final WidgetGroup incoming,
			final SlideDirection direction) {
		switch (direction) {
			case DOWN :
				stage.addActor(incoming);
				// Starts one screen height below and rises to 0; no panel leaves, as there is no
				// current tab yet.
				incoming.setPosition(0, -DESIGN_HEIGHT);
				incoming.toBack();
				incoming.addAction(Actions.moveTo(
						0f, 0f, .5f, Interpolation.pow5Out));
				SoundManager.playEffect(SoundManager.pickUpIndex);
				break;
			case LEFT :
				// Incoming starts one width to the right and outgoing moves one width left;
				// outgoing is removed from the stage only once its move ends.
				incoming.addAction(Actions.moveBy(-DESIGN_WIDTH,
						0f, .5f, Interpolation.pow5Out));
				outgoing.addAction(Actions.sequence(Actions.moveBy(-DESIGN_WIDTH, 0f, .5f, Interpolation.pow5Out),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								outgoing.remove();
							}
						})));
				stage.addActor(incoming);
				incoming.setPosition(DESIGN_WIDTH, 0);
				incoming.toBack();
				break;
			case RIGHT :
				// Mirror of LEFT: incoming enters from the left and outgoing leaves to the right.
				incoming.addAction(Actions.moveBy(DESIGN_WIDTH,
						0f, .5f, Interpolation.pow5Out));
				outgoing.addAction(Actions.sequence(Actions.moveBy(DESIGN_WIDTH, 0f, .5f, Interpolation.pow5Out),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								outgoing.remove();
							}
						})));
				stage.addActor(incoming);
				incoming.setPosition(-DESIGN_WIDTH, 0);
				incoming.toBack();
				break;
			case UP :
				// Ignores both arguments. The current tab's panel moves down one screen height,
				// and only then is the parent screen switched to; onBack relies on this by passing
				// nulls.
				SequenceAction slide = Actions.sequence(Actions.moveBy(0, -DESIGN_HEIGHT,
						.5f, Interpolation.pow5Out),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								switchTo(parentScreen);
							}
						}));
				switch (currentTab) {
					case USER :
						getUserTab().addAction(slide);
						break;
					case PRIZE :
						getPrizeTab().addAction(slide);
						break;
					case SHOP :
						getShopTab().addAction(slide);
						break;
				}
				SoundManager.playEffect(SoundManager.pickDownIndex);
				break;
		}
	}

	/**
	 * In the order USER, PRIZE, SHOP, moving to a tab further right slides LEFT and moving further
	 * left slides RIGHT. Picking the tab already shown runs no slide, and only SHOP then does any
	 * work. Each getter clears its panel's running actions, cancelling a slide still in progress
	 * on it.
	 */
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
							// For example, pendingShopTab ITEMS makes the shown shop switch to its
							// itemsTab, and the request is then dropped.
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
		this.header.setActiveZone(targetTab);
		// Listeners are told on every call, even when no slide ran.
		if (game.eventListener != null)
			game.eventListener.onScreenShown(this);
	}

	@Override
	public void render(float deltaTime) {
		// The parent is rendered first, so it stays visible behind this screen, including while a
		// panel slides away.
		parentScreen.render(deltaTime);
		super.render(deltaTime);
	}

	@Override
	public void handleCallback(HashMap<String, String> data) {
		if (data != null) {
			if (data.containsKey("success")
					&& data.get("success").equals("1")) {
				// On a successful purchase, the shop panel gets first chance at the sku when it is
				// the current tab. The generic grantPurchase with the payload runs otherwise or
				// when the shop declines, and the sku's preference is then set to an empty string.
				if (game.platformService != null)
					game.platformService.sendEvent("inapp", data, false);
				if (currentTab != ZoneType.SHOP || !((ShopPanel) shopTab).handlePurchase(data.get("sku")))
					GameUtils.grantPurchase(game, data.get("payload"));
				GamePrefs.putString(data.get("sku"), "");
			}
			if (data.containsKey("rewarded")
					&& data.get("rewarded").equals("1"))
				((BonusScreen) prizeTab).setupRound(false);
		}
		super.handleCallback(data);
		// Runs after the base handling, so the header is reset and the account panel reloaded with
		// the updated state.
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
			// Any other zone type reports the stat screen.
			default :
				return ScreenType.HEADER_STAT_SCREEN;
		}
	}

	@Override
	public boolean onBack() {
		// Only the UP slide ignores its panel arguments, so nulls are accepted here; the header
		// highlight clears at once while the slide still runs.
		slideTransition(null, null, SlideDirection.UP);
		header.setActiveZone(null);
		return false;
	}

	@Override
	public void drawScene(com.badlogic.gdx.graphics.g2d.Batch batch) {
		// draw background
		batch.disableBlending();
		// The background's Y follows the first stage actor, the panel last sent to the back, so
		// the background moves with it. At the start of a DOWN slide it is drawn at
		// -DESIGN_HEIGHT.
		batch.draw(
				game.assets.resultBg, 0,
				stage.getActors().first()
						.getY(),
				DESIGN_WIDTH, DESIGN_HEIGHT);
		batch.enableBlending();
	}

	@Override
	public void show() {
		super.show();
		if (header != null)
			header.resetZones();
		switch (currentTab) {
			case USER :
				((AccountInfoPanel) userTab).reload();
				break;
		}
	}

	/***************************************************
	 * TAB INITS
	 ***************************************************/
	public WidgetGroup getPrizeTab() {
		if (prizeTab == null)
			prizeTab = new BonusScreen(this);
		// The panel is created once and reused; clearing actions means the caller's new slide
		// starts from wherever an interrupted one stopped.
		prizeTab.clearActions();
		return prizeTab;
	}

	public WidgetGroup getUserTab() {
		if (userTab == null)
			userTab = new AccountInfoPanel(this);
		userTab.clearActions();
		return userTab;
	}

	public WidgetGroup getShopTab() {
		if (shopTab == null) {
			// The pending sub-tab goes to the constructor and is cleared, so a later SHOP-to-SHOP
			// switch won't apply it again.
			shopTab = new ShopPanel(this, pendingShopTab);
			pendingShopTab = null;
		}
		shopTab.clearActions();
		return shopTab;
	}

	/***************************************************
	 * GUI INITS
	 ***************************************************/
	public void createHeader() {
		header = new ZonePanel(this);
	}

	public void addHeaderToStage() {
		stage.addActor(header);
	}
}
