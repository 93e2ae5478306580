/*
 * Opens the voucher, help, other-apps and about screens from the main menu and checks what they
 * show. open() checks the target class of the intent the menu item started and builds that screen
 * from it. page() also presses up navigation before reading the page text, so each page check
 * covers closing too.
 */
package cz.mivovik.campcz.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestApp.freshService();
        main = TestApp.launch().get();
    }

    @Test
    public void voucherListsTheCampsWithADiscountFromTheOffers() {
        VoucherActivity voucher = (VoucherActivity) open(R.id.menu_voucher, VoucherActivity.class);
        ListView list = voucher.findViewById(R.id.voucherListView);
        ListAdapter rows = list.getAdapter();
        // The fresh service's discounts give two rows, camp 7 first, then camp 3.
        assertEquals(2, rows.getCount());
        assertEquals(7, rows.getItemId(0));
        assertEquals("Discount with the voucher: 15 %", DetailActivityTest.text(rows.getView(0, null, list), android.R.id.text2));
        assertEquals(3, rows.getItemId(1));

        // The click passes position 1 and id 3; the detail intent carries that id as its data.
        list.performItemClick(rows.getView(1, null, list), 1, 3);
        assertEquals("3", shadowOf(voucher).getNextStartedActivity().getDataString());
        // The discount info text opens a web page through an intent with its address as data.
        voucher.findViewById(R.id.discountInfoTextView).performClick();
        assertEquals("https://www.example.org/voucher", shadowOf(voucher).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpAboutAndOtherAppsOpenFromTheMenu() {
        assertEquals(main.getString(R.string.help_text), page(R.id.menu_help, HelpActivity.class));
        assertEquals(main.getString(R.string.other_apps_text), page(R.id.menu_other_apps, OtherAppsActivity.class));
        String about = page(R.id.menu_about, AboutActivity.class);
        // The whole text is the assertion message, so a failure shows what the page held.
        assertTrue(about, about.contains("Version 1.0"));
        assertTrue(about, about.contains("info@campcz.example"));
    }

    private Activity open(int menuItem, Class<? extends Activity> screen) {
        shadowOf(main).clickMenuItem(menuItem);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The page's text; up navigation closes the page. */
    private String page(int menuItem, Class<? extends Activity> screen) {
        Activity page = open(menuItem, screen);
        // android.R.id.home is the item id of the up button.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
        // The page is only marked finishing, not destroyed, so its views can still be read.
        return DetailActivityTest.text(page, R.id.pageTextView);
    }
}
