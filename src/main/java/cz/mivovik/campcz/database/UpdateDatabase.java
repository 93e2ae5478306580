/*
 * Refreshes the local camp database: it picks a data source, saves the URL settings that source
 * carries, then writes camps and texts through their data sources. An empty saved token, as left
 * by DatabaseHelper.onCreate, selects the bundled camps resource; otherwise the web service is
 * queried with the token. Network and parse errors on the web path propagate to the caller.
 */
package cz.mivovik.campcz.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.datasource.CampDataSource;
import cz.mivovik.campcz.datasource.TextDataSource;
import cz.mivovik.campcz.filter.FilterData;
import cz.mivovik.campcz.model.Camps;
import cz.mivovik.campcz.model.SettingsManager;
import cz.mivovik.campcz.ws.CampRestClient;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateDatabase {
	
	private static String TAG = "cz.mivovik.campcz.database.UpdateDatabase";

	public static void updateDatabaseFromWS(Context context) throws IOException, XmlPullParserException, JSONException {

		Camps camps;
		SharedPreferences settings = context.getSharedPreferences(
				"campcz_pref", Context.MODE_PRIVATE);
		// First time lets load data from file
		if (TextUtils.isEmpty(settings
				.getString("camps_token1", ""))) {
			camps = getCampyFile(context);
		} else {
			camps = getCampyWS(context);
		}

		SettingsManager settingsManager = new SettingsManager(context);
		settingsManager.setCampDetailUrlMask(camps.getCampDetailUrlMask());
		settingsManager.setCampOffersDetailUrlMask(camps
				.getCampOffersDetailUrlMask());
		settingsManager.setCampWebUrlMask(camps.getCampWebUrlMask());
		settingsManager.setDiscountInfoUrl(camps.getDiscountInfoUrl());
		// The map is flagged for update only when at least one camp arrived, though the URL
		// settings above are saved either way.
		if (camps.getCamps().size() != 0 ) {
			FilterData.getInstance().setUpdateMap(true);
		}
		
		CampDataSource campDataSource = new CampDataSource(context);
		// Each data source is opened, written and closed in turn, with camps stored before texts.
		campDataSource.open();
		campDataSource.updateCampData(camps);
		campDataSource.close();
		
		TextDataSource textDataSource = new TextDataSource(context);
		textDataSource.open();
		textDataSource.insertOrUpdate(camps.getTexts());
		textDataSource.close();

	}
	
	private static Camps getCampyWS(Context context) throws IOException,
			XmlPullParserException, JSONException {

		CampRestClient wsClient = new CampRestClient();
		SharedPreferences settings = context.getSharedPreferences(
				"campcz_pref", Context.MODE_PRIVATE);

		// Passes the saved token with no stream, the inverse of getCampyFile, which passes a
		// stream and no token.
		return wsClient.getCampsfromJSON(
				settings.getString("camps_token1", ""), null);

	}

	private static Camps getCampyFile(Context context) {

		InputStream inputStream = context.getResources().openRawResource(
				R.raw.camps);

		CampRestClient wsClient = new CampRestClient();
		try {
			return wsClient.getCampsfromJSON(null, inputStream);
		} catch (Exception e) {
			Log.e("getCampyFile",
					e.getMessage() + " Is not possible to get JSON from file!");
		}
		return null;

	}

}
