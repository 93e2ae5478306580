/*
 * Wraps one URL behind the GetJSON interface: getJSON logs the URL at debug level and returns the
 * object built by JSONFromUrl with a true flag. The no-argument constructor leaves the URL null.
 */
package cz.mivovik.campcz.ws;

import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class AndroidWebService implements GetJSON {
	private String url;
	private String TAG = AndroidWebService.class.getCanonicalName();
	
	public AndroidWebService(){}
	
	public AndroidWebService(String url){
		this.url = url;
	}
	
	@Override
	public JSONObject getJSON() throws IOException, XmlPullParserException, JSONException {
		Log.d(TAG, url);
		return new JSONFromUrl(url, true).getJSON();
	}

}
