/*
 * Tests the camp list in MainActivity: rank order and opening the detail, the sort toggle between
 * distance and quality, a distance update that outlives its screen, and the remove-ads header row.
 * setUp makes AsyncTasks run on the caller. setLocation grants the location permissions and sets a
 * last known GPS fix before launch, so distances can be worked out. column() reads one view from
 * each data row through the adapter, skipping header rows. tearDown clears the owned purchases
 * through BillingProcessor's test hook, so a purchase does not carry into the next test.
 */
package cz.mivovik.campcz.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import com.anjlab.android.iab.v3.BillingProcessor;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.TestApp;
import cz.mivovik.campcz.activity.DetailActivity;
import cz.mivovik.campcz.activity.MainActivity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestApp.freshService();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        BillingProcessor.clearOwnedForTest();
    }

    /** Sets the device's location near Chrudim: camps 8 (15,58 km) and 2 (27,01 km) are nearest. */
    private static void setLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(49.9511);
        location.setLongitude(15.7956);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static ListView showList(MainActivity main) {
        main.findViewById(R.id.listRadioButton).performClick();
        TestApp.idle();
        // Idling after the click lets the fragment switch finish before the list view is read.
        return ((ListFragment) main.getSupportFragmentManager().findFragmentByTag("listFragment")).getListView();
    }

    /** The text of one view of every row after the header rows. */
    private static List<String> column(ListView list, int viewId) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // The adapter counts header rows first, so data rows start at getHeaderViewsCount().
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void listShowsCampsInRankOrderAndOpensDetail() throws Exception {
        ListView list = showList(TestApp.launch().get());
        List<String> names = column(list, R.id.campNameTextView);
        assertEquals(14, names.size());
        // Without a sort chosen, the list is in rank order.
        assertEquals(asList("Kemp Pasohlávky", "Kemp Pod Sněžkou", "Kemp Lipno Frymburk"), names.subList(0, 3));

        // The detail intent carries the clicked row's item id, here camp 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        Intent detail = shadowOf((MainActivity) list.getContext()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getDataString());
    }

    @Test
    public void sortButtonTogglesDistanceAndQualityOrder() throws Exception {
        setLocation();
        MainActivity main = TestApp.launch().get();
        ListView list = showList(main);
        TextView sort = main.findViewById(R.id.sortByButton);

        // The first click sorts by distance, and the button then offers quality order.
        sort.performClick();
        TestApp.idle();
        assertEquals(asList("Tábořiště Seč", "Autokemp Stříbrný rybník", "Kemp Pod Troskami"),
                column(list, R.id.campNameTextView).subList(0, 3));
        // Distances show two decimals with a decimal comma, as 15,58 km.
        assertEquals(asList("15,58 km", "27,01 km"), column(list, R.id.campDistanceTextView).subList(0, 2));
        assertEquals(main.getString(R.string.oderbyquality), sort.getText().toString());

        // A second click goes back to quality order.
        sort.performClick();
        TestApp.idle();
        assertEquals("Kemp Pasohlávky", column(list, R.id.campNameTextView).get(0));
        assertEquals(main.getString(R.string.oderbydistance), sort.getText().toString());
    }

    /** Without a location the distance update fails; the screen is gone before it ends. */
    @Test
    public void distanceUpdateShowsNoAlertOnAGoneScreen() throws Exception {
        ActivityController<MainActivity> main = TestApp.launch();
        showList(main.get());
        main.get().findViewById(R.id.sortByButton).performClick();
        // Destroying before idling makes the update finish after the screen is gone; the latest
        // dialog still being the progress dialog shows no alert came after it.
        main.pause().stop().destroy();
        TestApp.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void adsRowStaysUnpaidAndGoesWhenBought() throws Exception {
        setLocation();
        MainActivity main = TestApp.launch().get();
        ListView list = showList(main);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();

        shadowOf(main).clickMenuItem(R.id.menu_remove_ads);
        TestApp.idle();
        // While unpaid, the ads header row stays and the menu item stays visible.
        assertEquals(1, list.getHeaderViewsCount());
        assertTrue(menu.findItem(R.id.menu_remove_ads).isVisible());

        // Marks the ads product as owned, so the next menu click finds it bought.
        BillingProcessor.setOwnedForTest("cz.mivovik.campcz.ads");
        shadowOf(main).clickMenuItem(R.id.menu_remove_ads);
        TestApp.idle();
        // Once bought, the header row is removed from the list.
        assertEquals(0, list.getHeaderViewsCount());
    }
}
