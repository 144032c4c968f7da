// Stand-in for the Appodeal consent manager: there is no consent service here, so the consent
// info is updated at once and no consent form is asked for.
package com.appodeal.consent;

import android.content.Context;

public class ConsentManager {
    public static void requestConsentInfoUpdate(Context context, String appKey, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(new Consent());
    }

    public static boolean getShouldShow() {
        return false;
    }
}
