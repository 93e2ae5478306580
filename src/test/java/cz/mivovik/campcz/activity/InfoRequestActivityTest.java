/*
 * Drives the camp question form under Robolectric. setUp opens camp 8's detail, clicks its ask
 * button and builds the form from the intent that click started. Each test fills the four fields
 * and presses the send menu item. Warnings are read back from the latest alert dialog, whose lines
 * join in the order name, e-mail, question, so expected texts are sums of the constants. A full
 * request is checked on the service side through TestApp.service().getRequests(), and the thread
 * that sends it is tracked by scanning the stacks of live threads.
 */
package cz.mivovik.campcz.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoRequestActivityTest {

    /**
     * Each warning ends with a space and a newline, so a message with several problems is the
     * plain concatenation of these lines, e.g. NAME + BAD_EMAIL for an empty name and a bad
     * address.
     */
    private static final String NAME = "Please fill in your name. \n";
    private static final String EMAIL = "Please fill in your e-mail. \n";
    private static final String BAD_EMAIL = "The e-mail address is not valid. \n";
    private static final String TEXT = "Please write your question. \n";

    private InfoRequestActivity request;

    @Before
    public void setUp() throws Exception {
        TestApp.freshService();
        TestApp.launch();
        DetailActivity detail = DetailActivityTest.open(
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).setData(Uri.parse("8")));
        detail.findViewById(R.id.askButton).performClick();
        request = Robolectric.buildActivity(InfoRequestActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // getNextStartedActivity removes the intent it returns, so the empty loop drains the queue
        // and later reads see only what the form itself starts.
        while (shadowOf(request).getNextStartedActivity() != null) {
            // the launch's permission request
        }
    }

    @Test
    public void emptyNameAndBadEmailGetBothWarnings() throws Exception {
        assertEquals(NAME + BAD_EMAIL, send("", "jan@example", "", "Is it open in May?"));
        // A rejected form must post nothing to the service.
        assertTrue(TestApp.service().getRequests().isEmpty());
    }

    @Test
    public void eachMissingInputAddsItsLine() {
        // Inputs of one space count as missing, giving NAME and TEXT; the empty phone never adds a
        // line, so it is optional.
        assertEquals(NAME + EMAIL + TEXT, send(" ", "", "", " "));
        assertEquals(TEXT, send("Jan", "jan@example.cz", "", ""));
    }

    @Test
    public void emailCheckWantsNameAtSignAndDomainEnding() {
        // Each address fails another part: no at sign, nothing before it, no dot ending after it,
        // nothing between the at sign and the dot. Passing the address as the assertion message
        // names the one that failed.
        for (String email : new String[]{"jan.example.cz", "@example.cz", "jan@example", "jan@.cz"}) {
            assertEquals(email, BAD_EMAIL, send("Jan", email, "", "Is it open?"));
        }
    }

    @Test
    public void fullRequestReachesTheServiceSaysItWasSentAndLeadsBack() throws Exception {
        send("Jan Novák", "jan.novak@mail.example.cz", "+420 123 456 789", "Is it open in May?");
        // The worker thread shows its dialogs, then has the progress dialog dismissed and loops
        // until they are closed.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls at most 250 times 20 ms, about five seconds, idling the main looper each round so
        // the dialog calls the worker posts can run.
        for (int i = 0; i < 250 && progress.isShowing(); i++) {
            Thread.sleep(20);
            TestApp.idle();
        }
        // Once the progress dialog is gone, the latest alert is the confirmation.
        assertEquals(request.getString(R.string.dialog_sendmessage_wassend), message());
        List<JSONObject> requests = TestApp.service().getRequests();
        assertEquals(1, requests.size());
        JSONObject posted = requests.get(0);
        // The camp id comes from the "8" data URI that setUp gives DetailActivity.
        assertEquals(8, posted.getInt("campId"));
        assertEquals("Jan Novák", posted.getString("name"));
        assertEquals("jan.novak@mail.example.cz", posted.getString("email"));
        assertEquals("+420 123 456 789", posted.getString("phone"));
        assertEquals("Is it open in May?", posted.getString("text"));

        // The neutral button closes the confirmation. The next started intent is polled without
        // idling, so it may be started from the worker thread.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent back = null;
        for (int i = 0; i < 250 && (back = shadowOf(request).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(DetailActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("8", back.getDataString());
        // The test waits for the sender thread to end, so a thread left running makes it fail
        // here.
        for (int i = 0; i < 250 && senderAlive(); i++) {
            Thread.sleep(20);
        }
        assertFalse(senderAlive());
    }

    /** Whether the thread that sent the request still runs. */
    private static boolean senderAlive() {
        // Any frame whose class is nested in InfoRequestActivity (name followed by "$") counts.
        // This covers anonymous and inner classes, one of which runs the send.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(InfoRequestActivity.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    private String send(String name, String email, String phone, String question) {
        ((EditText) request.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) request.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) request.findViewById(R.id.phoneEditText)).setText(phone);
        ((EditText) request.findViewById(R.id.questionEditText)).setText(question);
        // clickMenuItem calls the item handler at once and send reads the dialog right after, so
        // the validation warnings must be shown on the calling thread.
        shadowOf(request).clickMenuItem(R.id.send_question);
        return message();
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when no alert has been shown yet, so a failed check shows a text difference
        // instead of a NullPointerException.
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }
}
