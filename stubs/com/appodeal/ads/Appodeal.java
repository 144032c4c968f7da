// Stand-in for the Appodeal ads SDK: there is no ad network here. Every ad type passed to
// initialize counts as loaded, and show runs the callbacks as the SDK would (shown, then finished
// and closed) with the ad ready again afterwards. Settings without effect here are only taken.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.regulator.CCPAUserConsent;
import com.appodeal.ads.regulator.GDPRUserConsent;
import com.appodeal.ads.utils.Log;

import java.util.ArrayList;

public class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int BANNER = 2;
    public static final int REWARDED_VIDEO = 4;
    public static final int BANNER_VIEW = 8;

    public static GDPRUserConsent gdprUserConsent;
    public static CCPAUserConsent ccpaUserConsent;

    private static int loadedTypes;
    private static InterstitialCallbacks interstitialCallbacks;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static BannerCallbacks bannerCallbacks;
    private static BannerView bannerView;

    public static void setSmartBanners(boolean enabled) {
    }

    public static void set728x90Banners(boolean enabled) {
    }

    public static void setLogLevel(Log.LogLevel level) {
    }

    public static void muteVideosIfCallsMuted(boolean mute) {
    }

    /**
     * Nothing is fetched and the app key is ignored: the SDK loads ads from its network and then
     * reports them through the loaded callbacks, which this stub never calls, and the
     * initialization callback runs synchronously with no errors.
     */
    public static void initialize(Activity activity, String appKey, int adTypes, ApdInitializationCallback callback) {
        loadedTypes |= adTypes;
        callback.onInitializationFinished(new ArrayList<>());
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static void setExtraData(String key, String value) {
    }

    public static void setExtraData(String key, boolean value) {
    }

    public static void updateGDPRUserConsent(GDPRUserConsent consent) {
        gdprUserConsent = consent;
    }

    public static void updateCCPAUserConsent(CCPAUserConsent consent) {
        ccpaUserConsent = consent;
    }

    public static BannerView getBannerView(Context context) {
        bannerView = new BannerView(context);
        return bannerView;
    }

    /** BANNER_VIEW is the banner shown in the view from getBannerView. */
    public static boolean isLoaded(int adType) {
        return (loadedTypes & (adType == BANNER_VIEW ? BANNER : adType)) != 0;
    }

    /**
     * BANNER returns true without changing any view or calling any callback, and the other
     * callbacks run synchronously inside this call instead of later.
     */
    public static boolean show(Activity activity, int adType) {
        if (!isLoaded(adType)) return false;
        if (adType == INTERSTITIAL && interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialShown();
            interstitialCallbacks.onInterstitialClosed();
        } else if (adType == REWARDED_VIDEO && rewardedVideoCallbacks != null) {
            rewardedVideoCallbacks.onRewardedVideoShown();
            rewardedVideoCallbacks.onRewardedVideoFinished(1, "reward");
            rewardedVideoCallbacks.onRewardedVideoClosed(true);
        } else if (adType == BANNER_VIEW && bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
            if (bannerCallbacks != null) bannerCallbacks.onBannerShown();
        }
        return true;
    }

    public static void hide(Activity activity, int adType) {
        if (adType == BANNER && bannerView != null) bannerView.setVisibility(View.GONE);
    }

    public static void destroy(int adType) {
        if (adType == BANNER) bannerView = null;
    }
}
