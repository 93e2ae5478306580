// Stand-in for Google Maps (model): a marker icon, kept as the drawable resource it comes from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** For the stand-in map's renderer. */
    public int getResourceId() {
        return resourceId;
    }
}
