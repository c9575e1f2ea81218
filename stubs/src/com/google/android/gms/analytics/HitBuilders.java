// Stand-in for Google Analytics, which can't be had here: builds the hit that Tracker drops.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            // Empty, unlike the library's map, which carries the hit's type and fields.
            return new HashMap<>();
        }
    }
}
