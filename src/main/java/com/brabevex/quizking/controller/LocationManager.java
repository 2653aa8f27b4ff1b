/*
 * Wraps the platform location service as a one-shot location source. getInstance refreshes the
 * static system service from the given context and returns the single holder instance.
 * getUserCurrentLocation registers for updates, and the first non-null location removes the
 * registration and is passed to the stored callback.
 */
package com.brabevex.quizking.controller;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

public class LocationManager implements LocationListener {

    /**
     * Static and reassigned on every getInstance call, so getInstance must run before any other
     * method.
     */
    private static android.location.LocationManager locationManager;
    private OnUserLocationChanged onUserLocationChanged;
    private Location currentLocaton;

    public static LocationManager getInstance(Context context) {
        locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return LocationManager.Holder.INSTANCE;
    }

    public LatLng getUserCurrentLocation(Context context, OnUserLocationChanged onUserLocationChanged) {
        this.onUserLocationChanged = onUserLocationChanged;
        // Uses GPS when it is enabled, otherwise the network; zero time and distance ask for
        // updates as often as possible. The location arrives through the callback, and the return
        // value is always null.
        locationManager.requestLocationUpdates(locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                ? android.location.LocationManager.GPS_PROVIDER : android.location.LocationManager.NETWORK_PROVIDER, 0, 0, this);
        return null;
    }

    /**
     * False only when both the network and GPS providers are off.
     */
    public boolean isNetworkProviderEnabled() {

        if (locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            return true;
        } else if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocaton = location;

        if (currentLocaton != null) {
            locationManager.removeUpdates(this);
            onUserLocationChanged.onLocationChanged(currentLocaton);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    /**
     * INSTANCE is created on first access of this holder, giving one lazily built instance without
     * explicit locking.
     */
    private static class Holder {
        private static final LocationManager INSTANCE = new LocationManager();
    }
}
