package app.ad.module;

/**
 * Callbacks the module calls on the host app. onConfigLoaded runs after every parse, which after a
 * failed download happens on a separate thread.
 */
public interface AdListener {
    void showRewardedVideo();

    void onConfigLoaded();

    /**
     * Places, hides or keeps the banner at a position
     * @param position     position name
     * @param bannerState  banner state
     * @param gravity      alignment of banner
     */
    void placeBanner(String position, AdConfig.BannerState bannerState, int gravity);

    /**
     * Shows an interstitial
     * @param position position name
     */
    void showInterstitial(String position);

    boolean isRewardedVideoReady();

    /**
     * Creatives whose app id returns true here are left out of the promo.
     */
    boolean isAppInstalled(String appName);
}
