package app.platform;

/**
 * Keyed settings access plus a start, stop and release lifecycle.
 */
public interface Settings {
    float readFloat(String key);

    void putString2(String key, String value);

    void start();

    void stop();

    void release();
}
