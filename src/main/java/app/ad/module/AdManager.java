package app.ad.module;

import app.ad.FarkleGame;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Front end used by the game. Every show call returns false until a listener is set and the loaded
 * config enables the module.
 */
public class AdManager {
    private AdConfig config = new AdConfig();
    private AdListener listener;
    /** The timestamp of the last run interstitial */
    public long lastInterstitialTime;

    /**
     * All art fields must be set before showPromo can return true. Each frame array needs at least
     * two entries, read at index 0 and 1.
     */
    public TextureRegionDrawable thumbnailFrames[];
    public TextureRegionDrawable installFrames[];
    public com.badlogic.gdx.graphics.g2d.Sprite backgroundRegion;
    public com.badlogic.gdx.graphics.g2d.Sprite titleRegion;
    public TextureRegionDrawable closeFrames[];
    public TextureRegionDrawable nextArrowFrames[];
    public TextureRegionDrawable prevArrowFrames[];

    /**
     * Registers the module listener and starts loading the config
     */
    public void setListener(AdListener listener) {
        // config starts non-null, so this only matters if it is cleared elsewhere.
        if (config == null) {
            config = new AdConfig();
        }
        this.listener = listener;
        config.start(listener);
    }

    /**
     * real interstitial is ready?
     *
     * @return true if the interstitial is ready
     */
    public boolean isRewardedVideoReady() {
        if (this.listener != null && this.config.enabled)
            return this.listener.isRewardedVideoReady();
        return false;
    }

    /**
     * Turns the module off; an inactive module stays inactive
     */
    public void setEnabled(boolean enabled) {
        // enabled starts false and only a loaded config sets it true. Before that, and after it is
        // turned off, this call does nothing, so the module cannot be switched back on.
        if (!config.enabled)
            return;
        this.config.enabled = enabled;
    }

    /**
     * Enable debugging
     */
    public void setDebug(boolean debug) {
        AdHelper.debugEnabled = debug;
    }

    /**
     * show banner at some point
     *
     * @param position
     * @return false if there is no listener or the module is inactive
     */
    public boolean showBanner(String position) {
        if(listener == null)return false;
        // getBannerState returns NONE when disabled, so the hide request is sent here to remove a
        // banner placed earlier.
        if (!config.enabled) {
            listener.placeBanner(position, AdConfig.BannerState.HIDE, config.bannerGravity);
            AdHelper.log("banner must be deleted at " + position);
            return false;
        }
        AdConfig.BannerState state = config.getBannerState(position);
        listener.placeBanner(position, state, config.bannerGravity);
        AdHelper.log("banner at " + position + " has state " + state.toString() + " with gravity " + config.bannerGravity);
        return true;
    }

    /**
     * show promotion screen
     *
     * @param position
     * @return true if the promotional screen is shown
     */
    public boolean showPromo(FarkleGame game, String position) {
        if (this.listener == null
                || game.premium
                || prevArrowFrames == null
                || nextArrowFrames == null
                || closeFrames == null
                || thumbnailFrames == null
                || installFrames == null
                || backgroundRegion == null
                || titleRegion == null)
            return false;

        if (!config.shouldShowPromo(position))
            return false;

        if (!config.enabled || config.promoConfig.creatives.size <= 0)
            return false;

        // Post-decrement: a count of 2 allows two promos. Once it reaches zero it keeps going
        // negative and no further promo is shown until a new config sets it again.
        if (config.promoConfig.remainingCount-- > 0) {
            game.setScreen(new CrossPromoScreen(game, this, config.promoConfig));
            AdHelper.log("promo must be shown at " + position);
            return true;
        }

        return false;
    }

    /**
     * Show interstitial
     *
     * @param position
     * @return true if interstitial should be shown
     */
    public boolean showInterstitial(String position) {
        if (this.listener == null)
            return false;

        // lastInterstitialTime starts at 0, so the first call always passes this check. The
        // interval is 30000 ms unless the config overrides it.
        if (System.currentTimeMillis() - this.lastInterstitialTime < this.config.interstitialIntervalMs)
            return false;

        if (!config.shouldShowInterstitial(position) || !config.enabled)
            return false;

        listener.showInterstitial(position);
        lastInterstitialTime = System.currentTimeMillis();
        AdHelper.log("interstitial must be shown at " + position);
        return true;
    }

    /**
     * Does not check the interval, but resets it, so the next showInterstitial waits a full
     * interval from here.
     */
    public void showRewardedVideo() {
        if (listener == null)
            return;
        if(listener.isRewardedVideoReady() && config.enabled) {
            listener.showRewardedVideo();
            lastInterstitialTime = System.currentTimeMillis();
        }
    }
}
