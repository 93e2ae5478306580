/*
 * Reads and writes rows of the reg_camp link table. Each row pairs a camp id with a region id
 * under its own reg_ca_id, and inserts use the shared DataSource logic.
 */
package cz.mivovik.campcz.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cz.mivovik.campcz.model.regions.RegionCamp;

import java.util.ArrayList;
import java.util.List;

public class RegionCampDataSource extends DataSource<RegionCamp> {

    public RegionCampDataSource(Context context) {
        super(context, "reg_camp", "reg_ca_reg_id");
    }

    public RegionCampDataSource(SQLiteDatabase database) {
        super(database, "reg_camp", "reg_ca_reg_id");
    }



    @Override
    public void updateSingle(RegionCamp value) {
        ContentValues values = getContentValues(value);
        // Rows are matched by reg_ca_id. If none matches, nothing is written and no row is
        // inserted, so new links must go through createSingle.
        String where = "reg_ca_id = ? ";
        String[] args = {String.valueOf(value.getRegCampId())};
        database.update(tableName, values, where, args);

    }

    @Override
    protected ContentValues getContentValues(RegionCamp value) {
        ContentValues values = new ContentValues();
        values.put("reg_ca_camp_id", value.getRegCampCampId());
        values.put("reg_ca_reg_id", value.getRegCampRegId());
        // The id is stored as well, so inserts carry the caller's reg_ca_id, and updates rewrite
        // it to the same value it was matched on.
        values.put("reg_ca_id", value.getRegCampId());
        return values;
    }

    public List<RegionCamp> getAllData() {
        List<RegionCamp> regionCamps = new ArrayList<>();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("reg_camp");
        String[] allcolumns = getAllcolumns();
        String sortOrder = null;
        String selectCondition = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;

        // No filter, grouping or sort order is given, so rows come back in whatever order SQLite
        // returns them.
        Cursor c = queryBuilder.query(database, allcolumns, selectCondition, selectionArgs,
                groupBy, having, sortOrder);
        // On an empty table, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        c.moveToFirst();

        while (!c.isAfterLast()) {
            RegionCamp regionCamp = new RegionCamp();
            regionCamp.setRegCampId(c.getInt(c.getColumnIndex("reg_ca_id")));
            regionCamp.setRegCampCampId(c.getInt(c.getColumnIndex("reg_ca_camp_id")));
            regionCamp.setRegCampRegId(c.getInt(c.getColumnIndex("reg_ca_reg_id")));
            regionCamps.add(regionCamp);
            c.moveToNext();
        }
        // Make sure to close the cursor
        c.close();
        return regionCamps;
    }


    private String[] getAllcolumns() {
        String[] columns = {"reg_ca_id", "reg_ca_camp_id", "reg_ca_reg_id"};
        return columns;
    }


}
