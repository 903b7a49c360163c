/*
 * Runs one location request at a time. getLocation registers one listener with each enabled
 * provider and posts a timeout; whichever fires first, a location update or the timeout, calls
 * stop to unregister both and then calls deliver. Listener callbacks and the timeout both run on
 * the main looper, so delivered is read and set on one thread. Calling getLocation again cancels
 * the pending request and replaces its LocationResult.
 */
package com.alrovik.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * One-shot location: listens to the GPS and network providers and reports the first fix, or after
 * TIMEOUT_MS the newest last known location. gotLocation runs once, on the main thread, and never
 * with null: when no location can be had at all it is not called.
 */
public class MyLocation {

    private static final long TIMEOUT_MS = 20000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private LocationResult locationResult;
    /**
     * Set once a result has been reported; deliver drops any later update, such as one from the
     * second provider that arrives before removeUpdates takes effect.
     */
    private boolean delivered;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            stop();
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = () -> {
        stop();
        deliver(lastKnownLocation());
    };

    /**
     * Starts looking for the location. Returns false when no provider is enabled or location
     * permission is missing; the result is then not reported.
     */
    public boolean getLocation(Context context, LocationResult result) {
        if (context == null || result == null)
            return false;
        // Clears any earlier request and its pending timeout before the fields are reused.
        stop();
        locationResult = result;
        delivered = false;
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;

        // isEnabled treats a provider lookup that throws as a disabled provider.
        boolean gpsEnabled = isEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = isEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled && !networkEnabled)
            return false;

        // Becomes true as soon as one request succeeds, so a GPS registration still counts when
        // the network request after it throws.
        boolean listening = false;
        try {
            if (gpsEnabled) {
                // A minimum time and distance of 0 ask for every update; the first one ends the
                // request.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
                listening = true;
            }
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
                listening = true;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (!listening) {
            stop();
            return false;
        }
        // Posted only after at least one provider is listening.
        handler.postDelayed(timeout, TIMEOUT_MS);
        return true;
    }

    private boolean isEnabled(String provider) {
        try {
            return locationManager.isProviderEnabled(provider);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private Location lastKnownLocation() {
        if (locationManager == null)
            return null;
        Location gps = null;
        Location network = null;
        try {
            gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (gps == null)
            return network;
        if (network == null)
            return gps;
        // When both are present, the fix with the newer time wins and GPS wins a tie, e.g. GPS at
        // 1000 ms and network at 1500 ms returns network.
        return gps.getTime() >= network.getTime() ? gps : network;
    }

    private void stop() {
        // Removing the timeout here matters when an update arrives first, since the timeout could
        // otherwise deliver a second result later.
        handler.removeCallbacks(timeout);
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(listener);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    private void deliver(Location location) {
        // A null location is ignored and leaves delivered false.
        if (delivered || location == null || locationResult == null)
            return;
        delivered = true;
        locationResult.gotLocation(location);
    }

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
