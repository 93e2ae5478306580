/*
 * Boots the app once under Robolectric on a 360×640 dp screen with native graphics, and saves what
 * it draws. main runs this class through JUnit, prints each failure's stack trace and exits with 0
 * only when every test passed. The single test launches MainActivity through TestApp. It then
 * draws the window's decor view into an ARGB bitmap of the same size and writes that bitmap as a
 * PNG.
 */
package cz.mivovik.campcz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cz.mivovik.campcz.activity.MainActivity;

/**
 * Starts the app in its host: the camp web-service stand-in, MainActivity as the launcher starts
 * it, the first sync, and a picture of the screen in target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    public static void main(String[] args) {
        // Set before JUnit runs any test, so the Robolectric runner already sees it when it
        // starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity main = TestApp.launch().get();
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory; the target folder must already exist, or
        // FileOutputStream throws and the test fails.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the service address as read from the campcz.service.url system property.
        System.out.println("Camp web service stand-in at " + System.getProperty("campcz.service.url"));
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
