/*
 * Checks what a sync keeps and resets in each camp's user data, plus some CampDataSource and
 * TextDataSource queries. setUp launches once so the bundled camps are imported; tests then change
 * the service and launch again to run another sync. Results are read through a new CampDataSource
 * each time via camp(). Every data source is opened before use and closed after.
 */
package cz.mivovik.campcz.datasource;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.android.gms.maps.model.LatLng;

import campservice.CampWebService;
import cz.mivovik.campcz.TestApp;
import cz.mivovik.campcz.database.DatabaseHelper;
import cz.mivovik.campcz.model.Camp;
import cz.mivovik.campcz.model.Text;
import cz.mivovik.campcz.providers.CampsContentProvider;

import static cz.mivovik.campcz.asynch.UpdateIntentServiceTest.bundledCamp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What a sync does to the user data of each camp: favourites, action offers and discounts.
 */
@RunWith(RobolectricTestRunner.class)
public class CampDataSourceTest {

    private CampWebService service;

    @Before
    public void setUp() throws Exception {
        service = TestApp.freshService();
        TestApp.launch();
    }

    @Test
    public void removedCampTakesItsFavouriteAlong() throws Exception {
        CampDataSource source = new CampDataSource(RuntimeEnvironment.getApplication());
        source.open();
        // Both camps are marked before the sync; the source is closed before the launch that
        // syncs.
        source.saveFavoriteToDatabase(true, 3);
        source.saveFavoriteToDatabase(true, 4);
        source.close();
        service.putCamp(bundledCamp(3).put("name", "Kemp Pod Troskami Nový"));
        service.removeCamp(4);
        TestApp.launch();

        // A changed camp keeps its favourite mark.
        assertTrue(camp(3).getFavorite());
        // getCampById returns a Camp with a null name for a removed camp, not null.
        assertNull(camp(4).getNazev());

        service.putCamp(bundledCamp(4));
        TestApp.launch();

        assertEquals("Kemp Šumava", camp(4).getNazev());
        // A camp added back starts without a favourite; the old mark left with the removed row.
        assertFalse(camp(4).getFavorite());
    }

    @Test
    public void offersAreResetToTheServiceOffersAtEachStart() throws Exception {
        // The bundled offers mark camp 2.
        assertTrue(camp(2).isActionOffer());
        // The list gives action camp ids; each map entry comes back as a voucher row with the key
        // as _id and the value as discount.
        service.setOffers(List.of(9), Map.of(5, 20));
        TestApp.launch();

        // Offers are replaced, not merged: camp 2 loses its mark once the service no longer lists
        // it.
        assertFalse(camp(2).isActionOffer());
        assertTrue(camp(9).isActionOffer());
        Cursor voucher = RuntimeEnvironment.getApplication().getContentResolver()
                .query(CampsContentProvider.CONTENT_URI_DISCOUNT, null, null, null, null);
        assertEquals(1, voucher.getCount());
        voucher.moveToFirst();
        assertEquals(5, voucher.getInt(voucher.getColumnIndex("_id")));
        assertEquals(20, voucher.getInt(voucher.getColumnIndex("discount")));
        voucher.close();
    }

    @Test
    public void mapBoxAndPositionAreInDegrees() {
        CampDataSource source = new CampDataSource(RuntimeEnvironment.getApplication());
        source.open();
        // getPosition takes the id as a string and returns degrees.
        LatLng position = source.getPosition("1");
        assertEquals(50.6931, position.latitude, 1e-4);
        assertEquals(15.7419, position.longitude, 1e-4);
        LatLng ne = new LatLng(50.8, 16.0);
        LatLng sw = new LatLng(50.0, 15.0);
        // ids() sorts, so the order getCamps returns does not matter; the box from 50.0 to 50.8 N
        // and 15.0 to 16.0 E holds camps 1, 2 and 3.
        assertEquals(List.of(1, 2, 3), ids(source.getCamps(ne, sw, null)));
        // A third argument of 1 narrows the same box to camp 1.
        assertEquals(List.of(1), ids(source.getCamps(ne, sw, 1)));
        source.close();
    }

    @Test
    public void soleAdvertisedCampIsAlwaysTheAdCamp() {
        CampDataSource source = new CampDataSource(RuntimeEnvironment.getApplication());
        source.open();
        ContentValues noAd = new ContentValues();
        noAd.putNull("advertisement");
        // Clears the advertisement column on every camp except 9.
        source.getDatabase().update("camps", noAd, "_id <> ?", new String[]{"9"});
        // Thirty calls show the choice never varies when only one camp is advertised.
        for (int i = 0; i < 30; i++) {
            assertEquals(9, source.getCloserCamp(49.95, 15.79).getId());
        }
        source.close();
    }

    @Test
    public void storedTextIsUpdatedInPlace() {
        TextDataSource texts = new TextDataSource(RuntimeEnvironment.getApplication());
        texts.open();
        Text text = texts.getTextByCampID(1);
        text.setText("Nový popis");
        // updateSingle rewrites the stored row, so reading camp 1 again returns the new text.
        texts.updateSingle(text);
        assertEquals("Nový popis", texts.getTextByCampID(1).getText());
        texts.close();
    }

    @Test
    public void addressWithoutStreetIsTheCity() {
        // With a null street the address is the city alone.
        assertEquals("Brno", DatabaseHelper.getAddress(null, "Brno"));
    }

    private static List<Integer> ids(List<Camp> camps) {
        List<Integer> ids = new ArrayList<>();
        for (Camp camp : camps) {
            ids.add(camp.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    private static Camp camp(int id) {
        CampDataSource source = new CampDataSource(RuntimeEnvironment.getApplication());
        source.open();
        Camp camp = source.getCampById(id);
        source.close();
        return camp;
    }
}
