// Stand-in for the Appodeal SDK's GDPR consent value.
package com.appodeal.ads.regulator;

public enum GDPRUserConsent {
    Personalized
}
