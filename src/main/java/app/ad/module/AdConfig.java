package app.ad.module;

import app.ad.util.GamePrefs;

import g.a.a.i_2;
import g.a.a.o_2;

/**
 * Configuration module
 */
public class AdConfig {
    public enum BannerState {
        /**
         * hide banner
         */
        HIDE,
        /**
         * do nothing
         */
        NONE,
        /**
         * place a banner with the required gravity
         */
        PLACE
    }

    /**
     * General switch
     */
    protected boolean enabled;
    /**
     * The delay between the calls interstitial in milliseconds
     */
    protected long interstitialIntervalMs = 30000;
    /**
     * Set to false after a failed download and not set anywhere else here.
     */
    protected boolean configLoaded;
    /**
     * Each parse adds or overwrites entries but never clears them, so positions from an earlier
     * config stay in effect.
     */
    protected ChanceMap interstitialChances = new ChanceMap();
    protected ChanceMap bannerPositions = new ChanceMap();
    protected ChanceMap promoChances = new ChanceMap();
    protected PromoConfig promoConfig;
    protected AdListener listener;
    /**
     * Gravity of the last placed banner. getBannerState compares against it to skip re-placing the
     * same side.
     */
    protected int bannerGravity = AdHelper.AD_SHOW_TOP;
    private boolean bannerVisible;

    /**
     * Whether a config download is in progress
     */
    private boolean downloading;

    AdConfig() {
    }

    /**
     * Parsing downloaded config into the structural elements
     *
     * @param config               json cfg
     * @param interstitialChances  place interstitial
     * @param bannerPositions      place banner
     */
    private void parseConfig(String config, ChanceMap interstitialChances, ChanceMap bannerPositions) {
        try {
            t.a.a.d_2 jsonConfig = new t.a.a.d_2(config);
            // Any value other than 1, or a missing key, leaves the module disabled.
            this.enabled = jsonConfig.c("ad_module_active") == 1;

            try {
                if (jsonConfig.h("interstitial_delay"))
                    this.interstitialIntervalMs = jsonConfig.c("interstitial_delay");
            } catch (Exception ignored) {
                // A bad delay value falls back to the default; a missing key keeps the current
                // value.
                this.interstitialIntervalMs = 30000;
            }

            try {
                t.a.a.d_2 promoData = jsonConfig.e("promo");
                this.promoConfig = new PromoConfig();
                t.a.a.a cr = promoData.d("creatives");
                this.promoConfig.creatives = new com.badlogic.gdx.utils.a<>();
                for (int i = 0; i < cr.e(); i++) {
                    PromoConfig.Creative creative = new PromoConfig.Creative();
                    creative.appId = cr.b(i).g("app");
                    // Installed apps are skipped before their display counter is touched.
                    if (listener.isAppInstalled(creative.appId))
                        continue;
                    long counter = GamePrefs.getLong(creative.appId);
                    // The per-app counter limits how many config loads include a creative. With a
                    // stored -1 and "count" 3, the stored values go 2, 1, 0, so the creative
                    // appears in three loads and is skipped from the fourth.
                    if (counter == -1) {
                        GamePrefs.putLong(creative.appId, cr.b(i).c("count") - 1);
                    } else if (counter > 0) {
                        GamePrefs.putLong(creative.appId, counter - 1);
                    } else {
                        continue;
                    }

                    creative.creativeId = cr.b(i).g("id");
                    creative.targetUrl = cr.b(i).g("target");
                    // Loads asynchronously. shouldShowPromo stays false until every creative's
                    // image has arrived.
                    AdHelper.loadImage(cr.b(i).g("img"), creative, null, false);
                    this.promoConfig.creatives.c(creative);
                }
                // Read after the creatives, so a promo block whose creatives fail to parse leaves
                // remainingCount unchanged at 0.
                this.promoConfig.remainingCount = promoData.c("count");
            } catch (t.a.a.b_2 ignored) {
            }

            try {
                t.a.a.a fullscreenData = jsonConfig.d("fullscreen_showing_config");
                for (int i = 0; i < fullscreenData.e(); i++) {
                    String position = null;
                    String chance = null;
                    try {
                        position = fullscreenData.b(i).g("id");
                        chance = fullscreenData.b(i).g("chance");
                    } catch (t.a.a.b_2 ignoredE) {
                    }
                    interstitialChances.put(position, Integer.parseInt(chance));
                }
            } catch (t.a.a.b_2 ignored) {
            }

            try {
                t.a.a.a promoData = jsonConfig.d("promo_showing_config");
                for (int i = 0; i < promoData.e(); i++) {
                    String position = null;
                    String chance = null;
                    try {
                        position = promoData.b(i).g("id");
                        chance = promoData.b(i).g("chance");
                    } catch (t.a.a.b_2 ignoredE) {
                    }
                    promoChances.put(position, Integer.parseInt(chance));
                }
            } catch (t.a.a.b_2 ignores) {
            }

            try {
                t.a.a.a bannerData = jsonConfig.d("banner_showing_config");
                for (int i = 0; i < bannerData.e(); i++) {
                    String position = null;
                    // -1 equals AD_SHOW_HIDE, so an entry with a missing or unknown "show" value
                    // hides the banner at that position.
                    int show = -1;
                    try {
                        position = bannerData.b(i).g("id");
                        String s = bannerData.b(i).g("show");
                        if (s.equals("top"))
                            show = AdHelper.AD_SHOW_TOP;
                        else if (s.equals("bottom"))
                            show = AdHelper.AD_SHOW_BOTTOM;
                    } catch (t.a.a.b_2 ignored) {
                    }
                    bannerPositions.put(position, show);
                }
                // The forced positions are added only when "banner_showing_config" parses, after
                // the listed entries, so they override any entries with the same ids.
                bannerPositions.put("FORCE_BOTTOM", AdHelper.AD_SHOW_BOTTOM);
                bannerPositions.put("FORCE_TOP", AdHelper.AD_SHOW_TOP);

            } catch (t.a.a.b_2 ignored) {
            }

        } catch (t.a.a.b_2 e) {
            AdHelper.log("Error forming json: " + e.getMessage());
        }
    }

