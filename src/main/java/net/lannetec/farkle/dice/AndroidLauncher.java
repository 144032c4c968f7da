/*
 * Hosts the libGDX Farkle game in an Android activity and carries out the platform calls the game
 * makes: ads through Appodeal, Play billing, analytics, Facebook sharing, mail, notifications and
 * device info. onCreate fills PlatformInfo, builds the root FrameLayout, and setupGame wires the
 * game's billing, platformService and eventListener back to this activity. onGameCreated prepares
 * banner size, the referrer, the guid and the install report, then loads inventory. startServices
 * fetches the advertising ID before initAdModule and initAds can run, and starts initServices at
 * once. Purchases, premium state and the shared game.adManager.lastInterstitialTime flow between
 * the billing listener, the ad callbacks and placeBanner/showInterstitial.
 */
package net.lannetec.farkle.dice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.BannerView;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.appodeal.ads.regulator.CCPAUserConsent;
import com.appodeal.ads.regulator.GDPRUserConsent;
import com.appodeal.ads.utils.Log;
import com.appodeal.consent.Consent;
import com.appodeal.consent.ConsentInfoUpdateListener;
import com.appodeal.consent.ConsentManager;
import com.appodeal.consent.ConsentManagerError;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.lannetec.farkle.dice.push.MessageNotification;
import net.lannetec.farkle.dice.store.billing.BillingHelper;

import org.json.JSONObject;

import app.ad.FarkleGame;
import app.ad.PlatformInfo;
import app.data.analytics.ServerApi;
import app.data.analytics.ServerClient;
import app.ad.module.AdListener;
import app.ad.module.AppInfo;
import app.ad.module.AdConfig;
import app.platform.GameEventListener;
import app.platform.PlatformService;
import app.platform.Settings;
import app.screen.BaseScreen;
import app.screen.OfferScreen;
import app.screen.SettingsScreen;
import app.screen.TabbedScreen;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.ParamsHolder;
import app.ad.util.StringCache;

import org.json.JSONException;

public class AndroidLauncher extends AndroidApplication implements Settings, PlatformService, GameEventListener, AdListener {
	/**
	 * Created in setupGame during onCreate; most methods and every ad and billing callback
	 * dereference it without a null check, so none of them may run before onCreate.
	 */
	protected FarkleGame game;
	/**
	 * Stays null until the first queryInventory call creates it; onDestroy ends its connection and
	 * nulls it, and purchase does nothing while it is null.
	 */
	private BillingHelper billing;

	private BannerView bannerView;
	/**
	 * Static, set in onGameCreated to 50 dp in pixels and used by placeBanner as the banner's
	 * height; it is 0 until onGameCreated has run.
	 */
	private static int bannerHeightPx;
	/**
	 * Root view of the activity: the game view is added first in setupGame, and placeBanner later
	 * adds the banner to it as a further child.
	 */
	private FrameLayout bannerLayout;

	/**
	 * Does not end in "_consumable", so onPurchasesUpdated acknowledges it and switches on premium
	 * instead of consuming it; removeAds also sends it as the payload.
	 */
	private String removeAdsSku = "iap_farkle_dice_removeads_1";
	/**
	 * Set once the install report has any answer, or at once if an earlier launch already stored
	 * "install"; isReady returns it.
	 */
	private boolean installReported = false;
	/**
	 * Static flags that isConsentNeeded reads; onGameCreated sets them from the install report or
	 * from the stored "under_gdpr" value.
	 */
	private static boolean underGdpr, installFailed;

	private FacebookManager facebook;

