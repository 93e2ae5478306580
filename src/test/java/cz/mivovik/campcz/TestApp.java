/*
 * Test harness shared by the activity tests. It keeps one CampWebService in a static field and
 * launches MainActivity with a launcher intent after resetting process-wide state. After
 * launching, it runs by hand the service intents that Robolectric only queues. Tests call
 * freshService and then launch in setup, and call idle after actions whose effects are posted to
 * the main looper.
 */
package cz.mivovik.campcz;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import campservice.CampWebService;
import cz.mivovik.campcz.activity.MainActivity;
import cz.mivovik.campcz.asynch.UpdateIntentService;
import cz.mivovik.campcz.filter.FilterData;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would: the camp web-service stand-in, the launcher activity and the
 * services that Robolectric only records.
 */
public class TestApp {

    /**
     * Shared by every test in the JVM; the synchronized methods guard its replacement.
     */
    private static CampWebService service;

    /** The running stand-in, started on first use; the app's service URL points at it. */
    public static synchronized CampWebService service() throws IOException {
        return service != null ? service : freshService();
    }

    /** A new stand-in with its initial data, in place of the running one and at the same URL. */
    public static synchronized CampWebService freshService() throws IOException {
        if (service != null) {
            // The running service is stopped before the new one starts, as both use the same URL.
            service.stop();
        }
        // The data path is relative to the working directory, so tests must run from the module
        // root.
        service = new CampWebService(new File("src/main/res/raw/camps.json"));
        service.start();
        return service;
    }

    /** Launches MainActivity as the launcher does in a new process and runs the sync it starts. */
    public static ActivityController<MainActivity> launch() throws Exception {
        // Starts CampWebService first if needed, before the activity can reach its URL.
        service();
        newProcess();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        runStartedServices();
        return main;
    }

    /** Runs every service the app has started, then lets the main looper finish its work. */
    public static void runStartedServices() {
        Intent started;
        // Drains the queue of recorded service starts. Intents for other services are taken off
        // and dropped. handleIntent runs UpdateIntentService on this thread, so its sync is done
        // when the loop ends.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (UpdateIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(UpdateIntentService.class, started).create().handleIntent();
            }
        }
        idle();
    }

    /** Clears the state that lives for a process, as a new process of the app would have it. */
    public static void newProcess() throws Exception {
        for (String flag : new String[]{"wasUpdated", "wasDistanceInit"}) {
            // The fields are static, hence the null target; renaming either one makes
            // getDeclaredField throw NoSuchFieldException.
            Field field = MainActivity.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
        FilterData.reset();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
