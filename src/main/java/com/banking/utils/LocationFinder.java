package com.banking.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.banking.callbacks.LocationCallback;

/**
 * Finds the device's position for LocationService with the platform's LocationManager: the
 * updates of the best enabled provider (GPS, else the network), or the last known fix. What it
 * finds goes to callback. A provider that gives no fix in time is reported as a timeout, and
 * later lookups take the last known fix instead.
 */
public class LocationFinder {

    private static final long FIX_TIMEOUT_MS = 30000;

    public LocationCallback callback;
    /** The provider whose updates are asked for; null when no provider is enabled. */
    public LocationProvider locationProvider;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (locationProvider != null) {
                locationProvider.removeUpdates();
            }
            if (callback != null) {
                callback.onUseLastKnown();
                callback.onLocationTimeout();
            }
        }
    };

    public LocationFinder(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String name : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(name)) {
                locationProvider = new LocationProvider(name);
                break;
            }
        }
    }

    /** Reports the last known fix (onLastKnownLocation; getLastLocation gives it). */
    public void start() {
        if (callback != null) {
            callback.onLastKnownLocation();
        }
    }

    public void stop() {
        handler.removeCallbacks(timeout);
    }

    /** The newest fix any enabled provider knows, or null. */
    public Location getLastLocation() {
        Location last = null;
        try {
            for (String name : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(name);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return last;
    }

    /** One provider's updates; the first fix ends them. */
    public final class LocationProvider implements LocationListener {

        private final String name;

        LocationProvider(String name) {
            this.name = name;
        }

        public void requestUpdates() {
            try {
                locationManager.requestLocationUpdates(name, 0L, 0f, this, Looper.getMainLooper());
                handler.postDelayed(timeout, FIX_TIMEOUT_MS);
            } catch (SecurityException e) {
                if (callback != null) {
                    callback.onLocationError();
                }
            }
        }

        public void removeUpdates() {
            handler.removeCallbacks(timeout);
            locationManager.removeUpdates(this);
        }

        @Override
        public void onLocationChanged(Location location) {
            removeUpdates();
            if (callback != null) {
                callback.onLocationChanged(location.getLatitude(), location.getLongitude());
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            removeUpdates();
            if (callback != null) {
                callback.onLocationUnavailable();
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
