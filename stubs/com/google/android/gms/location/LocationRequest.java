// Stand-in for Google Play Services' LocationRequest: the calls the app makes.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** LocationClient forwards every update of its providers, whatever the priority. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
