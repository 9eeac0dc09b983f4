// Stand-in for the Parse Android SDK (2014): an in-memory backend for this app, written for it.
package com.parse;

import android.content.Context;

public class Parse {
    static Context context;

    /** Starts an empty backend: no objects, nobody logged in, no push channels. */
    public static void initialize(Context context, String applicationId, String clientKey) {
        // applicationId and clientKey are ignored; the real SDK uses them to reach its server.
        Parse.context = context;
        ParseObject.store.clear();
        ParseUser.passwords.clear();
        ParseUser.current = null;
        PushService.channels.clear();
        PushService.defaultActivity = null;
    }
}
