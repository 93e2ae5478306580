/*
 * Sends a question about one camp to a remote service. The camp id and name arrive as Intent
 * extras, and the name, email and text are checked when the send menu item is chosen. The request
 * is then submitted on a worker thread while a progress dialog is shown. That thread prepares its
 * own Looper so it can build the result dialogs, posts to a main-thread Handler to close the
 * progress dialog, and keeps looping until a result alert is dismissed. Both the up button and the
 * success dialog return to DetailActivity with the camp id as the Intent data.
 */
package cz.mivovik.campcz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.utils.DialogBuilder;
import cz.mivovik.campcz.ws.CampRestClient;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Activita pro odesilani ucinych dotazu.
 * 
 */
public class InfoRequestActivity extends AppCompatActivity {

    private static final String TAG = "InfoRequestActivity";
    /**
     * Extra keys that callers must use. A missing id falls back to 0.
     */
    public static String ID_KEY = "id_ke";
    public static String NAME_KEY = "name_ke";
    /**
     * Kept so the anonymous listeners and the worker thread can use the activity as a Context.
     */
    private Activity activity = this;
    private Integer id;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_request);
        id = getIntent().getIntExtra(ID_KEY, 0);
        String name = getIntent().getStringExtra(NAME_KEY);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.requestForTextView)).setText(getString(R.string.request_for, name));
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // onPrepareOptionsMenu runs every time the menu is shown, so clearing first keeps items
        // from being added twice.
        menu.clear();
        inflater.inflate(R.menu.info_request, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            goBackToDetailActivity();
        } else if (itemId == R.id.send_question) {
            validateInputsAndSend();
        }
        return super.onOptionsItemSelected(item);
    }

    private void goBackToDetailActivity() {
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The numeric id becomes the whole data URI, for example 42 becomes "42". CLEAR_TOP
        // returns to an existing DetailActivity and removes this screen above it.
        intent.setData(Uri.parse(String.valueOf(id)));
        startActivity(intent);
    }

    private void validateInputsAndSend() {

        final CharSequence name = ((EditText) findViewById(R.id.nameEditText)).getText();
        final CharSequence email = ((EditText) findViewById(R.id.emailEditText)).getText();
        final CharSequence phone = ((EditText) findViewById(R.id.phoneEditText)).getText();
        final CharSequence text = ((EditText) findViewById(R.id.questionEditText)).getText();
        // An empty message means every check passed. The phone number is never checked and may be
        // empty.
        if (!createWarningMessage(name, email, text).equals("")) {
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.dialog_sendmessage_somethingismissing)).setMessage(createWarningMessage(name, email, text))
                    .setNeutralButton(getString(android.R.string.ok), null).show();
        } else {
            sendMessage(String.valueOf(id), email.toString(), phone.toString(), text.toString(), name.toString());
        }

    }

    /**
     * 
     * hacky pro validaci emailu
     * 
     * @param email
     *            adresa ke kontrole
     * @return true, pokud adresa odpovida vzoru
     */
    private boolean isValidEmailAddress(final String email) {
        Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Each problem adds one line to the message. An empty email only gets the "fill in" line, and
     * the format check runs only when something was entered.
     */
    private String createWarningMessage(final CharSequence name, final CharSequence email, final CharSequence text) {
        String message = "";
        if (name == null || name.toString().trim().equals("")) {
            message += getString(R.string.dialog_sendmessage_fill_name) + " \n";
        }
        if (email == null || email.toString().trim().equals("")) {
            message += getString(R.string.dialog_sendmessage_fill_email) + " \n";
        } else if (!isValidEmailAddress(email.toString())) {
            message += getString(R.string.dialog_sendmessage_incorrect_mail) + " \n";
        }
        if (text == null || text.toString().trim().equals("")) {
            message += getString(R.string.dialog_sendmessage_fill_text) + " \n";
        }
        return message;
    }

    private void sendMessage(final String idcamp, final String email, final String phone, final String text, final String nameOfSender) {
        final ProgressDialog sendingEmailDialog = new ProgressDialog(activity);
        sendingEmailDialog.setTitle(getString(R.string.dialog_sendmessage_tittle));
        sendingEmailDialog.setMessage(getString(R.string.dialog_sendmessage_sending));
        sendingEmailDialog.show();
        // The no-argument Handler binds to the current thread's Looper. This runs on the UI thread
        // from the menu handler, so handleMessage can dismiss the progress dialog.
        final Handler responseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // hide the progress dialog
                if (sendingEmailDialog != null)
                    sendingEmailDialog.dismiss();
                super.handleMessage(msg);
            }
        };

        Thread thredSendEmail = new Thread(new Runnable() {

            public void run() {
                // The worker thread needs its own Looper before dialogs can be built on it. loop()
                // at the end keeps that queue running until quitLooper ends it.
                Looper.prepare();
                final DialogInterface.OnDismissListener quitLooper = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // quitSafely lets messages already queued run before loop() returns and
                        // the thread ends.
                        Looper.myLooper().quitSafely();
                    }
                };
                try {
                    CampRestClient restClient = new CampRestClient();
                    boolean isSend = restClient.submitRequest(idcamp, email, phone, text, nameOfSender);
                    // On failure, one alert is shown. On success, both a DialogBuilder alert and a
                    // dialog whose OK returns to the detail screen and closes that alert too are
                    // shown. The loop ends when the DialogBuilder alert is dismissed.
                    if (isSend == false) {
                        DialogBuilder.showAlertDialog(R.string.dialog_sendmessage_failed, R.string.dialog_sendmessage_tittle, activity)
                                .setOnDismissListener(quitLooper);
                    } else {
                        final AlertDialog sentAlert = DialogBuilder.showAlertDialog(R.string.dialog_sendmessage_wassend, R.string.dialog_sendmessage_tittle, activity);
                        sentAlert.setOnDismissListener(quitLooper);
                        // This dialog is built on the worker thread's Looper, so its click
                        // callback runs on that thread.
                        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info).setTitle(getString(R.string.dialog_sendmessage_tittle))
                                .setMessage(getString(R.string.dialog_sendmessage_wassend)).setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        goBackToDetailActivity();
                                        sentAlert.dismiss();
                                    }
                                }).show();
                    }
                } catch (IOException ex) {
                    // IOEXEption something wrong with connection
                    DialogBuilder.showAlertDialog(R.string.campCZIssue, R.string.dialog_sendmessage_tittle, activity)
                            .setOnDismissListener(quitLooper);
                    // String.valueOf turns a null exception message into "null", so Log.e always
                    // gets a string.
                    Log.e(TAG, String.valueOf(ex.getMessage()));
                    ex.printStackTrace();
                } catch (Exception ex) {
                    // other crasch
                    DialogBuilder.showAlertDialog(R.string.dialog_sendmessage_failed, R.string.dialog_sendmessage_tittle, activity)
                            .setOnDismissListener(quitLooper);
                    Log.e(TAG, String.valueOf(ex.getMessage()));
                    ex.printStackTrace();
                }
                // Sent after the result dialog is shown and before loop(), because loop() blocks
                // until quitLooper ends it.
                responseHandler.sendEmptyMessage(0);
                Looper.loop();
            }
        });
        thredSendEmail.start();

    }
}
