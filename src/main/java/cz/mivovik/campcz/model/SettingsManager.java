/*
 * Wraps a private `SharedPreferences` file holding four URL masks. Each getter returns null for a
 * key that was never stored. Each setter writes through `commit()`, which blocks until the write
 * finishes. `clear` removes every key in the file at once.
 */
package cz.mivovik.campcz.model;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager {
	private static String PROP_SET_PREF_NAME = "set_pref"; 
	private static String PROP_SET_DETAIL_URL = "set_detail_url";
	private static String PROP_SET_DETAIL_OFFER_URL = "set_detail_offer_url";
	private static String PROP_SET_WEB_URL = "set_web_url";
	private static String PROP_SET_DISCOUNT_INFO_URL = "set_discount_info_url";
	
	private SharedPreferences prefs;
	
	public SettingsManager(Context context) {
		// `MODE_PRIVATE` limits the file to this app. Every instance built with any context from
		// this app reads and writes the same file.
		prefs = context.getSharedPreferences(PROP_SET_PREF_NAME, Context.MODE_PRIVATE);
	}
	
	public void clear() {
		// `commit()` is synchronous, so after this call every getter returns null.
		prefs.edit().clear().commit();
	}
	
	public String getCampDetailUrlMask() {
		return prefs.getString(PROP_SET_DETAIL_URL, null);
	}
	
	public void setCampDetailUrlMask(String value) {
		prefs.edit().putString(PROP_SET_DETAIL_URL, value).commit();
	}
	
	public String getCampOffersDetailUrlMask() {
		return prefs.getString(PROP_SET_DETAIL_OFFER_URL, null);
	}
	
	public void setCampOffersDetailUrlMask(String value) {
		prefs.edit().putString(PROP_SET_DETAIL_OFFER_URL, value).commit();
	}
	
	public String getCampWebUrlMask() {
		return prefs.getString(PROP_SET_WEB_URL, null);
	}
	
	public void setCampWebUrlMask(String value) {
		prefs.edit().putString(PROP_SET_WEB_URL, value).commit();
	}
	
	public String getDiscountInfoUrl() {
		return prefs.getString(PROP_SET_DISCOUNT_INFO_URL, null);
	}
	
	public void setDiscountInfoUrl(String value) {
		prefs.edit().putString(PROP_SET_DISCOUNT_INFO_URL, value).commit();
	}
}
