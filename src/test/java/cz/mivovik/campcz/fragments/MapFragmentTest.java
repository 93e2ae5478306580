/*
 * Checks the camp map on MainActivity through the views its map fragment draws, with no real map
 * behind it. mapLayer and markers find the marker icons and the open info window in the fragment's
 * first child, and each test reads them after launching the app against a freshly reset camp
 * service. The tests cover marker kinds and the info window's path to the detail screen, the limit
 * to camps inside the visible region, and the layers button that switches the map type.
 */
package cz.mivovik.campcz.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.TestApp;
import cz.mivovik.campcz.activity.DetailActivity;
import cz.mivovik.campcz.activity.MainActivity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Resets the service's camps, reviews and offers before every launch, so marker counts
        // never depend on an earlier test.
        TestApp.freshService();
    }

    /** The map's drawing layer: marker icons and the open info window. */
    private static ViewGroup mapLayer(MainActivity main) {
        // Child 0 of the fragment's root view is taken as the layer holding marker ImageViews and,
        // once a marker is tapped, the info window as its last child.
        return (ViewGroup) ((ViewGroup) main.getSupportFragmentManager().findFragmentByTag("mapFragment").getView()).getChildAt(0);
    }

    private static List<ImageView> markers(MainActivity main) {
        List<ImageView> markers = new ArrayList<>();
        ViewGroup layer = mapLayer(main);
        for (int i = 0; i < layer.getChildCount(); i++) {
            // Only ImageView children count as markers, so an open info window in the same layer
            // is never counted as one.
            if (layer.getChildAt(i) instanceof ImageView) markers.add((ImageView) layer.getChildAt(i));
        }
        return markers;
    }

    @Test
    public void markersShowCampKindsAndInfoWindowOpensDetail() throws Exception {
        // Zoomed out: all 14 camps are in view.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("lastMapLatitude", 49.5f).putFloat("lastMapLongitude", 16.5f).putFloat("lastMApZoom", 5).commit();
        // The preferences are written before launch, so the map opens at the stored viewpoint
        // rather than the default one.
        MainActivity main = TestApp.launch().get();

        List<ImageView> markers = markers(main);
        Set<Integer> kinds = new HashSet<>();
        ImageView nonMemberAction = null;
        for (ImageView marker : markers) {
            // The Robolectric shadow returns the resource id the marker's drawable was loaded
            // from, which tells the camp kind apart.
            int icon = shadowOf(marker.getDrawable()).getCreatedFromResId();
            kinds.add(icon);
            if (icon == R.drawable.pin_nonmember_action) nonMemberAction = marker;
        }
        assertEquals(14, markers.size());
        assertEquals(new HashSet<>(asList(R.drawable.pin_member_action, R.drawable.ikona_clen_asociace,
                R.drawable.pin_nonmember_action, R.drawable.ikona_neclen)), kinds);

        // Camp 2, the only non-member with an action offer: flags 2098 give icons 1, 2 and 5.
        nonMemberAction.performClick();
        // The window tapped open is added as the last child of the layer, after all the markers.
        View window = mapLayer(main).getChildAt(mapLayer(main).getChildCount() - 1);
        assertEquals("Autokemp Stříbrný rybník", ((TextView) window.findViewById(R.id.titleTextView)).getText().toString());
        List<Integer> shown = new ArrayList<>();
        // The icon row is reached through icon1's parent, and child index i is taken as icon
        // number i + 1.
        ViewGroup icons = (ViewGroup) window.findViewById(R.id.icon1).getParent();
        for (int i = 0; i < icons.getChildCount(); i++) {
            if (icons.getChildAt(i).getVisibility() == View.VISIBLE) shown.add(i + 1);
        }
        assertEquals(asList(1, 2, 5), shown);

        window.performClick();
        // Tapping the window has to start DetailActivity with the camp id as its data string,
        // which is the form the detail screen reads.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getDataString());
    }

    @Test
    public void onlyCampsInVisibleRegionGetMarkers() throws Exception {
        // No viewpoint is stored in the preferences here, so the map opens at its default
        // position.
        MainActivity main = TestApp.launch().get();
        // The default view around Pardubice holds camps 2 and 8 only.
        assertEquals(2, markers(main).size());
    }

    @Test
    public void layersButtonSwitchesMapAndHybrid() throws Exception {
        MainActivity main = TestApp.launch().get();
        ViewGroup mapView = (ViewGroup) mapLayer(main).getParent();
        // The layers button is taken to be the last child of the map view, above the drawing
        // layer.
        View layers = mapView.getChildAt(mapView.getChildCount() - 1);
        // The layer's background color stands for the map type, so one tap must change it and a
        // second tap must bring the first color back.
        int normal = ((ColorDrawable) mapLayer(main).getBackground()).getColor();
        layers.performClick();
        assertNotEquals(normal, ((ColorDrawable) mapLayer(main).getBackground()).getColor());
        layers.performClick();
        assertEquals(normal, ((ColorDrawable) mapLayer(main).getBackground()).getColor());
    }
}
