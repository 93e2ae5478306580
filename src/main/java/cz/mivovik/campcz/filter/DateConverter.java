/*
 * Swaps the two halves of a four-character value around a dot, so "0715" becomes "15.07"; a
 * three-character "715" is first padded to "0715".
 */
package cz.mivovik.campcz.filter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DateConverter {
    public static String convertDateFromDBToView(String date) {
        String convertedDate = "";
        if (date != null) {
            if (date.length() == 3) {
                date = "0" + date;
            }
            try {
                // Shorter input throws here; the error is reported and an empty string is
                // returned, the same as for null.
                convertedDate = date.substring(2, 4) + "." + date.substring(0, 2);
            } catch (StringIndexOutOfBoundsException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        return convertedDate;
    }
}
