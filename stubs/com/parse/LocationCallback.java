// Stand-in for the Parse Android SDK (2014): an in-memory backend for this app, written for it.
package com.parse;

public abstract class LocationCallback {
    public abstract void done(ParseGeoPoint geoPoint, ParseException e);
}
