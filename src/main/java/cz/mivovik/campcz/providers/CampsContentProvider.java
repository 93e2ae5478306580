/*
 * Exposes the camp list read-only through two content URIs, building each result with
 * CampDataSource over a database reached through DatabaseHelper. onCreate only builds the helper,
 * and the database is opened on the first query. Writes are not supported: insert, delete and
 * update do nothing and return null or 0.
 */
package cz.mivovik.campcz.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cz.mivovik.campcz.database.DatabaseHelper;
import cz.mivovik.campcz.datasource.CampDataSource;

public class CampsContentProvider extends ContentProvider {

    public static String AUTHORITY = "cz.mivovik.campcz.search.CampsContentProvider";

    public static final Uri CONTENT_URI = Uri
            .parse("content://" + CampsContentProvider.AUTHORITY + "/campscz");

    public static final Uri CONTENT_URI_DISCOUNT = Uri
            .parse("content://" + CampsContentProvider.AUTHORITY + "/campsczdiscount");

    DatabaseHelper dbHepler = null;

    @Override
    public boolean onCreate() {
        dbHepler = new DatabaseHelper(getContext());
        return true;
    }


    /**
     * Projection, selection, arguments and sort order are ignored. Only an exact match on
     * CONTENT_URI takes the branch that passes false; any other URI, CONTENT_URI_DISCOUNT or not,
     * is served with true. Each cursor is registered for change notifications on its matching URI,
     * so content observers of that URI are told when it changes.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHepler.getReadableDatabase();
        Cursor cursor = null;
        if (uri.equals(CONTENT_URI)){
            cursor = CampDataSource.getCampsCursor(db, null, null,null, false, false);
            cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        } else {
            cursor = CampDataSource.getCampsCursor(db, null, null,null, true, false);
            cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_DISCOUNT);
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
