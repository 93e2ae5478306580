package campservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * STAND-IN for the camp web service that the app calls through ws.CampRestClient. It is our own small
 * server, not the real service: an HTTP server on the loopback address, started in-process by the tests
 * and the start class, with its data and state kept in memory and every answer computed from the request
 * and that state.
 * <p>
 * Data: the camps of the bundled camps.json, all at the version of its Token; {@link #putCamp} and
 * {@link #removeCamp} each bump the version, which is the token the client gets back. Users "jan"/"heslo"
 * and "eva"/"tajne" (HTTP basic auth). Offers: action offer on camps 2 and 5, discounts {3: 10 %, 7: 15 %}.
 * State: info requests, reviews (one per user and camp) and their photos.
 * <p>
 * Serves, under {base}/1.0/{lang}/: GET camps?token=&amp;descriptions=, GET offers, GET camp/{id}/detail,
 * POST camp/{id}/email, GET user/check, GET camp/{id}/reviews, POST camp/{id}/review,
 * POST camp/{id}/review/{rid}/photo, GET and DELETE camp/{id}/review/{rid}/photo/{photoId}[?size=].
 * Unknown camps, reviews and photos answer 404 {"result":"error"}; wrong credentials 401.
 * Dates come from Instant.now(), the real clock, which Robolectric does not fake.
 */
public class CampWebService implements HttpHandler {
    public static final String URL_PROPERTY = "campcz.service.url";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String PREFIX = "/service/1.0/";
    private static final String[] MASKS = {"CampDetailUrlMask", "CampOffersDetailUrlMask", "CampWebUrlMask", "DiscountInfoUrl"};
    private static final String[] RATING_PARTS = {"animation", "areal", "place", "sanitation"};

    private final Map<String, String> users = Map.of("jan", "heslo", "eva", "tajne");
    private final JSONObject masks = new JSONObject();
    private final Map<Integer, JSONObject> camps = new TreeMap<>();
    private final Map<Integer, Integer> campVersions = new HashMap<>();
    private final Map<Integer, Integer> removed = new TreeMap<>();
    private final List<Integer> actionCamps = new ArrayList<>(List.of(2, 5));
    private final Map<Integer, Integer> discounts = new LinkedHashMap<>();
    private final List<JSONObject> requests = new ArrayList<>();
    private final Map<Integer, JSONObject> reviews = new LinkedHashMap<>();
    private final Map<Integer, Integer> reviewCamps = new HashMap<>();
    private final Map<Integer, byte[]> photos = new HashMap<>();
    private int version;
    private int nextReviewId = 1;
    private int nextPhotoId = 1;
    private HttpServer server;
    private ExecutorService executor;

    public CampWebService(File bundledCampsJson) throws IOException {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(bundledCampsJson.toPath()), UTF_8));
            for (String mask : MASKS) {
                masks.put(mask, data.opt(mask));
            }
            version = data.getInt("Token");
            JSONArray updated = data.getJSONArray("Updated");
            for (int i = 0; i < updated.length(); i++) {
                JSONObject camp = updated.getJSONObject(i);
                camps.put(camp.getInt("id"), camp);
                campVersions.put(camp.getInt("id"), version);
            }
            JSONArray gone = data.optJSONArray("Removed");
            for (int i = 0; gone != null && i < gone.length(); i++) {
                removed.put(gone.getInt(i), version);
            }
        } catch (JSONException e) {
            throw new IOException("Unreadable camps file " + bundledCampsJson, e);
        }
        discounts.put(3, 10);
        discounts.put(7, 15);
    }

    /**
     * Binds a free loopback port (the one of the URL in the system property, when that is still free, so
     * the static URLs of an already loaded CampRestClient keep working), sets the property and returns
     * the base URL "http://127.0.0.1:port/service".
     */
    public synchronized String start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int port = 0;
        try {
            port = Math.max(URI.create(System.getProperty(URL_PROPERTY, "")).getPort(), 0);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        } catch (BindException e) {
            server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        }
        server.createContext("/service/", this);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        String url = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/service";
        System.setProperty(URL_PROPERTY, url);
        return url;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Adds a new camp or replaces a changed one (by its "id"), at a new version. */
    public synchronized void putCamp(JSONObject camp) {
        int id = camp.optInt("id");
        camps.put(id, camp);
        campVersions.put(id, ++version);
        removed.remove(id);
    }

    /** Removes a camp at a new version. */
    public synchronized void removeCamp(int id) {
        camps.remove(id);
        campVersions.remove(id);
        removed.put(id, ++version);
    }

    public synchronized void setOffers(List<Integer> actionCampIds, Map<Integer, Integer> campDiscounts) {
        actionCamps.clear();
        actionCamps.addAll(actionCampIds);
        discounts.clear();
        discounts.putAll(campDiscounts);
    }

    /** The current version, which the camps answer gives as its Token. */
    public synchronized int getVersion() {
        return version;
    }

    /** The info requests received, each the posted JSON plus "campId". */
    public synchronized List<JSONObject> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The reviews of a camp as the reviews answer lists them. */
    public synchronized List<JSONObject> getReviews(int campId) {
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<Integer, JSONObject> e : reviews.entrySet()) {
            if (reviewCamps.get(e.getKey()) == campId) {
                list.add(e.getValue());
            }
        }
        return list;
    }

    /** The bytes of a stored photo, or null. */
    public synchronized byte[] getPhoto(int photoId) {
        return photos.get(photoId);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            String[] p = path.startsWith(PREFIX) ? path.substring(PREFIX.length()).split("/") : new String[0];
            String route = p.length < 2 || !p[0].matches("[a-z]{2}") ? ""
                    : ex.getRequestMethod() + " " + String.join("/", Arrays.copyOfRange(p, 1, p.length)).replaceAll("\\d+", "#");
            synchronized (this) {
                answer(ex, route, p, body);
            }
        } catch (Exception e) {
            if (ex.getResponseCode() == -1) {
                reply(ex, 500, JSON_TYPE, "{\"result\":\"error\"}".getBytes(UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, String route, String[] p, byte[] body) throws IOException, JSONException {
        String lang = p.length > 0 ? p[0] : "";
        String user = user(ex);
        int campId = number(p, 2);
        JSONObject camp = camps.get(campId);
        JSONObject texts = camp != null ? camp.optJSONObject("descriptions") : null;
        JSONObject review = Integer.valueOf(campId).equals(reviewCamps.get(number(p, 4))) ? reviews.get(number(p, 4)) : null;
        int photoId = number(p, 6);
        if (user == null && (route.startsWith("POST") || route.startsWith("DELETE"))) {
            json(ex, 401, result("unauthorized"));
        } else if (route.equals("GET camps")) {
            Map<String, String> q = query(ex);
            json(ex, 200, camps(q.get("token"), q.get("descriptions")));
        } else if (route.equals("GET offers")) {
            json(ex, 200, new JSONObject().put("camps", new JSONArray(actionCamps))
                    .put("discountCamps", new JSONArray(discounts.keySet())).put("discountValues", new JSONArray(discounts.values())));
        } else if (route.equals("GET user/check") && user != null && user.isEmpty()) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"campcz\"");
            json(ex, 401, result("unauthorized"));
        } else if (route.equals("GET user/check")) {
            json(ex, 200, new JSONObject().put("result", user != null));
        } else if (route.equals("GET camp/#/detail") && texts != null && texts.has(lang)) {
            json(ex, 200, new JSONObject().put("Description", texts.getString(lang)));
        } else if (route.equals("POST camp/#/email") && camp != null) {
            requests.add(new JSONObject(new String(body, UTF_8)).put("campId", campId));
            json(ex, 200, result("ok"));
        } else if (route.equals("GET camp/#/reviews") && camp != null) {
            JSONArray list = new JSONArray();
            List<JSONObject> ratings = new ArrayList<>();
            for (JSONObject r : getReviews(campId)) {
                list.put(r);
                ratings.add(r.getJSONObject("rating"));
            }
            json(ex, 200, new JSONObject().put("reviews", list).put("rating", rating(ratings)));
        } else if (route.equals("POST camp/#/review") && camp != null) {
            postReview(ex, campId, lang, user, new JSONObject(new String(body, UTF_8)));
        } else if (route.equals("POST camp/#/review/#/photo") && review != null) {
            photos.put(nextPhotoId, body);
            review.getJSONArray("photos").put(nextPhotoId);
            json(ex, 200, result("ok").put("id", nextPhotoId++));
        } else if (route.equals("GET camp/#/review/#/photo/#") && review != null && indexOf(review, photoId) >= 0) {
            reply(ex, 200, "image/jpeg", photos.get(photoId));
        } else if (route.equals("DELETE camp/#/review/#/photo/#") && review != null && indexOf(review, photoId) >= 0) {
            review.getJSONArray("photos").remove(indexOf(review, photoId));
            photos.remove(photoId);
            json(ex, 200, result("ok"));
        } else {
            json(ex, 404, result("error"));
        }
    }

    private JSONObject camps(String token, String lang) throws JSONException {
        int since = token != null && token.matches("\\d{1,9}") ? Integer.parseInt(token) : 0;
        JSONArray updated = new JSONArray();
        for (Map.Entry<Integer, JSONObject> e : camps.entrySet()) {
            if (campVersions.get(e.getKey()) > since) {
                JSONObject camp = new JSONObject(e.getValue().toString());
                JSONObject texts = e.getValue().optJSONObject("descriptions");
                if (lang != null) {
                    camp.put("descriptions", texts != null && texts.has(lang) ? new JSONObject().put(lang, texts.get(lang)) : new JSONObject());
                }
                updated.put(camp);
            }
        }
        JSONArray gone = new JSONArray();
        for (Map.Entry<Integer, Integer> e : removed.entrySet()) {
            if (e.getValue() > since) {
                gone.put(String.valueOf(e.getKey()));
            }
        }
        return new JSONObject(masks.toString()).put("Token", String.valueOf(version)).put("Removed", gone).put("Updated", updated);
    }

    /** A new review gets an id; a signed-in user's second review of a camp updates the first, keeping its id. */
    private void postReview(HttpExchange ex, int campId, String lang, String user, JSONObject in) throws IOException, JSONException {
        JSONObject review = null;
        for (JSONObject r : getReviews(campId)) {
            if (!user.isEmpty() && user.equals(r.optString("user"))) {
                review = r;
            }
        }
        boolean duplicate = review != null;
        if (!duplicate) {
            review = new JSONObject().put("id", nextReviewId).put("photos", new JSONArray()).put("replies", 0).put("removed", false);
            if (!user.isEmpty()) {
                review.put("user", user);
            }
            reviews.put(nextReviewId, review);
            reviewCamps.put(nextReviewId++, campId);
        }
        for (String key : new String[]{"title", "text", "dateFrom", "dateTo"}) {
            review.put(key, in.opt(key));
        }
        JSONObject rating = in.optJSONObject("rating");
        review.put("rating", rating(List.of(rating != null ? rating : new JSONObject())))
                .put("language", lang).put("date", Instant.now().toEpochMilli());
        json(ex, 200, duplicate ? result("duplicate") : result("ok").put("id", review.getInt("id")));
    }

    /** Averages each part over the given ratings; "all" is the mean of the parts. */
    private static JSONObject rating(List<JSONObject> ratings) throws JSONException {
        JSONObject out = new JSONObject();
        double all = 0;
        for (String part : RATING_PARTS) {
            double sum = 0;
            for (JSONObject r : ratings) {
                sum += r.optDouble(part, 0);
            }
            double average = ratings.isEmpty() ? 0 : sum / ratings.size();
            out.put(part, average);
            all += average / RATING_PARTS.length;
        }
        return out.put("all", all);
    }

    private static int number(String[] p, int i) {
        return p.length > i && p[i].matches("\\d{1,9}") ? Integer.parseInt(p[i]) : -1;
    }

    private static int indexOf(JSONObject review, int photoId) {
        JSONArray ids = review.optJSONArray("photos");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optInt(i) == photoId) {
                return i;
            }
        }
        return -1;
    }

    /** The basic-auth user when the password fits, "" with no credentials, null with wrong ones. */
    private String user(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return "";
        }
        String[] up = new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF_8).split(":", 2);
        return up.length == 2 && up[1].equals(users.get(up[0])) ? up[0] : null;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return q;
    }

    private static JSONObject result(String value) throws JSONException {
        return new JSONObject().put("result", value);
    }

    private static void json(HttpExchange ex, int code, JSONObject answer) throws IOException {
        reply(ex, code, JSON_TYPE, answer.toString().getBytes(UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
