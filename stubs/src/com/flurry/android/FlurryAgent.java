// Stand-in for the Flurry analytics SDK, which can't be had here: nothing is sent.
package com.flurry.android;

import java.util.Map;

public class FlurryAgent {

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }
}
