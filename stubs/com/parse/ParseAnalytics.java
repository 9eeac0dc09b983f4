// Stand-in for the Parse Android SDK (2014): an in-memory backend for this app, written for it.
package com.parse;

import android.content.Intent;

public class ParseAnalytics {
    /**
     * Records nothing, unlike the real SDK, which reports the app open to its server.
     */
    public static void trackAppOpened(Intent intent) {
    }
}
