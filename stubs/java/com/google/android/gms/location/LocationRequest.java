// Stand-in for Play services' LocationRequest: how often updates are wanted. Every platform
// provider is used, whatever the priority.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** The platform providers already keep to the interval. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