    /**
     * Reads the local config file
     *
     * @return file content, or a fallback text if it cannot be read
     */
    private String loadLocalConfig() {
        String rulesTxt = "{\"ad_module_active\":10";
        try {
            rulesTxt = i_2.e.a("config").s();
        } catch (Exception e) {
        }
        return rulesTxt;
    }

    /**
     * Download configuration from server (asynchronous)
     */
    private void downloadConfig() {
        // Prevents overlapping downloads. Both callbacks clear the flag before doing anything
        // else.
        if (this.downloading) return;

        AdHelper.log("Starting download");
        this.downloading = true;

        String url = AppInfo.serverUrl + "?device_type=" + AppInfo.deviceType + "&";
        url += "module_version=" + AppInfo.moduleVersion + "&";
        url += "app_id=" + AppInfo.appId + "&";
        url += "app_ver=" + AppInfo.appVersion + "&";
        url += "device_id=" + AppInfo.deviceId + "&";
        url += "software_name=" + AppInfo.softwareName;

        o_2.a request = new o_2.a("GET");
        request.k(url);
        request.j(30000);
        i_2.f.a(request, new o_2.c_2() {
            @Override
            public void a(o_2.b_2 httpResponse) {
                // A null response ends here without parsing or calling onConfigLoaded.
                downloading = false;
                if (httpResponse == null) return;
                String responseData = httpResponse.a();
                AdHelper.log("Complete download encoded\n" + responseData);
                responseData = AdHelper.decompress(responseData);
                AdHelper.log("Complete download\n" + responseData);
                parseConfig(responseData, interstitialChances, bannerPositions);
                listener.onConfigLoaded();
            }

            @Override
            public void b(Throwable t) {
                AdHelper.log("http failed: " + t.getMessage());
                downloading = false;
                configLoaded = false;
                // load local config file
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            String content = loadLocalConfig();
                            // decode
                            AdHelper.log("Using local file encoded\n" + content);
                            content = AdHelper.decompress(content);
                            AdHelper.log("Using local file\n" + content);
                            parseConfig(content, interstitialChances, bannerPositions);
                            listener.onConfigLoaded();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Returns the banner state for a position
     *
     * @param position
     * @return
     */
    public BannerState getBannerState(String position) {
        // Returns NONE when the module is disabled; AdManager sends HIDE itself in that case.
        if (!this.enabled) return BannerState.NONE;
        if (bannerPositions.containsKey(position)) {
            if (bannerPositions.get(position) != AdHelper.AD_SHOW_HIDE) {
                // The same side is already showing, so nothing needs to change.
                if (bannerGravity == bannerPositions.get(position) && bannerVisible)
                    return BannerState.NONE;
                bannerVisible = true;
                bannerGravity = bannerPositions.get(position);
                return BannerState.PLACE;
            } else {
                bannerVisible = false;
                return BannerState.HIDE;
            }
        }
        // Positions missing from the config hide the banner.
        bannerVisible = false;
        return BannerState.HIDE;
    }

    /**
     * Decides whether an interstitial should be shown at a position
     *
     * @param position
     * @return
     */
    public boolean shouldShowInterstitial(String position) {
        if (!this.enabled)
            return false;
        // Whenever the module is enabled, this position always shows, ignoring the chance table.
        if (position.equals("onFire"))
            return true;
        if (interstitialChances == null)
            return AdHelper.random.nextBoolean() && AdHelper.random.nextBoolean();
        // nextInt(100) gives 0..99, so a chance of 50 passes for 51 of the 100 values, and 99 or
        // more always passes. A chance of 0 never shows.
        return interstitialChances.containsKey(position) &&
                interstitialChances.get(position) != AdHelper.AD_CHANCE_NONE &&
                AdHelper.random.nextInt(AdHelper.AD_MAX_CHANCES) <= interstitialChances.get(position);
    }

    /**
     * Defines whether the promotional screen for the location?
     *
     * @param position position name
     * @return if promo is to be shown
     */
    public boolean shouldShowPromo(String position) {
        if (!this.enabled)
            return false;
        // The promo needs every creative image, so it stays off while any download is pending.
        if (promoConfig == null || !promoConfig.areImagesLoaded())
            return false;
        if (position.equals("onFire"))
            return true;
        if (promoChances == null)
            return AdHelper.random.nextBoolean() && AdHelper.random.nextBoolean();
        return promoChances.containsKey(position) &&
                promoChances.get(position) != AdHelper.AD_CHANCE_NONE &&
                AdHelper.random.nextInt(AdHelper.AD_MAX_CHANCES) <= promoChances.get(position);
    }

    public void start(AdListener listener) {
        this.listener = listener;
        this.downloadConfig();
    }
}
