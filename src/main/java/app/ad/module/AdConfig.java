/*
 * Decides, per named screen position, whether ads run. At start it downloads a config from the
 * server, or falls back to a local file when the request fails, decodes it with AdHelper.decode
 * and parses it into the enabled flag, the interstitial delay, the chance maps, the banner gravity
 * map and the promo creatives. start must be called first, since it sets the listener that
 * parseConfig asks about installed apps and notifies once parsing ends. getBannerState,
 * shouldShowInterstitial and shouldShowPromo then read those fields. getBannerState also keeps
 * bannerVisible and bannerGravity as the last banner placed, so a repeat at the same gravity
 * returns NONE.
 */
package app.ad.module;

import app.ad.util.GamePrefs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

/**
 * Configuration module
 */
public class AdConfig {
    /**
     * Returned by getBannerState and handed to the listener, which places, hides or keeps the
     * banner.
     */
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
    protected boolean configLoaded;
    /**
     * Position name to a chance from 0 to AD_MAX_CHANCES. parseConfig fills it and never clears
     * it, so a later parse overwrites same-named entries and keeps the rest.
     */
    protected ChanceMap interstitialChances = new ChanceMap();
    /**
     * Position name to AD_SHOW_TOP, AD_SHOW_BOTTOM or AD_SHOW_HIDE.
     */
    protected ChanceMap bannerPositions = new ChanceMap();
    protected ChanceMap promoChances = new ChanceMap();
    /**
     * Null until a config with a promo object is parsed; shouldShowPromo returns false while it is
     * null.
     */
    protected PromoConfig promoConfig;
    protected AdListener listener;
    /**
     * Gravity of the last placed banner; it starts at top and only getBannerState changes it.
     */
    protected int bannerGravity = AdHelper.AD_SHOW_TOP;
    /**
     * Set true by a PLACE result and false by a HIDE result; together with bannerGravity it keeps
     * the same banner from being placed twice.
     */
    private boolean bannerVisible;

    /**
     * Whether a config download is in progress
     */
    private boolean downloading;

