/*
 * Saves the application context and builds one Otto bus when the process starts, then hands both
 * out through static getters, so code with no context of its own can reach them.
 */
package cz.mivovik.campcz;

import android.app.Application;
import android.content.Context;

import com.squareup.otto.Bus;

/**
 * The application: keeps its context and one Otto bus for the whole app.
 */
public class CampCZApplication extends Application {

    /**
     * The public key the billing library checks purchases with. No key is set here.
     */
    public static final String base64EncodedPublicKey = "";

    private static Context context;
    private static Bus bus;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        bus = new Bus();
    }

    /**
     * Both getters return null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    public static Bus getBus() {
        return bus;
    }
}
