/*
 * Defines the SQLite schema for camps, their texts, regions, region-to-camp links and per-camp
 * user data, and builds it on first use or after any version change. onUpgrade and onDowngrade
 * record the old version, drop every table except user data, and rerun onCreate, which also clears
 * the saved camps token and loads regions from a bundled JSON resource. The static setData writes
 * a parsed Camps list into an open database, replacing each camp's rows one camp at a time and
 * carrying over favourite flags from a supplied map.
 */
package cz.mivovik.campcz.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.datasource.RegionCampDataSource;
import cz.mivovik.campcz.datasource.RegionsDataSource;
import cz.mivovik.campcz.model.Camp;
import cz.mivovik.campcz.model.Camps;
import cz.mivovik.campcz.model.regions.Region;
import cz.mivovik.campcz.model.regions.RegionCamp;
import cz.mivovik.campcz.utils.StringHelper;
import cz.mivovik.campcz.ws.RegionsMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Named _id, the column Android cursor adapters require; for camps it holds the camp's own id.
	 */
	public final static String ID = "_id";

	/**
	 * Matches SearchManager.SUGGEST_COLUMN_TEXT_1 so a cursor over camps can be read as search
	 * suggestions; it holds the camp title.
	 */
	public final static String TITLE = "suggest_text_1";

	public final static String STARS = "stars";

	public final static String RANK = "rank";

	public final static String ADVERTISEMENT = "advertisement";

	public final static String LAT = "lat";

	public final static String LNG = "lng";

	public final static String STREET = "street";

	public final static String CITY = "city";

	public final static String REGION = "region";

	public final static String POSTCODE = "postcode";

	/**
	 * Matches SearchManager.SUGGEST_COLUMN_TEXT_2 and holds the street and city joined by
	 * getAddress.
	 */
	public final static String ADDRESSFULL = "suggest_text_2";

	public final static String BEZPRIPOJKY = "bezpripojky";

	public final static String SPRIPEL = "spripel";

	public final static String SPRIPVODY = "spripvody";

	public final static String SPRIPKAN = "spripkan";

	public final static String CHATBEZSOCZAR = "chatbezsoczar";

	public final static String CHASESOCZAR = "chatsesoczar";

	public final static String POKBEZSOCZAR = "pokbezsoczar";

	public final static String POKSESOCZAR = "poksesoczar";

	public final static String MOBDOMY = "mobdomy";

	public final static String CARKPRON = "carkpron";

	public final static String VYBSTANYKPRON = "vybstanykrpon";

	public final static String PSIPOVOLENI = "psipovoleni";

	public final static String INTERNETPOINT = "internetpoint";

	public final static String WIFIPOINT = "wifipoint";

	public final static String WIFIAREA = "wifiarea";

	public final static String OPENFROM = "openfrom";

	public final static String OPENTO = "opento";

	public final static String TEL = "tel";

	public final static String CLEN = "clen";

	/**
	 * Holds the title after StringHelper.prepareForSearch, stored beside the display title so
	 * lookups can match the prepared form.
	 */
	public final static String TITLEFORSEARCH = "titleforsearch";

	public final static String ADDRESSFORSEARCH = "addressforsearch";

	public final static String EMAIL = "email";

	public final static String WWW = "www";

	public final static String HASEMAIL = "hasemail";

	public final static String HASWWW = "haswww";

	/**
	 * setData never fills this column, so newly inserted camp rows leave it empty.
	 */
	public final static String DISTANCE = "distace";
	
	// #TEXT
	public static final String TEXT_TABLE = "text";

	public static final String TEXT_ID = "tx_id";

	public static final String TEXT_CAMPS_ID = "tx_camps_id";

	public static final String TEXT_LANGUAGE = "tx_lang";

	public static final String TEXT_TEXT = "tx_text";

	// #REGION
	public static final String REG_TABLE = "regions";
	
	public static final String REG_DB_ID = "reg_db_id";
		
	public static final String REG_ID = "reg_id";

	public static final String REG_GROUP_ID = "reg_gr_id";
	
	public static final String REG_NAME = "reg_name";
	
	public static final String REG_LANG = "reg_lang";
	
	public static final String REG_CA_TABLE = "reg_camp";
	
	public static final String REG_CA_ID = "reg_ca_id";
	
	public static final String REG_CA_CAMP_ID = "reg_ca_camp_id";
	
	public static final String REG_CA_REG_ID = "reg_ca_reg_id";
	
	// #USERDATA
	
	public static final String USERDATA_TABLE = "userdata";
	
	/**
	 * Not a primary key; setData keeps one row per camp by deleting before inserting.
	 */
	public static final String USERDATA_CAMPS_ID = "camps_id";
	
	public static final String USERDATA_FAVOURITE = "favourite";
	
	public static final String USERDATA_ACTIONOFFER = "action_offer";

	public static final String USERDATA_DISCOUNT = "discount";

	// #CAMPS
		
	public static final String TABLE = "camps";

	private static final String DATABASE_NAME = "db";

	public static final String TAG = "DatabaseHelper";
	
	/**
	 * Zero until onUpgrade or onDowngrade stores the previous version; onCreate reads it to decide
	 * whether the user data table must be created.
	 */
	private int oldVersion = 0;

	SQLiteDatabase db;

	private Context context;

	private HashMap<Integer, Boolean> userFavouriteOdl = new HashMap<Integer, Boolean>();

	public DatabaseHelper(Context context) {
		// Version 17; any other stored version makes SQLiteOpenHelper call onUpgrade or
		// onDowngrade, and both rebuild the schema.
		super(context, DATABASE_NAME, null, 17);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Clearing the token makes the next UpdateDatabase run load the bundled camp file rather
		// than the web service, which fills the freshly emptied camps table.
		SharedPreferences settings = context.getSharedPreferences(
				"campcz_pref", Context.MODE_PRIVATE);
		settings.edit().putString("camps_token1", "")
				.commit();

		db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY, "
				+ SearchManager.SUGGEST_COLUMN_INTENT_DATA + " TEXT," + TITLE
				+ " TEXT, " + STARS + " INTEGER, " + RANK + " TEXT, "
				+ ADVERTISEMENT + " TEXT, " + LAT + " DOUBLE, " + LNG
				+ " DOUBLE," + STREET + " TEXT, " + CITY + " TEXT, " + REGION
				+ " TEXT, " + POSTCODE + " TEXT, " + BEZPRIPOJKY + " BOOLEAN, "
				+ SPRIPEL + " BOOLEAN, " + SPRIPVODY + " BOOLEAN, " + SPRIPKAN
				+ " BOOLEAN, " + CHATBEZSOCZAR + " BOOLEAN, " + CHASESOCZAR
				+ " BOOLEAN, " + POKBEZSOCZAR + " BOOLEAN, " + POKSESOCZAR
				+ " BOOLEAN, " + MOBDOMY + " BOOLEAN, " + CARKPRON
				+ " BOOLEAN, " + VYBSTANYKPRON + " BOOLEAN, " + PSIPOVOLENI
				+ " BOOLEAN, " + INTERNETPOINT + " BOOLEAN, " + WIFIPOINT
				+ " BOOLEAN, " + WIFIAREA + " BOOLEAN, " + OPENFROM
				+ " INTEGER, " + OPENTO + " INTEGER, " + TEL + " TEXT, "
				+ EMAIL + " BOOLEAN, " + WWW + " TEXT, " + CLEN + " BOOLEAN ,"
				+ TITLEFORSEARCH + " TEXT ," + ADDRESSFORSEARCH + " TEXT ,"
				+ ADDRESSFULL + " TEXT," + HASEMAIL + " BOOLEAN," + HASWWW
				+ " BOOLEAN," + DISTANCE + " INTEGER);");

		db.execSQL("CREATE TABLE " + TEXT_TABLE + " (" + TEXT_ID + " INTEGER PRIMARY KEY, "
				+ TEXT_CAMPS_ID + " INTEGER," + TEXT_LANGUAGE + " TEXT, "
				+ TEXT_TEXT + " TEXT);");

		db.execSQL("CREATE TABLE " + REG_TABLE + " (" + REG_DB_ID + " INTEGER PRIMARY KEY,  "
				+ REG_ID + " INTEGER," + REG_NAME + " TEXT," 
				+ REG_GROUP_ID +" INTEGER, "
				+ REG_LANG + " TEXT);");
		
		db.execSQL("CREATE TABLE " + REG_CA_TABLE + " (" + REG_CA_ID + " INTEGER PRIMARY KEY, "
				+ REG_CA_CAMP_ID + " INTEGER," + REG_CA_REG_ID + " INTEGER);");
		
		// The user data table survives dropTables, so it is created only on a fresh install
		// (oldVersion 0) or when the previous version is below 3. For example, upgrading from 16
		// keeps the existing table and its favourites.
		if(oldVersion < 3 ){
			db.execSQL("CREATE TABLE " + USERDATA_TABLE + " (" + USERDATA_CAMPS_ID + " INTEGER, "
					+ USERDATA_FAVOURITE + " BOOLEAN, " + USERDATA_ACTIONOFFER 
					+ " BOOLEAN, " + USERDATA_DISCOUNT +" INTEGER);");
		}

		// If parsing the resource fails, getRegionsFromFile returns null and that null is passed
		// on.
		setRegions(db, getRegionsFromFile());
	}
	
	private void setRegions(SQLiteDatabase db, List<Region> regions) {
		
		// Replaces all stored regions with the given list through the data source.
		RegionsDataSource regionsDS = new RegionsDataSource(db);
		
		regionsDS.createAfterDeleteTransactional(regions);
	}

	/**
	 * Writes every camp in camps into db. For each camp its camps row, user data row and region
	 * links are deleted and inserted again, so running twice with the same data still leaves one
	 * row of each. The favourite flag comes from userFavouriteOdl by camp id, defaulting to false
	 * when absent.
	 */
	public static void setData(Camps camps, SQLiteDatabase db, HashMap<Integer, Boolean> userFavouriteOdl) {

		// Both ContentValues are reused across camps; every key is put again on each pass, so
		// earlier values are overwritten rather than carried over.
		ContentValues initialValues = new ContentValues();
		ContentValues initialValues2 = new ContentValues();
		for (Camp item : camps.getCamps()) {
			
			try {
				
				initialValues.put(ID, item.getId());
				initialValues.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA,
						item.getId());
				initialValues.put(TITLE, item.getNazev());
				initialValues.put(STARS, item.getStars());
				initialValues.put(RANK, item.getRank());
				initialValues.put(ADVERTISEMENT, item.getAdvertisement());
				// Appending F keeps the literal a valid float, e.g. 49.19 becomes "49.19F" and
				// parses to 49.19f. A non-numeric value throws NumberFormatException here, before
				// any delete, so that camp's stored rows stay as they were.
				initialValues.put(LAT,
						Float.parseFloat(item.getLat() + "F"));
				initialValues.put(LNG,
						Float.parseFloat(item.getLng() + "F"));
				initialValues.put(STREET, item.getAdresa().getUlice());
				initialValues.put(CITY, item.getAdresa().getMesto());
				initialValues.put(POSTCODE, item.getAdresa().getPsc());
				initialValues.put(BEZPRIPOJKY, item.getVybaveni()
						.isBezPripojek());
				initialValues.put(SPRIPEL, item.getVybaveni()
						.issPripojkouEl());
				initialValues.put(SPRIPVODY, item.getVybaveni()
						.issPripojkouVody());
				initialValues.put(SPRIPKAN, item.getVybaveni()
						.issPropojkouKanal());
				initialValues.put(CHATBEZSOCZAR, item.getVybaveni()
						.isChatBezSocZar());
				initialValues.put(CHASESOCZAR, item.getVybaveni()
						.isChatSeSocZar());
				initialValues.put(POKBEZSOCZAR, item.getVybaveni()
						.isPokBezSocZar());
				initialValues.put(POKSESOCZAR, item.getVybaveni()
						.isPokSeSocZar());
				initialValues.put(MOBDOMY, item.getVybaveni().isMobDomy());
				initialValues.put(CARKPRON, item.getVybaveni()
						.isKarKPronajmu());
				initialValues.put(VYBSTANYKPRON, item.getVybaveni()
						.isVybStanyKPron());
				initialValues.put(PSIPOVOLENI, item.getVybaveni()
						.isPsiPovoleni());
				initialValues.put(INTERNETPOINT, item.getVybaveni()
						.isInternetPoint());
				initialValues.put(WIFIPOINT, item.getVybaveni()
						.isWifiPoint());
				initialValues.put(WIFIAREA, item.getVybaveni()
						.isWifiArea());
				initialValues.put(OPENFROM, item.getSezonaStart());
				initialValues.put(OPENTO, item.getSezonaKonec());
				initialValues.put(TEL, item.getTelefon());
				initialValues.put(EMAIL, item.getEmail());
				initialValues.put(WWW, item.getWww());
				initialValues.put(CLEN, item.isClen());
				initialValues.put(TITLEFORSEARCH,
						StringHelper.prepareForSearch(item.getNazev()));
				
				initialValues.put(ADDRESSFORSEARCH,
						StringHelper.prepareForSearch(getAddress(item
								.getAdresa().getUlice(), item.getAdresa()
								.getMesto())));
				initialValues.put(ADDRESSFULL, getAddress(item.getAdresa()
						.getUlice(), item.getAdresa().getMesto()));
				initialValues.put(HASEMAIL, item.hasEmail());
				initialValues.put(HASWWW, item.isHasWWW());

				
				// Deleting first makes the insert act as a replace, so a camp that arrives again
				// is rewritten instead of clashing on its primary key.
				db.delete(TABLE, ID + " = ?",
						new String[] { String.valueOf(item.getId()) });
				db.insert(TABLE, ID, initialValues);
	
				
				// A missing id gives false instead of unboxing null.
				boolean favourite = userFavouriteOdl.get(item.getId()) == null ? false
						: userFavouriteOdl.get(item.getId());
				
				initialValues2.put(USERDATA_CAMPS_ID, item.getId());
				initialValues2.put(USERDATA_FAVOURITE, favourite );
				db.delete(USERDATA_TABLE, USERDATA_CAMPS_ID + " = ?",
						new String[] { String.valueOf(item.getId()) });
				db.insert(USERDATA_TABLE, USERDATA_CAMPS_ID, initialValues2);
				
				// Old region links for this camp are removed before setRegionCampTable adds one
				// row per region id.
				db.delete(REG_CA_TABLE, REG_CA_CAMP_ID + " = ?",
						new String[] { String.valueOf(item.getId()) });
				setRegionCampTable(db, item);
				
			} catch (NumberFormatException e) {
				// Only the coordinates are logged; the loop moves on to the next camp.
				Log.e(TAG, item.getLat()+ " : "+item.getLng());
			}
		}

	}

	/**
	 * Builds one RegionCamp per region id of the camp and passes the whole list to the data source
	 * in a single createMultiple call.
	 */
	private static void setRegionCampTable(SQLiteDatabase db, Camp item) {
		
		RegionCampDataSource regCa = new RegionCampDataSource(db);
		ArrayList<RegionCamp> list = new ArrayList<RegionCamp>();
		for( Integer r : item.getRegions()) {
			RegionCamp regCa0 = new RegionCamp();
			regCa0.setRegCampCampId(item.getId());
			regCa0.setRegCampRegId(r);
			list.add(regCa0);
		}
		
		regCa.createMultiple(list);
		
	}


	/**
	 * Joins street and city, e.g. ("Hlavni 1", "Brno") gives "Hlavni 1, Brno", and a null or blank
	 * street gives just the city.
	 */
	public static String getAddress(String ulice, String mesto) {
		// trim is used only for the blank test; a non-blank street keeps its surrounding spaces.
		return (ulice != null && !ulice.trim().equals("") ? ulice + ", " : "")
				+ mesto;
	}

	/**
	 * Any version change discards camps, texts, regions and region links but keeps user data, so
	 * favourites stored by camp id survive; onCreate then rebuilds the rest.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		this.oldVersion = oldVersion;
		this.db = db;
		Log.w("Constants", "Upgrading database, which will destroy all old data");
		dropTables(db);
		onCreate(db);
	}

	/**
	 * Leaves the user data table in place, which is why onCreate guards its creation.
	 */
	private void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + TEXT_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + REG_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + REG_CA_TABLE);

	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Handled like an upgrade, so moving down to version 17 also rebuilds everything except
		// user data.
		this.oldVersion = oldVersion;
		this.db = db;
		dropTables(db);
		onCreate(db);
	}

	/**
	 * Parses the regions raw resource with RegionsMapper; any exception is logged and null is
	 * returned.
	 */
	private List<Region> getRegionsFromFile(){
		InputStream inputStream = context.getResources().openRawResource(
				R.raw.regions);

		RegionsMapper regionsMapper = new RegionsMapper(inputStream);

		try {
			return regionsMapper.getRegionsfromJSON();
		} catch (Exception e) {
			Log.e("getCampyFile",
					e.getMessage() + " Is not possible to get JSON from file!");
		}
		return null;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Only a database handed in through onUpgrade or onDowngrade is held here.
		if(db != null) {
			db.close();
		}
		super.finalize();
	}
}
