/*
 * Shows a camp's reviews from the activity_review_list layout, with an up button in the action
 * bar. If the starting intent carries a camp name, it is shown as the action bar subtitle.
 */
package cz.mivovik.campcz.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import cz.mivovik.campcz.R;

/**
 * Activity pro zobrazení recenzí kempu
 */
public class ReviewListActivity extends AppCompatActivity {

    /**
     * Intent extra keys for callers starting this screen; this class reads only the name key.
     */
    public static final String CAMP_ID_EXTRA = "CAMP_ID_EXTRA";
    public static final String CAMP_NAME_EXTRA = "CAMP_NAME_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both the extra's presence and a non-null value are checked, so an extra holding null
        // leaves the subtitle unset.
        if (getIntent() != null && getIntent().hasExtra(CAMP_NAME_EXTRA)) {
            String campName = getIntent().getStringExtra(CAMP_NAME_EXTRA);
            if (campName != null) {
                getSupportActionBar().setSubtitle(campName);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen and returns to whichever screen started it.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
