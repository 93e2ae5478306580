/*
 * Generic base for SQLite access to one table. Subclasses supply the table name, the column used
 * when an insert has no values, the mapping of one T to ContentValues, and an update. This class
 * builds batch create, update and replace-all on top of those. The database field is shared state:
 * the Context constructor leaves it unset until open() runs, while the other constructor takes a
 * handle that is already open.
 */
package cz.mivovik.campcz.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cz.mivovik.campcz.database.DatabaseHelper;

import java.util.List;

public abstract class DataSource<T> {
    protected SQLiteDatabase database;
    protected DatabaseHelper dbHelper;
    protected String colMustBeFilled;
    protected String tableName;

    public DataSource(Context context, String tableName, String colMustBeFilled) {
        dbHelper = new DatabaseHelper(context);
        this.tableName = tableName;
        this.colMustBeFilled = colMustBeFilled;
    }

    public DataSource(SQLiteDatabase database, String tableName, String colMustBeFilled) {
        this.database = database;
        this.tableName = tableName;
        this.colMustBeFilled = colMustBeFilled;


    }

    /**
     * When built from a Context, call this before any query or write, since every other method
     * uses the database field it assigns here.
     */
    public SQLiteDatabase open() throws SQLException {
        database = dbHelper.getWritableDatabase();
        return database;
    }

    public void close() {
        dbHelper.close();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void deleteAllFromTable(String table) {
        String sql = "DELETE FROM " + table;
        database.execSQL(sql);
    }

    public abstract void updateSingle(T value);

    protected abstract ContentValues getContentValues(T value);

    public void updateMultiple(List<T> values){
        for (T val : values) {
            updateSingle(val);
        }

    }

    /**
     * Replaces the whole table with values as one unit. If any insert throws, endTransaction runs
     * without setTransactionSuccessful, so the delete is rolled back and the old rows stay.
     */
    public void createAfterDeleteTransactional(List<T> values) {

        database.beginTransaction();
        try {

            deleteAllFromTable(tableName);
            for (T val : values) {
                createSingle(val);
            }
            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();

        }

    }

    public void createSingle(T value) {
        ContentValues values = getContentValues(value);

        // colMustBeFilled goes in as the null-column hack, so an empty ContentValues still inserts
        // a row with that column set to NULL.
        database.insert(tableName, colMustBeFilled, values);

    }

    public void createMultiple(List<T> values) {

        for (T val : values) {

            createSingle(val);
        }

    }


    /**
     * Only exactly 1 maps to true; 0, 2 and -1 all give false.
     */
    protected boolean getBool(Integer value) {
        boolean boolVal = false;
        if (value == 1) {
            boolVal = true;
        }
        return boolVal;
    }

    protected static String getStringForQueryFromBool(Boolean value) {
        String num;
        if (value) {
            num = "1";
        } else {
            num = "0";
        }
        return num;
    }


}
