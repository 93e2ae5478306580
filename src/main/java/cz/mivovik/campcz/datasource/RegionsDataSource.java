/*
 * Loads and saves region rows. getRegionsByType returns the regions of one group in the current
 * language, sorted by name, and each carries how many distinct camps are linked to it through
 * reg_camp. Writes use the DataSource insert helpers plus an update matched by id.
 */
package cz.mivovik.campcz.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cz.mivovik.campcz.model.RegionType;
import cz.mivovik.campcz.model.regions.Region;
import cz.mivovik.campcz.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class RegionsDataSource extends DataSource<Region> {

    /**
     * Read once when the class loads, so every later query binds that same locale value.
     */
    private static String LANG = StringHelper.getLocale();
    private static String COUNT_ALIAS = "count";

    public RegionsDataSource(Context context) {
        super(context, "regions", "reg_name");
    }

    public RegionsDataSource(SQLiteDatabase database) {
        super(database, "regions", "reg_name");
    }

    public List<Region> getRegionsByType(RegionType rt) {
        List<Region> types = new ArrayList<>();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("regions");

        int grId = rt.getValue();
        // The last column is a correlated subquery. For each outer row it joins reg_camp to camps
        // on the camp id and keeps links whose reg_ca_reg_id equals this row's reg_id. It then
        // counts distinct camp _id values, so a camp linked twice to one region counts once, and
        // links with no matching camps row are not counted.
        String[] allcolumns = { "reg_id",
                "reg_name", "reg_lang", "reg_gr_id",
                "(SELECT count(*) FROM (SELECT distinct _id FROM reg_camp,camps  WHERE reg_ca_reg_id = reg_id AND _id=reg_ca_camp_id)) as " + COUNT_ALIAS
        };
        String sortOrder = "reg_name";
        String selectCondition = "reg_gr_id = ? AND reg_lang = ?";
        // The group id is bound as text, so a RegionType value of 2 becomes "2".
        String[] selectionArgs = { String.valueOf(grId), LANG };
        Cursor c = queryBuilder.query(database, allcolumns, selectCondition, selectionArgs,
                null, null, sortOrder);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Region region = new Region();
            region.setId(c.getInt(c.getColumnIndex("reg_id")));
            region.setLang(c.getString(c.getColumnIndex("reg_lang")));
            region.setName(c.getString(c.getColumnIndex("reg_name")));
            region.setGroupId(c.getInt(c.getColumnIndex("reg_gr_id")));
            // Read through the alias so the lookup does not depend on the subquery text.
            region.setCount(c.getInt(c.getColumnIndex(COUNT_ALIAS)));
            types.add(region);
            c.moveToNext();
        }
        // Make sure to close the cursor
        c.close();
        return types;
    }


    private String[] getAllcolumns() {
        String[] columns = {"reg_id", "reg_name", "reg_lang", "reg_gr_id"};
        return columns;
    }

    @Override
    public void updateSingle(Region value) {
        ContentValues values = getContentValues(value);
        String where = "reg_id = ? ";
        String[] args = {String.valueOf(value.getId())};
        database.update(tableName, values, where, args);

    }

    @Override
    protected ContentValues getContentValues(Region value) {
        ContentValues values = new ContentValues();
        values.put("reg_id", value.getId());
        values.put("reg_lang", value.getLang());
        values.put("reg_name", value.getName());
        values.put("reg_gr_id", value.getGroupId());
        return values;
    }


}
