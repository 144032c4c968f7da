// Stand-in for the Yandex AppMetrica SDK's SubscriptionInfo reader for API 29 and up.
package com.yandex.metrica.impl.telephony;

import android.telephony.SubscriptionInfo;

/**
 * Reads MCC and MNC as integers; absent or unparsable give null.
 */
public final class SubscriptionInfoCompat {

    private SubscriptionInfoCompat() {
    }

    public static Integer getMcc(SubscriptionInfo info) {
        return toInt(info.getMccString());
    }

    public static Integer getMnc(SubscriptionInfo info) {
        return toInt(info.getMncString());
    }

    private static Integer toInt(String code) {
        try {
            return code == null ? null : Integer.valueOf(code);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
