/*
 * Shared game helpers. Numbers and countdowns are formatted with one reused StringBuilder, and
 * sizes are scaled by screen density. A masked draw reshapes a texture by a mask's alpha. One
 * lazily seeded random generator backs the coin-flip odds helpers. Shop items are converted to a
 * JSON purchase payload, and grantPurchase reads that payload back to credit the Wallet. toJson
 * writes the same single type/count or offers-array layout that grantPurchase parses, and both
 * report JSON errors through logDebug.
 */
package app.ad.util;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.RandomXS128;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import app.ad.FarkleGame;
import app.data.MatchRecord;
import app.data.Wallet;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ui.bonus.widget.ShopItem;

public class GameUtils {
  /**
   * Created on first use by whichever random helper runs first, seeded with the current time, then
   * shared by all of them.
   */
  private static RandomXS128 random;
  /**
   * Reused by formatGrouped and formatDuration. Each clears it before building, so calls to them
   * must not overlap.
   */
  private static StringBuilder textBuffer = new StringBuilder();

  /**
   * Inserts a comma every maxGroupingSize digits from the right of the absolute value, then
   * prefixes a minus sign if needed. For 1234567 with size 3, positions 4 and then 1 give
   * 1,234,567, and position -2 ends the loop. -1234 becomes -1,234. Working right to left keeps
   * each earlier insert position valid.
   */
  public static String formatGrouped(int value, int maxGroupingSize) {
    boolean positive = value < 0 ? false : true;
    textBuffer.setLength(0);
    textBuffer.append(String.valueOf(Math.abs(value)));

    // A number no longer than one group, such as 999 with size 3, needs no separator.
    if (maxGroupingSize >= textBuffer.length()) {
      String prefix = positive == true ? "" : "-";
      return prefix + textBuffer.toString();
    }

    int position = textBuffer.length();

    while (true) {
      position -= maxGroupingSize;

      if (position <= 0) break;

      textBuffer.insert(position, ",");
    }

    if (positive == false) {
      textBuffer.insert(0, "-");
    }

    String result = textBuffer.toString();
    textBuffer.setLength(0);

    return result;
  }

  /**
   * Negative input is clamped to zero. Under a day the result is HH:MM:SS with zero padding, so
   * 3,725,000 ms gives 01:02:05. At a day or more only whole days plus the localized suffix are
   * returned, so 90,000,000 ms (25 hours) gives 1 followed by daySuffix.
   */
  public static String formatDuration(long millis) {
    if (millis < 0) millis = 0;

    textBuffer.setLength(0);

    int seconds = (int) ((millis / 1000) % 60);
    int minutes = (int) ((millis / (1000 * 60)) % 60);
    // Hours are taken modulo 24 because whole days are split off on the next line.
    int hours = (int) ((millis / (1000 * 60 * 60)) % 24);
    int days = (int) ((millis / (1000 * 60 * 60)) / 24);

    if (days > 0) {
      textBuffer.append(String.valueOf(days));
      textBuffer.append(LocalizedText.text(UiStrings.daySuffix));
      String result = textBuffer.toString();
      textBuffer.setLength(0);
      return result;
    }

    if (hours > 9) {
      textBuffer.append(String.valueOf(hours));
      textBuffer.append(":");
    } else {
      textBuffer.append("0").append(hours).append(":");
    }

    if (minutes > 9) {
      textBuffer.append(String.valueOf(minutes)).append(":");
    } else {
      textBuffer.append("0").append(String.valueOf(minutes)).append(":");
    }

    if (seconds > 9) {
      textBuffer.append(String.valueOf(seconds));
    } else {
      textBuffer.append("0").append(String.valueOf(seconds));
    }

    String result = textBuffer.toString();
    textBuffer.setLength(0);

    return result;
  }

  /**
   * Converts a size to screen-density units, rounded to the nearest int. For example, 10 at
   * density 1.5 becomes 15.
   */
  public static int scaledSize(int inputSize) {
    return Math.round(((float) inputSize) * Gdx.graphics.getDensity());
  }

