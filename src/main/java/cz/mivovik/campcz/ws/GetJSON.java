/*
 * Common contract for JSON sources, implemented by AndroidWebService and JSONFromFile, so callers
 * read either one the same way.
 */
package cz.mivovik.campcz.ws;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public interface GetJSON {
	JSONObject getJSON() throws IOException, XmlPullParserException, JSONException;
}
