/*
 * Talks to the camp booking service over HTTP and turns its JSON replies into model objects. URL
 * templates are built once from BASE_URL, which a system property can override, and a locale from
 * StringHelper; each method fills one in with String.format or a {token} replace. Review and photo
 * calls send the UserManager credentials when a user is logged in, and make anonymous requests
 * otherwise. Several methods log parse errors under TAG and return null, so callers must treat
 * null as failure; submitReview also returns -2 for a duplicate.
 */
package cz.mivovik.campcz.ws;

import android.util.Log;

import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.InputStreamEntity;
import cz.mivovik.campcz.model.Adresa;
import cz.mivovik.campcz.model.BaseReview;
import cz.mivovik.campcz.model.Camp;
import cz.mivovik.campcz.model.Camps;
import cz.mivovik.campcz.model.Offers;
import cz.mivovik.campcz.model.Reviews;
import cz.mivovik.campcz.model.Text;
import cz.mivovik.campcz.model.UserManager;
import cz.mivovik.campcz.model.Vybaveni;
import cz.mivovik.campcz.utils.StringHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class CampRestClient extends RestClient{
    /**
     * Read once when the class loads, and every URL constant below is concatenated from it, so
     * setting the property later has no effect.
     */
    private static final String BASE_URL = System.getProperty("campcz.service.url", "https://api.booking.example/service");
    /**
     * Placeholders in order: camp id, review id, photo id as a string, and size; these photo paths
     * always use the cs locale.
     */
    public static final String REVIEW_PHOTO_URL = BASE_URL +"/1.0/cs"  + "/camp/%d" + "/review/%d/photo/%s?size=%s";
    public static final String POST_PHOTO_URL = BASE_URL +"/1.0/cs"  + "/camp/%d" + "/review/%d/photo";
    public static final String DELETE_PHOTO_URL = BASE_URL +"/1.0/cs"  + "/camp/%d" + "/review/%d/photo/%d";

    /**
     * StringHelper.getLocale is baked into the offers, camps, reservation and review-post URLs
     * when the class loads, while the detail, login check and reviews URLs take the locale on each
     * call through their first %s.
     */
    private static final String GET_OFFERS_URL = BASE_URL + "/1.0/" + StringHelper.getLocale() + "/offers";
    private static final String GET_CAMPS_URL = BASE_URL + "/1.0/cs" + "/camps?token={token}&descriptions=" + StringHelper.getLocale();
    private static final String POST_RESERVATION_URL = BASE_URL + "/1.0/" + StringHelper.getLocale() + "/camp/%s/email";
    private static final String GET_DETAIL_URL = BASE_URL + "/1.0/" + "%s" + "/camp/%d/detail";
    private static final String GET_SECURE_LOGIN_CHECK = BASE_URL + "/1.0/" + "%s" + "/user/check";

    private static final String GET_CAMP_REVIEWS = BASE_URL + "/1.0/" + "%s" + "/camp/%s/reviews";
    private static final String POST_REVIEW_URL = BASE_URL + "/1.0/" + StringHelper.getLocale() + "/camp/%d" + "/review";

    public static final String GET_IMG_URL = BASE_URL + "/1.0/cs" + "/camp/%d/photo?size=%s";

    public static final Integer IO_BUFFER_SIZE = 1024;

    private static final String TAG = "CampRestClient";

    /**
     * Returns null only when getJsonObject yields null. A parse error is logged and the values
     * gathered so far are still returned, so a bad discount section gives the action offers with
     * empty discounts.
     */
    public static Offers getActionOffersAndDiscounts() {
        Offers newOffers = new Offers();
        ArrayList<Integer> actionOffers = new ArrayList<>();
        HashMap<Integer, Integer> discounts = new HashMap<>();

        JSONObject obj = getJsonObject(GET_OFFERS_URL);
        if (obj == null) {
            return null;
        }
        try {
            JSONArray offers = obj.getJSONArray("camps");
            for (int i = 0; i < offers.length(); i++) {
                actionOffers.add(offers.getInt(i));
            }
            JSONArray discountCamps = obj.getJSONArray("discountCamps");
            JSONArray discountValues = obj.getJSONArray("discountValues");
            // Discounts are paired by index, camp id to value, and nothing is stored if the arrays
            // differ in length. Example: discountCamps [5,9] and discountValues [10,20] give
            // {5:10, 9:20}.
            if (discountCamps.length() == discountValues.length()){
                for (int i = 0; i < discountCamps.length(); i++) {
                    discounts.put(discountCamps.getInt(i), discountValues.getInt(i));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing data " + e.toString());
        }
        newOffers.setActionOffers(actionOffers);
        newOffers.setDiscounts(discounts);
        return  newOffers;
    }

    //Metoda, ktera vrati objekt nesouci zakladni info o kempech
    public Camps getCampsfromJSON(String token, InputStream data) throws IOException, XmlPullParserException, JSONException {
        // A non-null stream is parsed as bundled data and the token is ignored; otherwise the
        // token is put into the camps URL and the service is queried.
        JSONObject obj = null;
    	List<Camp> listOfCamps = new ArrayList<Camp>();
        List<Text> listTextOfCamps = new ArrayList<Text>();
        Camps newCamps = new Camps();

        if (data != null){
            obj = new JSONFromFile(data).getJSON();
        }
        else{
            obj = new AndroidWebService(GET_CAMPS_URL.replace("{token}", token)).getJSON();
        }

        // A missing top-level field ends parsing and returns a Camps with empty lists, while each
        // camp below has its own try, so one bad entry is logged and skipped without losing the
        // others.
        try {
    		newCamps.setCampDetailUrlMask(obj.getString("CampDetailUrlMask"));
    		newCamps.setCampOffersDetailUrlMask(obj.getString("CampOffersDetailUrlMask"));
    		newCamps.setCampWebUrlMask(obj.getString("CampWebUrlMask"));
    		newCamps.setDiscountInfoUrl(obj.getString("DiscountInfoUrl"));
    		
    		JSONArray arrayCamps = obj.getJSONArray("Updated");
    		
    		newCamps.setToken(obj.getString("Token"));

    		// Removed holds ids as strings that are passed on through setToRemove for the caller
    		// to delete.
    		JSONArray arrayToRemove = obj.getJSONArray("Removed");
    		List<String> listToRemove = new ArrayList<String>();
    		for (int j = 0; j < arrayToRemove.length(); j++) {
    			listToRemove.add(arrayToRemove.getString(j));
			}
    		newCamps.setToRemove(listToRemove);

    		int length =arrayCamps.length();
    		for (int i = 0; i < length; i++) {
    			try{
				    JSONObject kemp = arrayCamps.getJSONObject(i);
				    Camp newCamp = new Camp();

				    newCamp.setId(kemp.getInt("id"));
				    newCamp.setNazev(kemp.getString("name"));
                    // A null stars value is stored as 0, so 0 also stands for an unrated camp.
                    if (!kemp.isNull("stars")){
                        newCamp.setStars(kemp.getInt("stars"));
                    }
                    else{
                        newCamp.setStars(0);
                    }
				    newCamp.setRank(kemp.getString("rank"));

                    if (!kemp.isNull("advertisement")){
				        newCamp.setAdvertisement(kemp.getString("advertisement"));
                    }
                    JSONArray objAdress = kemp.getJSONArray("address");
				    Adresa adress = new Adresa();
				    // The address array is positional: entries 0 and 1 are joined with a space
				    // into the street, 2 is the postal code and 3 the city. An array with fewer
				    // than four entries throws and drops this camp.
				    adress.setUlice(objAdress.getString(0) + " " + objAdress.getString(1));
				    adress.setMesto(objAdress.getString(3));
				    adress.setPsc(objAdress.getString(2));
				    newCamp.setAdresa(adress);
				    newCamp.setLat(kemp.getDouble("latitude"));
				    newCamp.setLng(kemp.getDouble("longitude"));
				    // flags comes as a string holding a decimal bit mask, for example "2049" sets
				    // the bits 1 and 2048. A non-numeric value throws NumberFormatException, which
				    // the JSONException handlers here do not catch.
				    newCamp.setVybaveni(getVybaveni(Integer.parseInt(kemp.getString("flags"))));

                    if (!kemp.isNull("phone")){
                        newCamp.setTelefon(kemp.getString("phone"));
                    }
                    if (!kemp.isNull("email")){
                        newCamp.setEmail(kemp.getString("email"));
                    }
				    // openFromTo is split into two four-character halves for start and end; see
				    // getSezona for the reordering.
				    newCamp.setSezonaStart(getSezona(kemp.getString("openFromTo"),true));
				    newCamp.setSezonaKonec(getSezona(kemp.getString("openFromTo"),false));

				    newCamp.setClen(kemp.getBoolean("member"));
                    if (!kemp.isNull("hasEmail")){
                        newCamp.setHasEmail(kemp.getBoolean("hasEmail"));
                    }
                    if (!kemp.isNull("hasWeb")){
                        newCamp.setHasWWW(kemp.getBoolean("hasWeb"));
                    }

				    JSONArray regions = kemp.getJSONArray("regions");
				    for (int j = 0; j < regions.length(); j++) {
				    	newCamp.addRegion(regions.getInt(j));
					}

                    // The description is optional: a missing descriptions object or locale key
                    // only logs a warning, and the camp is still added without a Text.
                    try{
                        Text newText = new Text();
                        newText.setCampID(newCamp.getId());
                        newText.setLang(StringHelper.getLocale());
                        newText.setText(kemp.getJSONObject("descriptions").getString(StringHelper.getLocale()));
                        listTextOfCamps.add(newText);
                    }
                    catch (JSONException e) {
                        Log.w(TAG, e.getMessage());
                    }
                    listOfCamps.add(newCamp);
				} catch (JSONException e) {
					Log.e(TAG, "Error parsing data "+e.toString());
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "Error parsing data "+e.toString());
		}

        // Both lists are set even after a parse failure, so callers always get non-null, possibly
        // empty lists.
        newCamps.setCamps(listOfCamps);
        newCamps.setTexts(listTextOfCamps);

        return newCamps;
    }

    /**
     * Fills the detail URL with the current locale and camp id and returns its Description field.
     * Returns null when the fetch yields nothing or the field is missing.
     */
    public String getDetaiInfoText(int campId) {
        String url = String.format(GET_DETAIL_URL, StringHelper.getLocale(), campId);
        JSONObject newJson = new JSONFromUrl(url, true).getJSON();
        if (newJson == null) {
            return null;
        }
        try {
            return newJson.getString("Description");
        }   catch (JSONException e) {
            Log.e(TAG, "Error parsing data " + e.toString());
        }
        return null;
    }

    /**
     * Posts a reservation enquiry as JSON and returns true only when the reply's result field
     * equals "ok". IOException is declared and not caught here.
     */
    public boolean submitRequest(String campId, String email, String phone, String msg, String name) throws IOException {
        String result = null;
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source", "android");
            jsonObject.put("name",name);
            jsonObject.put("email",email);
            jsonObject.put("text",msg);
            jsonObject.put("phone", phone);
            jsonObject.put("address", "");
            // The request field is phone and email joined with no separator.
            jsonObject.put("request", phone + email);

            String out = postData(String.format(POST_RESERVATION_URL,campId),jsonObject.toString());
            JSONObject jsonobj=new JSONObject(out.trim());
            result=jsonobj.getString("result");
        }
        catch(JSONException ex){
            Log.e(TAG, "problem with parsing message in sendMail method");
            return false;
        }

        if (result.equals("ok"))
            return true;
        else
            return false;
    }

    /**
     * Returns a three-state Boolean: the server's result, or null when nothing comes back or the
     * reply has no boolean result. The credentials go to JSONFromUrl.getJSON rather than into the
     * URL.
     */
    public static Boolean getCheckLogin(String userName, String password) {
        String url = String.format(GET_SECURE_LOGIN_CHECK, StringHelper.getLocale());
        JSONObject newJson = new JSONFromUrl(url, true).getJSON(userName, password);
        if (newJson == null) {
            return null;
        }
        try {
            return newJson.getBoolean("result");
        }   catch (JSONException e) {
            Log.e(TAG, "Error parsing data " + e.toString());
        }
        return null;
    }

    /**
     * Serialises the review with Gson and posts it, with credentials when logged in. Result
     * mapping: "ok" returns the new review id from the reply, "duplicate" returns -2, and any
     * other result or a JSON parse error returns null.
     */
    public static Integer submitReview(int campId, BaseReview review) throws IOException {
        String result = null;
        String strResult = null;

        try{
            Gson gson = new Gson();
            String jsonInString = gson.toJson(review);

            if (UserManager.isLogged()){
                String userName = UserManager.getUserName();
                String password = UserManager.getPassword();
                strResult = postData(String.format(POST_REVIEW_URL, campId),jsonInString, userName, password);
            }
            else {
                strResult = postData(String.format(POST_REVIEW_URL, campId), jsonInString);
            }
            JSONObject jsonobj=new JSONObject(strResult.trim());
            result=jsonobj.getString("result");
            if (result.equals("ok")) {
                return jsonobj.getInt("id");
            }
            if (result.equals("duplicate")){
                return -2;
            }
        }
        catch(JSONException ex){
            Log.e(TAG, "problem with parsing message in sendMail method");
        }
        return null;
    }
	
    /**
     * Streams the file as a chunked octet-stream body of unknown length (-1). Returns the photo id
     * when the result is "ok", otherwise null; every exception, including a missing file, is
     * logged and swallowed.
     */
    public static Integer sumbitPhoto(int campId, int reviewId, File file) {
        String result = null;
        try {
            InputStreamEntity buffer = new InputStreamEntity(
                    new FileInputStream(file), -1);
            buffer.setContentType("binary/octet-stream");
            buffer.setChunked(true); // Send in multiple parts if needed
            if (UserManager.isLogged()){
                String userName = UserManager.getUserName();
                String password = UserManager.getPassword();
                result = postData(String.format(POST_PHOTO_URL,campId,reviewId), buffer,userName, password, CONTENT_TYPE_OCTET_STREAM);
            }
            else {
                result = postData(String.format(POST_PHOTO_URL, campId, reviewId), buffer, CONTENT_TYPE_OCTET_STREAM);
            }
            JSONObject jsonobj=new JSONObject(result.trim());
            result=jsonobj.getString("result");
            if (result.equals("ok")) {
                return jsonobj.getInt("id");
            }
        } catch (Exception e) {
            Log.e(TAG,e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Returns 0 when the reply's result is "ok", and null for any other result or any exception.
     * The anonymous branch calls deleteData with null as its second argument.
     */
    public static Integer deletePhoto(int campId, int reviewId, int photoId) {
        String result = null;
        try {
            if (UserManager.isLogged()){
                String userName = UserManager.getUserName();
                String password = UserManager.getPassword();
                result = deleteData(String.format(DELETE_PHOTO_URL, campId, reviewId, photoId), userName, password, CONTENT_TYPE_JSON);
            }
            else {
                result = deleteData(String.format(DELETE_PHOTO_URL, campId, reviewId, photoId), null, CONTENT_TYPE_JSON);
            }
            JSONObject jsonobj=new JSONObject(result.trim());
            result=jsonobj.getString("result");
            if (result.equals("ok")) {
                return 0;
            }
        } catch (Exception e) {
            Log.e(TAG,e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Fetches the reviews, with credentials when logged in, and maps the whole reply to Reviews
     * through Gson only when it has a non-null rating. A reply without a rating, or one that fails
     * JSON parsing, gives null.
     */
    public static Reviews getReviews(Integer campId) {
        String strResult;

        try{
            String url = String.format(GET_CAMP_REVIEWS, StringHelper.getLocale(), campId.toString());
            if (UserManager.isLogged()){
                String userName = UserManager.getUserName();
                String password = UserManager.getPassword();
                strResult = getJson(url, userName, password);
            }
            else {
                strResult = getJson(url);
            }
            JSONObject reviews= new JSONObject(strResult.trim());
            if (!reviews.isNull("rating")){
                Gson gson = new Gson();
                return gson.fromJson(reviews.toString(), Reviews.class);
            }
        }
        catch(JSONException ex){
            Log.e(TAG, "problem with parsing message in sendMail method");
        }
        return null;
    }

	/**
	 * Decodes the flag bit mask into equipment booleans, one power of two per feature from 1 to
	 * 16384. Example: flag 8193 sets the first feature (1) and the wifi point (8192), and leaves
	 * all others false.
	 */
	private Vybaveni getVybaveni(Integer flag) throws JSONException {
		Vybaveni vybaveni =  new Vybaveni();
	   
		vybaveni.setChatSeSocZar(isPraticularEquipment(flag,1));
		vybaveni.setChatBezSocZar(isPraticularEquipment(flag,2));
		vybaveni.setPokSeSocZar(isPraticularEquipment(flag,4));
		vybaveni.setPokBezSocZar(isPraticularEquipment(flag,8));		
		vybaveni.setsPripojkouEl(isPraticularEquipment(flag,16));
		vybaveni.setBezPripojek(isPraticularEquipment(flag,32));
		vybaveni.setsPropojkouKanal(isPraticularEquipment(flag,64));
		vybaveni.setsPripojkouVody(isPraticularEquipment(flag,128));
		vybaveni.setKarKPronajmu(isPraticularEquipment(flag,256));
		vybaveni.setVybStanyKPron(isPraticularEquipment(flag,512));
		vybaveni.setMobDomy(isPraticularEquipment(flag,1024));
		vybaveni.setPsiPovoleni(isPraticularEquipment(flag,2048));

        vybaveni.setInternetPoint(isPraticularEquipment(flag, 4096));
        vybaveni.setWifiPoint(isPraticularEquipment(flag, 8192));
        vybaveni.setWifiArea(isPraticularEquipment(flag, 16384));
		return vybaveni;
	}
	
	/**
	 * True when any bit of pow is set in i; each caller passes a single bit. A null i throws when
	 * it is unboxed.
	 */
	private boolean isPraticularEquipment(Integer i, int pow){
		return (i&pow)!=0;
	}
	
	/**
	 * Example: "01040310" gives the start "0401", from "0104", and the end "1003", from "0310".
	 * Any length other than eight gives "" for both ends.
	 */
	private String getSezona(String str, boolean isStart) {
		if (str.length()!=8) return "";
		if (isStart)
			return getFormat(str.substring(0, 4));
		else
			return getFormat(str.substring(4, 8));
	}
	
	/**
	 * Swaps the two-character halves of a four-character string. Any other length gives null,
	 * which getSezona never passes in.
	 */
	private String getFormat(String datum){
		if (datum.length()!=4) return null;
		String denMesic = datum.substring(0, 2);
		String mesicDen = datum.substring(2, 4);
		denMesic = mesicDen + denMesic;
		return denMesic;
	}

    /**
     * Percent-encodes the value as UTF-8 form data, and any failure gives an empty string.
     */
    private static String encodeUrl(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
