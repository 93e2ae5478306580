/*
 * Checks the two fields locally, then asks the service through CampRestClientAsync.checkLogin; a
 * true answer stores the credentials with UserManager, sets RESULT_OK and closes the screen. The
 * login button is disabled while a check runs, so repeated taps do not start checks side by side.
 */
package cz.mivovik.campcz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.asynch.task.OperationResult;
import cz.mivovik.campcz.asynch.task.ServiceEventsListener;
import cz.mivovik.campcz.model.UserManager;
import cz.mivovik.campcz.ws.CampRestClientAsync;

/**
 * Checks a user name and password with the service and stores them on success. Ends with
 * RESULT_OK once logged in.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText userNameEditText;
    private EditText passwordEditText;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userNameEditText = (EditText) findViewById(R.id.userNameEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving by up sets no result, so the caller gets RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void login() {
        // The user name is trimmed, while the password is taken as typed, so spaces at its ends
        // stay part of it.
        final String userName = userNameEditText.getText().toString().trim();
        final String password = passwordEditText.getText().toString();
        // Empty fields get an error and return before any service call; the name is checked first,
        // so with both empty only the name shows an error.
        if (TextUtils.isEmpty(userName)) {
            userNameEditText.setError(getString(R.string.login_field_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.login_field_empty));
            return;
        }
        CampRestClientAsync.checkLogin(new ServiceEventsListener<Boolean>() {
            @Override
            public void Starting() {
                loginButton.setEnabled(false);
            }

            @Override
            public void Completed(OperationResult<Boolean> result) {
                // Re-enabled in every outcome, so the user can try again.
                loginButton.setEnabled(true);
                // Three outcomes: null means no answer from the service, true a valid login, false
                // wrong credentials.
                if (result.Result == null) {
                    Toast.makeText(LoginActivity.this, R.string.login_service_unavailable, Toast.LENGTH_LONG).show();
                } else if (result.Result) {
                    // The same trimmed name that was sent is the one stored.
                    UserManager.setUser(userName, password);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // Wrong credentials mark the password field and keep the screen open.
                    passwordEditText.setError(getString(R.string.login_wrong));
                }
            }
        }, userName, password);
    }
}
