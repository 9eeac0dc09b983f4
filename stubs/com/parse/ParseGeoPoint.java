// Stand-in for the Parse Android SDK (2014): an in-memory backend for this app, written for it.
package com.parse;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

public class ParseGeoPoint {
    private final double latitude;
    private final double longitude;

    public ParseGeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Hands the last known GPS (else network) location to the callback, if there is one. */
    public static void getCurrentLocationInBackground(long timeout, Criteria criteria, final LocationCallback callback) {
        if (callback == null) {
            return;
        }
        // timeout and criteria are ignored and only a last known fix is read, whereas the real SDK
        // obtains a current location within the timeout.
        ParseObject.post(() -> {
            LocationManager lm = (LocationManager) Parse.context.getSystemService(Context.LOCATION_SERVICE);
            Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (l == null) {
                l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (l == null) {
                callback.done(null, new ParseException(124, "location unavailable"));
            } else {
                callback.done(new ParseGeoPoint(l.getLatitude(), l.getLongitude()), null);
            }
        });
    }
}
