// Stand-in for the Appodeal consent manager's consent record.
package com.appodeal.consent;

public class Consent {
}
