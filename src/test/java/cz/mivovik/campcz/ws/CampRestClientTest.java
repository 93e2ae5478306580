/*
 * Checks that CampRestClient reads the camps feed and calls the services of the other screens. The
 * feed tests build JSON from bundled camps with one field changed, parse it through
 * getCampsfromJSON and read back the equipment flags and season dates. The service tests call the
 * running service, then stop it to show that each call returns null when no answer comes, and
 * restart it afterwards for the later tests.
 */
package cz.mivovik.campcz.ws;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import cz.mivovik.campcz.TestApp;
import cz.mivovik.campcz.datasource.CampDataSource;
import cz.mivovik.campcz.model.Camp;
import cz.mivovik.campcz.model.Camps;
import cz.mivovik.campcz.model.Vybaveni;

import static cz.mivovik.campcz.asynch.UpdateIntentServiceTest.bundledCamp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Reading the camps feed, and the service calls of the other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CampRestClientTest {

    /** The flag bit of each equipment, in the numbering of Vybaveni.getVybaveniByNuber (1..15). */
    private static final int[] BITS = {32, 16, 128, 64, 2, 1, 8, 4, 1024, 256, 512, 2048, 4096, 8192, 16384};

    @Before
    public void setUp() throws Exception {
        TestApp.freshService();
    }

    @Test
    public void eachFlagBitIsStoredAndReadAsItsOwnEquipment() throws Exception {
        JSONArray camps = new JSONArray();
        for (int n = 1; n <= 15; n++) {
            // Fifteen camps with ids 101 to 115 each carry exactly one flag bit.
            camps.put(bundledCamp(1).put("id", 100 + n).put("flags", String.valueOf(BITS[n - 1])));
        }
        CampDataSource source = new CampDataSource(RuntimeEnvironment.getApplication());
        source.open();
        // The camps go through the data source and are read back, so the check covers both storing
        // and reading the bits.
        source.updateCampData(parse(camps));
        for (int n = 1; n <= 15; n++) {
            Vybaveni equipment = source.getCampById(100 + n).getVybaveni();
            for (int m = 1; m <= 15; m++) {
                // Camp 100 + n must report only equipment n, which proves that no two bits
                // overlap.
                assertEquals("flags " + BITS[n - 1] + ", equipment " + m, n == m, equipment.getVybaveniByNuber(m));
            }
        }
        source.close();
    }

    @Test
    public void seasonTurnsDayMonthIntoMonthDay() throws Exception {
        // "15043110" is read as day and month pairs: the start 1504 becomes "0415" and the end
        // 3110 becomes "1031". A value of only seven digits leaves both dates empty.
        List<Camp> camps = parse(new JSONArray()
                .put(bundledCamp(1).put("openFromTo", "15043110"))
                .put(bundledCamp(2).put("openFromTo", "1504311"))).getCamps();

        assertEquals("0415", camps.get(0).getSezonaStart());
        assertEquals("1031", camps.get(0).getSezonaKonec());
        assertEquals("", camps.get(1).getSezonaStart());
        assertEquals("", camps.get(1).getSezonaKonec());
    }

    @Test
    public void otherScreensReachTheServiceAndGetNullWithoutAnswer() throws Exception {
        CampRestClient client = new CampRestClient();
        // The English description of bundled camp 1 is what the detail call must return.
        assertEquals(bundledCamp(1).getJSONObject("descriptions").getString("en"), client.getDetaiInfoText(1));
        assertEquals(Boolean.TRUE, CampRestClient.getCheckLogin("jan", "heslo"));
        assertEquals(Boolean.FALSE, CampRestClient.getCheckLogin("jan", "spatne"));

        // With the service stopped, both calls get no answer and must return null rather than
        // throw.
        TestApp.service().stop();
        try {
            assertNull(client.getDetaiInfoText(1));
            assertNull(CampRestClient.getCheckLogin("jan", "heslo"));
        } finally {
            // Restarted in finally, so even a failed assertion leaves a running service for the
            // tests that follow.
            TestApp.freshService();
        }
    }

    private static Camps parse(JSONArray camps) throws Exception {
        // A minimal feed: empty URL masks, Token "1", no removed camps and the given camps as the
        // updated ones.
        JSONObject feed = new JSONObject().put("CampDetailUrlMask", "").put("CampOffersDetailUrlMask", "")
                .put("CampWebUrlMask", "").put("DiscountInfoUrl", "").put("Token", "1")
                .put("Removed", new JSONArray()).put("Updated", camps);
        return new CampRestClient().getCampsfromJSON(null, new ByteArrayInputStream(feed.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
