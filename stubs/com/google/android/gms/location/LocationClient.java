// Stand-in for Google Play Services' LocationClient: hands on to Android's own LocationManager
// (GPS and network providers) in place of the fused location service.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager mManager;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private android.location.LocationListener mForward;
    private boolean mConnected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        // failedListener is ignored, so no failure is ever reported, unlike the real client.
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mCallbacks = callbacks;
    }

    public void connect() {
        mConnected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mConnected) {
                    mCallbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnected = false;
        if (mForward != null) {
            mManager.removeUpdates(mForward);
            mForward = null;
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * The newest last known fix of the GPS and network providers, or null.
     */
    public Location getLastLocation() {
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location = mManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        if (mForward != null) {
            mManager.removeUpdates(mForward);
        }
        mForward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        for (String provider : PROVIDERS) {
            // The request is ignored and every GPS and network fix is forwarded, whereas the real
            // client follows the request's interval and priority.
            mManager.requestLocationUpdates(provider, 0, 0, mForward, Looper.getMainLooper());
        }
    }
}
