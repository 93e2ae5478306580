/*
 * Checks the camp sync end to end. Each TestApp.launch starts MainActivity, which runs
 * UpdateIntentService against the fresh service, and results are read back from the list
 * fragment's adapter, the map's markers, the database and the sync token in shared preferences.
 * The first test checks the import on first start. The second changes the service between two
 * launches to check that the next start applies updates, additions and removals. bundledCamp
 * returns one camp's JSON from the bundled file, so changes start from real data.
 */
package cz.mivovik.campcz.asynch;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import campservice.CampWebService;
import cz.mivovik.campcz.TestApp;
import cz.mivovik.campcz.activity.MainActivity;
import cz.mivovik.campcz.datasource.CampDataSource;
import cz.mivovik.campcz.fragments.ListFragment;
import cz.mivovik.campcz.fragments.MapFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sync as the app runs it: the launcher starts MainActivity, which starts UpdateIntentService.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateIntentServiceTest {

    private CampWebService service;

    @Before
    public void setUp() throws Exception {
        service = TestApp.freshService();
    }

    @Test
    public void firstStartImportsBundledCamps() throws Exception {
        MainActivity main = TestApp.launch().get();

        assertEquals(14, listNames(main).size());
        assertTrue(listNames(main).contains("Kemp Tatry Stará Lesná"));
        MapFragment map = (MapFragment) main.getSupportFragmentManager().findFragmentByTag("mapFragment");
        // Zoom 5 around this point takes in every camp, so each gets a marker; idling lets the map
        // lay them out.
        map.moveMap(49.3, 17.2, 5);
        TestApp.idle();
        // Markers are the ImageView children of the map view's first child; children of other
        // types are not counted.
        ViewGroup canvas = (ViewGroup) ((ViewGroup) map.getView()).getChildAt(0);
        int markers = 0;
        for (int i = 0; i < canvas.getChildCount(); i++) {
            markers += canvas.getChildAt(i) instanceof ImageView ? 1 : 0;
        }
        assertEquals(14, markers);
        // The first sync stores token "1".
        assertEquals("1", token());
    }

    @Test
    public void nextStartSyncsChangesSinceToken() throws Exception {
        TestApp.launch();
        // Camp 3 gets a new name and region 8, camp 2 is copied as new camp 15, and camp 4 is
        // removed.
        service.putCamp(bundledCamp(3).put("name", "Kemp Pod Troskami Nový").put("regions", new JSONArray("[8]")));
        service.putCamp(bundledCamp(2).put("id", 15).put("name", "Kemp Nový"));
        service.removeCamp(4);

        MainActivity main = TestApp.launch().get();

        List<String> names = listNames(main);
        assertTrue(names.contains("Kemp Pod Troskami Nový"));
        assertFalse(names.contains("Kemp Pod Troskami"));
        assertTrue(names.contains("Kemp Nový"));
        assertFalse(names.contains("Kemp Šumava"));
        // 14 bundled camps, plus camp 15, minus camp 4, gives 14 again.
        assertEquals(14, names.size());
        CampDataSource source = new CampDataSource(main);
        source.open();
        // The region id sent with camp 3 is resolved to a region name.
        assertEquals("Hradec Králové Region", source.getCampById(3).getRegion());
        source.close();
        // After the sync the stored token equals the service's version.
        assertEquals(String.valueOf(service.getVersion()), token());
    }

    private static List<String> listNames(MainActivity main) {
        ListFragment list = (ListFragment) main.getSupportFragmentManager().findFragmentByTag("listFragment");
        ListAdapter adapter = list.getListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor row = (Cursor) adapter.getItem(i);
            // The camp name is read by column name, from SUGGEST_COLUMN_TEXT_1.
            names.add(row.getString(row.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        return names;
    }

    private static String token() {
        // "" as the default shows that no token was saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("campcz_pref", Context.MODE_PRIVATE)
                .getString("camps_token1", "");
    }

    /** A camp of the bundled camps.json, as the stand-in starts with it. */
    public static JSONObject bundledCamp(int id) throws Exception {
        // The path is relative, so tests must run with the module directory as working directory.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("src/main/res/raw/camps.json").toPath()), "UTF-8"));
        // The loop has no bound: an id not in the file ends in the JSONException that
        // getJSONObject throws past the end of the array.
        for (int i = 0; ; i++) {
            if (data.getJSONArray("Updated").getJSONObject(i).getInt("id") == id) {
                // The file is read again on every call, so a caller's put changes only its own
                // copy.
                return data.getJSONArray("Updated").getJSONObject(i);
            }
        }
    }
}
