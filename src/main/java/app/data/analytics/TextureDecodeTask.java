package app.data.analytics;

import g.a.a.v.k_2;
import g.a.a.v.m_2;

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
            k_2 pixels = new k_2(data, 0, data.length);
            m_2 texture = new m_2(pixels);
            texture.u(m_2.b_2.Linear, m_2.b_2.Linear);
            com.badlogic.gdx.graphics.g2d.k_2 image = new com.badlogic.gdx.graphics.g2d.k_2(texture);
            image.O(false, true);
            image.V(this.listener.width, this.listener.height);
            this.listener.textureCallback.onTextureLoaded(image);
            pixels.dispose();
        } catch (Exception e) {
            this.listener.textureCallback.onTextureLoaded(null);
        }
    }
}
