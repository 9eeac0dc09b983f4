// Stand-in for Google Play Services' GooglePlayServicesUtil: the services are always there here.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, ignoring context; the real method checks the device's installed
        // services.
        return ConnectionResult.SUCCESS;
    }
}
