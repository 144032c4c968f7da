// Stand-in for the Appodeal consent manager's error.
package com.appodeal.consent;

public class ConsentManagerError extends Exception {
}
