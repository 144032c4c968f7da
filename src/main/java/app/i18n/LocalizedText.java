/*
 * Picks the current locale's entry from UiStrings arrays using one shared index loaded from
 * GamePrefs; loadLocaleIndex must run first, or index 0 is used.
 */
package app.i18n;

import app.ad.util.GamePrefs;

public class LocalizedText implements UiStrings {
    private static int localeIndex = 0;

    public static String text(String[] texts) {
        // An out-of-range index falls back to 0 and stays 0 for later calls.
        if (localeIndex >= texts.length) localeIndex = 0;

        return texts[localeIndex];
    }

    public static String textAt(String[][] texts, int index) {
        if (localeIndex >= texts.length) localeIndex = 0;
        if (index >= texts[localeIndex].length) {
            throw new ArrayIndexOutOfBoundsException("in this array: " + texts[localeIndex][0]);
        }

        return texts[localeIndex][index];
    }

    public static void loadLocaleIndex() {
        localeIndex = (int) GamePrefs.getLong("locale");
    }
}