	/**
	 * Called only from initAdModule, after adManager is configured, because the callbacks below
	 * write game.adManager.lastInterstitialTime and read game.
	 */
	private void initAds() {
		Appodeal.setSmartBanners(false);
		Appodeal.set728x90Banners(false);

		if (FarkleGame.loggingEnabled) {
			Appodeal.setLogLevel(Log.LogLevel.verbose);
		} else {
			Appodeal.setLogLevel(Log.LogLevel.none);
		}

		Appodeal.muteVideosIfCallsMuted(true);

		// Smart banners were turned off above; this later call turns them on, and the last setting
		// is the one Appodeal keeps.
		Appodeal.setSmartBanners(true);

		// Starts Appodeal for banner, interstitial and rewarded video with a key decoded from a
		// string resource; initialization errors passed to the callback are ignored.
		Appodeal.initialize(this, ServerClient.decodeText(getResources().getString(R.string.path)), Appodeal.BANNER | Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
			@Override
			public void onInitializationFinished(List<ApdInitializationError> list) {
			}
		});

		Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
			@Override
			public void onInterstitialLoaded(boolean b) {

			}

			@Override
			public void onInterstitialFailedToLoad() {

			}

			@Override
			public void onInterstitialShown() {
				// Stamps the shared ad time on show and again on close; the rewarded callbacks,
				// showRewardedVideo and purchase write the same field.
				game.adManager.lastInterstitialTime = System.currentTimeMillis();
				Analytics.sendEvent("ad_interstitial_impression", null, false);
			}

			@Override
			public void onInterstitialShowFailed() {

			}

			@Override
			public void onInterstitialClicked() {
				Analytics.sendEvent("ad_interstitial_click", null, false);
			}

			@Override
			public void onInterstitialClosed() {
				game.adManager.lastInterstitialTime = System.currentTimeMillis();

			}

