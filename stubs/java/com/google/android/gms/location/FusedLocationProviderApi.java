// Stand-in for Google Play services location: the fused location provider. It hands on to the
// platform's LocationManager: the last known location is the newest fix of the enabled providers,
// and updates come from every enabled provider except the passive one, on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Needs a location permission (SecurityException otherwise); null when no provider has a fix. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        LocationManager manager = manager(client);
        for (String provider : manager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
            // The platform is asked for fixes at the smaller of the two intervals, so the defaults
            // of an hour and ten minutes give updates every 600000 ms here, where the fused
            // provider aims at the interval itself.
            manager.requestLocationUpdates(provider, Math.min(request.interval, request.fastestInterval), 0f,
                    forwarder, Looper.getMainLooper());
        }
        registered.put(listener, forwarder);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = registered.remove(listener);
        if (forwarder != null) {
            manager(client).removeUpdates(forwarder);
        }
    }
}
