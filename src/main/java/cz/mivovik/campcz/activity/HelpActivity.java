/*
 * Shows one page of text in a shared layout with an up arrow. Subclasses change only the text by
 * overriding pageText, which onCreate calls once the layout is set.
 */
package cz.mivovik.campcz.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cz.mivovik.campcz.R;

/**
 * A page of text with up navigation.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.pageTextView)).setText(pageText());
    }

    /**
     * The page's text; the other text pages give their own.
     */
    protected CharSequence pageText() {
        // Called from onCreate, so an override can use resources but not state it sets up later
        // itself.
        return getText(R.string.help_text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes the page, returning to the screen that opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
