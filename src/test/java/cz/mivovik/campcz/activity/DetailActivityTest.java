/*
 * Drives the camp detail screen end to end against a fresh CampWebService and a newly launched
 * MainActivity in each test. Helpers reach a camp either by clicking its map marker and info
 * window or by clicking its row in the list. Either way, the helper builds the started
 * DetailActivity from the recorded intent. Tests then check the shown texts, the fetch and storage
 * of a missing description, the favourite checkbox and filter, map centring, and the intents of
 * the three buttons.
 */
package cz.mivovik.campcz.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.TestApp;
import cz.mivovik.campcz.datasource.TextDataSource;
import cz.mivovik.campcz.fragments.ListFragment;
import cz.mivovik.campcz.fragments.MapFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    // Camp 8 of the bundled data: flags 34 (no hookups, cabins without sanitary facilities).
    private static final String SEC = "Tábořiště Seč";
    private static final String SEC_TEXT = "Simple campsite by the Seč reservoir below the Oheb castle ruin.";

    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // A new CampWebService with its initial data for every test, so no test sees data another
        // one changed.
        TestApp.freshService();
        main = TestApp.launch();
    }

    @Test
    public void tapOnMapOpensDetailWithEquipmentAndDescription() {
        DetailActivity detail = tapOnMap(SEC);
        assertEquals(SEC, text(detail, R.id.nameTextView));
        assertEquals("• Pitches without hookups\n• Cabins without sanitary facilities", text(detail, R.id.equipmentTextView));
        assertEquals(SEC_TEXT, text(detail, R.id.descriptionTextView));
    }

    @Test
    public void descriptionNotStoredIsFetchedAndStored() throws Exception {
        TextDataSource texts = new TextDataSource(RuntimeEnvironment.getApplication());
        // Removes camp 8's stored description, so the detail screen has to fetch it from the
        // service.
        texts.open().delete("text", "tx_camps_id = 8", null);
        DetailActivity detail = tapInList(8);
        // Polls for up to 250 × 20 ms, five seconds, and idles the main looper each time so text
        // posted back from the fetch can reach the view.
        for (int i = 0; i < 250 && !SEC_TEXT.equals(text(detail, R.id.descriptionTextView)); i++) {
            Thread.sleep(20);
            TestApp.idle();
        }
        assertEquals(SEC_TEXT, text(detail, R.id.descriptionTextView));
        texts.open();
        // Reading the stored row back proves the fetched text was saved, not only shown.
        assertEquals(SEC_TEXT, texts.getTextByCampID(8).getText());
        texts.close();
    }

    @Test
    public void favouriteIsStoredAndReadBack() {
        ((CheckBox) tapInList(8).findViewById(R.id.favouriteCheckBox)).performClick();
        // A new detail screen for the same camp must show the tick, so the state outlived the
        // first screen. The untick is then checked the same way.
        CheckBox again = tapInList(8).findViewById(R.id.favouriteCheckBox);
        assertTrue(again.isChecked());
        again.performClick();
        assertFalse(((CheckBox) tapInList(8).findViewById(R.id.favouriteCheckBox)).isChecked());
    }

    @Test
    public void favouriteFilterLeavesJustTheFavouriteCamp() {
        tapInList(8).findViewById(R.id.favouriteCheckBox).performClick();
        shadowOf(main.get()).clickMenuItem(R.id.menu_filter);
        ActivityController<FilterActivity> filter = Robolectric.buildActivity(FilterActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        filter.get().findViewById(R.id.favoriteTextView).performClick();
        filter.pause().stop().destroy();
        // Main is paused and resumed as it would be when the filter closes; after that its list
        // must hold only the row with id 8.
        main.pause().resume();
        TestApp.idle();
        ListAdapter rows = listView().getAdapter();
        assertEquals(1, rows.getCount());
        assertEquals(8, rows.getItemId(0));
    }

    @Test
    public void showOnMapCentresTheMapOnTheCamp() {
        DetailActivity detail = tapInList(1);
        detail.findViewById(R.id.showOnMapButton).performClick();
        // The show-on-map intent is delivered to the existing main activity through newIntent
        // while it is stopped; after that it restarts and resumes.
        main.pause().stop().newIntent(shadowOf(detail).getNextStartedActivity()).restart().resume();
        TestApp.idle();
        GoogleMap[] map = new GoogleMap[1];
        // getMapAsync hands over the map through a callback, so the array is filled only after
        // idle runs the posted work.
        mapFragment().getMapAsync(googleMap -> map[0] = googleMap);
        TestApp.idle();
        // Camp 1's coordinates, compared within 1e-6 degrees; the map fragment must also be
        // visible.
        assertEquals(50.6931, map[0].getCameraPosition().target.latitude, 1e-6);
        assertEquals(15.7419, map[0].getCameraPosition().target.longitude, 1e-6);
        assertEquals(View.VISIBLE, mapFragment().getView().getVisibility());
    }

    @Test
    public void buttonsOpenReviewsReviewFormAndCampPage() {
        DetailActivity detail = tapInList(8);
        detail.findViewById(R.id.reviewsButton).performClick();
        Intent reviews = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReviewListActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals(8, reviews.getIntExtra(ReviewListActivity.CAMP_ID_EXTRA, 0));
        detail.findViewById(R.id.writeReviewButton).performClick();
        assertEquals(AddReviewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.detailPageButton).performClick();
        // The page button starts an intent whose data is the camp page address ending in the camp
        // id.
        assertEquals("https://www.example.org/camp/8", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    /**
     * Clicks each ImageView on the map's first child in turn as a marker. After each click the
     * last child is read as the info window, and only the window titled with the wanted camp is
     * clicked. Fails the test when no marker matches.
     */
    private DetailActivity tapOnMap(String camp) {
        ViewGroup canvas = (ViewGroup) ((ViewGroup) mapFragment().getView()).getChildAt(0);
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof ImageView) {
                canvas.getChildAt(i).performClick();
                View window = canvas.getChildAt(canvas.getChildCount() - 1);
                if (camp.equals(text(window, R.id.titleTextView))) {
                    window.performClick();
                    return open(shadowOf(main.get()).getNextStartedActivity());
                }
            }
        }
        throw new AssertionError(camp + " not on the map");
    }

    /**
     * Switches main to its list, finds the row whose item id equals the camp id, and clicks it
     * with that id, as a tap on the row would.
     */
    private DetailActivity tapInList(int campId) {
        main.get().findViewById(R.id.listRadioButton).performClick();
        TestApp.idle();
        ListView list = listView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == campId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, campId);
                return open(shadowOf(main.get()).getNextStartedActivity());
            }
        }
        throw new AssertionError("camp " + campId + " not in the list");
    }

    /**
     * setup runs create, start and resume; idle then lets posted work finish before any assertion.
     */
    static DetailActivity open(Intent intent) {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        TestApp.idle();
        return detail;
    }

    private MapFragment mapFragment() {
        return (MapFragment) main.get().getSupportFragmentManager().findFragmentByTag("mapFragment");
    }

    private ListView listView() {
        return ((ListFragment) main.get().getSupportFragmentManager().findFragmentByTag("listFragment")).getListView();
    }

    /**
     * Looks the id up in the whole window, so views inside fragments are found too.
     */
    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
