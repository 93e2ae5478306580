package cz.mivovik.campcz;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;

import campservice.CampWebService;
import cz.mivovik.campcz.activity.MainActivity;
import cz.mivovik.campcz.asynch.UpdateIntentService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would: the camp web-service stand-in, the launcher activity and the
 * services that Robolectric only records.
 */
public class TestApp {

    private static CampWebService service;

    /** The stand-in, started once per class loader; the app's service URL points at it. */
    public static synchronized CampWebService service() throws IOException {
        if (service == null) {
            service = new CampWebService(new File("src/main/res/raw/camps.json"));
            service.start();
        }
        return service;
    }

    /** Launches MainActivity as the launcher does and runs the sync it starts. */
    public static ActivityController<MainActivity> launch() throws IOException {
        service();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        runStartedServices();
        return main;
    }

    /** Runs every service the app has started, then lets the main looper finish its work. */
    public static void runStartedServices() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (UpdateIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(UpdateIntentService.class, started).create().handleIntent();
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
