// Stand-in for the Google Places SDK (its autocomplete needs Google's server, which is not here).
package com.google.android.libraries.places.api;

import android.content.Context;

public class Places {
    private static boolean initialized;

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
