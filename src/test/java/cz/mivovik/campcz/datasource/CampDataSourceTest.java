package cz.mivovik.campcz.datasource;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import campservice.CampWebService;
import cz.mivovik.campcz.TestApp;
import cz.mivovik.campcz.model.Camp;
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
        source.saveFavoriteToDatabase(true, 3);
        source.saveFavoriteToDatabase(true, 4);
        source.close();
        service.putCamp(bundledCamp(3).put("name", "Kemp Pod Troskami Nový"));
        service.removeCamp(4);
        TestApp.launch();

        assertTrue(camp(3).getFavorite());
        assertNull(camp(4).getNazev());

        service.putCamp(bundledCamp(4));
        TestApp.launch();

        assertEquals("Kemp Šumava", camp(4).getNazev());
        assertFalse(camp(4).getFavorite());
    }

    @Test
    public void offersAreResetToTheServiceOffersAtEachStart() throws Exception {
        assertTrue(camp(2).isActionOffer());
        service.setOffers(List.of(9), Map.of(5, 20));
        TestApp.launch();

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

    private static Camp camp(int id) {
        CampDataSource source = new CampDataSource(RuntimeEnvironment.getApplication());
        source.open();
        Camp camp = source.getCampById(id);
        source.close();
        return camp;
    }
}
