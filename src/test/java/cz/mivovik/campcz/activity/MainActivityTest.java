/*
 * Tests the main screen's view choice, its menu and the log-in flow. Each test starts from a fresh
 * service and launches MainActivity through TestApp. setUp makes AsyncTasks run on the calling
 * thread, so background work ends before the next assertion. Log-in goes through a LoginActivity
 * built from the intent the menu started, and its result is handed back to MainActivity by hand,
 * as the two activities are built apart. Menu state is read from the toolbar's menu after idling
 * the looper.
 */
package cz.mivovik.campcz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.freshService();
        // Runnable::run makes each AsyncTask execute on the caller, so its background and
        // post-execute steps finish inside the click that started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static boolean listShown(MainActivity main) {
        // Both checks are needed: a checked radio button alone could pass while the map fragment
        // still shows.
        return ((RadioButton) main.findViewById(R.id.listRadioButton)).isChecked()
                && !main.getSupportFragmentManager().findFragmentByTag("mapFragment").isVisible();
    }

    private static SharedPreferences prefs() {
        // The same file MainActivity keeps the view choice in; mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFFILE, 0);
    }

    @Test
    public void listChoiceIsStoredAsOrdinalAndHoldsAfterRestart() throws Exception {
        MainActivity main = TestApp.launch().get();
        main.findViewById(R.id.listRadioButton).performClick();
        TestApp.idle();
        assertTrue(listShown(main));
        // The list is stored as ordinal 1; the default -1 would show the key was never written.
        assertEquals(1, prefs().getInt("camps_view", -1));
        // A fresh launch reads the stored ordinal back and shows the list again.
        assertTrue(listShown(TestApp.launch().get()));

        // An ordinal no view has leaves the map.
        prefs().edit().putInt("camps_view", 5).commit();
        assertTrue(TestApp.launch().get().getSupportFragmentManager().findFragmentByTag("mapFragment").isVisible());
    }

    @Test
    public void menuOpensItsScreens() throws Exception {
        MainActivity main = TestApp.launch().get();
        // items and screens are parallel arrays matched by index.
        int[] items = {R.id.menu_filter, R.id.menu_help, R.id.menu_other_apps, R.id.menu_about, R.id.menu_voucher};
        Class<?>[] screens = {FilterActivity.class, HelpActivity.class, OtherAppsActivity.class, AboutActivity.class, VoucherActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Add-camp starts a mail intent instead of a screen; its text must begin with the
        // addemailtext string.
        shadowOf(main).clickMenuItem(R.id.menu_add_camp);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.addemailtext)));
    }

    private static Menu menu(MainActivity main) {
        // Idling first lets a pending menu rebuild run before the items are read.
        TestApp.idle();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /** Logs in through the menu's log-in screen and hands its result back to the main screen. */
    private static LoginActivity logIn(MainActivity main, String user, String password) {
        shadowOf(main).clickMenuItem(R.id.menu_login);
        Intent started = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        ((EditText) login.findViewById(R.id.userNameEditText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        TestApp.idle();
        // Only a finished login sends its result; a failed one leaves the screen open and the main
        // screen unchanged.
        if (login.isFinishing()) {
            // The data is null because only the result code is read.
            shadowOf(main).receiveResult(started, shadowOf(login).getResultCode(), null);
        }
        return login;
    }

    @Test
    public void loginWithKnownUserSwapsMenuAndLogoutSwapsBack() throws Exception {
        MainActivity main = TestApp.launch().get();
        // A user the fresh service accepts: the login screen finishes and the menu swaps login for
        // logout.
        assertTrue(logIn(main, "jan", "heslo").isFinishing());
        assertFalse(menu(main).findItem(R.id.menu_login).isVisible());
        assertTrue(menu(main).findItem(R.id.menu_logout).isVisible());

        shadowOf(main).clickMenuItem(R.id.menu_logout);
        // Logging out shows a toast and brings the login item back.
        assertEquals(main.getString(R.string.you_are_logged_out), ShadowToast.getTextOfLatestToast());
        assertTrue(menu(main).findItem(R.id.menu_login).isVisible());
    }

    @Test
    public void wrongPasswordKeepsLoginAndSaysWhy() throws Exception {
        MainActivity main = TestApp.launch().get();
        LoginActivity login = logIn(main, "jan", "spatne");
        assertFalse(login.isFinishing());
        // The error sits on the password field; String.valueOf turns a null error into "null", so
        // a missing error fails the check readably.
        assertEquals(main.getString(R.string.login_wrong),
                String.valueOf(((EditText) login.findViewById(R.id.passwordEditText)).getError()));
        assertTrue(menu(main).findItem(R.id.menu_login).isVisible());
    }

    @Test
    public void unreachableServiceSaysSo() throws Exception {
        MainActivity main = TestApp.launch().get();
        // Stopping the service after launch makes the login call fail to connect, which yields a
        // toast instead of a field error.
        TestApp.service().stop();
        LoginActivity login = logIn(main, "jan", "heslo");
        assertFalse(login.isFinishing());
        assertEquals(main.getString(R.string.login_service_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
