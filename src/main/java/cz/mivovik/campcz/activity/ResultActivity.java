/*
 * Shows search results for the query passed under SearchManager.QUERY. The query goes to
 * CampsForSearchProvider as the only selection argument, and each row's two suggestion text
 * columns are bound into a list. Tapping a row opens DetailActivity for that camp.
 */
package cz.mivovik.campcz.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.providers.CampsForSearchProvider;

public class ResultActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_results_list);

        Intent intent = getIntent();
        String query = intent.getStringExtra(SearchManager.QUERY);
        showResults(query);
    }

    private void showResults(String query) {

        TextView textView = findViewById(R.id.text);
        ListView listView = findViewById(R.id.list);
        // managedQuery ties the cursor's lifecycle to this activity, so the code here never closes
        // it.
        Cursor cursor = managedQuery(CampsForSearchProvider.CONTENT_URI, null, null,
                new String[] {query}, null);
        // A null cursor shows the no-results text with the query filled in; an empty non-null
        // cursor instead goes through the plural string with a count of 0.
        if (cursor == null) {
            textView.setText(getString(R.string.no_results, query));
        } else {
            int count = cursor.getCount();
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            String countString = getResources().getQuantityString(R.plurals.search_results,
                    count, count, query);
            textView.setText(countString);

            String[] from = new String[] { SearchManager.SUGGEST_COLUMN_TEXT_1,
                    SearchManager.SUGGEST_COLUMN_TEXT_2 };

            int[] to = new int[] { R.id.word, R.id.definition };

            SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.result,
                    cursor, from, to);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Intent wordIntent = new Intent(getApplicationContext(), DetailActivity.class);
                    // The row id that SimpleCursorAdapter supplies from the cursor's _id column
                    // becomes the entire data URI, for example "42" for id 42.
                    wordIntent.setData(Uri.parse(String.valueOf(id)));
                    startActivity(wordIntent);
                }
            });
        }
    }
}
