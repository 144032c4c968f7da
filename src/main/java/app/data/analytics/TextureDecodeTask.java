/*
 * Runs on the rendering thread after TextureDownloadListener posts it, turning downloaded image
 * bytes into a linearly filtered Sprite. The Sprite is flipped vertically, sized to the listener's
 * width and height, and passed to the listener's callback. Any exception sends null to the
 * callback instead.
 */
package app.data.analytics;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

class TextureDecodeTask implements Runnable {
    final TextureDownloadListener listener;
    final byte[] data;

    TextureDecodeTask(TextureDownloadListener textureDownloadListener, byte[] data) {
        this.listener = textureDownloadListener;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            byte[] data = this.data;
            Pixmap pixels = new Pixmap(data, 0, data.length);
            Texture texture = new Texture(pixels);
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            com.badlogic.gdx.graphics.g2d.Sprite image = new com.badlogic.gdx.graphics.g2d.Sprite(texture);
            image.setFlip(false, true);
            image.setSize(this.listener.width, this.listener.height);
            this.listener.textureCallback.onTextureLoaded(image);
            // The Texture has already been built from these pixels, so the Pixmap can be freed.
            // Disposing the Texture is left to whoever receives the Sprite.
            pixels.dispose();
        } catch (Exception e) {
            this.listener.textureCallback.onTextureLoaded(null);
        }
    }
}
