// Stand-in for Google Maps (model): a marker placed on a GoogleMap. The map that made it is its
// Host and does the drawing; the marker forwards remove and info-window calls to it.
package com.google.android.gms.maps.model;

public final class Marker {

    /** How the stand-in map is told of calls on its markers; not for app code. */
    public interface Host {
        void remove(Marker marker);

        void setInfoWindowShown(Marker marker, boolean shown);

        boolean isInfoWindowShown(Marker marker);
    }

    private final MarkerOptions options;
    private final Host host;

    /** Called by the stand-in map's addMarker; not for app code. */
    public Marker(MarkerOptions options, Host host) {
        this.options = new MarkerOptions().position(options.getPosition()).title(options.getTitle())
                .snippet(options.getSnippet()).icon(options.getIcon());
        this.host = host;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /** For the stand-in map's renderer. */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void remove() {
        host.remove(this);
    }

    public void showInfoWindow() {
        host.setInfoWindowShown(this, true);
    }

    public void hideInfoWindow() {
        host.setInfoWindowShown(this, false);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }
}
