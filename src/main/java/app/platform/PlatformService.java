package app.platform;

import java.util.HashMap;

public interface PlatformService {
    boolean isReady();

    boolean isConnected();

    boolean isMusicEnabled();

    void setSoundEnabled(boolean enabled);

    void show2();

    void hide();

    void refresh();

    void pause();

    void endTimedEvent(String eventName, HashMap<String, String> params);

    void requestData(String key, HashMap<String, String> params, boolean isFallbackHost);

    /**
     * The upload result arrives through the callback, not as a return value.
     */
    void uploadFile(String rawParams, byte[] file, BooleanCallback callback);

    void saveValue(String key, String value, String type);

    void removeItem(String key);

    int getVolumeLevel();

    void showMessage(String message);

    void toggleVolume();

    boolean requestReview();

    /**
     * Single-method interface, so a lambda can serve as the callback.
     */
    interface BooleanCallback {
        void onResult(boolean result);
    }
}
