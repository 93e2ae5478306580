/*
 * Answers search-suggestion queries for camps. query takes the search text, search normalises it,
 * and CampDataSource returns matching rows in the columns the Android search framework reads for
 * suggestions. The database helper is made in onCreate, and a readable database is requested on
 * each search. getType recognises a single path through a static UriMatcher, and writes are
 * no-ops.
 */
package cz.mivovik.campcz.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.mivovik.campcz.database.DatabaseHelper;
import cz.mivovik.campcz.datasource.CampDataSource;
import cz.mivovik.campcz.utils.StringHelper;

public class CampsForSearchProvider extends ContentProvider {

    public static String AUTHORITY = "cz.mivovik.campcz.search.CampsForSearchProvider";

    String TAG = "CampsForSearchProvider";

    public static final Uri CONTENT_URI = Uri
            .parse("content://" + AUTHORITY + "/campscz");

    private static final int SEARCH_WORDS = 0;

    public static final String WORDS_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.example.android.searchabledict";

    public static final String DEFINITION_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.example.android.searchabledict";


    /**
     * Built once when the class loads; it maps only AUTHORITY/dictionary to SEARCH_WORDS and
     * everything else to NO_MATCH.
     */
    private static final UriMatcher sURIMatcher = buildUriMatcher();

    private DatabaseHelper dbHelper = null;

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static UriMatcher buildUriMatcher() {

        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, "dictionary", SEARCH_WORDS);
        return matcher;
    }

    /**
     * The URI, projection, selection and sort order are not used. The text comes from
     * selectionArgs[0], so a call with null or empty selectionArgs throws.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        return search(selectionArgs[0]); // Get the word to search for and search for it
    }
    private Cursor search(String query) {
        // The text is lowercased before StringHelper.prepareForSearch, so both steps see
        // lower-case input.
        query = StringHelper.prepareForSearch(query.toLowerCase());
        String[] columns = new String[] {
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA};

        Cursor cursor = CampDataSource.getWordMatches(dbHelper.getReadableDatabase(), query, columns);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Only a URI matching the dictionary path gets WORDS_MIME_TYPE; any other URI, CONTENT_URI
        // with its campscz path included, throws IllegalArgumentException.
        switch (sURIMatcher.match(uri)) {
            case SEARCH_WORDS:
                return WORDS_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
