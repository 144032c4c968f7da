// Stand-in for the Appodeal SDK's initialization error (the stand-in reports none).
package com.appodeal.ads.initializing;

public class ApdInitializationError extends Exception {
}
