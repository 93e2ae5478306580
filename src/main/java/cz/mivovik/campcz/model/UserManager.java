/*
 * Keeps the signed-in user's name, password and a remove-ads flag in one private SharedPreferences
 * file named by PROP_USR_PREF_NAME, reached through the application-wide context from
 * CampCZApplication. Each method reopens that file by name, so every method sees the same data and
 * nothing is cached here. Setters write with apply(), which updates the in-memory preferences at
 * once and saves to disk in the background. isLogged() reads both credentials back, and clear()
 * empties the whole file, the remove-ads flag included.
 */
package cz.mivovik.campcz.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cz.mivovik.campcz.CampCZApplication;

public class UserManager {

    private static String PROP_USR_PREF_NAME = "usr_pref";
    private static String PROP_USR_USER_NAME = "usr_user_name";
    private static String PROP_USR_PASSWORD = "usr_password";
    private static String PROP_USR_REMOVED_ADS = "PROP_USR_REMOVED_ADS";

    public static boolean removeAds(){
        SharedPreferences sharedPref = CampCZApplication.getContext().getSharedPreferences(
                PROP_USR_PREF_NAME, Context.MODE_PRIVATE);
        // Falls back to false when the flag was never stored, so ads stay on by default.
        return sharedPref.getBoolean(PROP_USR_REMOVED_ADS, false);
    }

    public static void setRemoveAds(Boolean removeAds){
        SharedPreferences sharedPref = CampCZApplication.getContext().getSharedPreferences(
                PROP_USR_PREF_NAME, Context.MODE_PRIVATE);
        sharedPref.edit().putBoolean(PROP_USR_REMOVED_ADS,removeAds).apply();
    }

    public static String getUserName(){
        SharedPreferences sharedPref = CampCZApplication.getContext().getSharedPreferences(
                PROP_USR_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString(PROP_USR_USER_NAME, null);
    }

    public static void setUserName(String userName){
        // Null or empty names are ignored rather than written, so this cannot erase a stored name;
        // only clear() does that.
        if(!TextUtils.isEmpty(userName)){
            SharedPreferences sharedPref = CampCZApplication.getContext().getSharedPreferences(
                    PROP_USR_PREF_NAME, Context.MODE_PRIVATE);
            sharedPref.edit().putString(PROP_USR_USER_NAME,userName).apply();
        }
    }

    public static String getPassword(){
        SharedPreferences sharedPref = CampCZApplication.getContext().getSharedPreferences(
                PROP_USR_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString(PROP_USR_PASSWORD, null);
    }

    public static void setPassword(String password){
        if(!TextUtils.isEmpty(password)){
            SharedPreferences sharedPref = CampCZApplication.getContext().getSharedPreferences(
                    PROP_USR_PREF_NAME, Context.MODE_PRIVATE);
            sharedPref.edit().putString(PROP_USR_PASSWORD,password).apply();
        }
    }

    /**
     * Each half is checked on its own, so an empty name with a non-empty password still stores the
     * password.
     */
    public static void setUser(String userName, String password){
        setUserName(userName);
        setPassword(password);
    }

    public static boolean isLogged(){
        // Both values must be non-empty; a stored name without a password, or the reverse, counts
        // as not logged in.
        return !TextUtils.isEmpty(getPassword()) && !TextUtils.isEmpty(getUserName());
    }

    public static void clear(){
        SharedPreferences sharedPref = CampCZApplication.getContext().getSharedPreferences(
                PROP_USR_PREF_NAME, Context.MODE_PRIVATE);
        sharedPref.edit().clear().apply();
    }
}