  /**
   * Expects the batch to be begun and leaves it begun with its original blend function. It draws
   * the mask's alpha into the framebuffer, then draws the texture blended by that destination
   * alpha, so the texture shows where the mask is opaque. Each draw shifts x and y by half the
   * size lost to scaling, so width 100 at scale 0.5 adds 25.
   */
  public static void drawCrossfade(
      com.badlogic.gdx.graphics.g2d.Batch batch,
      Sprite mask,
      Sprite texture,
      float x,
      float y,
      float originX,
      float originY,
      float regionWidth,
      float regionHeight,
      float scaleX,
      float scaleY,
      float rotation) {
    // A texture exactly 134 wide skips masking and is drawn once at the same position.
    if (texture.getWidth() == 134) {
      batch.draw(
          texture,
          x + (regionWidth - regionWidth * scaleX) / 2,
          y + (regionHeight - regionHeight * scaleY) / 2,
          originX,
          originY,
          regionWidth,
          regionHeight,
          scaleX,
          scaleY,
          rotation);
      return;
    }

    // Saved here so the caller's blend setup is restored at the end.
    int source = batch.getBlendSrcFunc();
    int dest = batch.getBlendDstFunc();

    // The batch must be flushed before the GL color mask or blend state changes; otherwise sprites
    // already queued would be drawn under the new state.
    batch.end();
    Gdx.gl.glColorMask(
        false,
        false,
        false,
        true); // alpha only

    // write the mask's alpha only
    batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ZERO);
    batch.begin();
    batch.draw(
        mask,
        x + (regionWidth - regionWidth * scaleX) / 2,
        y + (regionHeight - regionHeight * scaleY) / 2,
        originX,
        originY,
        regionWidth,
        regionHeight,
        scaleX,
        scaleY,
        rotation);

    // Ends the batch so the mask is drawn before color writes are re-enabled.
    batch.end();
    Gdx.gl.glColorMask(true, true, true, true);
    // blend by destination alpha, so the mask shapes the texture
    batch.setBlendFunction(GL20.GL_DST_ALPHA, GL20.GL_ONE_MINUS_DST_ALPHA);

    batch.begin();

