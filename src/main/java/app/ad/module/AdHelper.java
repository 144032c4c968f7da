/*
 * Static helpers shared by the ad module: constants for chances and banner gravity, a time-seeded
 * Random used for every chance roll, decoding of config text, promo image loading with a local
 * file cache, and logging that depends on debugEnabled. loadImage either reads the cached file on
 * the application thread or hands a network request to ImageFetchCallback, which writes the cache
 * file that later calls read.
 */
package app.ad.module;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.StringBuilder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Texture;

import java.util.Random;

public class AdHelper {
    protected static Random random = new Random(System.currentTimeMillis());
    /**
     * A chance of 0 is rejected explicitly, because nextInt can return 0 and 0 <= 0 would
     * otherwise pass.
     */
    protected final static int AD_CHANCE_NONE = 0;
    /**
     * Equals the default show value in parseConfig, so any show value that is neither top nor
     * bottom hides the banner.
     */
    protected final static int AD_SHOW_HIDE = -1;
    protected final static int AD_SHOW_TOP = 1;
    protected final static int AD_SHOW_BOTTOM = 2;
    /**
     * Exclusive bound for chance rolls, so nextInt yields 0 to 99.
     */
    protected final static int AD_MAX_CHANCES = 100;
    public static boolean debugEnabled;
    /**
     * One static buffer reused by every decode call and cleared at its start.
     */
    static StringBuilder buffer = new StringBuilder();

    /**
     * Decodes the encoded config text
     *
     * @param text
     * @return decoded text, or an empty string on failure
     */
    protected static String decode(String text) {
         if (text == null) return "";
        try {
            buffer.setLength(0);
            // Base64-decodes the text, reverses the characters, then Base64-decodes the reversed
            // text. Any failure, including bad Base64, ends in the empty string below.
            buffer.append(Base64Coder.decodeString(text));
            return Base64Coder.decodeString((buffer = buffer.reverse()).toString());
        } catch (Exception e) {
            log("decode error: " + e + "\n source text: " + text);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * asynchronous image download
     *
     * @param url image address
     * @param creative creative receiving the loaded image
     * @param callback called after loading, may be null
     * @param skipCache true to ignore a cached copy
     */
    protected static void loadImage(String url, PromoConfig.Creative creative, ImageCallback callback, boolean skipCache) {
        // The cache file name is everything after the last slash, so img/promo.png becomes
        // promo.png; a URL with no slash is used whole.
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        if (Gdx.files.local(fileName).exists() && !skipCache) {
            // Texture creation needs the GL context, so it is posted to the application thread.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        Texture texture = new Texture(Gdx.files.local(fileName));
                        creative.image = new Sprite(texture);
                        // Flipped vertically, as ImageFetchCallback does for downloaded images.
                        creative.image.setFlip(false, true);
                        creative.image.setRegionWidth(texture.getWidth());
                        creative.image.setRegionHeight(texture.getHeight());
                        if (callback != null)
                            callback.onImageLoaded(creative);
                    } catch (Exception e) {
                        log("load image from cache failed " + e.getMessage());
                        // Retries with skipCache true, which forces the network branch, so this
                        // retry cannot repeat.
                        loadImage(url, creative, callback, true);
                    }
                }
            });
        } else {
            Net.HttpRequest request = new Net.HttpRequest("GET");
            request.setUrl(app.data.analytics.ServerClient.serverUrl(url));
            // A 10-second timeout; failures reach the callback as null through ImageFetchCallback.
            request.setTimeOut(10000);
            Gdx.net.sendHttpRequest(request, new ImageFetchCallback(creative, callback, fileName));
        }
    }

    protected static void log(String msg) {
        // Logs only when debugging was turned on through AdManager.setDebug.
        if (debugEnabled)
            Gdx.app.log("adModule", msg);
    }


    /**
     * callback image
     */
    protected interface ImageCallback {
        void onImageLoaded(PromoConfig.Creative creative);
    }

}
