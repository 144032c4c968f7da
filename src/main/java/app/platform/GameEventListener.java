package app.platform;

import app.screen.BaseScreen;

/**
 * Both callbacks receive a BaseScreen; onPair also receives a second, named parent.
 */
public interface GameEventListener {
    void onAction(BaseScreen self);

    void onPair(BaseScreen self, BaseScreen parent);
}
