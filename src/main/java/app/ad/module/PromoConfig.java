/*
 * Parsed promo data: how many more times the promo may show, and the creatives with their app id,
 * creative id, target URL and image.
 */
package app.ad.module;

import com.badlogic.gdx.graphics.g2d.Sprite;

public class PromoConfig {
    public int remainingCount;
    public com.badlogic.gdx.utils.Array<Creative> creatives;

    static class Creative {
        public String appId;
        public String creativeId;
        public String targetUrl;
        /**
         * Starts with no texture; areImagesLoaded treats that as not loaded.
         */
        public Sprite image = new Sprite();

        public Creative() {
        }
    }

    public boolean areImagesLoaded() {
        // Null creatives means not loaded, while an empty list counts as loaded.
        if (creatives == null) return false;
        boolean loaded = true;
        for (int i = 0; i < creatives.size; i++) {
            loaded = loaded && creatives.get(i).image.getTexture() != null;
        }
        return loaded;
    }
}
