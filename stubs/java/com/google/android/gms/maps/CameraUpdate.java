// Stand-in for Google Maps: a camera move, as a new target and/or a new zoom (null/NaN keep the current).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition.Builder()
                .target(target != null ? target : current.target)
                .zoom(Float.isNaN(zoom) ? current.zoom : zoom)
                .build();
    }
}
