/*
 * Submits searches to MainActivity through new intents, as the search field does, then builds the
 * ResultActivity that MainActivity started and reads its heading and rows. Suggestions are queried
 * through the content resolver with the authority, path and selection from MainActivity's
 * searchable configuration. The picked row's intent data goes back to MainActivity as a new intent
 * with the suggestion action. Both paths end in assertDetailOf, which builds DetailActivity from
 * the started intent and checks the camp name it shows.
 */
package cz.mivovik.campcz.activity;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.TestApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search as the action bar's search field delivers it to MainActivity. Robolectric's SearchManager
 * gives no searchable info, so the suggestion query is built from the manifest's searchable
 * configuration the way the search field builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        TestApp.freshService();
        main = TestApp.launch();
    }

    @Test
    public void townWithoutDiacriticsListsItsCampsAndOpensTheDetail() {
        // A query without diacritics still matches the town spelled with them; one result gives
        // the singular heading.
        ResultActivity results = submit("Zelezna Ruda");
        assertEquals("1 camp found for \"Zelezna Ruda\"", DetailActivityTest.text(results, R.id.text));
        ListView list = results.findViewById(R.id.list);
        // Column 1 of the result cursor holds the camp name.
        assertEquals("Kemp Šumava", ((Cursor) list.getAdapter().getItem(0)).getString(1));

        shadowOf(list).performItemClick(0);
        assertDetailOf("Kemp Šumava", shadowOf(results).getNextStartedActivity());
    }

    @Test
    public void aWordThatMatchesNothingSaysSo() {
        assertEquals("No camps found for \"xyz\"", DetailActivityTest.text(submit("xyz"), R.id.text));
    }

    @Test
    public void pickedSuggestionOpensTheDetail() throws Exception {
        SearchableInfo searchable = searchable();
        Uri uri = Uri.parse("content://" + searchable.getSuggestAuthority() + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The typed word is the only argument to the configured selection; a lower-case word
        // without diacritics must still find exactly one camp.
        Cursor suggestions = main.get().getContentResolver().query(uri, null, searchable.getSuggestSelection(),
                new String[] {"hrensko"}, null);
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        String data = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));

        // newIntent goes to the running MainActivity's onNewIntent, as picking a suggestion does.
        main.newIntent(new Intent(searchable.getSuggestIntentAction()).setData(Uri.parse(data)));
        assertDetailOf("Kemp Hřensko", shadowOf(main.get()).getNextStartedActivity());
    }

    private ResultActivity submit(String query) {
        // ACTION_SEARCH with the QUERY extra is what a submitted search delivers; MainActivity
        // must answer by starting ResultActivity.
        main.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        return Robolectric.buildActivity(ResultActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
    }

    private static void assertDetailOf(String name, Intent intent) {
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals(name, DetailActivityTest.text(detail, R.id.nameTextView));
    }

    /** MainActivity's searchable configuration, read from its manifest entry as the system reads it. */
    private SearchableInfo searchable() throws Exception {
        ActivityInfo info = main.get().getPackageManager().getActivityInfo(main.get().getComponentName(), PackageManager.GET_META_DATA);
        // getActivityMetaData is a hidden static method of SearchableInfo, so it is reached by
        // reflection; the int argument is a user id.
        return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                ClassParameter.from(Context.class, main.get()), ClassParameter.from(ActivityInfo.class, info),
                ClassParameter.from(int.class, 0));
    }
}
