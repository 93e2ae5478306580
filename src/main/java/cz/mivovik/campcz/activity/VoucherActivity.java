/*
 * Lists the camps given by the provider's discount URI in a two-line list, name above and discount
 * below, and opens DetailActivity for a tapped row. The link to the voucher page is shown only
 * when SettingsManager has its URL. The activity owns the cursor and closes it in onDestroy.
 */
package cz.mivovik.campcz.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.model.SettingsManager;
import cz.mivovik.campcz.providers.CampsContentProvider;

/**
 * The camps that give a discount with the voucher, and a link to the page about the voucher.
 */
public class VoucherActivity extends AppCompatActivity {

    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Final for the click listener; the view is hidden when the URL is null, so the listener
        // only parses a URL that is set.
        final String discountInfoUrl = new SettingsManager(this).getDiscountInfoUrl();
        TextView discountInfoTextView = (TextView) findViewById(R.id.discountInfoTextView);
        discountInfoTextView.setVisibility(discountInfoUrl != null ? View.VISIBLE : View.GONE);
        discountInfoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(discountInfoUrl)));
            }
        });

        // The provider answers this URI with the camps whose discount is not 0, the filter left aside.
        cursor = getContentResolver().query(CampsContentProvider.CONTENT_URI_DISCOUNT, null, null, null, null);
        // Flags 0 registers no content observer, so the list shows the rows as they were when the
        // screen opened; suggest_text_1 goes to text1 and discount to text2.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{"suggest_text_1", "discount"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Only text2 is bound here, so a discount of 10 shows as the detail_discount
                // string with 10; returning false lets the adapter bind text1 itself.
                if (view.getId() == android.R.id.text2) {
                    ((TextView) view).setText(getString(R.string.detail_discount, cursor.getInt(columnIndex)));
                    return true;
                }
                return false;
            }
        });

        ListView listView = (ListView) findViewById(R.id.voucherListView);
        listView.setEmptyView(findViewById(R.id.voucherEmptyTextView));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detail = new Intent(VoucherActivity.this, DetailActivity.class);
                // The row id is the cursor's _id, passed as the bare number that DetailActivity
                // parses.
                detail.setData(Uri.parse(String.valueOf(id)));
                startActivity(detail);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null when the query gave no cursor.
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes the screen, returning to the one that opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
