/*
 * Holds one lazily created instance for state the screens share, such as the map's pending camp
 * changes, and two static helpers that pin an activity to its current orientation and release it
 * again. Call lockCurrentOrientation before a task starts and unlockForAllOrientations when it
 * ends; both return quietly on a null activity.
 */
package cz.mivovik.campcz;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.SparseIntArray;

/**
 * Process-wide state shared by the screens, and the orientation lock used while a task runs.
 */
public class AppController {

    private static AppController instance;

    /**
     * Camp id to change for the map: 2 sets the action offer, any other positive value clears it.
     */
    private final SparseIntArray changedVisitedIdsForMap = new SparseIntArray();

    /**
     * Synchronized so that two threads making the first call at once cannot each build an instance
     * and hand out different maps.
     */
    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    /**
     * Returns the live array, so callers add and remove entries on the shared map directly.
     */
    public SparseIntArray getChangedVisitedIdsForMap() {
        return changedVisitedIdsForMap;
    }

    public static void lockCurrentOrientation(Activity activity) {
        if (activity == null) return;
        int orientation = activity.getResources().getConfiguration().orientation;
        // Any orientation other than landscape, undefined included, is locked as portrait.
        activity.setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void unlockForAllOrientations(Activity activity) {
        if (activity == null) return;
        // UNSPECIFIED lets the system choose again, undoing lockCurrentOrientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
