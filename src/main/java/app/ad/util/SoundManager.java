/*
 * Loads game audio through the game's AssetManager and plays it by index, gated by the sound and
 * music preferences. Calls must run in order. queueLoading registers every path, the asset manager
 * must finish loading, and then load fetches the assets into arrays on a lazily created single
 * instance. The play and stop methods use those arrays. release stops and disposes them and clears
 * the loaded flag, so load can run again.
 */
package app.ad.util;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import app.ad.FarkleGame;

public class SoundManager {

  private static SoundManager instance;
  /**
   * Played as Music. The index fields below must match positions in this array, and index 0 is the
   * looping background track.
   */
  public static String[] musicFiles = {
    "snd/latino.mp3", // BG music
    "snd/dices_snd/dice_roll_0.mp3",
    "snd/dices_snd/dice_roll_1.mp3",
    "snd/dices_snd/dice_roll_2.mp3",
    "snd/shake_snd/snd_shake_0.mp3",
    "snd/shake_snd/snd_shake_1.mp3",
    "snd/shake_snd/snd_shake_2.mp3",
    "snd/free_roll.mp3",
    "snd/bonus_gift.mp3",
    "snd/fanfare_sad.mp3",
    "snd/fanfare.mp3",
    "snd/unfarkle.mp3",
    "snd/error.mp3",
    "snd/farkle.mp3",
    "snd/unluck.mp3",
    "snd/snd_tourn_win.mp3",
    "snd/target_achieve.mp3"
  };

  public static int freeRollIndex = 7;
  public static int bonusGiftIndex = 8;
  public static int fanfareSadIndex = 9;
  public static int fanfareIndex = 10;
  public static int unfarkleIndex = 11;
  public static int errorIndex = 12;
  public static int farkleIndex = 13;
  public static int unluckIndex = 14;
  public static int tournWinIndex = 15;
  public static int targetAchieveIndex = 16;
  public static int musicIndex = 0;

  /**
   * Index groups into musicFiles for the shake and dice-roll variants.
   */
  public static int[] shakeIndices = {4, 5, 6};
  public static int[] diceRollIndices = {1, 2, 3};

  private boolean loaded;

  /**
   * Short effects played as Sound. The index fields below follow this order, with pick_down at 5
   * and pick_up at 6.
   */
  private static String[] uiSoundFiles = {
    "snd/click.mp3",
    "snd/bonus_in_game.mp3",
    "snd/select_dice.mp3",
    "snd/unselect_dice.mp3",
    "snd/snd_bank.mp3",
    "snd/pick_down.mp3",
    "snd/pick_up.mp3",
    "snd/wrong_click.mp3",
    "snd/snd_open.mp3",
  };

  public static int clickIndex = 0;
  public static int bonusInGameIndex = 1;
  public static int selectDiceIndex = 2;
  public static int unselectDiceIndex = 3;
  public static int bankIndex = 4;
  public static int pickUpIndex = 6;
  public static int pickDownIndex = 5;
  public static int wrongClickIndex = 7;
  public static int openIndex = 8;

  private Sound[] effectSounds;
  private Music[] musicTracks;

  /**
   * Any exception is swallowed, including the one raised when load has never run. The loaded flag
   * is cleared only if every asset stopped and disposed without error.
   */
  public static void release() {
    try {

      for (int i = 0; i < instance.effectSounds.length; i++) {
        instance.effectSounds[i].stop();
        instance.effectSounds[i].dispose();
      }

      for (int i = 0; i < instance.musicTracks.length; i++) {
        instance.musicTracks[i].stop();
        instance.musicTracks[i].dispose();
      }

      if (instance != null) {
        instance.loaded = false;
      }

    } catch (Exception e) {

    }
  }

  public static void load(final FarkleGame game) {

    if (instance == null) {
      instance = new SoundManager();
    }

    // A repeat call does nothing until release clears the flag. AssetManager.get fails for any
    // asset that has not finished loading.
    if (instance.loaded == true) return;

    instance.effectSounds = new Sound[uiSoundFiles.length];

    for (int i = 0; i < instance.effectSounds.length; i++) {
      instance.effectSounds[i] =
          game.assetManager.get(uiSoundFiles[i], Sound.class);
    }

    instance.musicTracks = new Music[musicFiles.length];

    for (int i = 0; i < instance.musicTracks.length; i++) {
      instance.musicTracks[i] = game.assetManager.get(musicFiles[i], Music.class);
    }

    instance.loaded = true;
  }

  public static void queueLoading(final FarkleGame game) {
    for (int i = 0; i < uiSoundFiles.length; i++) {
      game.assetManager.load(uiSoundFiles[i], Sound.class);
    }

    for (int i = 0; i < musicFiles.length; i++) {
      game.assetManager.load(musicFiles[i], Music.class);
    }
  }

  /**
   * Only musicIndex is gated by the music setting and loops. Every other clip is gated by the
   * sound setting and plays once. Indices past the array end are ignored.
   */
  public static void playTrack(int index) {
    if (index == musicIndex && GamePrefs.isMusicOn() == false) {
      return;
    }

    if (index != musicIndex && GamePrefs.isSoundOn() == false) {
      return;
    }

    if (index < instance.musicTracks.length) {
      instance.musicTracks[index].play();
      instance.musicTracks[index].setLooping(index == musicIndex);
    }
  }

  public static void playEffect(int index) {
    if (GamePrefs.isSoundOn() == true) {
      if (index < instance.effectSounds.length) {
        instance.effectSounds[index].play();
      }
    }
  }

  public static void playClick() {
    // Also returns quietly when no effect sounds are loaded.
    if (GamePrefs.isSoundOn() == false
        || instance.effectSounds.length == 0) {
      return;
    }

    instance.effectSounds[clickIndex].play();
  }

  public static void stopTrack(int index) {
    instance.musicTracks[index].stop();
  }
}
