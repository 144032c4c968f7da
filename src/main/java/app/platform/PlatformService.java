/*
 * Declares the platform operations the game calls: service start-up, login and logout, analytics
 * events, sharing, mail, volume and review requests.
 */
package app.platform;

import java.util.HashMap;

public interface PlatformService {
    boolean isReady();

    boolean isConnected();

    boolean isConsentNeeded();

    void startServices(boolean consentGiven);

    void onGameCreated();

    void hide();

    void logOutFacebook();

    void loginNative();

    void endTimedEvent(String eventName, HashMap<String, String> params);

    void sendEvent(String eventName, HashMap<String, String> params, boolean timed);

    /**
     * The share result arrives through the callback, not as a return value.
     */
    void share(String text, byte[] image, BooleanCallback callback);

    void sendMail(String address, String subject, String body);

    void logEvent(String eventName);

    int getVolumeLevel();

    void showMessage(String message);

    void loginFacebook();

    boolean requestReview();

    /**
     * A single-method interface, so callers can pass a lambda; share reports its outcome through
     * it.
     */
    interface BooleanCallback {
        void onResult(boolean result);
    }
}