    /**
     * Package-private, so only code in this package, such as AdManager, creates instances.
     */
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
        // Each section has its own try, so a missing or malformed section is skipped without
        // losing the others. Only a missing or non-integer ad_module_active, or text that is not
        // JSON, aborts the whole parse, and then earlier values stay in place.
        try {
            org.json.JSONObject jsonConfig = new org.json.JSONObject(config);
            // Only the exact value 1 enables the module.
            this.enabled = jsonConfig.getInt("ad_module_active") == 1;

            try {
                if (jsonConfig.has("interstitial_delay"))
                    this.interstitialIntervalMs = jsonConfig.getInt("interstitial_delay");
            } catch (Exception ignored) {
                // A non-integer delay resets to the 30-second default rather than keeping an older
                // value.
                this.interstitialIntervalMs = 30000;
            }

            try {
                org.json.JSONObject promoData = jsonConfig.getJSONObject("promo");
                // A new PromoConfig replaces the old one as soon as a promo object exists. A
                // JSONException part way through the creatives loop keeps the creatives added so
                // far and leaves remainingCount at 0.
                this.promoConfig = new PromoConfig();
                org.json.JSONArray cr = promoData.getJSONArray("creatives");
                this.promoConfig.creatives = new com.badlogic.gdx.utils.Array<>();
                for (int i = 0; i < cr.length(); i++) {
                    PromoConfig.Creative creative = new PromoConfig.Creative();
                    creative.appId = cr.getJSONObject(i).getString("app");
                    // Needs the listener, which start sets before the download begins.
                    if (listener.isAppInstalled(creative.appId))
                        continue;
                    long counter = GamePrefs.getLong(creative.appId);
                    // A stored -1 counts as a first sighting and seeds the counter with the
                    // creative's count minus one. Example: count 3 stores 2, then 1, then 0 on
                    // later parses, so the creative is added on three parses and skipped from the
                    // fourth on.
                    if (counter == -1) {
                        GamePrefs.putLong(creative.appId, cr.getJSONObject(i).getInt("count") - 1);
                    } else if (counter > 0) {
                        GamePrefs.putLong(creative.appId, counter - 1);
                    } else {
                        continue;
                    }

                    creative.creativeId = cr.getJSONObject(i).getString("id");
                    creative.targetUrl = cr.getJSONObject(i).getString("target");
                    // Starts a cache read or download and adds the creative before its image
                    // arrives; areImagesLoaded keeps shouldShowPromo false until every texture is
                    // set.
                    AdHelper.loadImage(cr.getJSONObject(i).getString("img"), creative, null, false);
                    this.promoConfig.creatives.add(creative);
                }
                // Read only after the loop succeeds; AdManager decrements it on each promo shown.
                this.promoConfig.remainingCount = promoData.getInt("count");
            } catch (org.json.JSONException ignored) {
            }

            try {
                org.json.JSONArray fullscreenData = jsonConfig.getJSONArray("fullscreen_showing_config");
                for (int i = 0; i < fullscreenData.length(); i++) {
                    String position = null;
                    String chance = null;
                    try {
                        position = fullscreenData.getJSONObject(i).getString("id");
                        chance = fullscreenData.getJSONObject(i).getString("chance");
                        // Chance strings must parse as integers. A NumberFormatException is not a
                        // JSONException, so it propagates out of parseConfig.
                        interstitialChances.put(position, Integer.parseInt(chance));
                    } catch (org.json.JSONException ignoredE) {
                    }
                }
            } catch (org.json.JSONException ignored) {
            }

            try {
                org.json.JSONArray promoData = jsonConfig.getJSONArray("promo_showing_config");
                for (int i = 0; i < promoData.length(); i++) {
                    String position = null;
                    String chance = null;
                    try {
                        position = promoData.getJSONObject(i).getString("id");
                        chance = promoData.getJSONObject(i).getString("chance");
                        // Writes through the field, because promoChances is not one of the
                        // parameters.
                        promoChances.put(position, Integer.parseInt(chance));
                    } catch (org.json.JSONException ignoredE) {
                    }
                }
            } catch (org.json.JSONException ignores) {
            }

            try {
                org.json.JSONArray bannerData = jsonConfig.getJSONArray("banner_showing_config");
                for (int i = 0; i < bannerData.length(); i++) {
                    String position = null;
                    // Stays -1, which is AD_SHOW_HIDE, when show is missing or is neither top nor
                    // bottom.
                    int show = -1;
                    try {
                        position = bannerData.getJSONObject(i).getString("id");
                        String s = bannerData.getJSONObject(i).getString("show");
                        if (s.equals("top"))
                            show = AdHelper.AD_SHOW_TOP;
                        else if (s.equals("bottom"))
                            show = AdHelper.AD_SHOW_BOTTOM;
                    } catch (org.json.JSONException ignored) {
                    }
                    // Runs even when the inner try failed: a missing show stores hide under the
                    // id, and a missing id stores it under a null key.
                    bannerPositions.put(position, show);
                }
                // Added after the loop, so these two names always resolve to fixed gravities and
                // override config entries of the same name.
                bannerPositions.put("FORCE_BOTTOM", AdHelper.AD_SHOW_BOTTOM);
                bannerPositions.put("FORCE_TOP", AdHelper.AD_SHOW_TOP);

            } catch (org.json.JSONException ignored) {
            }

        } catch (org.json.JSONException e) {
            // Only logs; the download callbacks still call listener.onConfigLoaded afterwards.
            AdHelper.log("Error forming json: " + e.getMessage());
        }
    }

    /**
     * Reads the local config file
     *
     * @return file content, or a fallback text if it cannot be read
     */
    private String loadLocalConfig() {
        // Returned unchanged when the internal file named config cannot be read; callers still
        // pass it through AdHelper.decode.
        String rulesTxt = "{\"ad_module_active\":10";
        try {
            rulesTxt = Gdx.files.internal("config").readString();
        } catch (Exception e) {
        }
        return rulesTxt;
    }

    /**
     * Download configuration from server (asynchronous)
     */
    private void downloadConfig() {
        // Keeps requests from overlapping; every callback clears the flag.
        if (this.downloading) return;

        AdHelper.log("Starting download");
        this.downloading = true;

        // The query is built by plain concatenation, then passed through ServerClient.serverUrl
        // before use.
        String url = AppInfo.serverUrl + "?device_type=" + AppInfo.deviceType + "&";
        url += "module_version=" + AppInfo.moduleVersion + "&";
        url += "app_id=" + AppInfo.appId + "&";
        url += "app_ver=" + AppInfo.appVersion + "&";
        url += "device_id=" + AppInfo.deviceId + "&";
        url += "software_name=" + AppInfo.softwareName;

        Net.HttpRequest request = new Net.HttpRequest("GET");
        request.setUrl(app.data.analytics.ServerClient.serverUrl(url));
        // A timeout ends in failed, which falls back to the local file.
        request.setTimeOut(30000);
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                downloading = false;
                // A null response returns without parsing or notifying the listener.
                if (httpResponse == null) return;
                String responseData = httpResponse.getResultAsString();
                AdHelper.log("Complete download encoded\n" + responseData);
                responseData = AdHelper.decode(responseData);
                AdHelper.log("Complete download\n" + responseData);
                parseConfig(responseData, interstitialChances, bannerPositions);
                // Called even when decode returned an empty string and parsing failed.
                listener.onConfigLoaded();
            }

            @Override
            public void failed(Throwable t) {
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
                            content = AdHelper.decode(content);
                            AdHelper.log("Using local file\n" + content);
                            parseConfig(content, interstitialChances, bannerPositions);
                            listener.onConfigLoaded();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }

            @Override
            public void cancelled() {
                // A cancelled request only clears the flag, with no fallback and no notification.
                downloading = false;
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
        // A disabled module reports NONE, so the banner is left as it is.
        if (!this.enabled) return BannerState.NONE;
        // Example: a position mapped to bottom while a top banner is visible returns PLACE and
        // switches gravity to bottom, and the next call returns NONE. A position mapped to hide,
        // or not in the map at all, returns HIDE and marks the banner hidden.
        if (bannerPositions.containsKey(position)) {
            if (bannerPositions.get(position) != AdHelper.AD_SHOW_HIDE) {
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
        // onFire bypasses the chance map but not the enabled check.
        if (position.equals("onFire"))
            return true;
        // With no map, the two coin flips give one chance in four.
        if (interstitialChances == null)
            return AdHelper.random.nextBoolean() && AdHelper.random.nextBoolean();
        // The roll passes when nextInt(100) is at most the chance. Example: chance 30 passes on 0
        // through 30, which is 31 of the 100 outcomes.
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
        // Promo waits until every creative image has a texture, and this check comes before the
        // onFire bypass.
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

    /**
     * Stores the listener before downloading, because parseConfig and the callbacks call it.
     */
    public void start(AdListener listener) {
        this.listener = listener;
        this.downloadConfig();
    }
}
