/*
 * Keeps a local SQLite copy of camp records and turns its rows into Camp objects. updateCampData
 * applies a server sync batch inside one transaction: it deletes removed camps, passes existing
 * favourites to DatabaseHelper.setData, resets and reapplies offer and discount flags, and then
 * stores the sync token. getCampsCursor is the shared query builder: it joins camps, userdata and
 * region tables and adds map bounds, an optional id and the conditions of the FilterData
 * singleton, with arguments in the same order as their placeholders. getCamps, countCampsByFilter
 * and updateDistance all go through it, and updateDistance writes the distances that the geo sort
 * reads.
 */
package cz.mivovik.campcz.datasource;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import cz.mivovik.campcz.database.DatabaseHelper;
import cz.mivovik.campcz.filter.FilterData;
import cz.mivovik.campcz.model.Camp;
import cz.mivovik.campcz.model.Camps;
import cz.mivovik.campcz.model.Offers;
import cz.mivovik.campcz.model.Vybaveni;
import cz.mivovik.campcz.utils.GPS;
import cz.mivovik.campcz.utils.Network;
import cz.mivovik.campcz.utils.StringHelper;
import cz.mivovik.campcz.ws.CampRestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class CampDataSource extends DataSource<Camp> {

	/**
	 * Read once when the class loads. getCampsCursor uses this value, while getCampById calls
	 * StringHelper.getLocale() on every call.
	 */
	private static String LANG = StringHelper.getLocale();
	private  Context context;
	private static String TAG = CampDataSource.class.getName();
	
	public CampDataSource(Context context) {
		
		super(context, "camps", SearchManager.SUGGEST_COLUMN_TEXT_1);
		
		// Kept so updateCampData can open the shared preferences that hold the sync token.
		this.context = context;
	}

	/**
	 * The steps run in order inside one transaction. If anything throws before
	 * setTransactionSuccessful, endTransaction in the finally block rolls back every delete and
	 * update, and the token is not saved.
	 */
	public void updateCampData(Camps camps) {
		
		database.beginTransaction();
		
		try{
			
			// Maps camp id to true for every camp currently marked favourite, collected before
			// DatabaseHelper.setData runs so that it receives the favourites as they were before
			// this batch.
			HashMap<Integer, Boolean> exist = new HashMap<Integer, Boolean>();
		
			for(String id : camps.getToRemove()) {
				// Each removed id loses both its camps row and its userdata row, so no orphaned
				// user flags remain.
				database.execSQL("DELETE FROM camps WHERE _id = ?", new Object[] { id });
				database.execSQL("DELETE FROM userdata WHERE camps_id = ?", new Object[] { id });
			}
			
			String[] selection = { "1" };
			Cursor exists = database.rawQuery("SELECT camps_id FROM userdata WHERE favourite=?", selection);
			
			// With no favourites, moveToFirst leaves the cursor after the last row and the loop
			// body never runs, so the map stays empty.
			exists.moveToFirst();
			
	        while (!exists.isAfterLast()) {

	        	exist.put(exists.getInt(0), true);
	        	exists.moveToNext();
	        }
	        exists.close();
	        
	        ContentValues cv;
	        DatabaseHelper.setData(camps, database, exist);
	        
	        Offers  offers = new Offers();
			
			// Offline, the freshly constructed Offers is iterated instead of server data, and the
			// resets below still run first.
			if(Network.isNetworkAvailable())
			    offers = CampRestClient.getActionOffersAndDiscounts();
	        
	        // reset all offer and discount flags before applying the current ones
	        cv = new ContentValues();
        	cv.put("action_offer", "0");
	        // A null where clause updates every userdata row, so flags from earlier syncs are
	        // cleared before the current ones are set.
	        database.update("userdata", cv, null, null);
	        
	        cv = new ContentValues();
        	cv.put("discount", "0");
	        database.update("userdata", cv, null, null);
	        
	        for(Integer i : offers.getActionOffers()){
	        	
	        	cv = new ContentValues();
	        	cv.put("action_offer", "1");
		    	String[] where = { String.valueOf(i) };
		    	// Only an existing userdata row with this camps_id is changed. An id with no row
		    	// matches nothing and is skipped without error.
		    	database.update("userdata", cv, "camps_id = ? ", where);
	        }
	        
	        for(Integer i : offers.getDiscounts().keySet()){
	        	
	        	cv = new ContentValues();
	        	// The discount value from the map is stored as given, so a camp not in the map
	        	// keeps the 0 set by the reset above.
	        	cv.put("discount", offers.getDiscounts().get(i));
		    	String[] where = { String.valueOf(i) };
		    	database.update("userdata", cv, "camps_id = ? ", where);
	        }
		   
        	// Marks the transaction for commit, which then happens in endTransaction in the
        	// finally block.
        	database.setTransactionSuccessful();
        	Log.d(TAG, "updating done");
        	
        	SharedPreferences prefs = context.getSharedPreferences("campcz_pref", Context.MODE_PRIVATE);
            // Reached only when every step above succeeded, so the saved token always belongs to a
            // batch that was applied. commit() writes synchronously.
            prefs.edit().putString("camps_token1", camps.getToken()).commit();
    	}
    	
		finally{
	      database.endTransaction();
	    }    
    
	}
	
    /**
     * Returns a Camp filled from a four-table join. The row must have a userdata row, a reg_camp
     * link and a regions row in the current locale. If any of these is missing, the cursor is
     * empty and a blank Camp is returned instead of null, for example for an id whose region has
     * no name in the current language.
     */
    public Camp getCampById(Integer id){

    	Camp camp = new Camp();
    
        String[] where = { String.valueOf(id) };
    	
        // The locale is concatenated into the SQL text, while the id is bound through the ?
        // placeholder.
        Cursor cursor = database.rawQuery("SELECT DISTINCT " +
        		"_id,suggest_text_1,stars,street,city,region,postcode," +
        		"bezpripojky,spripel,spripvody,spripkan,chatbezsoczar,chatsesoczar,pokbezsoczar," +
        		"poksesoczar,mobdomy,carkpron,vybstanykrpon,psipovoleni," +
        		"internetpoint,wifiarea,wifipoint,openfrom,opento," +
        		"tel,email,www,lat,lng,clen,favourite," + SearchManager.SUGGEST_COLUMN_TEXT_2 + ",advertisement," +
        		"rank,hasemail,haswww,action_offer,discount,favourite,reg_name FROM camps,userdata,reg_camp,regions WHERE _id=camps_id AND _id=reg_ca_camp_id" +
        		" AND reg_id=reg_ca_reg_id AND reg_lang= '" + StringHelper.getLocale() + "' and _id=?", where);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
        	camp.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
	        camp.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
	        camp.setNazev(cursor.getString(cursor.getColumnIndex("suggest_text_1")));
	        camp.setId(cursor.getInt(cursor.getColumnIndex("_id")));
	        camp.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
	        camp.setAddressFull(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
	        camp.setSezonaStart(cursor.getString(cursor.getColumnIndex("openfrom")));
	        camp.setSezonaKonec(cursor.getString(cursor.getColumnIndex("opento")));
	        camp.setActionOffer(getBool(cursor.getInt(cursor.getColumnIndex("action_offer"))));
	        camp.setDiscount(cursor.getInt(cursor.getColumnIndex("discount")));
	        camp.setRegion(cursor.getString(cursor.getColumnIndex("reg_name")));
	        camp.setAdvertisement(cursor.getString(cursor.getColumnIndex("advertisement")));
	        camp.setFavorite(getBool(cursor.getInt(cursor.getColumnIndex("favourite"))));
	        camp.setTelefon(cursor.getString(cursor.getColumnIndex("tel")));
	        camp.setHasEmail(getBool(cursor.getInt(cursor.getColumnIndex("hasemail"))));
	        camp.setHasWWW(getBool(cursor.getInt(cursor.getColumnIndex("haswww"))));
	        camp.setClen(getBool(cursor.getInt(cursor.getColumnIndex("clen"))));	
	        // Reads the fifteen equipment flags from the same cursor row, so every flag column
	        // must be in the select list above.
	        camp.setVybaveni(getVybaveni(cursor));
        }	    
        cursor.close();

        return camp;
    }

	/**
	 * Changes only an existing userdata row for the id. If there is no such row, nothing is
	 * inserted and the call has no effect.
	 */
	public void saveFavoriteToDatabase(boolean b, Integer id){
	
		ContentValues values = new ContentValues();
	     
	    values.put("favourite", b);

	    String[] where = { String.valueOf(id) };
	    
	    database.update("userdata", values, "camps_id=?", where);
	
	}
	
	// picks one of the three nearest advertised camps at random
	public Camp getCloserCamp(Double myLat, Double myLng){
		
		ArrayList<Camp> camps = new ArrayList<Camp>();
		
		// Only camps whose advertisement column equals 'TOP3_CAT_B' take part in the pick.
		Cursor cursor = database.rawQuery("SELECT _id,suggest_text_1,stars," + SearchManager.SUGGEST_COLUMN_TEXT_2 + ",lat,lng FROM camps WHERE advertisement = 'TOP3_CAT_B'", new String[] { });
		cursor.moveToFirst();
		
        while (!cursor.isAfterLast()) {
        	
        	Camp camp = new Camp();
        	camp.setId(cursor.getInt(0));
        	camp.setNazev(cursor.getString(1));
        	camp.setStars(cursor.getInt(2));
        	camp.setFullAddress(cursor.getString(3));
        	// Latitude and longitude are read as floats here, not doubles, before GPS.gps2m
        	// computes the distance from the given position.
        	camp.setDistance(GPS.gps2m(myLat, myLng, cursor.getFloat(4), cursor.getFloat(5)));
        	
        	camps.add(camp);
            cursor.moveToNext();
        } 
        cursor.close();
        
        Collections.sort(camps);
        
        // Picks one of the first three camps, or of all when fewer, at random, in Camp's natural
        // order. With no row at all, nextInt(0) throws IllegalArgumentException.
        return camps.get(new Random().nextInt(Math.min(3, camps.size())));
	}
	
	/**
	 * Each flag is set only when its column holds exactly 1, and otherwise keeps Vybaveni's
	 * default. The cursor must be positioned on a row that contains all fifteen columns, because
	 * getColumnIndex returns -1 for a missing column.
	 */
	private Vybaveni getVybaveni(Cursor cursor){
	
		Vybaveni vybaveni = new Vybaveni();
		
     	if(cursor.getInt(cursor.getColumnIndex("bezpripojky")) == 1) 
     		vybaveni.setBezPripojek(true);	
     	
     	if(cursor.getInt(cursor.getColumnIndex("chatbezsoczar")) == 1) 
     		vybaveni.setChatBezSocZar(true);
     	
     	if(cursor.getInt(cursor.getColumnIndex("chatsesoczar")) == 1) 
     		vybaveni.setChatSeSocZar(true);
     	
     	if(cursor.getInt(cursor.getColumnIndex("carkpron")) == 1) 
     		vybaveni.setKarKPronajmu(true);
     	
     	if(cursor.getInt(cursor.getColumnIndex("mobdomy")) == 1) 
     		vybaveni.setMobDomy(true);
     	
     	if(cursor.getInt(cursor.getColumnIndex("pokbezsoczar")) == 1) 
     		vybaveni.setPokBezSocZar(true);
     	
     	if(cursor.getInt(cursor.getColumnIndex("poksesoczar")) == 1) 
     		vybaveni.setPokSeSocZar(true);
     	
     	if(cursor.getInt(cursor.getColumnIndex("spripel")) == 1) 
     		vybaveni.setsPripojkouEl(true);
     	
     	if(cursor.getInt(cursor.getColumnIndex("spripvody")) == 1) 
     		vybaveni.setsPripojkouVody(true);
     	
     	if(cursor.getInt(cursor.getColumnIndex("spripkan")) == 1) 
     		vybaveni.setsPropojkouKanal(true);
     	
     	if(cursor.getInt(cursor.getColumnIndex("vybstanykrpon")) == 1) 
     		vybaveni.setVybStanyKPron(true);
     	
     	if(cursor.getInt(cursor.getColumnIndex("psipovoleni")) == 1) 
     		vybaveni.setPsiPovoleni(true);
     	
     	if(cursor.getInt(cursor.getColumnIndex("internetpoint")) == 1) 
     		vybaveni.setInternetPoint(true);
     	     	
     	if(cursor.getInt(cursor.getColumnIndex("wifipoint")) == 1) 
     		vybaveni.setWifiPoint(true);
     	
     	if(cursor.getInt(cursor.getColumnIndex("wifiarea")) == 1) 
     		vybaveni.setWifiArea(true);
		
     	return vybaveni;
	}
	
    /**
     * Uses a LEFT OUTER JOIN, so a camp without a userdata row still yields a row. An id with no
     * camp at all yields no row, and the method returns false.
     */
    public Boolean isFavourite(String id){    	
    	   
		Boolean favourite = false;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("camps LEFT OUTER JOIN userdata ON (_id = camps_id)");
			
		String[] columns = new String[] { "favourite" };
		String[] where = new String[] { id };
		String whereclause = "_id = ?";

		Cursor cursor = builder.query(database, columns, whereclause, where, null, null, null);

		if (cursor == null) 
			return favourite;
		else if (!cursor.moveToFirst()) {
			cursor.close();
			return favourite;
		}
		
		int fav = cursor.getInt(0);
				
		if(fav == 1)
			favourite = true;
				
		cursor.close();
		return favourite;
    } 
   
    /**
     * Matches the text as a substring of either search column, ordered by rank. For example,
     * "brno" becomes "%brno%" for both placeholders. It returns null rather than an empty cursor,
     * and a returned cursor is already positioned on its first row; the caller must close it.
     */
    public static Cursor getWordMatches(SQLiteDatabase database, String query, String[] columns) {
    	   
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("camps");

		Cursor cursor = builder.query(database, columns, "addressforsearch like ? OR titleforsearch like ?", new String[] {"%" + query + "%","%" + query + "%" }, null, null, "rank");

		if (cursor == null) 
			return null;
		else if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		
		return cursor;
    }
    
    /**
     * Returns null when no camp has this id, so callers must check before using the position.
     */
    public LatLng getPosition(String id){    	
 	   
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("camps");
			
		String[] columns = new String[] { "lat", "lng" };
		String[] where = new String[] { id };
		String whereclause = "_id = ?";

		Cursor cursor = builder.query(database, columns, whereclause, where, null, null, null);

		if (cursor == null) 
			return null;
		else if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		
		LatLng ll = new LatLng(cursor.getDouble(0), cursor.getDouble(1));
				
		cursor.close();
		return ll;
    }
    
    /**
     * getCamps(null, null, null) still applies the current FilterData conditions, so only camps
     * that pass the active filter get a new distance.
     */
    public void updateDistance(Location location){

    	List<Camp> camps = getCamps(null, null, null);

    	for (Camp camp: camps){
    	
    		float[] results = new float[2];
    		
    		Location.distanceBetween(
    									camp.getLat(), 
    									camp.getLng(),
    									location.getLatitude(),
    									location.getLongitude(),
    									results);
    		
    		ContentValues cv = new ContentValues();   	
    		// results[0] is the distance in metres, rounded to a whole number and stored in the
    		// distace column used by the geo sort in getCampsCursor.
    		cv.put("distace", Math.round(results[0]));
    		
    		String[] where = {String.valueOf(camp.getId())};
    			    		
    		database.update("camps", cv, "_id= ?", where);
    	}
    }

    /**
     * Builds the SQL text and the argument list side by side. Arguments must be appended in the
     * same order as their ? placeholders appear: first the bounds, then the id, then the filter
     * values. For the equipment and internet conditions, this code binds the values returned by
     * the true call and appends the SQL fragments returned by the false call. The caller must
     * close the returned cursor.
     */
    public static Cursor getCampsCursor(SQLiteDatabase database, LatLng ne, LatLng sw, Integer id, Boolean isDiscount, Boolean countOnly)
	{
		String countWrapper = "";
		String sort = "";

		FilterData fl = FilterData.getInstance();
		List<String> args = new ArrayList<String>();
		
		// Missing bounds become two identical (0,0) corners, which turns off the bounding-box
		// condition below.
		if (ne == null || sw == null){
			ne = new LatLng(0,0);
			sw = new LatLng(0,0);
		}
		
		// False when both corners are equal. For example, ne = sw = (0,0) adds no bound arguments
		// and sets range to an empty string.
		boolean rozdilne_souradnice = !(ne.latitude == sw.latitude && ne.longitude == sw.longitude);
		
    	// The order sw.lat, ne.lat, sw.lng, ne.lng matches lat>?, lat<?, lng>?, lng<? in range.
    	// The comparisons are strict, so a camp lying exactly on an edge is excluded.
    	String[] bounds = {String.valueOf(sw.latitude), String.valueOf(ne.latitude),String.valueOf(sw.longitude),String.valueOf(ne.longitude)};
    	String[] ids = {String.valueOf(id)};
    	String[] stars = {String.valueOf(fl.getNumberOfStarsForSelect())};
    	String[] vyb = fl.getConditionsEquipment(true);
    	String[] internet = fl.getConditionsInternet(true);   	
    	String[] region = fl.getRegionsForSearch();
    	String[] sezona = fl.getSezonaForSearch();
    	String[] favorite = fl.getFauvoriteForSearch();
    	String[] offer = fl.getActionOfferForSearch();
    	String[] discount = fl.getDiscountForSearch();
    	String[] dog = fl.getDogsForSearch();
    	
    	String geo = "";
    	String range = "and lat>? and lat<? and lng>? and lng<? ";

    	 if(rozdilne_souradnice){
    		 
    		for(String q : bounds)
    			args.add(q);   		
    	} else range = "";
    	 
    	if(fl.getSortedByGeo())
    		sort = " ORDER BY distace";
    	else
    		sort = "ORDER BY rank";

    	 // The id argument comes after the bounds because geo is appended after range in the SQL
    	 // text.
    	 if(id != null){
    		 
    		 for(String q : ids)
        		args.add(q);
    		 
    		 geo = " and _id= ? ";
    	 }

		 // Discount mode binds no filter values. This must match the branch below that leaves out
		 // the filter SQL, or the placeholder count will not match the argument count.
		 if(!isDiscount){
		 
			 for(String q : stars)
		   		args.add(q);
				
			 for(String q : vyb)
				args.add(q);
			
		
			 for(String q : internet)
				args.add(q);
			
			 for(String q : region)
				args.add(q);
			 
			
			 for(String q : sezona)
				args.add(q);
			 
			 for(String q : favorite)
				args.add(q);
			
			 for(String q : offer)
				args.add(q);
		
			 for(String q : discount)
				args.add(q);
			
		    for(String q : dog)
		    	args.add(q);
		 }	
    	 
    	 String[] where = new String[args.size()];
    	 
    	 where = args.toArray(where);
    	 
    	String columns = "";
    	
    	// when only counting, the whole query is wrapped in a count(*) subselect
    	if(countOnly){
    		// Counting distinct ids means a camp joined to several matching rows is counted once.
    		columns = "distinct _id";
			countWrapper = "select count(*) FROM(";
    	}else
    		columns = "distinct " + 
    				"_id," + 
    				"suggest_text_1," + 
    				"lat," + 
    				"lng," + 
    				"clen," + 
    				"favourite," + 
    				SearchManager.SUGGEST_COLUMN_TEXT_2 + "," + 
    				"city," +
    				"action_offer," +
    				"discount," +
    				"stars," +
    				"bezpripojky," +
    				"spripel," +
    				"spripvody," +
    				"spripkan," +
    				"chatbezsoczar," +
    				"chatsesoczar," +
    				"pokbezsoczar," +
    				"poksesoczar," +
    				"mobdomy," +
    				"carkpron," +
    				"vybstanykrpon," +
    				"psipovoleni," +
    				"internetpoint," +
    				"wifipoint," +
    				"wifiarea," +
    				"hasemail," +
    				"haswww";
    		
		// The join keeps only camps that have a userdata row and a region named in LANG.
		String rawQuery = countWrapper + "SELECT " + columns + " FROM camps,userdata,reg_camp,regions WHERE _id=camps_id AND _id=reg_ca_camp_id" + 
				" AND reg_id=reg_ca_reg_id AND reg_lang= '" + LANG + "' " + range + geo;

		if(!isDiscount){
		
			
			rawQuery += fl.getStarsForSearch();
			for(String q : fl.getConditionsEquipment(false)) 
				rawQuery += " and " + q;
			
			for(String q : fl.getConditionsInternet(false))
				rawQuery += " and " + q;
			
				// Region fragments are joined with OR inside one parenthesised AND. For example,
				// fragments A and B give " AND (A OR B)", and an empty array adds nothing.
				for(int i = 0; i < fl.getRegionsSearchSelect().length; i++){
					
					if(i == 0)
						rawQuery += " AND (";
					
					rawQuery += fl.getRegionsSearchSelect()[i];
					
					if(i != fl.getRegionsSearchSelect().length - 1)
						rawQuery += " OR ";
					else
						rawQuery += ")";
				}
				
				rawQuery += fl.getSezonaForSearchSelect();
				rawQuery += fl.getFauvoriteSelect();
				rawQuery += fl.getActionOfferSelect();
				rawQuery += fl.getDiscountSelect();
				rawQuery += fl.getDogsSelect();
		}else
			rawQuery += " and discount <> 0 ";
		
		rawQuery += sort;

		// Closes the count(*) subselect opened by countWrapper.
		if(countOnly)
			rawQuery += ")";

		return database.rawQuery(rawQuery, where);		
	}
  
	/**
	 * The numeric indices depend on the order of the non-count column list in getCampsCursor: 0
	 * _id, 1 name, 2 lat, 3 lng, 4 clen, 6 address, 8 action_offer, 10 stars. Reordering that list
	 * would silently shift these fields.
	 */
	public List<Camp> getCamps(LatLng ne, LatLng sw, Integer id){
		
		Cursor cursor = getCampsCursor(database, ne, sw, id, Boolean.FALSE, Boolean.FALSE);
		
		List<Camp> list = new ArrayList<Camp>();
		 
	    cursor.moveToFirst();
		  
		while (!cursor.isAfterLast()) {
			  
			Camp camp = new Camp();
			  
			camp.setId(cursor.getInt(0));
			camp.setNazev(cursor.getString(1));
			camp.setLat(cursor.getDouble(2));
			camp.setLng(cursor.getDouble(3));
			camp.setClen(cursor.getInt(4) == 1);
			camp.setActionOffer(cursor.getInt(8) == 1);
			camp.setStars(cursor.getInt(10));
			camp.setFullAddress(cursor.getString(6));
			Vybaveni v = new Vybaveni();
			v.setBezPripojek(cursor.getInt(cursor.getColumnIndex("bezpripojky")) == 1);
			v.setChatBezSocZar(cursor.getInt(cursor.getColumnIndex("chatbezsoczar")) == 1);
			v.setChatSeSocZar(cursor.getInt(cursor.getColumnIndex("chatsesoczar")) == 1);
			v.setKarKPronajmu(cursor.getInt(cursor.getColumnIndex("carkpron")) == 1);
			v.setMobDomy(cursor.getInt(cursor.getColumnIndex("mobdomy")) == 1);
			v.setPokBezSocZar(cursor.getInt(cursor.getColumnIndex("pokbezsoczar")) == 1);
			v.setPokSeSocZar(cursor.getInt(cursor.getColumnIndex("poksesoczar")) == 1);
			v.setsPripojkouEl(cursor.getInt(cursor.getColumnIndex("spripel")) == 1);
			v.setsPripojkouVody(cursor.getInt(cursor.getColumnIndex("spripvody")) == 1);
			v.setsPropojkouKanal(cursor.getInt(cursor.getColumnIndex("spripkan")) == 1);
			v.setVybStanyKPron(cursor.getInt(cursor.getColumnIndex("vybstanykrpon")) == 1);
			v.setPsiPovoleni(cursor.getInt(cursor.getColumnIndex("psipovoleni")) == 1);
			v.setInternetPoint(cursor.getInt(cursor.getColumnIndex("internetpoint")) == 1);
			v.setWifiPoint(cursor.getInt(cursor.getColumnIndex("wifipoint")) == 1);
			v.setWifiArea(cursor.getInt(cursor.getColumnIndex("wifiarea")) == 1);
			
			camp.setVybaveni(v);
			camp.setHasEmail(cursor.getInt(cursor.getColumnIndex("hasemail")) == 1);
			camp.setHasWWW(cursor.getInt(cursor.getColumnIndex("haswww")) == 1);

			list.add(camp);

			cursor.moveToNext();
		}
		
		cursor.close();
		  
		return list;
       
	}
	
	/**
	 * Uses no bounds and no id, so the total covers every camp that passes the current filter. The
	 * count subselect always returns one row, which is 0 when nothing matches.
	 */
	public int countCampsByFilter(){
		
		int count = 0;
		
		Cursor cursor = getCampsCursor(database, null, null, null, Boolean.FALSE, Boolean.TRUE);

	    cursor.moveToFirst();
		  
		count = cursor.getInt(0);
		
		cursor.close();
		  
		return count;

	}

	/**
	 * Updates the row whose _id matches. If no such row exists, nothing is inserted.
	 */
	@Override
	public void updateSingle(Camp camp) {

		ContentValues cv = this.getContentValues(camp);

    	String[] where = { String.valueOf(camp.getId()) };

    	database.update(tableName, cv, "_id = ? ", where);

	}

	/**
	 * Requires a non-null address and Vybaveni, and numeric season strings. The search columns are
	 * filled with prepareForSearch so that getWordMatches can compare against them.
	 */
	@Override
	protected ContentValues getContentValues(Camp camp) {

		ContentValues values = new ContentValues();

    	values.put("_id", 			camp.getId());
		values.put("suggest_text_1", 		camp.getNazev());
		values.put("stars", 		camp.getStars());
		values.put("rank", 			camp.getRank());
		values.put("advertisement", camp.getAdvertisement());
		// Converts the double to float through text. For example, 49.5 becomes "49.5F", which
		// parses as 49.5f.
		values.put("lat", 			Float.parseFloat(camp.getLat() + "F"));
		values.put("lng", 			Float.parseFloat(camp.getLng() + "F"));

		values.put("street", 		camp.getAdresa().getUlice());
		values.put("city", 			camp.getAdresa().getMesto());
		values.put("postcode", 		camp.getAdresa().getPsc());


		values.put("bezpripojky", 		camp.getVybaveni().isBezPripojek());
		values.put("spripel", 			camp.getVybaveni().issPripojkouEl());
		values.put("spripvody", 		camp.getVybaveni().issPripojkouVody());
		values.put("spripkan", 			camp.getVybaveni().issPropojkouKanal());
		values.put("chatbezsoczar", 	camp.getVybaveni().isChatBezSocZar());
		values.put("chatsesoczar", 		camp.getVybaveni().isChatSeSocZar());
		values.put("pokbezsoczar", 		camp.getVybaveni().isPokBezSocZar());
		values.put("poksesoczar", 		camp.getVybaveni().isPokSeSocZar());
		values.put("mobdomy", 			camp.getVybaveni().isMobDomy());
		values.put("carkpron",			camp.getVybaveni().isKarKPronajmu());
		values.put("vybstanykrpon", 	camp.getVybaveni().isVybStanyKPron());

		// Integer.valueOf throws NumberFormatException when the season start or end is not a whole
		// number, such as an empty string.
		values.put("openfrom", 		Integer.valueOf(camp.getSezonaStart()));
		values.put("opento", 		Integer.valueOf(camp.getSezonaKonec()));

		values.put("tel", 			camp.getTelefon());
		values.put("email", 		camp.getEmail());
		values.put("www", 			camp.getWww());
		values.put("clen", 			camp.isClen());

		values.put("titleforsearch", StringHelper.prepareForSearch(camp.getNazev()));
     	values.put("addressforsearch", StringHelper.prepareForSearch(DatabaseHelper.getAddress(camp.getAdresa().getUlice(), camp.getAdresa().getMesto())));
     	// The same address text is stored both for display in the suggestion column and, after
     	// prepareForSearch, in addressforsearch above.
     	values.put(SearchManager.SUGGEST_COLUMN_TEXT_2, DatabaseHelper.getAddress(camp.getAdresa().getUlice(), camp.getAdresa().getMesto()));
     	values.put("hasemail", 			camp.hasEmail());
     	values.put("haswww", 			camp.isHasWWW());
     	
     	return values;
	}

}
