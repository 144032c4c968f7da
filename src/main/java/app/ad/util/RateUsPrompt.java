/*
 * Decides when to show the rate dialog. Accepting records the choice and opens the rate URL, which
 * stops all later prompts.
 */
package app.ad.util;

import com.badlogic.gdx.Gdx;

import app.ad.FarkleGame;
import app.platform.PlatformService;
import app.screen.BaseScreen;
import app.screen.PopupDialog;

/** Helper that handles the "Rate Game" prompt logic */
public class RateUsPrompt {
  private static boolean promptShown;
  private static int eventCount;

  /**
   * The first call in a session shows the prompt. After that, every 15th call shows it, since the
   * counter resets at each showing. Returns true whenever showRatePrompt is reached, even if it
   * then shows nothing.
   */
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

            Gdx.net.openURI(FarkleGame.rateUrl);
          }
        };

    PlatformService gs = screen.game.platformService;
    // No dialog appears when there is no platform service or it reports connected.
    if (gs == null || gs.isConnected() == true) {
      return;
    }

    PopupDialog.showDialog(
        screen, true, null, null, null, PopupDialog.DialogType.RATE, callback, null);
  }
}
