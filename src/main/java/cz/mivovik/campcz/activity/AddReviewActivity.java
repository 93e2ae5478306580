/*
 * Sets up the layout, up arrow and menu of the review screen, while the screen's own work is left
 * to the fragment in that layout.
 */
package cz.mivovik.campcz.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import cz.mivovik.campcz.R;

/**
 * Hosts AddReviewActivityFragment, which reads its extras from this activity's intent and handles
 * the send item of the menu given here.
 */
public class AddReviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_review);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_review, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity, returning to whichever screen started it instead of opening a
        // declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Other items, send included, go on to the fragment.
        return super.onOptionsItemSelected(item);
    }
}