			@Override
			public void onInterstitialExpired() {

			}
		});

		Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
			@Override
			public void onRewardedVideoLoaded(boolean b) {

			}

			@Override
			public void onRewardedVideoFailedToLoad() {

			}

			@Override
			public void onRewardedVideoShown() {
				Analytics.sendEvent("ad_rewarded_impression", null, false);
			}

			@Override
			public void onRewardedVideoShowFailed() {

			}

			@Override
			public void onRewardedVideoFinished(double v, String s) {
				// A finished rewarded video stamps the ad time, passes "rewarded"=1 to the current
				// screen and sends the completed-view event.
				game.adManager.lastInterstitialTime = System.currentTimeMillis();
				HashMap<String, String> params = new HashMap<>();
				params.put("rewarded", "1");
				// The reward reaches the game only through the current screen's
				// handleCallback. With no current screen, the completed view is still reported
				// but nothing is granted.
				if (game.getScreen() != null)
					((BaseScreen) game.getScreen()).handleCallback(params);
				Analytics.sendEvent("ad_rewarded_completed_view", null, false);
			}

			@Override
			public void onRewardedVideoClosed(boolean b) {
				game.adManager.lastInterstitialTime = System.currentTimeMillis();
			}

			@Override
			public void onRewardedVideoExpired() {

			}

			@Override
			public void onRewardedVideoClicked() {
				Analytics.sendEvent("ad_rewarded_click", null, false);
			}
		});

		Appodeal.setBannerCallbacks(new BannerCallbacks() {
			@Override
			public void onBannerLoaded(int i, boolean b) {

			}

			@Override
			public void onBannerFailedToLoad() {

			}

			@Override
			public void onBannerShown() {
				Analytics.sendEvent("banner_android_show", null, false);
			}

			@Override
			public void onBannerShowFailed() {

			}

			@Override
			public void onBannerClicked() {
				Analytics.sendEvent("ad_banner_click", null, false);
			}

			@Override
			public void onBannerExpired() {

			}
		});

		// Sends the stored internal ID and the premium flag as of this call; onPurchasesUpdated
		// updates is_premium when remove-ads is bought later.
		Appodeal.setExtraData("internal", GamePrefs.getString("internalID"));
		Appodeal.setExtraData("is_premium", game.premium);

		// Fetched once here; placeBanner fetches it again if it is null, as it is after onDestroy.
		bannerView = Appodeal.getBannerView(this);
	}

	private void initFacebook() {
		facebook = new FacebookManager();
		facebook.init(this, game);
	}

	/**
	 * The game object is built before the launch intent is handled, because handleBonus and
	 * handleDeepLink write into it; the view is attached last.
	 */
	private void setupGame(FrameLayout fl) {
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useAccelerometer = false;
		cfg.useCompass = false;
		game = new FarkleGame(FarkleGame.Platform.ANDROID, false);

		// A market: URI built from this app's package name so the rate action opens this app's
		// store page.
		FarkleGame.rateUrl = "market://details?id=" + getPackageName();
		FarkleGame.rateEnabled = true;
		FarkleGame.loggingEnabled = false;

		if (null != getIntent()) {
			handleBonus(getIntent().getExtras());
			handleDeepLink(getIntent());
		}
		game.billing = this;
		game.platformService = this;
		game.eventListener = this;
		// Asks for 8 bits each of red, green, blue and alpha, which goes with the translucent
		// surface format set in onCreate.
		cfg.r = 8;
		cfg.g = 8;
		cfg.b = 8;
		cfg.a = 8;

		// The game view becomes the first child of fl, so a banner added later by placeBanner is
		// drawn above it.
		fl.addView(initializeForView(game, cfg));
	}

	/**
	 * On the first call it clears SkuInfo and builds the BillingHelper whose listener handles
	 * every purchase; later calls reuse the helper, re-query SKU details only to log them, and
	 * then call queryPurchases. Any exception ends the call silently.
	 */
	private void queryInventory() {
		try {
			if (billing != null) {
				// FarkleGame.skuList must be loaded; loadInventory ensures this before calling
				// here.
				billing.querySkuDetails(BillingClient.SkuType.INAPP, Arrays.asList(FarkleGame.skuList), new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails) {
						GameUtils.logDebug("billing getting info about skus finished with code " + result.getResponseCode());
						if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetails != null) {
							for (SkuDetails details : skuDetails) {
								GameUtils.logDebug("billing sku details iap: " + details.getSku() + ", price = " + details.getPrice());
							}
						}
						billing.queryPurchases();
					}
				});
				// On this path SkuInfo is not rebuilt, so getPrice keeps the prices registered
				// when the helper was first set up.
				return;
			}
			// Emptied before a new helper is built so only prices from this setup are registered.
			SkuInfo.clearAll();
			billing = new BillingHelper(this, getResources().getString(R.string.iap_key), new BillingHelper.BillingListener() {
				@Override
				public void onSetupFinished() {
					GameUtils.logDebug("billing setup finished");
					billing.querySkuDetails(BillingClient.SkuType.INAPP, Arrays.asList(FarkleGame.skuList), new SkuDetailsResponseListener() {
						@Override
						public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails) {
							GameUtils.logDebug("billing getting info about skus finished with code " + result.getResponseCode());
							if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetails != null) {
								for (SkuDetails details : skuDetails) {
									GameUtils.logDebug("billing sku details iap: " + details.getSku() + ", price = " + details.getPrice());
									// Keyed by SKU, so a repeated SKU replaces the earlier entry;
									// getPrice later reads its micros.
									SkuInfo.register(new SkuInfo(details.getSku(), details.getPriceAmountMicros(), details.getPrice(), details.getPriceCurrencyCode()));
								}
							}
						}
					});
				}

				@Override
				public void onPurchasesUpdated(List<Purchase> purchases) {
					GameUtils.logDebug("billing query inventory updated.");
					for (Purchase purchase : purchases) {
						GameUtils.logDebug("billing  inventory: " + purchase.getSkus().get(0));
						// Skips any purchase whose state is not 1, the PURCHASED value in Play
						// Billing, such as pending ones.
						if (purchase.getPurchaseState() != 1) continue;
						if (purchase.getSkus().get(0).endsWith("_consumable")) {
							try {
								// A failure here is ignored; the grant for consumables happens
								// only in onConsumed.
								billing.consumePurchase(purchase);
							} catch (Exception ignored) {
							}
						} else {
							try {
								billing.acknowledgePurchase(purchase);
							} catch (Exception ignored) {
							}
							if (purchase.getSkus().get(0).equals(removeAdsSku)) {
								// placeBanner and showInterstitial skip ads while premium is
								// set, and Appodeal gets is_premium. GamePrefs "initName" is
								// stored as well.
								game.premium = true;
								Appodeal.setExtraData("is_premium", true);
								GamePrefs.putBoolean("initName", true);
								if (game.getScreen() != null)
									game.getScreen().show();
								// An open Settings screen takes the success and hides its Remove ADS button.
								if (game.getScreen() instanceof SettingsScreen) {
									HashMap<String, String> params = new HashMap<>();
									params.put("success", "1");
									params.put("value", "remove_ads");
									((SettingsScreen) game.getScreen()).handleCallback(params);
								}
								// Matches initAdModule, which enables the ad module only while
								// premium is false.
								game.adManager.setEnabled(false);
							} else {
								GameUtils.grantPurchase(game, purchase.getDeveloperPayload());
							}
						}
					}
				}

				@Override
				public void onAcknowledged(Purchase purchase, BillingResult result) {
					GameUtils.logDebug("billing acknowledge finished for iap: " + purchase.getSkus().get(0) + " with result " + result.getResponseCode());
					game.analytics.logPurchase(purchase.getSkus().get(0), getPrice(purchase.getSkus().get(0)), "USD", purchase.getOrderId());
				}

				@Override
				public void onConsumed(Purchase purchase, BillingResult result) {
					GameUtils.logDebug("billing consume finished for iap: " + purchase.getSkus().get(0) + " with result " + result.getResponseCode());

					// These three screens take the result through handleCallback with sku,
					// payload, success and order_id. On any other screen, or with no screen, the
					// payload is granted directly.
					if (game.getScreen() != null && (game.getScreen() instanceof TabbedScreen || game.getScreen() instanceof OfferScreen || game.getScreen() instanceof SettingsScreen)) {
						HashMap<String, String> params = new HashMap<>();
						params.put("sku", purchase.getSkus().get(0));
						params.put("payload", purchase.getDeveloperPayload());
						params.put("success", "1");
						params.put("order_id", purchase.getOrderId());
						((BaseScreen) game.getScreen()).handleCallback(params);
					} else {
						GameUtils.grantPurchase(game, purchase.getDeveloperPayload());
					}
					// Logged in both branches, after the grant or the screen callback.
					game.analytics.logPurchase(purchase.getSkus().get(0), getPrice(purchase.getSkus().get(0)), "USD", purchase.getOrderId());
				}
			});
		} catch (Exception ignored) {
		}
	}

	/**
	 * Runs from startServices on the UI thread, without waiting for the advertising ID.
	 */
	private void initServices() {
		// Request code 65321 is the one onRequestPermissionsResult matches.
		MessageNotification.requestNotificationPermission(this, 65321);
		ParamsHolder.getInstance().setValues(StringCache.getCache());

		Analytics.initFirebase(this);
		Analytics.initFlurry(this, "YOUR_FLURRY_API_KEY");
		// Passes a reason string; the refresh itself happens inside the game.
		game.refreshIfStale("game create");

		// Posts an empty JSON object; promoEnabled can only be switched on here, never off.
		ServerClient.send("https://game.example/api_v2_gdpr/game_conf.php", new ServerClient.ResponseCallback() {
			@Override
			public void onResponse(ServerClient.ServerResponse serverResponse) {
				if (serverResponse.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
					try {
						// Only need_promo == 1 sets promoEnabled. A bad or missing field is logged
						// and leaves it unchanged.
						if (serverResponse.json.getJSONObject("config").getInt("need_promo") == 1) {
							FarkleGame.promoEnabled = true;
						}
					} catch (JSONException e) {
						GameUtils.logDebug(e.getMessage());
					}
				}
			}
		}, new JSONObject(), true);
	}

	/**
	 * Null extras leave the pending prize untouched. Otherwise the "bonus" flag is copied to the
	 * game and then set to false in this bundle, so reading the same bundle again finds no bonus.
	 */
	private void handleBonus(Bundle extras) {
		if (extras == null) return;

		// A missing "bonus" key reads as false, so any extras without it clear a prize left
		// pending by an earlier intent.
		game.setPrizePending(extras.getBoolean("bonus", false));
		if (game.isPrizePending()) {
			// A launch that carries a bonus is reported as "launch_by_push".
			sendEvent("launch_by_push", null, false);
		}
		extras.putBoolean("bonus", false);
	}

	/**
	 * Turns a URL-encoded "a=b&c=d" string stored under "source_info" into JSON, e.g.
	 * "src=x&med=y" becomes {"src":"x","med":"y"}, saves it to GamePrefs, then empties the source.
	 * A repeated key keeps its last value. A pair without a value, such as "a" or "a=", has no
	 * keys[1] and throws, and the outer catch logs it, so nothing is saved and the source stays
	 * for the next launch.
	 */
	private void readReferrer() {
		SharedPreferences prefs = null;
		try {
			prefs = getSharedPreferences(
					"refferer", Context.MODE_PRIVATE);
		} catch (Exception ignored) {
		}
		if (prefs != null) {
			try {
				String info = prefs.getString("source_info", "");

				if (info.isEmpty()) return;

				JSONObject jsonObject = new JSONObject();
				for (String pair : info.split("&")) {
					String[] keys = pair.split("=");
					try {
						jsonObject.put(URLDecoder.decode(keys[0], "utf-8"), URLDecoder.decode(keys[1], "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				GamePrefs.putString("source_info", jsonObject.toString());
				System.out.println("refferer: " + jsonObject.toString());
				// Cleared only after a successful save, so an entry is read at most once.
				prefs.edit().putString("source_info", "").commit();
			} catch (Exception e) {
				System.err.println("error check refferer: " + e.getMessage());
			}
		}
	}

	/**
	 * Called from setupGame for the launch intent and from onNewIntent for later ones.
	 */
	private void handleDeepLink(Intent intent) {
		String action = intent.getAction();
		Uri data = intent.getData();

		// Only ACTION_VIEW with a URI is used: its last path segment becomes the promo code,
		// e.g. ".../promo/abc" gives "abc".
		if (Intent.ACTION_VIEW.equals(action) && data != null) {
			String promoCode = data.getLastPathSegment();
			if (game != null)
				game.setPromoCode(promoCode);
		}
	}

	/**
	 * Fills the static AppInfo fields before the ad module is used; runs only once DeviceUtils
	 * delivers the advertising ID.
	 */
	private void initAdModule(String deviceId)
	{
		AppInfo.appId = FarkleGame.appId;
		AppInfo.appVersion = PlatformInfo.appVersion;
		AppInfo.deviceType = PlatformInfo.deviceType;
		AppInfo.deviceId = deviceId;
		AppInfo.orientation = "port";
		AppInfo.softwareName = "android";

		// The ad module is configured before initAds so the ad callbacks can use game.adManager.
		game.adManager.setDebug(FarkleGame.loggingEnabled);
		game.adManager.setListener(this);
		game.adManager.setEnabled(!game.premium);
		initAds();
	}

	@Override
	public float getPrice(String sku) {
		// Converts micros to currency units, e.g. 990000 gives 0.99; an unknown SKU gives 0.
		return (SkuInfo.find(sku) != null ? SkuInfo.find(sku).getPriceMicros() / 1_000_000F : 0);
	}

	@Override
	public void purchase(String sku, String payload) {
		// Stamps lastInterstitialTime 10000 ms ahead of now, the same field the ad callbacks stamp on show
		// and close. Does nothing while billing has not been created by queryInventory.
		game.adManager.lastInterstitialTime = System.currentTimeMillis() + 10000;
		if (billing != null)
			billing.launchPurchaseFlow(sku, BillingClient.SkuType.INAPP);
		else
			return;
	}

	@Override
	public void showRewardedVideo() {
		GameUtils.logDebug("try to show reward");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isRewardedVideoReady()) {
					game.adManager.lastInterstitialTime = System.currentTimeMillis();
					Appodeal.show(AndroidLauncher.this, Appodeal.REWARDED_VIDEO);
				}
			}
		});
	}

	@Override
	public void onScreenShown(final BaseScreen screen) {
		GameUtils.logDebug("on show screen: " + screen.getScreenType().toString());
	}

	@Override
	public void startServices(final boolean consentGiven) {
		if (consentGiven) {
			Appodeal.updateGDPRUserConsent(GDPRUserConsent.Personalized);
			Appodeal.updateCCPAUserConsent(CCPAUserConsent.OptIn);
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// initAdModule, and with it initAds, runs only when the advertising ID arrives.
				// initServices below runs at once without waiting for it.
				DeviceUtils.fetchAdvertisingId(new DeviceUtils.DeviceIdCallback() {
                    @Override
                    public void onIdReady(String deviceId) {
						initAdModule(deviceId);
                    }
                },
				AndroidLauncher.this);
				initServices();
			}
		});
	}

	@Override
	public void loadInventory() {
		if (FarkleGame.skuList == null) {
			game.loadSkus(new Runnable() {
				@Override
				public void run() {
					queryInventory();
				}
			});
		} else {
			queryInventory();
		}
	}

	@Override
	public void onGameCreated() {
		DeviceUtils.fetchAdvertisingId(null, this);

		// bannerHeightPx is assigned inside this expression: 50 dp in pixels, which placeBanner
		// uses as the banner height. bannerHeight scales it by scaleY and truncates, e.g. 150
		// px at scaleY 0.5 gives 75.
		BaseScreen.bannerHeight = (int) ((bannerHeightPx = DeviceUtils.dpToPx(this, 50)) * BaseScreen.scaleY);
		// The dp values in this log are literals, not measured sizes.
		GameUtils.logDebug("BANNER SIZE:\n" +
				"real width, dp: " + 320 + "\n" +
				"real height, dp: " + 50 + "\n" +
				"virt width, px: " + BaseScreen.bannerWidth + "\n" +
				"virt height, px: " + BaseScreen.bannerHeight);

		readReferrer();

		initFacebook();

		// The guid is created once, cut to 50 characters (a 64-character ID keeps its first 50)
		// and stored; later launches read the stored one.
		if (GamePrefs.getString("guid").isEmpty()) {
			FarkleGame.guid = DeviceUtils.deviceGuid();
			if (FarkleGame.guid.length() > 50) {
				FarkleGame.guid = FarkleGame.guid.substring(0, 50);
			}
			GamePrefs.putString("guid", FarkleGame.guid);
		} else FarkleGame.guid = GamePrefs.getString("guid");

		// Until a report succeeds, "install" stays false and the next launch reports again. A
		// success with gdpr == 1 sets underGdpr; a null or missing field or any other value leaves
		// it as it was; a parse error sets it; a failed report sets both flags.
		if (!GamePrefs.getBool("install")) {
			ServerApi.registerInstall(FarkleGame.guid, new ServerClient.ResponseCallback() {
				@Override
				public void onResponse(ServerClient.ServerResponse serverResponse) {
					installReported = true;
					if (serverResponse.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
						GamePrefs.putBoolean("install", true);
						try {
							boolean empty = serverResponse.json.isNull("gdpr");
							if (!empty) {
								int gdpr = serverResponse.json.getInt("gdpr");
								if (gdpr == 1) {
									underGdpr = true;
								}
							}
						} catch (Exception e) {
							underGdpr = true;
						}
					} else {
						installFailed = true;
						underGdpr = true;
					}
					// Equivalent to storing underGdpr || installFailed; a later launch restores
					// underGdpr from it.
					GamePrefs.putBoolean("under_gdpr", underGdpr || installFailed ? true : false);
				}
			});
		} else {
			installReported = true;
			underGdpr = GamePrefs.getBool("under_gdpr");
		}

		// Runs while the install report may still be pending; the two do not wait for each other.
		loadInventory();

		FarkleGame.loggingEnabled = false;
	}

	@Override
	public boolean isConsentNeeded() {
		boolean shouldShow = ConsentManager.getShouldShow();
		return installFailed || underGdpr || shouldShow;
	}

	@Override
	public void placeBanner(String id, AdConfig.BannerState state, int zIndex) {
		// While premium, every request only hides the banner. Any hide error is
		// ignored.
		if (!game.premium) {
			switch (state) {
				case HIDE:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Appodeal.hide(AndroidLauncher.this, Appodeal.BANNER);
						}
					});
					break;
				case PLACE:
					// -1 hides the banner, 1 places it at the top, 2 at the bottom
					switch (zIndex) {
						case -1:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Appodeal.hide(AndroidLauncher.this, Appodeal.BANNER);
								}
							});
							break;
						case 1:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (bannerView == null)
										bannerView =  Appodeal.getBannerView(AndroidLauncher.this);

									FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
											FrameLayout.LayoutParams.MATCH_PARENT, bannerHeightPx,
											Gravity.CENTER | Gravity.TOP);

									if (bannerView.getParent() == null)
										bannerLayout.addView(bannerView, layoutParams);

									bannerView.setLayoutParams(layoutParams);

									Appodeal.show(AndroidLauncher.this, Appodeal.BANNER_VIEW);
								}
							});
							break;
						case 2:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (bannerView == null)
										bannerView =  Appodeal.getBannerView(AndroidLauncher.this);

									FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
											FrameLayout.LayoutParams.MATCH_PARENT, bannerHeightPx,
											Gravity.CENTER | Gravity.BOTTOM);

									if (bannerView.getParent() == null)
										bannerLayout.addView(bannerView, layoutParams);

									bannerView.setLayoutParams(layoutParams);

									bannerView.getHeight();

									Appodeal.show(AndroidLauncher.this, Appodeal.BANNER_VIEW);
								}
							});
							break;
					}
					break;
			}
		} else {
			// Unlike the branches above, this hide runs on the calling thread rather than through
			// runOnUiThread.
			try {
				Appodeal.hide(this, Appodeal.BANNER);
			} catch (Exception ignored) {}
		}
	}

	@Override
	public void showInterstitial(String id) {
		if (game.premium) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
					Appodeal.show(AndroidLauncher.this, Appodeal.INTERSTITIAL);
				}
			}
		});

	}

	@Override
	public void endTimedEvent(String id, HashMap<String, String> params) {
		Analytics.endTimedEvent(id, params);
	}

	@Override
	public void hide() {

	}

	@Override
	public void loginNative() {

	}

	@Override
	public boolean isAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void loginFacebook() {
		if (facebook != null) facebook.loginWithFacebook(this);
	}

	@Override
	public int getVolumeLevel() {
		AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Rounds the music stream volume down to a multiple of 5, e.g. 13 gives 10 and 4 gives 0.
		return (currentVolume / 5) * 5;
	}

	@Override
	public boolean isConnected() {
		// Returns false unconditionally.
		return false;
	}

	@Override
	public boolean requestReview() {
		// No in-app review service here: false makes the caller open the store page.
		return false;
	}

	@Override
	public boolean isReady() {
		return installReported;
	}

	@Override
	public void share(String text, byte[] image, PlatformService.BooleanCallback callback) {
		// Does nothing before onGameCreated has created facebook.
		if (facebook == null) return;
		// The title is fixed and the link and image URLs come from FarkleGame statics.
		facebook.share("Farkle Golden Dice", text, FarkleGame.facebookUrl, FarkleGame.shareImageUrl, callback);
	}

	@Override
	public void sendMail(String address, String subject, String body) {
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setType("plain/text");
		email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{address});
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		email.putExtra(android.content.Intent.EXTRA_TEXT, body);

		// Wraps the intent in a chooser so the user picks the mail app.
		startActivity(Intent.createChooser(email, "Send mail..."));
	}

	@Override
	public void restorePurchases() {
		// Reruns the inventory load; once billing exists this re-queries SKU details and then
		// purchases.
		loadInventory();
	}

	@Override
	public void sendEvent(String eventName, HashMap<String, String> params, boolean timed) {
		Analytics.sendEvent(eventName, params, timed);
	}

	@Override
	public void logEvent(String eventName) {
		Analytics.logEvent(eventName);
	}

	@Override
	public void removeAds() {
		// Uses the remove-ads SKU as both the product and the payload.
		purchase(removeAdsSku, removeAdsSku);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GameUtils.logDebug("onActivityResult(" + requestCode + "," + resultCode + "," + data);

		try {
			// If facebook throws, super still runs from the catch.
			if (facebook != null) facebook.onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void showMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean isRewardedVideoReady() {
		return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
	}

	@Override
	public void logOutFacebook() {
		if (facebook != null) facebook.logOut();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setNavigationBarColor(Color.BLACK);
		}

		try {
			PlatformInfo.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to "1.0.0" when the package info cannot be read.
			PlatformInfo.appVersion = "1.0.0";
		}

		PlatformInfo.largeScreen = DeviceUtils.isTablet(this);
		// DeviceUtils.isTablet decides between "tablet" and "phone".
		PlatformInfo.deviceType = PlatformInfo.largeScreen ? "tablet" : "phone";

		PlatformInfo.deviceModel = Build.DEVICE;
		PlatformInfo.osVersion = Build.VERSION.SDK_INT + "";
		PlatformInfo.brand = Build.BRAND + "";
		PlatformInfo.store = "google_play";

		bannerLayout = new FrameLayout(this);
		setupGame(bannerLayout);
		setContentView(bannerLayout);

		// Only a SurfaceView gets the translucent format, matching the 8-bit alpha asked for in
		// setupGame.
		if (graphics.getView() instanceof SurfaceView) {
			SurfaceView surfaceView = (SurfaceView) graphics.getView();

			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		}

		ConsentManager.requestConsentInfoUpdate(this, ServerClient.decodeText(getResources().getString(R.string.path)), new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(Consent consent) {
				super.onConsentInfoUpdated(consent);
			}

			@Override
			public void onFailedToUpdateConsentInfo(ConsentManagerError consentManagerError) {
				super.onFailedToUpdateConsentInfo(consentManagerError);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (billing != null) {
				billing.endConnection();
			}
			billing = null;
		} catch (Exception ignored) {
		}

		try {
			Appodeal.destroy(Appodeal.BANNER);
			if (bannerLayout != null && bannerView != null) {
				bannerLayout.removeView(bannerView);
			}
			bannerView = null;
		} catch (Exception ignored) {
		}

		if (facebook != null) facebook.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);

		if (intent != null) {
			handleBonus(intent.getExtras());
			handleDeepLink(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 65321: {
				// the notification permission result is not acted upon
				if (grantResults.length > 0) {
				}
				return;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (billing != null) {
	        	billing.resume();
        	} 
		} catch (Exception ignored) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pending notifications are cancelled whenever the activity becomes visible, and onStop
		// schedules new ones.
		MessageNotification.cancelNotifications(this);
	}

	@Override
	protected void onStop() {
		try {
			if (GamePrefs.isNotificationsOn()) {
				MessageNotification.scheduleNotification(this, GamePrefs.getLong("locale"), GamePrefs.getLong("time_bonus"));
			}
		} catch (Exception e) {
			android.util.Log.d("error", e.getMessage());
		}
		super.onStop();
	}

	@Override
	public void onScreenChanged(BaseScreen from, BaseScreen to) {
		GameUtils.logDebug(from.getScreenType() + "" + " => " + to.getScreenType());
	}

	@Override
	public void onConfigLoaded() {
	}

	/**
	 * Static cache of SKU details shared by every instance of this activity in the process:
	 * queryInventory fills it after billing setup and getPrice reads it by SKU.
	 */
	private static class SkuInfo {
		public static HashMap<String, SkuInfo> products = new HashMap<>();
		private final String sku;
		private final long priceMicros;
		private final String price;
		private final String currencyCode;

		public SkuInfo(String sku, long priceMicros, String price, String currencyCode) {
			this.sku = sku;
			this.priceMicros = priceMicros;
			this.price = price;
			this.currencyCode = currencyCode;
		}

		public static void register(SkuInfo info) {
			SkuInfo.products.put(info.sku, info);
		}

		public static SkuInfo find(String key) {
			return products.get(key);
		}

		public static void clearAll() {
			// Keeps the map object when it exists; a new map is made only if the field was set to
			// null.
			if (products != null) products.clear();
			else products = new HashMap<>();
		}

		public long getPriceMicros() {
			return priceMicros;
		}
	}
}
