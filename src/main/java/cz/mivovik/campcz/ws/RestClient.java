/*
 * Sends GET, POST and DELETE requests and returns the answer body as text. Every public overload
 * funnels into execute, which sets the Content-Type header and adds a basic-auth header when
 * credentials exist. execute also opens and closes a fresh HTTP client on each call. A failed GET
 * is logged and becomes null, and text that doesn't parse also becomes null. POST and DELETE pass
 * IOException on to the caller.
 */
package cz.mivovik.campcz.ws;

import android.util.Base64;
import android.util.Log;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpHeaders;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpDelete;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain HTTP calls of the camp web service. Every answer is read as UTF-8 text whatever its
 * status; user and password, when given, travel as HTTP basic authentication.
 */
public class RestClient {
    public static final String CONTENT_TYPE_JSON = "application/json; charset=UTF-8";
    public static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";
    private static final String UTF_8 = "UTF-8";
    private static final String TAG = "RestClient";

    /**
     * Returns null when no answer arrives or it is not a JSON object.
     */
    public static JSONObject getJsonObject(String url) {
        return toJsonObject(getJson(url));
    }

    /**
     * Trims surrounding whitespace first. Text that isn't a JSON object, such as an array or an
     * error page, is logged and gives null, as does a null body.
     */
    static JSONObject toJsonObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json.trim());
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing data " + e.toString());
        }
        return null;
    }

    public static String getJson(String url) {
        // The null resolves to the credentials overload, so this GET goes without an Authorization
        // header.
        return getJson(url, null);
    }

    public static String getJson(String url, String user, String password) {
        // Always wraps the pair, so this overload always sends an Authorization header.
        return getJson(url, new UsernamePasswordCredentials(user, password));
    }

    /**
     * Returns null when the request fails.
     */
    private static String getJson(String url, UsernamePasswordCredentials credentials) {
        try {
            return execute(new HttpGet(url), credentials, CONTENT_TYPE_JSON);
        } catch (IOException e) {
            Log.e(TAG, "GET " + url + " failed: " + e.toString());
        }
        return null;
    }

    public static String postData(String url, String json) throws IOException {
        // The JSON string goes as a UTF-8 entity under the JSON content type, without
        // authentication.
        return postData(url, new StringEntity(json, UTF_8), CONTENT_TYPE_JSON);
    }

    public static String postData(String url, String json, String user, String password) throws IOException {
        return postData(url, new StringEntity(json, UTF_8), user, password, CONTENT_TYPE_JSON);
    }

    public static String postData(String url, HttpEntity entity, String contentType) throws IOException {
        // The cast selects the private credentials overload; null there means no Authorization
        // header is added.
        return postData(url, entity, (UsernamePasswordCredentials) null, contentType);
    }

    public static String postData(String url, HttpEntity entity, String user, String password, String contentType) throws IOException {
        return postData(url, entity, new UsernamePasswordCredentials(user, password), contentType);
    }

    private static String postData(String url, HttpEntity entity, UsernamePasswordCredentials credentials, String contentType) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        return execute(post, credentials, contentType);
    }

    public static String deleteData(String url, String user, String password, String contentType) throws IOException {
        return deleteData(url, new UsernamePasswordCredentials(user, password), contentType);
    }

    /**
     * With null credentials the request goes without authentication.
     */
    public static String deleteData(String url, UsernamePasswordCredentials credentials, String contentType) throws IOException {
        return execute(new HttpDelete(url), credentials, contentType);
    }

    /**
     * Content-Type is set on every request, GET and DELETE included, to the caller's value.
     */
    private static String execute(HttpRequestBase request, UsernamePasswordCredentials credentials, String contentType) throws IOException {
        request.setHeader(HttpHeaders.CONTENT_TYPE, contentType);
        if (credentials != null) {
            String userPassword = credentials.getUserName() + ":" + credentials.getPassword();
            // For user u and password p, the header is "Basic " followed by the Base64 of "u:p"
            // encoded as UTF-8. NO_WRAP keeps the value on one line, as a header value must be.
            request.setHeader(HttpHeaders.AUTHORIZATION, "Basic " + Base64.encodeToString(userPassword.getBytes(UTF_8), Base64.NO_WRAP));
        }
        // A new client on every call means no connection is reused between calls. The response
        // closes before the client, and both close even when reading the body throws.
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            CloseableHttpResponse response = client.execute(request);
            try {
                HttpEntity answer = response.getEntity();
                // An answer without a body gives null. An error status still returns its body
                // text, because the status is never checked.
                return answer == null ? null : EntityUtils.toString(answer, UTF_8);
            } finally {
                response.close();
            }
        } finally {
            client.close();
        }
    }
}
