package app.ad.util;

import g.a.a.i_2;

import app.ad.FarkleGame;
import app.platform.PlatformService;
import app.screen.BaseScreen;
import app.screen.PopupDialog;

/** Helper that handles the "Rate Game" prompt logic */
public class RateUsPrompt {
  private static boolean promptShown;
  private static int eventCount;

  public static boolean maybeShowRatePrompt(BaseScreen screen) {
    if (GamePrefs.isRateAgain() == true) { // dont show again
      return false;
    }

    eventCount++;
    if (promptShown == true) {
      if (eventCount >= 15) {
        eventCount = 0;
        showRatePrompt(screen);
        return true;
      }
      return false;
    }

    promptShown = true;

    showRatePrompt(screen);
    return true;
  }

  private static void showRatePrompt(BaseScreen screen) {
    Runnable callback =
        new Runnable() {
          @Override
          public void run() {
            GamePrefs.setRateAgain(true);

            i_2.f.b(FarkleGame.lastError);
          }
        };

    PlatformService gs = screen.game.gameScreen;
    if (gs == null || gs.isBusy() == true) {
      return;
    }

    PopupDialog.showPopup(
        screen, true, null, null, null, PopupDialog.DialogType.RATE, callback, null);
  }
}
