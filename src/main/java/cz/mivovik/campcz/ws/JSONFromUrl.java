package cz.mivovik.campcz.ws;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object fetched from a URL by GET. getJSON gives null when no answer arrives or the answer
 * is not a JSON object.
 */
public class JSONFromUrl implements GetJSON {
    private String url;

    private static final String TAG = "JSONFromUrl";

    /**
     * The flag has no effect; every caller passes true.
     */
    public JSONFromUrl(String url, boolean flag) {
        this.url = url;
    }

    @Override
    public JSONObject getJSON() {
        return toJSON(RestClient.getJson(url));
    }

    public JSONObject getJSON(String user, String password) {
        return toJSON(RestClient.getJson(url, user, password));
    }

    private JSONObject toJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json.trim());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }
}
