// Stand-in for Play services' fused location: the place the system properties location.lat and
// location.lng name, else the platform LocationManager (latest last-known fix of any enabled
// provider, then its updates). Listeners are called on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    static Location propertyLocation() {
        String lat = System.getProperty("location.lat");
        String lng = System.getProperty("location.lng");
        if (lat == null || lng == null) {
            return null;
        }
        Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(lat));
        location.setLongitude(Double.parseDouble(lng));
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Works on an unconnected client and returns nothing; Play services throws
     * IllegalStateException for an unconnected client and returns a PendingResult.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location first = propertyLocation();
        android.location.LocationListener platformListener = null;
        // With both properties set, that place is delivered once and no updates follow, so the
        // listener is stored with a null platform listener.
        if (first == null) {
            for (String provider : lm.getProviders(true)) {
                Location last = lm.getLastKnownLocation(provider);
                if (last != null && (first == null || last.getTime() > first.getTime())) {
                    first = last;
                }
            }
            platformListener = listener::onLocationChanged;
            for (String provider : lm.getProviders(true)) {
                lm.requestLocationUpdates(provider, request.interval, 0, platformListener, Looper.getMainLooper());
            }
        }
        listeners.put(listener, platformListener);
        if (first != null) {
            final Location location = first;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listeners.containsKey(listener)) {
                    listener.onLocationChanged(location);
                }
            });
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) {
            ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(platformListener);
        }
    }
}
