// Stand-in for Google Play services location: how often updates are wanted and at what power cost.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_LOW_POWER = 104;

    long interval = 3600000;
    long fastestInterval = 600000;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        // fastestInterval is left as it is; the library sets it to interval / 6 unless it was set
        // explicitly.
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** Accepted as is: the platform providers used here do not differ by priority. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
