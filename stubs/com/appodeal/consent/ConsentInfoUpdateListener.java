// Stand-in for the Appodeal consent manager's listener (a class: callers call its methods as super).
package com.appodeal.consent;

public class ConsentInfoUpdateListener {
    public void onConsentInfoUpdated(Consent consent) {
    }

    public void onFailedToUpdateConsentInfo(ConsentManagerError error) {
    }
}
