package cz.mivovik.campcz.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cz.mivovik.campcz.R;

public class AboutActivity extends AppCompatActivity {

    private static final String TAG = "AboutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String text = getString(R.string.about_text);
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // versionName is null when the manifest gives none.
            if (version != null) {
                text += "\n\n" + getString(R.string.about_version, version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        text += "\n\n" + getString(R.string.about_contact, getString(R.string.contact_email));
        ((TextView) findViewById(R.id.pageTextView)).setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
