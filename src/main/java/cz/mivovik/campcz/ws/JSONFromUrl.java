/*
 * Wraps one URL for a GET through RestClient and parses the body into a JSONObject. Through the
 * GetJSON interface the request goes without authentication; the two-argument overload sends
 * basic-auth credentials.
 */
package cz.mivovik.campcz.ws;

import org.json.JSONObject;

/**
 * JSON object fetched from a URL by GET. getJSON gives null when no answer arrives or the answer
 * is not a JSON object.
 */
public class JSONFromUrl implements GetJSON {
    private String url;

    /**
     * The flag has no effect; every caller passes true.
     */
    public JSONFromUrl(String url, boolean flag) {
        this.url = url;
    }

    @Override
    public JSONObject getJSON() {
        return RestClient.getJsonObject(url);
    }

    /**
     * Same parse, but the GET carries user and password as basic authentication.
     */
    public JSONObject getJSON(String user, String password) {
        return RestClient.toJsonObject(RestClient.getJson(url, user, password));
    }
}
