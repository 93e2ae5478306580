// Stand-in for the AppRater library: counts launches and days since the first launch and, once
// both are past a few, offers to rate the app in its store page. "No thanks" or rating stops the
// asking; "Later" starts the count again.
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public final class AppRater {

    private static final String TAG = "AppRater";
    private static final String PREFS = "apprater";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String FIRST_LAUNCH = "date_firstlaunch";
    private static final String DONT_SHOW_AGAIN = "dontshowagain";
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final long DAYS_UNTIL_PROMPT = 3;

    private AppRater() {
    }

    /** Call on each launch from an activity; the dialog needs an activity context. */
    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) return;

        long launches = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        long now = System.currentTimeMillis();
        if (firstLaunch == 0) {
            firstLaunch = now;
        }
        prefs.edit().putLong(LAUNCH_COUNT, launches).putLong(FIRST_LAUNCH, firstLaunch).apply();

        if (launches >= LAUNCHES_UNTIL_PROMPT && now - firstLaunch >= DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // The title, message and button texts are fixed English here, while the AppRater library
        // takes them from its translated string resources.
        new AlertDialog.Builder(context)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy " + appName + ", please take a moment to rate it. Thanks!")
                .setPositiveButton("Rate", (dialog, which) -> {
                    prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    try {
                        // This stub always opens the Google Play market link, whereas the library
                        // can be set to send the user to another store.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        Log.w(TAG, "No store app to rate in", e);
                    }
                })
                .setNeutralButton("Later", (dialog, which) ->
                        prefs.edit().putLong(LAUNCH_COUNT, 0).putLong(FIRST_LAUNCH, System.currentTimeMillis()).apply())
                .setNegativeButton("No thanks", (dialog, which) ->
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply())
                .show();
    }
}
