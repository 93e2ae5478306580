/*
 * Sets FilterData and lists the camps CampDataSource.getCamps then returns; the box and third
 * argument are null, so only the filter narrows the query. setUp imports the bundled camps, adds a
 * copy of one bundled camp as camp 15 with its own opening dates, and launches again so the sync
 * stores it. season() and the region calls change the shared instance that getInstance returns.
 */
package cz.mivovik.campcz.filter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;

import cz.mivovik.campcz.TestApp;
import cz.mivovik.campcz.datasource.CampDataSource;
import cz.mivovik.campcz.model.Camp;

import static org.junit.Assert.assertEquals;

/**
 * The SQL the filter adds to the camp query, tried on the bundled camps plus a winter camp
 * (id 15, open 1.10. to 31.3.) that a later sync brings.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterDataTest {

    @Before
    public void setUp() throws Exception {
        TestApp.freshService();
        TestApp.launch();
        JSONObject winter = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/res/raw/camps.json")), "UTF-8"))
                .getJSONArray("Updated").getJSONObject(7);
        TestApp.service().putCamp(winter.put("id", 15).put("openFromTo", "01103103"));
        TestApp.launch();
    }

    @Test
    public void seasonWithinAYearKeepsCampsOpenForAllOfIt() {
        // Dates are day.month.year strings.
        season("15.6.2025", "1.9.2025");
        // Only camps open for the whole range stay; 8, 13 and the winter camp 15 drop out.
        assertEquals(Set.of(1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 14), camps());
    }

    @Test
    public void seasonAcrossTheNewYearKeepsWinterAndAllYearCamps() {
        season("15.12.2025", "5.1.2026");
        // A range across the year end keeps just the camps open on both sides of it.
        assertEquals(Set.of(1, 6, 9, 15), camps());
    }

    @Test
    public void regionClausesTakeTheirOwnArgumentsAheadOfTheSeason() {
        FilterData filter = FilterData.getInstance();
        filter.addRegion(52);
        filter.addRegion(53);
        // Two regions widen the result: camps of either region come back.
        assertEquals(Set.of(12, 13), camps());
        season("15.6.2025", "1.9.2025");
        // The region arguments come first, so the season's dates must not take the region
        // placeholders; with both set only camp 12 is left.
        assertEquals(Set.of(12), camps());
    }

    private static void season(String from, String to) {
        FilterData filter = FilterData.getInstance();
        filter.setFilterByDate(true);
        filter.setSeazonFrom(from);
        filter.setSeazonTo(to);
    }

    private static Set<Integer> camps() {
        CampDataSource source = new CampDataSource(RuntimeEnvironment.getApplication());
        source.open();
        Set<Integer> ids = new TreeSet<>();
        for (Camp camp : source.getCamps(null, null, null)) {
            ids.add(camp.getId());
        }
        source.close();
        return ids;
    }
}
