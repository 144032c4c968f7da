// Stand-in for the Flurry analytics SDK: events and timed-event ends go to the Android log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Nothing is uploaded, unlike Flurry, which sends events to its servers.
 */
public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.i(TAG, "event " + eventId + (timed ? " (timed) " : " ") + parameters);
    }

    public static void endTimedEvent(String eventId) {
        Log.i(TAG, "end of " + eventId);
    }

    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "end of " + eventId + " " + parameters);
    }

    public static class Builder {
        private FlurryAgentListener listener;

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The flag is ignored.
         */
        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        /** The session starts at once. */
        public void build(Context context, String apiKey) {
            if (listener != null) listener.onSessionStarted();
        }
    }
}
