/*
 * Handles the reply to ServerClient.downloadTexture and posts the raw bytes to a TextureDecodeTask
 * on the rendering thread, because libGDX textures must be created there. A null response, an
 * error while reading or posting, a failure or a cancellation instead sends null to the callback
 * directly on the listener's thread.
 */
package app.data.analytics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

class TextureDownloadListener implements Net.HttpResponseListener {
    final float width;
    final float height;
    final ServerClient.TextureCallback textureCallback;

    TextureDownloadListener(float width, float height, ServerClient.TextureCallback textureCallback) {
        this.width = width;
        this.height = height;
        this.textureCallback = textureCallback;
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse response) {
        if (response != null) {
            try {
                Gdx.app.postRunnable(new TextureDecodeTask(this, response.getResult()));
                return;
            } catch (Exception e) {
            }
        }
        // Reached only when the response was null or reading and posting the bytes threw.
        this.textureCallback.onTextureLoaded(null);
    }

    @Override
    public void failed(Throwable throwable) {
        this.textureCallback.onTextureLoaded(null);
    }

    @Override
    public void cancelled() {
        this.textureCallback.onTextureLoaded(null);
    }
}
