package app.platform;

import app.screen.BaseScreen;

/**
 * Told of each screen shown and of each switch from one screen to another.
 */
public interface GameEventListener {
    void onScreenShown(BaseScreen screen);

    void onScreenChanged(BaseScreen from, BaseScreen to);
}
