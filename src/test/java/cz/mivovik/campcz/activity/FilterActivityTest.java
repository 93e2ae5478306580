/*
 * Exercises the filter screen opened from MainActivity's menu. After each choice it checks the
 * match count in the action bar subtitle, and once the filter closes it checks what MainActivity
 * shows. Each test starts from a fresh CampWebService and launch. setUp stops main and builds
 * FilterActivity from the intent main started. backToMain leaves with Back and restarts main.
 * backToMainMap then reads the marker titles and mainList the list names, so both views are
 * compared with one expected set.
 */
package cz.mivovik.campcz.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.view.MenuItem;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.TestApp;
import cz.mivovik.campcz.fragments.MapFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    private ActivityController<MainActivity> main;
    private ActivityController<FilterActivity> filter;

    @Before
    public void setUp() throws Exception {
        TestApp.freshService();
        main = TestApp.launch();
        shadowOf(main.get()).clickMenuItem(R.id.menu_filter);
        // Main is paused and stopped before the filter is built, the order in which a real switch
        // of screens runs.
        main.pause().stop();
        filter = Robolectric.buildActivity(FilterActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
    }

    @Test
    public void starsAndElectricityLeaveOnlyCampsWithBoth() throws Exception {
        // All 14 camps match before any choice. The accommodation option cuts the count to 11, and
        // four stars on top of it to 4.
        assertEquals("Matching camps: 14", subtitle());
        tap(R.id.accomodationHeaderTextView);
        tap(R.id.accomodation2TextView);
        assertEquals("Matching camps: 11", subtitle());
        tap(R.id.starHeaderTextView);
        ((RatingBar) filter.get().findViewById(R.id.ratingBarStars)).setRating(4);
        assertEquals("Matching camps: 4", subtitle());

        Set<String> expected = Set.of("Kemp Lipno Frymburk", "Kemp Pasohlávky", "Kemp Beskydy", "Kemp Liptovská Mara");
        assertEquals(expected, backToMainMap());
        assertEquals(expected, mainList());
    }

    @Test
    public void oneSlovakRegionLeavesOnlyItsCamps() throws Exception {
        tap(R.id.slovakRegionHeaderTextView);
        tap(R.id.slovakiaAllTextView);
        LinearLayout regions = filter.get().findViewById(R.id.slovakRegionLayout);
        // Region rows are found by their tag, the region id 53; the label carries its camp count
        // in brackets.
        CheckedTextView littleFatra = regions.findViewWithTag(53);
        assertEquals("Little Fatra (1)", littleFatra.getText().toString());
        littleFatra.performClick();
        assertEquals("Matching camps: 1", subtitle());

        assertEquals(Set.of("Kemp Terchová"), backToMainMap());
        assertEquals(Set.of("Kemp Terchová"), mainList());
    }

    @Test
    public void wholeCountryTickedAgainAfterOneRegionWasUntickedTakesAllItsRegions() {
        int[][] countries = {{R.id.czechRegionHeaderTextView, R.id.czechAllTextView, R.id.czechRegionLayout},
                {R.id.slovakRegionHeaderTextView, R.id.slovakiaAllTextView, R.id.slovakRegionLayout}};
        for (int[] country : countries) {
            tap(country[0]);
            String all = subtitle();
            // Index 1 is the second row of the country's region layout. Unticking it and ticking
            // the whole country again must bring back the first count and tick that row again.
            CheckedTextView region = (CheckedTextView) ((LinearLayout) filter.get().findViewById(country[2])).getChildAt(1);
            region.performClick();
            tap(country[1]);
            assertEquals(all, subtitle());
            assertTrue(region.isChecked());
            assertTrue(((CheckedTextView) filter.get().findViewById(country[1])).isChecked());
        }
    }

    @Test
    public void seasonDatesComeFromThePickerAndTurnRedOnlyWhenReversed() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        tap(R.id.seasonHeaderTextView);
        // The picker counts months from zero. The from date opens on 1 January and is set to 15
        // June. The to date opens on 31 December and is set to 1 September. They show as 15.6. and
        // 1.9.
        TextView from = pickDate(R.id.dateFromTextView, 1, 0, 15, 5);
        TextView to = pickDate(R.id.dateToTextView, 31, 11, 1, 8);
        assertEquals("15.6." + year + " 1.9." + year, from.getText() + " " + to.getText());
        assertEquals("Matching camps: 12", subtitle());
        assertEquals(Color.BLACK, from.getCurrentTextColor());
        assertEquals(Color.BLACK, to.getCurrentTextColor());

        // When reopened, the to picker shows 1 September; it is set to 1 June, before the 15 June
        // start, so both dates turn red.
        pickDate(R.id.dateToTextView, 1, 8, 1, 5);
        assertEquals(Color.RED, from.getCurrentTextColor());
        assertEquals(Color.RED, to.getCurrentTextColor());
    }

    @Test
    public void internetSectionAloneTurnsTheFilterIconOn() {
        tap(R.id.internetHeaderTextView);
        tap(R.id.accomodation14TextView);
        backToMain();
        MenuItem item = ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_filter);
        // The icon is checked by the resource id the drawable was created from.
        assertEquals(R.drawable.ic_action_filter_turnedon, shadowOf(item.getIcon()).getCreatedFromResId());
    }

    /** Taps a season date, checks the day and month the picker opens on, and picks another. */
    private TextView pickDate(int id, int shownDay, int shownMonth, int day, int month) {
        tap(id);
        TestApp.idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Day and zero-based month are compared as one string, so a mismatch shows both.
        assertEquals(shownDay + "." + shownMonth, dialog.getDatePicker().getDayOfMonth() + "." + dialog.getDatePicker().getMonth());
        dialog.updateDate(dialog.getDatePicker().getYear(), month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        return filter.get().findViewById(id);
    }

    private void tap(int id) {
        filter.get().findViewById(id).performClick();
    }

    private String subtitle() {
        return filter.get().getSupportActionBar().getSubtitle().toString();
    }

    /** Leaves the filter with Back, zooms the main map out over both countries and gives the names of its markers. */
    private Set<String> backToMainMap() throws Exception {
        backToMain();
        GoogleMap[] map = new GoogleMap[1];
        MapFragment fragment = (MapFragment) main.get().getSupportFragmentManager().findFragmentByTag("mapFragment");
        fragment.getMapAsync(ready -> map[0] = ready);
        fragment.moveMap(49.5, 17.0, 4);
        TestApp.idle();
        // Reads the map's private markers field by reflection; its keys are the Marker objects,
        // and their titles are taken as the camp names.
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        Set<String> names = new TreeSet<>();
        for (Object marker : ((Map<?, ?>) markers.get(map[0])).keySet()) {
            names.add(((Marker) marker).getTitle());
        }
        return names;
    }

    private void backToMain() {
        // Back, then the filter's full teardown, then main restarted and resumed, the order the
        // system runs these in.
        filter.get().onBackPressed();
        filter.pause().stop().destroy();
        main.restart().resume();
        TestApp.idle();
    }

    private Set<String> mainList() {
        main.get().findViewById(R.id.listRadioButton).performClick();
        TestApp.idle();
        ListAdapter adapter = ((ListView) main.get().findViewById(android.R.id.list)).getAdapter();
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Column 1 of each row's cursor is taken as the camp name.
            names.add(((Cursor) adapter.getItem(i)).getString(1));
        }
        return names;
    }
}
