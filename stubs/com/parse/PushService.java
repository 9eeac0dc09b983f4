// Stand-in for the Parse Android SDK (2014): an in-memory backend for this app, written for it.
package com.parse;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Keeps the device's channels and the activity each opens; no push is delivered. */
public class PushService {
    /**
     * Held only in memory, unlike the Parse SDK, which keeps subscriptions across app restarts.
     */
    static final Map<String, Class<? extends Activity>> channels = new LinkedHashMap<String, Class<? extends Activity>>();
    static Class<? extends Activity> defaultActivity;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultActivity = cls;
    }

    public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        channels.put(channel, cls);
    }

    public static void unsubscribe(Context context, String channel) {
        channels.remove(channel);
    }

    public static Set<String> getSubscriptions(Context context) {
        return new LinkedHashSet<String>(channels.keySet());
    }
}
