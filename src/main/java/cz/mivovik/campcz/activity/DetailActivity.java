/*
 * Shows one camp read from the local database by the id in the intent data, fills the detail views
 * and, when no text is stored, fetches the description from the service and saves it. The
 * favourite checkbox writes to the database on every change. Seven buttons share one click handler
 * that opens the map, the info request, the reviews, the review form or a web page built from a
 * URL mask kept by SettingsManager; each web button is shown only when its mask is set.
 */
package cz.mivovik.campcz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.asynch.task.Functions;
import cz.mivovik.campcz.asynch.task.OperationResult;
import cz.mivovik.campcz.asynch.task.ServiceEventsListener;
import cz.mivovik.campcz.asynch.task.Task;
import cz.mivovik.campcz.datasource.CampDataSource;
import cz.mivovik.campcz.datasource.TextDataSource;
import cz.mivovik.campcz.filter.DateConverter;
import cz.mivovik.campcz.fragments.AddReviewActivityFragment;
import cz.mivovik.campcz.model.Camp;
import cz.mivovik.campcz.model.SettingsManager;
import cz.mivovik.campcz.model.Text;
import cz.mivovik.campcz.utils.StringHelper;
import cz.mivovik.campcz.ws.CampRestClient;

/**
 * Detail of one camp. Every caller passes the camp id as the intent data, a bare number such as "42".
 */
public class DetailActivity extends AppCompatActivity implements View.OnClickListener {

    private int campId;
    private Camp camp;
    private SettingsManager settingsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // parseInt throws NumberFormatException when the data is missing or is not a plain
        // integer.
        campId = Integer.parseInt(getIntent().getDataString());
        CampDataSource campDataSource = new CampDataSource(this);
        // The data source is opened and closed around the two reads; isFavourite takes the id as a
        // string.
        campDataSource.open();
        camp = campDataSource.getCampById(campId);
        boolean favourite = campDataSource.isFavourite(String.valueOf(campId));
        campDataSource.close();
        settingsManager = new SettingsManager(this);

