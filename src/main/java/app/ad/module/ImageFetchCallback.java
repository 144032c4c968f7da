package app.ad.module;

import g.a.a.i_2;
import g.a.a.o_2;
import g.a.a.v.k_2;
import g.a.a.v.l_2;
import g.a.a.v.m_2;

/**
 * Receives a downloaded creative image, installs it on the creative and writes it to the cache
 * under fileName for later loadImage calls.
 */
class ImageFetchCallback implements o_2.c_2 {
    final PromoConfig.Creative creative;
    final AdHelper.ImageCallback callback;
    final String fileName;

    ImageFetchCallback(PromoConfig.Creative creative, AdHelper.ImageCallback callback, String fileName) {
        this.creative = creative;
        this.callback = callback;
        this.fileName = fileName;
    }

    @Override
    public void a(o_2.b_2 httpResponse) {
        // A null response or a failed request reports null to the callback, not the creative.
        if (httpResponse == null) {
            if (callback != null)
                callback.onImageLoaded(null);
        } else {
            try {
                final byte result[] = httpResponse.getResult();
                // decode the image on the application thread
                i_2.a.w(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            k_2 imageData = new k_2(result, 0, result.length);
                            m_2 pixmap = new m_2(imageData);
                            pixmap.u(m_2.b_2.Linear, m_2.b_2.Linear);
                            com.badlogic.gdx.graphics.g2d.k_2 image = new com.badlogic.gdx.graphics.g2d.k_2(pixmap);
                            image.O(false, true);
                            image.V(pixmap.e0(), pixmap.b0());
                            creative.image = image;
                            // The callback runs before the cache write, so a failed write does not
                            // affect the displayed image.
                            if (callback != null)
                                callback.onImageLoaded(creative);

                            try {
                                l_2.b(i_2.e.g(fileName), imageData);
                            } catch (Exception e) {
                                AdHelper.log("cache image error " + e.getMessage());
                            }

                            imageData.dispose();
                        } catch (Exception e1) {
                            // On a decode failure the callback still gets the creative, with its
                            // image unchanged.
                            if (callback != null)
                                callback.onImageLoaded(creative);
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void b(Throwable t) {
        if (callback != null)
            callback.onImageLoaded(null);
    }
}
