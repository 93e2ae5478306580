/*
 * Stores text per camp, keyed by camp id and language, and reads the text for the current locale.
 * Both write paths delete any row with the same camp and language before inserting, so each pair
 * ends up with just the new row. Built only from a Context, so open() must be called before any
 * method here.
 */
package cz.mivovik.campcz.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import cz.mivovik.campcz.model.Text;
import cz.mivovik.campcz.utils.StringHelper;

import java.util.List;

public class TextDataSource extends DataSource<Text> {


    public TextDataSource(Context context) {
        super(context, "text", "tx_camps_id");
    }


    @Override
    protected ContentValues getContentValues(Text value) {
        ContentValues values = new ContentValues();
        values.put("tx_camps_id", value.getCampID());
        values.put("tx_lang", value.getLang());
        values.put("tx_text", value.getText());
        return values;
    }

    public void createUpdateText(Text text) {
        // The delete and the insert share one transaction, so a failed insert rolls back the
        // delete and the old text stays.
        database.beginTransaction();
        try {
            database.execSQL("DELETE FROM text WHERE tx_camps_id = ? AND tx_lang = ?",
                    new Object[]{text.getCampID(), text.getLang()});
            createSingle(text);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The handle is closed at the end of every call, so open() is needed again before this
            // instance touches the database.
            database.close();
        }
    }


    public Text getTextByCampID(Integer campId) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("text");
        String[] selectionArgs = {String.valueOf(campId), String.valueOf(StringHelper.getLocale())};
        String selection = "tx_camps_id = ? AND tx_lang = ?";

        String[] columns = {"tx_id", "tx_camps_id", "tx_lang", "tx_text"};
        Cursor c = queryBuilder.query(database, columns, selection, selectionArgs,
                null, null, null);
        c.moveToFirst();
        Text text = null;
        // Returns null when no row matches. If several rows match, only the first one the cursor
        // returns is used.
        if (!c.isAfterLast()) {
            text = new Text();
            text.setId(c.getInt(c.getColumnIndex("tx_id")));
            text.setCampID(c.getInt(c.getColumnIndex("tx_camps_id")));
            text.setLang(c.getString(c.getColumnIndex("tx_lang")));
            text.setText(c.getString(c.getColumnIndex("tx_text")));
        }
        c.close();
        return text;
    }

    @Override
    public void updateSingle(Text value) {
        ContentValues values = getContentValues(value);
        String where = "tx_id = ? ";
        String[] args = {String.valueOf(value.getId())};
        database.update(tableName, values, where, args);

    }

    /**
     * Unlike createUpdateText, each delete-then-insert pair here runs without its own transaction
     * and leaves the handle open.
     */
    public void insertOrUpdate(List<Text> texts) {
        for (Text text : texts) {
            String where = "tx_camps_id = ? AND tx_lang = ?";
            String[] args = {String.valueOf(text.getCampID()), text.getLang()};
            database.delete("text", where, args);
            createSingle(text);
        }

    }


}
