/*
 * Shows every camp as a marker on a Google map, restores the last camera position, and adds or
 * removes markers as the camera moves. setUpMap loads the camp list from CampDataSource once the
 * map is ready. Each camera change then runs addItemsToMap, which keeps visibleMarkers (camp id to
 * marker) and markersToCamps (marker to camp) in step, so info windows and clicks can find their
 * camp. changeMarkers redraws markers whose state was recorded in the AppController array of
 * changed ids, and onStop saves the camera to shared preferences for the next setUpMap.
 */
package cz.mivovik.campcz.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.mivovik.campcz.AppController;
import cz.mivovik.campcz.R;
import cz.mivovik.campcz.activity.DetailActivity;
import cz.mivovik.campcz.datasource.CampDataSource;
import cz.mivovik.campcz.model.Camp;

import java.util.HashMap;
import java.util.List;

public class MapFragment extends SupportMapFragment {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the location
     * permission request.
     */
    private static final int REQUEST_CODE_LOCATION = 31;

    private Context context;

    private GoogleMap mMap;
    private List<Camp> camps;
    /**
     * Keyed by camp id and holding only markers currently on the map; it must change together with
     * markersToCamps whenever a marker is added or removed.
     */
    private SparseArray<Marker> visibleMarkers = new SparseArray<>();
    private final HashMap<Marker, Camp> markersToCamps = new HashMap<>();
    private ImageButton mapTypeButton;
    /**
     * Upper bound on how many markers one camera change places; addItemsToMap lets markers with an
     * open info window go past it.
     */
    private int limitItems = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mMap, camps and both marker maps across configuration
        // changes, so the map is not set up again.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is kept for preferences, the data source and the detail intent.
        context = activity.getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but only requests the map while mMap is still null.
        setUpMapIfNeeded();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The changed-ids array is filled outside this class; when it has entries, the markers of
        // those camps are redrawn on returning to this screen.
        if(AppController.getInstance().getChangedVisitedIdsForMap().size() > 0) {
            changeMarkers();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the camera target and zoom under the same keys that setUpMap reads, so the map
        // reopens where it was left; the coordinates are narrowed to float for storage.
        if(mMap != null ) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putFloat("lastMapLatitude", (float) mMap.getCameraPosition().target.latitude)
                    .putFloat("lastMapLongitude", (float) mMap.getCameraPosition().target.longitude)
                    .putFloat("lastMApZoom", mMap.getCameraPosition().zoom).apply();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        float scale =  getActivity().getResources().getDisplayMetrics().density;
        // Converts 41 dp to pixels with rounding; at density 2.0, 41 * 2 + 0.5 = 82.5, which gives
        // an 82 px square button.
        int size =(int) (41 * scale + 0.5f);
        mapTypeButton  = new ImageButton(getActivity());
        mapTypeButton.setBackgroundResource(R.drawable.map_button_background);
        mapTypeButton.setImageResource(R.drawable.ic_layers);
        FrameLayout.LayoutParams layoutParams =new FrameLayout.LayoutParams
                (size, size);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // The margins are also in dp, so at density 2.0 the button sits 120 px from the top and 22
        // px from the right edge.
        int upMargin =(int)(60 * scale + 0.5f);
        int rightMargin =(int)(11 * scale + 0.5f);
        layoutParams.setMargins(0,upMargin,rightMargin,0);
        ((FrameLayout)view).addView(mapTypeButton,layoutParams);
        // When the map is not ready yet, the button gets no listener here; setUpMap sets the same
        // toggle once the map arrives.
        if(mMap != null) {
            mapTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between the normal and hybrid map types; any other type switches to
                    // normal.
                    mMap.setMapType(mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL ?
                            GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
                }
            });
        }
    }

    /**
     * Animates the camera to the given point; calls made before the map is ready are ignored.
     */
    public void moveMap(double lat, double lng, float zoom) {
        if(mMap != null) {
            mMap.animateCamera
                    (CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        }
    }

    private void setUpMapIfNeeded() {
        if (mMap == null) {
            // The map arrives asynchronously, so setUpMap runs in the callback and not here.
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    if (mMap != null) {
                        setUpMap();
                    }
                }
            });
        }
    }

    private void setUpMap() {
        if(mMap == null) return;
        // Reads all camps with no filters and closes the source before the map uses the list.
        CampDataSource source = new CampDataSource(context);
        source.open();
        camps = source.getCamps(null,null,null);
        source.close();
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback values apply only until onStop has saved a position.
        float lat = preferences.getFloat("lastMapLatitude",50.031120f);
        float lng = preferences.getFloat("lastMapLongitude",15.755081f);
        float zoom = preferences.getFloat("lastMApZoom",9);

        LatLng latLng = new LatLng(lat,lng);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(zoom)
                .build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // These flags are true when the permission is not granted.
        boolean isCoarseLocationDenied = ActivityCompat.
                checkSelfPermission(getActivity(),
                        "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED;
        boolean isFineLocationDenied = ActivityCompat.
                checkSelfPermission(getActivity(),
                        "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED;
        // If coarse location is denied, the my-location layer stays off until
        // onRequestPermissionsResult reports a grant. If coarse is granted, the layer is enabled
        // at once, and the fine permission is still requested if it is missing.
        if(isCoarseLocationDenied){
            requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, REQUEST_CODE_LOCATION);
            mMap.setMyLocationEnabled(false);
        }else{
            mMap.setMyLocationEnabled(true);
            if(isFineLocationDenied){
                requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, REQUEST_CODE_LOCATION);
            }
        }
        mMap.setInfoWindowAdapter(new CampInfoWindowAdapter());
        // Every camera movement recomputes which markers are shown for the new visible region.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                addItemsToMap();
            }
        });
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The marker is mapped back to its camp; an unknown marker gives null, which
                // openDetail ignores.
                openDetail(markersToCamps.get(marker));
            }
        });

        mapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.setMapType(mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL ?
                        GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is cancelled.
        if(requestCode == REQUEST_CODE_LOCATION && grantResults.length > 0) {
            // Only the first result is checked, because the request holds a single permission.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            }
        }

    }

    private void openDetail(Camp campItem) {
        if(campItem != null) {
            Intent intent =new Intent(context,DetailActivity.class);
            // The camp id is passed as the intent's data URI as a plain number string, e.g. "42".
            intent.setData(Uri.parse(String.valueOf(campItem.getId())));
            startActivity(intent);
        }
    }

    public void addItemsToMap(List<Camp> campItems) {
        // Replaces the list the markers are computed from and redraws against the current visible
        // region.
        this.camps = campItems;
        addItemsToMap();
    }

    public void changeMarkers(){
        SparseIntArray array = AppController.getInstance().getChangedVisitedIdsForMap();
        if(mMap == null || array == null)return;
        // Relies on camps having been loaded by setUpMap; a camp absent from the array reads as 0
        // and is skipped.
        for(Camp campItem : camps) {
            int value = array.get(campItem.getId());
            if(value > 0) {
                // A value of 2 sets the action offer and any other positive value clears it, so 1
                // gives false.
                campItem.setActionOffer(value == 2);
                Marker marker = visibleMarkers.get(campItem.getId());
                if (marker != null) {
                    // The icon is refreshed by removing the marker and adding a new one from
                    // getMarkerForItem, with both maps updated to the new marker. A camp without a
                    // current marker only gets its flag set, and picks up the new icon when
                    // addItemsToMap next adds it.
                    marker.remove();
                    visibleMarkers.remove(campItem.getId());
                    markersToCamps.remove(marker);
                    marker = mMap.addMarker(getMarkerForItem(campItem));
                    visibleMarkers.put(campItem.getId(), marker);
                    markersToCamps.put(marker, campItem);
                    marker.showInfoWindow();
                }

            }
        }
        // Clearing the shared array stops onStart from redrawing the same camps again.
        array.clear();
    }

    public void addItemsToMap() {
        if(mMap == null)return;
        // Only camps inside the current visible bounds are considered; any camp outside them loses
        // its marker.
        LatLngBounds bounds =
                mMap.getProjection().getVisibleRegion().latLngBounds;
        int markersCount = 0;
        for(Camp campItem : camps) {
            Marker marker = visibleMarkers.get(campItem.getId());
            // Only visible camps up to the limit get markers; a marker with an open info window is kept.
            if(bounds.contains(new LatLng(campItem.getLat(),campItem.getLng())) &&
                    (markersCount < limitItems || marker != null && marker.isInfoWindowShown())) {
                // Kept markers with an open info window are counted too. With 130 camps in view,
                // the first 100 in list order get markers. The remaining 30 lose theirs, except
                // one whose info window is open, which raises the count to 101.
                markersCount++;
                if(marker == null) {
                    marker = mMap.addMarker(getMarkerForItem(campItem));
                    visibleMarkers.put(campItem.getId(), marker);
                    markersToCamps.put(marker, campItem);
                }
            }else {
                if(marker != null) {
                    marker.remove();
                    visibleMarkers.remove(campItem.getId());
                    markersToCamps.remove(marker);
                }
            }
        }
    }

    /**
     * Builds marker options without touching the map, so changeMarkers and addItemsToMap draw the
     * same way; two flags pick one of four pin icons.
     */
    public static MarkerOptions getMarkerForItem(Camp campItem) {
        LatLng position = new LatLng(campItem.getLat(), campItem.getLng());
        BitmapDescriptor icon;
        if(campItem.isClen()) {
            icon = BitmapDescriptorFactory.fromResource(
                    campItem.isActionOffer() ? R.drawable.pin_member_action : R.drawable.ikona_clen_asociace);
        } else {
            icon = BitmapDescriptorFactory.fromResource(
                    campItem.isActionOffer() ? R.drawable.pin_nonmember_action : R.drawable.ikona_neclen);
        }

        return new MarkerOptions()
                .position(position)
                .title(campItem.getNazev())
                .snippet(campItem.getAdresa().getMesto())
                .icon(icon);
    }

    /**
     * Clearing the map removes every marker, so both lookup maps are reset. setUpMap then reloads
     * camps, camera and listeners, and addItemsToMap places fresh markers.
     */
    public void refreshMap(){
        if(mMap != null) {
            mMap.clear();
        }
        visibleMarkers = new SparseArray<>();
        markersToCamps.clear();
        setUpMap();
        addItemsToMap();
    }

    /**
     * Supplies only the content of the info window; because getInfoWindow returns null, the Maps
     * library draws its default frame around this content.
     */
    class CampInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoContents(Marker marker) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.map_info_window, null);
            TextView titleTextView = view.findViewById(R.id.titleTextView);
            ImageView logoImageView = view.findViewById(R.id.logoImageView);
            // The camp comes from markersToCamps, so the marker must have been added through this
            // class.
            Camp campItem = markersToCamps.get(marker);
            titleTextView.setText(marker.getTitle());
            try {
                // Looks up a drawable named "logo_" plus the camp id, e.g. logo_42; getIdentifier
                // returns 0 when there is none, and then the logo view is hidden.
                int resource = getResources()
                        .getIdentifier("logo_" + campItem.getId(), "drawable", "cz.mivovik.campcz");
                if(resource != 0) {
                    Drawable drawable = getResources().getDrawable(resource);
                    logoImageView.setImageDrawable(drawable);
                } else {
                    logoImageView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                logoImageView.setVisibility(View.GONE);
            }
            addIcon(view,campItem);
            return view;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
        /**
         * Shows one equipment icon for each flag set on the camp's getVybaveni() object. Each flag
         * has a fixed slot from icon1 to icon11 and an image from ub_1 to ub_11. Slots for unset
         * flags keep the visibility the layout gives them.
         */
        private void addIcon(View view,Camp item){
            if(item.getVybaveni().isBezPripojek()){
                ImageView img = view.findViewById(R.id.icon1);
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.ub_1);
            }
            if(item.getVybaveni().issPripojkouEl()){
                ImageView img = view.findViewById(R.id.icon2);
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.ub_2);
            }
            if(item.getVybaveni().issPripojkouVody()){
                ImageView img = view.findViewById(R.id.icon3);
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.ub_3);
            }
            if(item.getVybaveni().issPropojkouKanal()){
                ImageView img = view.findViewById(R.id.icon4);
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.ub_4);
            }
            if(item.getVybaveni().isChatBezSocZar()){
                ImageView img = view.findViewById(R.id.icon5);
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.ub_5);
            }
            if(item.getVybaveni().isChatSeSocZar()){
                ImageView img = view.findViewById(R.id.icon6);
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.ub_6);
            }
            if(item.getVybaveni().isPokBezSocZar()){
                ImageView img = view.findViewById(R.id.icon7);
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.ub_7);
            }
            if(item.getVybaveni().isPokSeSocZar()){
                ImageView img = view.findViewById(R.id.icon8);
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.ub_8);
            }
            if(item.getVybaveni().isMobDomy()){
                ImageView img = view.findViewById(R.id.icon9);
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.ub_9);
            }
            if(item.getVybaveni().isKarKPronajmu()){
                ImageView img = view.findViewById(R.id.icon10);
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.ub_10);
            }
            if(item.getVybaveni().isVybStanyKPron()){
                ImageView img = view.findViewById(R.id.icon11);
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.ub_11);
            }

        }
    }
}