    batch.draw(
        texture,
        x + (regionWidth - regionWidth * scaleX) / 2,
        y + (regionHeight - regionHeight * scaleY) / 2,
        originX,
        originY,
        regionWidth,
        regionHeight,
        scaleX,
        scaleY,
        rotation);
    batch.end();
    // Restores the saved blend function and reopens the batch so the caller can keep drawing.
    batch.setBlendFunction(source, dest);
    batch.begin();
  }

  public static RandomXS128 getRandom() {
    if (random == null) {
      random = new RandomXS128(System.currentTimeMillis());
    }

    return random;
  }

  public static boolean randomBoolean() {
    if (random == null) {
      random = new RandomXS128(System.currentTimeMillis());
    }

    return random.nextBoolean();
  }

  /**
   * Each case chains independent coin flips. RANDOM_50 is one flip, RANDOM_25 needs two in a row
   * (1/4) and RANDOM_12 needs three (1/8). The && stops at the first false, so fewer values may be
   * drawn.
   */
  public static boolean rollChance(RandomChance chance) {
    if (random == null) {
      random = new RandomXS128(System.currentTimeMillis());
    }

    switch (chance) {
      case RANDOM_50:
        return random.nextBoolean();
      case RANDOM_25:
        return random.nextBoolean() && random.nextBoolean();
      case RANDOM_12:
        return random.nextBoolean()
            && random.nextBoolean()
            && random.nextBoolean();
    }

    return random.nextBoolean();
  }

  public static float randomFloat(float min, float max) {
    if (random == null) {
      random = new RandomXS128(System.currentTimeMillis());
    }

    // Returns a value from min up to, but not including, max, since nextFloat lies in [0, 1). For
    // example, min 2, max 4 and a draw of 0.25 give 2.5.
    return min + random.nextFloat() * (max - min);
  }

  /**
   * Parses the payload written by toJson and credits the Wallet. Without an offers array, one
   * type/count pair is granted with the iap_ labels. With the array, each entry is granted with
   * the _WO_SCREEN labels. Other types go to addChips with a zero count and the type as label.
   * Returns false for empty data or a JSON error, and true otherwise.
   */
  public static boolean grantPurchase(FarkleGame game, String data) {
    if (data.isEmpty()) return false;

    try {
      org.json.JSONObject root = new org.json.JSONObject(data);
      // isNull is true both when offers is absent and when it is JSON null.
      if (root.isNull("offers") == true) {
        String type = root.getString("type");
        int count = root.getInt("count");
        if (type.equals("chips")) {
          Wallet.getInstance().addChips(count, "iap_chips");
        } else if (type.equals("power_dices") == true) {
          Wallet.getInstance().addPowerDices(count, "iap_dices");
        } else {
          Wallet.getInstance().addChips(0, type);
        }
      } else {
        org.json.JSONArray offers = root.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
          org.json.JSONObject offer = offers.getJSONObject(i);
          String type = offer.getString("type");
          int count = offer.getInt("count");

          if (type.equals("chips")) {
            Wallet.getInstance().addChips(count, "iap_chips_WO_SCREEN");
          } else if (type.equals("power_dices")) {
            Wallet.getInstance().addPowerDices(count, "iap_dices_WO_SCREEN");
          } else {
            Wallet.getInstance().addChips(0, type);
          }
        }
      }
    } catch (org.json.JSONException e) {

      // Entries granted before the failing offer stay granted, yet the call still reports false.
      GameUtils.logDebug(e.getMessage());

      return false;
    }

    // After crediting, show() is called again on the active screen, if there is one.
    if (game.getScreen() != null) {
      game.getScreen().show();
    }

    return true;
  }

  /**
   * A null item produces an offer payload from inRecord. A non-null item supplies both its type
   * and its own reward record, so inRecord is then ignored. The four single kinds all emit the
   * same type and count pair.
   */
  public static String toJson(ShopItem item, MatchRecord inRecord) {

    ShopItem.ItemType type;
    MatchRecord record = inRecord;

    if (item == null) {
      type = ShopItem.ItemType.OFFER;
    } else {
      type = item.type;
      record = item.reward;
    }

    org.json.JSONObject root = new org.json.JSONObject();

    try {

      switch (type) {
        case CUPS:
        case DICES:
          root.put("type", item.typeName);
          root.put("count", item.count);
          break;
        case CHIPS:
        case POWER_DICES:
          root.put("type", item.typeName);
          root.put("count", item.count);
          break;
        case OFFER:
          // Each record entry becomes one type/amount object in offers, the layout grantPurchase
          // loops over.
          org.json.JSONArray offers = new org.json.JSONArray();

          for (int i = 0; i < record.entries.size; i++) {
            org.json.JSONObject offer = new org.json.JSONObject();
            offer.put("type", record.entries.get(i).typeName);
            offer.put("count", record.entries.get(i).amount);

            offers.put(offer);
          }

          root.put("offers", offers);
          break;
      }

    } catch (org.json.JSONException e) {
      // On error, whatever was built so far is still returned as text.
      GameUtils.logDebug(e.getMessage());
    }

    return root.toString();
  }

  public static void logDebug(String message) {
    if (FarkleGame.loggingEnabled == true) {
      Gdx.app.log(FarkleGame.logTag, message);
    }
  }

  /**
   * Logs under logTag joined to tag by an underscore, and only when logging is enabled.
   */
  public static void logDebugTagged(String tag, String value) {
    if (FarkleGame.loggingEnabled == true) {
      Gdx.app.log(FarkleGame.logTag + "_" + tag, value);
    }
  }

  /**
   * Names the odds that rollChance gives: one half, one quarter, one eighth.
   */
  public static enum RandomChance {
    RANDOM_50,
    RANDOM_25,
    RANDOM_12
  }
}
