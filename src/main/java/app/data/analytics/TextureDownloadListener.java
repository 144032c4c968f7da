package app.data.analytics;

import g.a.a.i_2;
import g.a.a.o_2;

class TextureDownloadListener implements o_2.c_2 {
    final float width;
    final float height;
    final ServerClient.TextureCallback textureCallback;

    TextureDownloadListener(float width, float height, ServerClient.TextureCallback textureCallback) {
        this.width = width;
        this.height = height;
        this.textureCallback = textureCallback;
    }

    @Override
    public void a(o_2.b_2 response) {
        if (response != null) {
            try {
                i_2.a.w(new TextureDecodeTask(this, response.getResult()));
                return;
            } catch (Exception e) {
                return;
            }
        }
        this.textureCallback.onTextureLoaded(null);
    }

    @Override
    public void b(Throwable throwable) {
        this.textureCallback.onTextureLoaded(null);
    }
}
