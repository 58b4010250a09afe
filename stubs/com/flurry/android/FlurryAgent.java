/*
 * Stand-in for the Flurry analytics agent: writes each event, with its parameters, to the log.
 */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        Log.i("Flurry", eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i("Flurry", eventId + " " + parameters);
    }
}
