package app.ad.util;

import java.util.HashMap;

/** Shared, lazily created map of strings. */
public class StringCache {
  private static HashMap<String, String> cache;

  public static HashMap<String, String> getCache() {
    if (cache == null) {
      cache = new HashMap<String, String>();
    }
    return cache;
  }
}
