/*
 * Reads an input stream to its end as UTF-8, joins the lines and parses the text as a single JSON
 * object. Closing the reader also closes the stream, so each instance serves one getJSON call.
 * I/O, parse and index errors are logged and give null.
 */
package cz.mivovik.campcz.ws;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONFromFile implements GetJSON {
    private InputStream in;

    private static final String TAG = "JSONFromFile";

    public JSONFromFile(InputStream in) {
        this.in = in;
    }

    @Override
    public JSONObject getJSON() {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String response = null;
            while ((response = br.readLine()) != null) {
                // Line breaks are dropped when lines are joined; JSON treats them only as
                // whitespace between tokens.
                sb.append(response);
            }
            return new JSONObject(sb.toString());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } catch (ArrayIndexOutOfBoundsException e){
            Log.e(TAG, e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }
}
