/*
 * Converts a pixel length to density-independent pixels.
 */
package cz.mivovik.campcz.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ViewHelper {

    /**
     * Convert pixels to DP
     */
    public static int convertPixelsToDp(float pixels, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline, so at 480 dpi 90 px gives 90 / 3 = 30 dp.
        float dp = pixels / (metrics.densityDpi / 160f);

        return Math.round(dp);
    }
}
