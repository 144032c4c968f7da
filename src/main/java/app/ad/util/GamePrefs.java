/*
 * Stores game settings and counters in one libGDX Preferences store named after the app id. The
 * store is assigned only when a GamePrefs is constructed, and the static getters and setters all
 * go through it. Missing keys read as false, an empty string or -1. Every write is flushed at
 * once. Some string values are passed through ServerClient encoding on write and decoding on read.
 */
package app.ad.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import app.ad.FarkleGame;
import app.data.LoginType;
import app.data.analytics.ServerClient;

public class GamePrefs {

  /**
   * Assigned only by the constructor, so a GamePrefs must be created before any static accessor or
   * setter runs.
   */
  private static Preferences prefs;

  public GamePrefs() {
    this.prefs = Gdx.app.getPreferences(FarkleGame.appId + "_" + "params");

    // getLong returns -1 for a missing key, so a store without init is filled with defaults.
    // resetDefaults writes init as 0, so later constructions skip this.
    if (getLong("init") == -1) {
      resetDefaults();
    }
  }

  /**
   * Works on the decoded text: it reads and decodes the current value, appends to it, then
   * re-encodes and flushes through putEncodedString.
   */
  public static void appendValue(String key, String value) {
    String current = getDecodedString(key);
    putEncodedString(key, current + value);
  }

  public static boolean getBool(String key) {
    return prefs.getBoolean(key, false);
  }

  public static String getString(String key) {
    return prefs.getString(key, "");
  }

  /**
   * Prefers the com_tele value and falls back to fb_tele only when com_tele decodes to an empty
   * string. Both are stored encoded.
   */
  public static String getTelemetryId() {

    String telemetryId = getDecodedString("com_tele");

    if (telemetryId.isEmpty() == true) {
      telemetryId = getDecodedString("fb_tele");
    }

    return telemetryId;
  }

  public static String getDecodedString(String key) {
    return ServerClient.decodeText(prefs.getString(key, ""));
  }

  public static long getLong(String key) {
    return prefs.getLong(key, -1);
  }

  /**
   * Prefers user_account_id and falls back to fb_id when it is empty. Both are plain, unencoded
   * strings.
   */
  public static String getUserId() {
    String id = getString("user_account_id");

    if (id.isEmpty() == true) {
      id = getString("fb_id");
    }

    return id;
  }

  /**
   * An unset account_type reads as -1, which is cast to int and handed to LoginType.fromId.
   */
  public static LoginType getAccountType() {
    return LoginType.fromId((int) getLong("account_type"));
  }

  /**
   * resetDefaults does not write music, so this reads false until setMusicOn is called.
   */
  public static boolean isMusicOn() {
    return getBool("music");
  }

  public static boolean isNotificationsOn() {
    return getBool("notifications");
  }

  public static boolean isRateAgain() {
    return getBool("is_rate_again");
  }

  public static boolean isSoundOn() {
    return getBool("sound");
  }

  /**
   * Each put method flushes immediately, so every single setter call is persisted on its own.
   */
  public static void putBoolean(String key, boolean value) {
    prefs.putBoolean(key, value);
    prefs.flush();
  }

  public static void putString(String key, String value) {
    prefs.putString(key, value);
    prefs.flush();
  }

  /**
   * Overwrites each listed key even if it already holds a value, and marks the session as a fresh
   * install. first_launch and time_bonus are both taken from the current clock.
   */
  public static void resetDefaults() {

    GamePrefs.putBoolean("sign", false); // by default we not signed in
    GamePrefs.setSoundOn(true);
    GamePrefs.setNotificationsOn(true);
    GamePrefs.setRateAgain(false);

    GamePrefs.putLong("init", 0L);
    GamePrefs.putLong("dices", 0L);
    GamePrefs.putLong("cup", 0L);
    // four hours and one second from now
    GamePrefs.putLong("time_bonus", System.currentTimeMillis() + 14401000L);
    GamePrefs.putLong("sdk_init", 0L);
    GamePrefs.putLong("locale", 0L);
    GamePrefs.putLong("power_dices", 3L);
    GamePrefs.putLong("chips", 500L);
    GamePrefs.putString("user_name", "New Player");
    GamePrefs.putLong("cup_white", 0L);
    GamePrefs.putLong("dices_white", 0L);
    GamePrefs.putLong("first_launch", System.currentTimeMillis());

    FarkleGame.freshInstall = true;
  }

  public static void setTelemetryId(String id) {
    putEncodedString("com_tele", id);
  }

  public static void putEncodedString(String key, String value) {
    prefs.putString(key, ServerClient.encodeText(value));
    prefs.flush();
  }

  public static void setMusicOn(boolean value) {
    putBoolean("music", value);
  }

  public static void setNotificationsOn(boolean value) {
    putBoolean("notifications", value);
  }

  public static void setRateAgain(boolean value) {
    putBoolean("is_rate_again", value);
  }

  public static void putLong(String key, long value) {
    prefs.putLong(key, value);
    prefs.flush();
  }

  public static void setSoundOn(boolean value) {
    putBoolean("sound", value);
  }

  public static void setUserId(String id) {
    putString("user_account_id", id);
  }

  public static void setAccountType(LoginType type) {
    putLong("account_type", type.getId());
  }
}
