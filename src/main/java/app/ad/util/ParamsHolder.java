/*
 * Lazily created single instance holding a string map. setValues stores the given map on the
 * shared instance, whichever instance it is called on.
 */
package app.ad.util;

import java.util.HashMap;

/** Singleton holding a map of parameter values. */
public class ParamsHolder {
  private static ParamsHolder instance;
  private HashMap<String, String> values;

  public static ParamsHolder getInstance() {
    if (instance == null) {
      instance = new ParamsHolder();
    }
    return instance;
  }

  public void setValues(HashMap<String, String> values) {

    ParamsHolder.getInstance().values = values;
  }
}
