/*
 * Reports whether the system has any active network, using the application-wide context, so no
 * Activity is needed.
 */
package cz.mivovik.campcz.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cz.mivovik.campcz.CampCZApplication;

public class Network {

    /**
     * Is network available on the device?
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) CampCZApplication.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True whenever an active network exists; whether it is actually connected is not checked.
        return activeNetwork != null;
    }
}