        // showCamp reads the camp fields, so it must run after the database read above.
        showCamp(favourite);
        loadDescription();
    }

    private void showCamp(boolean favourite) {
        setTitle(camp.getNazev());
        ((TextView) findViewById(R.id.nameTextView)).setText(camp.getNazev());
        ((RatingBar) findViewById(R.id.starsRatingBar)).setRating(camp.getStars());
        ((TextView) findViewById(R.id.addressTextView)).setText(camp.getAddressFull());
        ((TextView) findViewById(R.id.regionTextView)).setText(camp.getRegion());
        ((TextView) findViewById(R.id.seasonTextView)).setText(getString(R.string.detail_season,
                DateConverter.convertDateFromDBToView(camp.getSezonaStart()),
                DateConverter.convertDateFromDBToView(camp.getSezonaKonec())));
        // A null or empty phone number hides the phone row.
        setTextOrHide(R.id.phoneTextView, camp.getTelefon());

        TextView memberTextView = (TextView) findViewById(R.id.memberTextView);
        // isClen picks both the label and the icon, so the text and the drawable always agree.
        memberTextView.setText(camp.isClen() ? R.string.detail_member : R.string.detail_nonmember);
        memberTextView.setCompoundDrawablesWithIntrinsicBounds(
                camp.isClen() ? R.drawable.ikona_clen_asociace : R.drawable.ikona_neclen, 0, 0, 0);

        // Passing null hides the view: no action offer hides the offer row, and a discount of 0 or
        // less hides the discount row.
        setTextOrHide(R.id.offerTextView, camp.isActionOffer() ? getString(R.string.detail_action_offer) : null);
        setTextOrHide(R.id.discountTextView, camp.getDiscount() > 0 ? getString(R.string.detail_discount, camp.getDiscount()) : null);

        // Vybaveni numbers its flags 1 to 15; the string array holds their names in the same order.
        String[] names = getResources().getStringArray(R.array.detail_equipment);
        StringBuilder equipment = new StringBuilder();
        // Flags are checked from 1 up to the number of names; with 15 names, flag 3 adds a bullet
        // line with names[2]. The trailing newline is trimmed below, and an empty result hides the
        // view.
        for (int i = 1; i <= names.length; i++) {
            if (camp.getVybaveni().getVybaveniByNuber(i)) {
                equipment.append("\u2022 ").append(names[i - 1]).append('\n');
            }
        }
        setTextOrHide(R.id.equipmentTextView, equipment.toString().trim());

        CheckBox favouriteCheckBox = (CheckBox) findViewById(R.id.favouriteCheckBox);
        favouriteCheckBox.setChecked(favourite);
        // The listener is attached after setChecked, so showing the stored state does not write it
        // back; each later toggle opens its own data source and saves at once.
        favouriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CampDataSource campDataSource = new CampDataSource(DetailActivity.this);
                campDataSource.open();
                campDataSource.saveFavoriteToDatabase(isChecked, campId);
                campDataSource.close();
            }
        });

        int[] buttons = {R.id.showOnMapButton, R.id.askButton, R.id.reviewsButton, R.id.writeReviewButton,
                R.id.webButton, R.id.detailPageButton, R.id.offerPageButton};
        // All seven buttons go to onClick, which tells them apart by view id.
        for (int button : buttons) {
            findViewById(button).setOnClickListener(this);
        }
        // A button is hidden when its mask is null, so openUrl is reached only with a mask that is
        // set.
        findViewById(R.id.webButton).setVisibility(
                camp.isHasWWW() && settingsManager.getCampWebUrlMask() != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.detailPageButton).setVisibility(
                settingsManager.getCampDetailUrlMask() != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.offerPageButton).setVisibility(
                camp.isActionOffer() && settingsManager.getCampOffersDetailUrlMask() != null ? View.VISIBLE : View.GONE);
    }

    private void setTextOrHide(int viewId, String text) {
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(text);
        // Hiding collapses the row, so empty fields leave no gap.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * The stored text in the device language, or else the text from the service, which is then stored.
     */
    private void loadDescription() {
        // Final so that the task callbacks below can set it.
        final TextView descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
        TextDataSource textDataSource = new TextDataSource(this);
        textDataSource.open();
        Text text = textDataSource.getTextByCampID(campId);
        textDataSource.close();
        // A stored text ends here, with no call to the service.
        if (text != null) {
            descriptionTextView.setText(text.getText());
            return;
        }

        // Starting shows the loading text; Completed shows the result, or the "none" text when
        // Result is null.
        new Task(new ServiceEventsListener<String>() {
            @Override
            public void Starting() {
                descriptionTextView.setText(R.string.detail_description_loading);
            }

            @Override
            public void Completed(OperationResult<String> result) {
                if (result.Result != null) {
                    descriptionTextView.setText(result.Result);
                } else {
                    descriptionTextView.setText(R.string.detail_description_none);
                }
            }
        }).executeAsync(new Functions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
                // Runs inside the task's function; its return value becomes the Result seen by
                // Completed.
                String description = new CampRestClient().getDetaiInfoText(campId);
                // Only a non-null description is stored, tagged with the current locale, so the
                // next opening finds it through getTextByCampID.
                if (description != null) {
                    Text newText = new Text();
                    newText.setCampID(campId);
                    newText.setLang(StringHelper.getLocale());
                    newText.setText(description);
                    // Uses the application context, so the save does not hold on to this activity.
                    TextDataSource textDataSource = new TextDataSource(getApplicationContext());
                    textDataSource.open();
                    // createUpdateText closes the database itself.
                    textDataSource.createUpdateText(newText);
                }
                return description;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.showOnMapButton:
                // MainActivity is singleTop: these flags bring it back and hand it this intent in onNewIntent.
                Intent map = new Intent(this, MainActivity.class);
                map.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The map receives the camp id and its coordinates as plain doubles.
                map.putExtra("cz.mivovik.campcz.map_move_id", campId);
                map.putExtra("cz.mivovik.campcz.latitude", camp.getLat().doubleValue());
                map.putExtra("cz.mivovik.campcz.longitude", camp.getLng().doubleValue());
                startActivity(map);
                break;
            case R.id.askButton:
                // InfoRequestActivity, ReviewListActivity and the review fragment each read the id
                // and name under their own keys.
                Intent ask = new Intent(this, InfoRequestActivity.class);
                ask.putExtra(InfoRequestActivity.ID_KEY, campId);
                ask.putExtra(InfoRequestActivity.NAME_KEY, camp.getNazev());
                startActivity(ask);
                break;
            case R.id.reviewsButton:
                Intent reviews = new Intent(this, ReviewListActivity.class);
                reviews.putExtra(ReviewListActivity.CAMP_ID_EXTRA, campId);
                reviews.putExtra(ReviewListActivity.CAMP_NAME_EXTRA, camp.getNazev());
                startActivity(reviews);
                break;
            case R.id.writeReviewButton:
                Intent review = new Intent(this, AddReviewActivity.class);
                review.putExtra(AddReviewActivityFragment.CAMPID_TAG, campId);
                review.putExtra(AddReviewActivityFragment.CAMPID_NAME_TAG, camp.getNazev());
                startActivity(review);
                break;
            case R.id.webButton:
                openUrl(settingsManager.getCampWebUrlMask());
                break;
            case R.id.detailPageButton:
                openUrl(settingsManager.getCampDetailUrlMask());
                break;
            case R.id.offerPageButton:
                openUrl(settingsManager.getCampOffersDetailUrlMask());
                break;
        }
    }

    /**
     * The masks hold a format pattern for the camp id, e.g. "https://www.example.org/camp/%d".
     */
    private void openUrl(String mask) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(mask, campId))));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity, going back to the screen that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
