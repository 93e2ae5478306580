// Stand-in for Google Maps: the map of a SupportMapFragment. It keeps the camera, map type,
// listeners and markers, and draws no tiles: just a plain background, each marker as its icon at
// its Web Mercator place (256 dp world at zoom 0) and the open info window above its marker.
// Camera moves take effect at once and are reported to the camera-change listener afterwards,
// posted on the main looper.
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Each marker with its icon view, or null while the fragment has no view. */
    private final Map<Marker, ImageView> markers = new LinkedHashMap<>();
    private CameraPosition camera = new CameraPosition.Builder().zoom(MIN_ZOOM).build();
    private int mapType = MAP_TYPE_NORMAL;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private Marker infoMarker;
    private View infoView;
    private MapCanvas canvas;

    private final Runnable reportCamera = () -> {
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
        }
    };

    private final Marker.Host host = new Marker.Host() {
        @Override
        public void remove(Marker marker) {
            ImageView icon = markers.remove(marker);
            if (icon != null) {
                canvas.removeView(icon);
            }
            if (marker == infoMarker) {
                setInfoWindow(null);
            }
        }

        @Override
        public void setInfoWindowShown(Marker marker, boolean shown) {
            if (shown && markers.containsKey(marker)) {
                setInfoWindow(marker);
            } else if (!shown && marker == infoMarker) {
                setInfoWindow(null);
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoMarker;
        }
    };

    GoogleMap() {
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        CameraPosition next = update.applyTo(camera);
        camera = new CameraPosition.Builder().target(next.target)
                .zoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom))).build();
        placeViews();
        reportCameraChange();
    }

    /** Moves at once, like moveCamera: the stand-in does not animate. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        mapType = type;
        if (canvas != null) {
            canvas.setBackgroundColor(background());
        }
    }

    /** Accepted; the stand-in draws no my-location dot. */
    public final void setMyLocationEnabled(boolean enabled) {
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public final Projection getProjection() {
        return new Projection(new VisibleRegion(visibleBounds()));
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, host);
        markers.put(marker, null);
        if (canvas != null) {
            addIcon(marker);
        }
        return marker;
    }

    public final void clear() {
        setInfoWindow(null);
        for (ImageView icon : markers.values()) {
            if (icon != null) {
                canvas.removeView(icon);
            }
        }
        markers.clear();
    }

    /** Makes the drawing layer for a new fragment view. */
    View attach(Context context) {
        canvas = new MapCanvas(context);
        canvas.setBackgroundColor(background());
        canvas.setOnClickListener(v -> setInfoWindow(null));
        for (Marker marker : new ArrayList<>(markers.keySet())) {
            addIcon(marker);
        }
        setInfoWindow(infoMarker);
        return canvas;
    }

    void detach() {
        canvas = null;
        infoView = null;
        markers.replaceAll((marker, icon) -> null);
    }

    private void reportCameraChange() {
        handler.removeCallbacks(reportCamera);
        handler.post(reportCamera);
    }

    private int background() {
        // Only this colour follows the map type, so satellite or terrain draw like normal here.
        return mapType == MAP_TYPE_HYBRID ? Color.rgb(0x4a, 0x5a, 0x3c) : Color.rgb(0xe8, 0xe4, 0xd8);
    }

    private void addIcon(Marker marker) {
        ImageView icon = new ImageView(canvas.getContext());
        // A marker without an icon gets an empty image of no size here, where the real map draws
        // its default pin.
        if (marker.getIcon() != null) {
            icon.setImageResource(marker.getIcon().getResourceId());
        }
        // A tap only opens the info window here; by default the real map also moves the camera to
        // centre the marker.
        icon.setOnClickListener(v -> setInfoWindow(marker));
        canvas.addView(icon, wrapContent());
        markers.put(marker, icon);
        if (infoView != null) {
            infoView.bringToFront();
        }
    }

    /** Shows the info window of the given marker, or none for null. */
    private void setInfoWindow(Marker marker) {
        if (infoView != null) {
            canvas.removeView(infoView);
            infoView = null;
        }
        infoMarker = marker;
        if (marker != null && canvas != null) {
            infoView = makeInfoWindow(marker);
            // The window is added as a live view here; the real map draws the adapter's view once
            // as an image, so later changes to that view do not show there.
            canvas.addView(infoView, wrapContent());
        }
    }

    /** getInfoWindow's view as it is, else getInfoContents' view (or title and snippet) in a plain frame. */
    private View makeInfoWindow(Marker marker) {
        Context context = canvas.getContext();
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                TextView text = new TextView(context);
                text.setText(marker.getSnippet() == null ? marker.getTitle()
                        : marker.getTitle() + "\n" + marker.getSnippet());
                contents = text;
            }
            FrameLayout frame = new FrameLayout(context);
            frame.setBackgroundColor(Color.WHITE);
            int padding = (int) (8 * metrics().density);
            frame.setPadding(padding, padding, padding, padding);
            frame.addView(contents);
            window = frame;
        }
        window.setOnClickListener(v -> {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        return window;
    }

    private static FrameLayout.LayoutParams wrapContent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // Web Mercator: x and y as fractions of the world square, which is 256 dp wide at zoom 0.

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.max(0, Math.min(1, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)));
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private DisplayMetrics metrics() {
        return (canvas != null ? canvas.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    private double worldSize() {
        return 256 * metrics().density * Math.pow(2, camera.zoom);
    }

    /** The view's size in pixels, or the display's while the view has none yet. */
    private int[] viewSize() {
        if (canvas != null && canvas.getWidth() > 0 && canvas.getHeight() > 0) {
            return new int[] {canvas.getWidth(), canvas.getHeight()};
        }
        DisplayMetrics metrics = metrics();
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }

    private LatLngBounds visibleBounds() {
        double world = worldSize();
        int[] size = viewSize();
        double centreY = y(camera.target.latitude) * world;
        double north = latitude(Math.max(0, centreY - size[1] / 2.0) / world);
        double south = latitude(Math.min(world, centreY + size[1] / 2.0) / world);
        double halfWidth = size[0] / 2.0 / world * 360;
        if (halfWidth >= 180) {
            return new LatLngBounds(new LatLng(south, -180), new LatLng(north, Math.nextDown(180.0)));
        }
        double longitude = camera.target.longitude;
        return new LatLngBounds(new LatLng(south, longitude - halfWidth), new LatLng(north, longitude + halfWidth));
    }

    /** Where a point is in the view, in pixels, taking the shorter way round in longitude. */
    private float[] toScreen(LatLng point) {
        double world = worldSize();
        int[] size = viewSize();
        double dx = x(point.longitude) - x(camera.target.longitude);
        dx = dx > 0.5 ? dx - 1 : dx < -0.5 ? dx + 1 : dx;
        double dy = y(point.latitude) - y(camera.target.latitude);
        return new float[] {(float) (size[0] / 2.0 + dx * world), (float) (size[1] / 2.0 + dy * world)};
    }

    /** Icons stand on their point (bottom centre); the info window sits on top of its marker's icon. */
    private void placeViews() {
        if (canvas == null) return;
        for (Map.Entry<Marker, ImageView> entry : markers.entrySet()) {
            float[] point = toScreen(entry.getKey().getPosition());
            ImageView icon = entry.getValue();
            icon.setTranslationX(point[0] - icon.getMeasuredWidth() / 2f);
            icon.setTranslationY(point[1] - icon.getMeasuredHeight());
        }
        if (infoView != null) {
            float[] point = toScreen(infoMarker.getPosition());
            infoView.setTranslationX(point[0] - infoView.getMeasuredWidth() / 2f);
            infoView.setTranslationY(point[1] - markers.get(infoMarker).getMeasuredHeight() - infoView.getMeasuredHeight());
        }
    }

    /** The drawing layer: places markers after each layout, and reports the camera once more when its size changes. */
    private final class MapCanvas extends FrameLayout {

        MapCanvas(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            placeViews();
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            reportCameraChange();
        }
    }
}
