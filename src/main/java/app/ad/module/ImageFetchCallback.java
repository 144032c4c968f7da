/*
 * Receives the HTTP result for one promo image requested by AdHelper.loadImage. On the application
 * thread it builds a flipped, linearly filtered Sprite, stores it in the creative, notifies the
 * optional callback and writes the image as a PNG under fileName, so the next loadImage call takes
 * the cache path. The callback gets null for a null response or a failed or cancelled request. It
 * gets the creative on success and also on a decoding error, when the creative still has its old
 * image.
 */
package app.ad.module;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;

class ImageFetchCallback implements Net.HttpResponseListener {
    final PromoConfig.Creative creative;
    final AdHelper.ImageCallback callback;
    final String fileName;

    ImageFetchCallback(PromoConfig.Creative creative, AdHelper.ImageCallback callback, String fileName) {
        this.creative = creative;
        this.callback = callback;
        this.fileName = fileName;
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        if (httpResponse == null) {
            if (callback != null)
                callback.onImageLoaded(null);
        } else {
            try {
                // The bytes are read on the listener's thread and captured by the runnable,
                // because GL work has to run on the application thread.
                final byte result[] = httpResponse.getResult();
                // decode the image on the application thread
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Pixmap imageData = new Pixmap(result, 0, result.length);
                            Texture texture = new Texture(imageData);
                            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                            com.badlogic.gdx.graphics.g2d.Sprite image = new com.badlogic.gdx.graphics.g2d.Sprite(texture);
                            image.setFlip(false, true);
                            image.setSize(texture.getWidth(), texture.getHeight());
                            // Setting a textured sprite is what makes PromoConfig.areImagesLoaded
                            // count this creative.
                            creative.image = image;
                            if (callback != null)
                                callback.onImageLoaded(creative);

                            try {
                                // A cache write failure is only logged; the image is already in
                                // use.
                                PixmapIO.writePNG(Gdx.files.local(fileName), imageData);
                            } catch (Exception e) {
                                AdHelper.log("cache image error " + e.getMessage());
                            }

                            // Disposed once the texture is built and the PNG is written.
                            imageData.dispose();
                        } catch (Exception e1) {
                            if (callback != null)
                                callback.onImageLoaded(creative);
                        }
                    }
                });
            } catch (Exception e) {
                failed(e);
            }
        }
    }

    @Override
    public void failed(Throwable t) {
        if (callback != null)
            callback.onImageLoaded(null);
    }

    @Override
    public void cancelled() {
        // Cancelled is treated like a failure, so the callback receives null.
        failed(null);
    }
}
