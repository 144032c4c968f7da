// Stand-in for the Appodeal SDK's CCPA consent value.
package com.appodeal.ads.regulator;

public enum CCPAUserConsent {
    OptIn
}
