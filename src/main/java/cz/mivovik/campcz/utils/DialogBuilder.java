/*
 * Builds and immediately shows an alert dialog with a title and message given as string resource
 * IDs and one OK button that only dismisses it; returns the shown dialog.
 */
package cz.mivovik.campcz.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogBuilder {

    /**
     * Show simple alert dialog
     */
    public static AlertDialog showAlertDialog(int message, int title, Activity activity) {
        return new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton("OK", null).show();
    }
}
