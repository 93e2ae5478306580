/*
 * Edits the shared filter settings held in the FilterData instance and shows how many camps match
 * in the action bar subtitle. onCreate loads the Czech and Slovak regions, binds the views, copies
 * the current filter state into check boxes, the rating bar, the date labels and region rows
 * inflated at run time, and then counts matches. Each public handler that takes a View flips one
 * value in FilterData, shows the new value on the view and calls countResult, which counts camps
 * from CampDataSource. Region rows carry the region id as their tag. The "all" toggles and the
 * section headers keep the per-region selection and the whole-country flags in step.
 */
package cz.mivovik.campcz.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cz.mivovik.campcz.R;
import cz.mivovik.campcz.datasource.CampDataSource;
import cz.mivovik.campcz.datasource.RegionsDataSource;
import cz.mivovik.campcz.filter.FilterData;
import cz.mivovik.campcz.filter.SubfilterType;
import cz.mivovik.campcz.filter.Switcher;
import cz.mivovik.campcz.fragments.FilterDatePickerFragment;
import cz.mivovik.campcz.model.RegionType;
import cz.mivovik.campcz.model.regions.Region;
import cz.mivovik.campcz.providers.CampsContentProvider;

import java.util.Calendar;
import java.util.List;

/**
 * Activita, ktera ma na starosti praci s filtry.
 * 
 */
public class FilterActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Obtained through getInstance and edited in place, never copied. Every change is visible to
     * countResult straight away and outlives this activity.
     */
    private final FilterData filterData = FilterData.getInstance();
    private TextView dateFromTextView = null;
    private TextView dateToTextView = null;
    private RatingBar ratingBarStars = null;
    private LinearLayout seasonLayout;
    private LinearLayout accomodationLayout;
    private LinearLayout internetLayout;
    private CheckedTextView seasonHeaderTextView;
    private CheckedTextView starHeaderTextView;
    private CheckedTextView accomodationHeaderTextView;
    private CheckedTextView internetHeaderTextView;
    private LinearLayout czechRegionLayout;
    private LinearLayout slovakRegionLayout;
    private CheckedTextView czechRegionHeaderTextView;
    private CheckedTextView slovakRegionHeaderTextView;
    /**
     * Filled by initFromDB, which must run before init. initFilterDataForRegions and
     * addRemoveRegions iterate these lists.
     */
    private List<Region> regionsSK;
    private List<Region> regionsCZ;
    /**
     * Set by filterSeasonItemClicked before the picker opens and read by onDateSet to pick the
     * label and value to update. While it is still null, onDateSet treats the pick as the "to"
     * date.
     */
    private SubfilterType activeDateType;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // initFromDB must come first because init builds region rows from the loaded lists.
        // countResult runs last so the subtitle reflects the restored filter.
        initFromDB();
        init();
        countResult();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity instance instead of
            // stacking a new one. The event still passes on to super.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Observers of the camps content URI are notified once, when the screen goes away, rather
        // than after every single edit.
        getContentResolver().notifyChange(CampsContentProvider.CONTENT_URI, null);
    }

    private void initFromDB() {
        RegionsDataSource regionDS = new RegionsDataSource(getApplicationContext());
        regionDS.open();
        regionsSK = regionDS.getRegionsByType(RegionType.REKOBLSK);
        regionsCZ = regionDS.getRegionsByType(RegionType.REKOBLCR);
        // Stores how many regions each country has in FilterData, next to the selected region ids.
        filterData.setCountRegCZ(regionsCZ.size());
        filterData.setCountRegSK(regionsSK.size());
        // The region lists are already built, so the source can be closed before any view uses
        // them.
        regionDS.close();
    }

    private void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        ratingBarStars = findViewById(R.id.ratingBarStars);
        dateFromTextView = findViewById(R.id.dateFromTextView);
        dateToTextView = findViewById(R.id.dateToTextView);
        seasonLayout = findViewById(R.id.seasonLayout);
        accomodationLayout = findViewById(R.id.accomodationLayout);
        internetLayout = findViewById(R.id.internetLayout);
        seasonHeaderTextView = findViewById(R.id.seasonHeaderTextView);
        starHeaderTextView = findViewById(R.id.starHeaderTextView);
        accomodationHeaderTextView = findViewById(R.id.accomodationHeaderTextView);
        internetHeaderTextView = findViewById(R.id.internetHeaderTextView);
        czechRegionLayout = findViewById(R.id.czechRegionLayout);
        slovakRegionLayout = findViewById(R.id.slovakRegionLayout);
        czechRegionHeaderTextView = findViewById(R.id.czechRegionHeaderTextView);
        slovakRegionHeaderTextView = findViewById(R.id.slovakRegionHeaderTextView);
        // initFilterData uses the fields assigned just above, so it has to follow them. The
        // listener is attached afterwards, so setRating there does not start a second count.
        initFilterData();
        ratingBarStars.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            // Math.round turns a half-star rating into a whole number: 3.5 becomes 4 and 2.4
            // becomes 2.
            filterData.setNumberOfStars(Math.round(rating));
            countResult();
        });
    }

    private void initFilterData() {
        ((CheckedTextView) findViewById(R.id.favoriteTextView)).setChecked(filterData.getFauvorite());
        ((CheckedTextView) findViewById(R.id.actionOfferTextView)).setChecked(filterData.getActionOffer());
        ((CheckedTextView) findViewById(R.id.discountTextView)).setChecked(filterData.getDiscount());
        ((CheckedTextView) findViewById(R.id.dogsTextView)).setChecked(filterData.getDogs());
        ratingBarStars.setRating(filterData.getNumberOfStars());
        // A section whose subfilter is inactive is hidden and its header unchecked. An active
        // section keeps its layout visibility and its header is checked.
        hideSection(seasonLayout, seasonHeaderTextView, !filterData.isFilterActiveByType(SubfilterType.SEASON));
        hideSection(ratingBarStars, starHeaderTextView, !filterData.isFilterActiveByType(SubfilterType.STARS));
        hideSection(accomodationLayout, accomodationHeaderTextView, !filterData.isFilterActiveByType(SubfilterType.EQIPMENT));
        hideSection(internetLayout, internetHeaderTextView, !filterData.isFilterActiveByType(SubfilterType.INTERNET));
        hideSection(czechRegionLayout, czechRegionHeaderTextView, !filterData.isFilterActiveByType(SubfilterType.CZECH_REGION));
        hideSection(slovakRegionLayout, slovakRegionHeaderTextView, !filterData.isFilterActiveByType(SubfilterType.SLOVAK_REGION));
        initFilterDataForSeason();
        initFilterDataForAccomodation();
        initFilterDataForRegions();
    }

    private void initFilterDataForSeason() {
        Calendar calendar = Calendar.getInstance();
        // An empty string means no date has been stored yet. The default covers the whole current
        // year, from 1.1 to 31.12. It is written back so FilterData holds a d.m.yyyy string that
        // getDate can split when the picker is opened.
        if (filterData.getSeazonFrom().equals("")) {
            // Nastavime defaultni hodnotu
            dateFromTextView.setText("1.1." + calendar.get(Calendar.YEAR));
            filterData.setSeazonFrom(dateFromTextView.getText().toString());
        } else {
            dateFromTextView.setText(filterData.getSeazonFrom());
        }
        if (filterData.getSeazonTo().equals("")) {
            // Nastavime defaultni hodnotu
            dateToTextView.setText("31.12." + calendar.get(Calendar.YEAR));
            filterData.setSeazonTo(dateToTextView.getText().toString());
        } else {
            dateToTextView.setText(filterData.getSeazonTo());
        }
    }

    private void initFilterDataForAccomodation() {

        // Maps each row's view id to its equipment number. Number 12 has no row here and is left
        // untouched.
        setCheckedForAccomodationItem(R.id.accomodation1TextView, 1);
        setCheckedForAccomodationItem(R.id.accomodation2TextView, 2);
        setCheckedForAccomodationItem(R.id.accomodation3TextView, 3);
        setCheckedForAccomodationItem(R.id.accomodation4TextView, 4);
        setCheckedForAccomodationItem(R.id.accomodation5TextView, 5);
        setCheckedForAccomodationItem(R.id.accomodation6TextView, 6);
        setCheckedForAccomodationItem(R.id.accomodation7TextView, 7);
        setCheckedForAccomodationItem(R.id.accomodation8TextView, 8);
        setCheckedForAccomodationItem(R.id.accomodation9TextView, 9);
        setCheckedForAccomodationItem(R.id.accomodation10TextView, 10);
        setCheckedForAccomodationItem(R.id.accomodation11TextView, 11);
        setCheckedForAccomodationItem(R.id.accomodation13TextView, 13);
        setCheckedForAccomodationItem(R.id.accomodation14TextView, 14);
        setCheckedForAccomodationItem(R.id.accomodation15TextView, 15);
    }

    private void initFilterDataForRegions() {
        ((CheckedTextView) findViewById(R.id.czechAllTextView)).setChecked(filterData.isWholeCZ());
        ((CheckedTextView) findViewById(R.id.slovakiaAllTextView)).setChecked(filterData.isWholeSK());
        setUpRegions(czechRegionLayout, regionsCZ, R.layout.filter_region_cz_row);
        setUpRegions(slovakRegionLayout, regionsSK, R.layout.filter_region_sk_row);
    }

    /**
     * Appends one inflated row per region. The row is inflated without attaching and then added
     * with addView. A non-zero count is shown in brackets, for example "Name (5)". The tag holds
     * the Integer region id that the per-region click handlers cast back.
     */
    private void setUpRegions(LinearLayout layout, List<Region> regions, int layoutId) {
        for (Region region : regions) {
            CheckedTextView regionTextView = (CheckedTextView) getLayoutInflater().inflate(layoutId, layout, false);
            if (region.getCount() != 0) {
                regionTextView.setText(region.getName() + " (" + region.getCount() + ")");
            } else {
                regionTextView.setText(region.getName());
            }
            regionTextView.setTag(region.getId());
            if (filterData.isRegionChecked(region.getId())) {
                regionTextView.setChecked(true);
            } else {
                regionTextView.setChecked(false);
            }
            layout.addView(regionTextView);
        }
    }

    /**
     * idBD is the equipment number used by FilterData, not a view id.
     */
    private void setCheckedForAccomodationItem(int id, int idBD) {
        Boolean state = filterData.getVybaveni().getVybaveniByNuber(idBD);
        ((CheckedTextView) findViewById(id)).setChecked(state);
    }

    /**
     * Only hides a section and never makes one visible. The header check is set to the opposite of
     * imvisible.
     */
    private void hideSection(View section, CheckedTextView header, Boolean imvisible) {
        if (imvisible)
            section.setVisibility(View.GONE);
        header.setChecked(!imvisible);
    }

    /**
     * Handler pro stisk tlacitka pro nastaveni periody.
     * 
     * @param v
     *            View
     */
    public void filterSeasonItemClicked(View v) {
        // The tag "DATE_FROM" selects the start date and any other tag selects the end date.
        // getDate turns the stored "d.m.yyyy" string into {day, month, year}, with the month still
        // 1-based, and that array is passed to the picker fragment.
        activeDateType = ((String) v.getTag()).equals("DATE_FROM") ? SubfilterType.SEASON_FROM : SubfilterType.SEASON_TO;
        int[] dateOfFocus = activeDateType == SubfilterType.SEASON_FROM ? getDate(filterData.getSeazonFrom())
                : getDate(filterData.getSeazonTo());
        FilterDatePickerFragment dialog = FilterDatePickerFragment.newInstance(dateOfFocus);
        dialog.show(getSupportFragmentManager(), "datePicker");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.DatePickerDialog.OnDateSetListener#onDateSet(android.widget
     * .DatePicker, int, int, int)
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // DatePicker months start at 0, so 1 is added: day 5 with month index 2 gives
        // "5.3.<year>". Numbers have no leading zeros, the same format as the defaults and the one
        // getDate reads.
        String date = String.format("%d.%d.%d", dayOfMonth, (monthOfYear + 1), year);
        TextView focusedTextView = dateToTextView;
        TextView unFocusedTextView = dateFromTextView;
        if (activeDateType == SubfilterType.SEASON_FROM) {
            focusedTextView = dateFromTextView;
            unFocusedTextView = dateToTextView;
        }

        focusedTextView.setText(date);
        if (activeDateType == SubfilterType.SEASON_FROM)
            filterData.setSeazonFrom(date);
        else
            filterData.setSeazonTo(date);

        // Runs after the new value is stored, so both timestamps are current. When the start falls
        // after the end, both labels turn red; otherwise both are black.
        if (filterData.getSeazonFromTimeStamp() > filterData.getSeazonToTimeStamp()) {
            focusedTextView.setTextColor(Color.RED);
            unFocusedTextView.setTextColor(Color.RED);
        } else {
            focusedTextView.setTextColor(Color.BLACK);
            unFocusedTextView.setTextColor(Color.BLACK);
        }
        countResult();
    }

    /**
     * Handle events generated on itemChosse for CZ region
     * 
     * @param v
     */
    public void filterRegionAllCZItemClicked(View v) {
        CheckedTextView checkedTextView = (CheckedTextView) v;
        // current is the old state. addRemoveRegions receives it unchanged, then the flag is
        // stored inverted.
        Boolean current = filterData.isWholeCZ();
        checkedTextView.setChecked(!current);
        addRemoveRegions(current, regionsCZ, czechRegionLayout);
        filterData.setWholeCZ(!current);
        countResult();
    }

    /**
     * Handle events generated on itemChosse for SK region
     * 
     * @param v
     */
    public void filterRegionAllSKItemClicked(View v) {
        CheckedTextView checkedTextView = (CheckedTextView) v;
        Boolean current = filterData.isWholeSK();
        checkedTextView.setChecked(!current);
        addRemoveRegions(current, regionsSK, slovakRegionLayout);
        filterData.setWholeSK(!current);
        countResult();
    }

    /**
     * When current is false, every id in the list is added. When it is true, those regions are
     * cleared. Every child row of the layout is then checked or unchecked to match !current, which
     * assumes the layout holds only the CheckedTextView rows from setUpRegions.
     */
    private void addRemoveRegions(Boolean current, List<Region> regions, LinearLayout layout) {
        if (!current) {
            for (Region cRegion : regions) {
                filterData.addRegion(cRegion.getId());
            }
        } else {
            filterData.crearTheseRegions(regions);
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            ((CheckedTextView) layout.getChildAt(i)).setChecked(!current);
        }
    }

    /**
     * Handle events generated on itemChosse for CZ sub region
     * 
     * @param v
     *            view
     */
    public void filterRegionCZItemClicked(View v) {
        CheckedTextView checkedTextView = (CheckedTextView) v;
        // The tag is the Integer region id set in setUpRegions.
        Integer tag = (Integer) checkedTextView.getTag();
        Boolean current = filterData.isRegionChecked(tag);
        checkedTextView.setChecked(!current);
        if (!current)
            filterData.addRegion(tag);
        else
            filterData.removeRegion(tag);

        // Unchecking one region clears both the "whole Czech Republic" toggle and its flag.
        // Checking a region never sets them, even when every region ends up checked.
        if (current) {
            CheckedTextView allchackTextView = findViewById(R.id.czechAllTextView);
            allchackTextView.setChecked(!current);
            filterData.setWholeCZ(false);
        }
        countResult();
    }

    /**
     * Handle events generated on itemChosse for SK sub region
     * 
     * @param v
     *            view
     */
    public void filterRegionSKItemClicked(View v) {
        CheckedTextView checkedTextView = (CheckedTextView) v;
        Integer tag = (Integer) checkedTextView.getTag();
        Boolean current = filterData.isRegionChecked(tag);
        checkedTextView.setChecked(!current);
        if (!current)
            filterData.addRegion(tag);
        else
            filterData.removeRegion(tag);
        // Same rule as the Czech handler: unchecking any Slovak region clears the whole-Slovakia
        // toggle and flag.
        if (current) {
            CheckedTextView allchackTextView;
            allchackTextView = findViewById(R.id.slovakiaAllTextView);
            allchackTextView.setChecked(!current);
            filterData.setWholeSK(false);
        }
        countResult();
    }

    /**
     * Handler pro stisk akce. Nastavovani ruznych ciselniku. vybaveni, zvirata,
     * vyhody.
     * 
     * @param v
     *            view
     */
    public void filterItemClicked(View v) {
        CheckedTextView checkedTextView = (CheckedTextView) v;
        String tag = (String) checkedTextView.getTag();
        Switcher switcher;
        // The tags FA, AO, DC and DOGS select the favourite, action-offer, discount and dogs
        // flags. Any other tag is parsed as an equipment number, so tag "7" reads equipment 7. A
        // tag that is not a number throws NumberFormatException.
        switch (tag) {
            case "FA":
                switcher = new Switcher(filterData.getFauvorite());
                break;
            case "AO":
                switcher = new Switcher(filterData.getActionOffer());
                break;
            case "DC":
                switcher = new Switcher(filterData.getDiscount());
                break;
            case "DOGS":
                switcher = new Switcher(filterData.getDogs());
                break;
            // vybaveni
            default:
                switcher = new Switcher(filterData.getVybaveni().getVybaveniByNuber(Integer.valueOf(tag)));
                break;
        }
        // The switched value is applied to both the view and FilterData, so the two stay in step.
        switcher.swich();
        checkedTextView.setChecked(switcher.getValue());
        // Must map tags exactly like the first switch, or the value read and the value written
        // would belong to different settings.
        switch (tag) {
            case "FA":
                filterData.setFauvorite(switcher.getValue());
                break;
            case "AO":
                filterData.setActionOffer(switcher.getValue());
                break;
            case "DC":
                filterData.setDiscount(switcher.getValue());
                break;
            case "DOGS":
                filterData.setDogs(switcher.getValue());
                break;
            // vybaveni
            default:
                filterData.changeEquipmen(Integer.valueOf(tag), switcher.getValue());
                break;
        }

        countResult();
    }

    /**
     * Parses dateString in the format dd.mm.yyyy and returs an array with all
     * parsed values.
     * 
     * @param dateString
     *            string with date in format dd.mm.yyyy
     * @return date array with all values
     */
    private int[] getDate(String dateString) {
        // The dot is escaped because split takes a regex. "31.12.2024" gives {31, 12, 2024}. A
        // string with fewer than three parts throws.
        String[] split = dateString.split("\\.");
        int[] dateArray = new int[] { Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]) };
        return dateArray;
    }

    /**
     * Handle header clicked
     * 
     * @param v
     *            view
     */
    public void sectionHeaderClicked(View v) {
        CheckedTextView ctv = (CheckedTextView) v;
        String type = (String) ctv.getTag();
        // The header check is flipped first, and its new state then drives both the filter flag
        // and the section visibility.
        ctv.setChecked(!ctv.isChecked());
        if (type.equals("SEASON")) {
            filterData.setFilterByDate(ctv.isChecked());
            colapseSection(seasonLayout, ctv.isChecked());
        } else if (type.equals("STARS")) {
            filterData.setFilterByStars(ctv.isChecked());
            colapseSection(ratingBarStars, ctv.isChecked());
        } else if (type.equals("EQIPMENT")) {
            filterData.setFilterByEquipment(ctv.isChecked());
            colapseSection(accomodationLayout, ctv.isChecked());
        } else if (type.equals("INTERNET")) {
            filterData.setFilterByInternet(ctv.isChecked());
            colapseSection(internetLayout, ctv.isChecked());
        } else if (type.equals("CZECH_REGION")) {
            // Passing !isChecked means that switching the header on adds every Czech region and
            // checks each row, while switching it off clears them. The whole-country flag is not
            // changed here.
            addRemoveRegions(!ctv.isChecked(), regionsCZ, czechRegionLayout);
            filterData.setFilterByRegionsCZ(ctv.isChecked());
            colapseSection(czechRegionLayout, ctv.isChecked());
        } else if (type.equals("SLOVAK_REGION")) {
            addRemoveRegions(!ctv.isChecked(), regionsSK, slovakRegionLayout);
            filterData.setFilterByRegionsSK(ctv.isChecked());
            colapseSection(slovakRegionLayout, ctv.isChecked());
        }
        countResult();
    }

    /**
     * Colapse a table row.
     * 
     * @param table
     *            the table row
     * @param show
     *            visibility status
     */
    private void colapseSection(View table, Boolean show) {
        // Unlike hideSection, this can show a section as well as hide it.
        if (show)
            table.setVisibility(View.VISIBLE);
        else
            table.setVisibility(View.GONE);
    }

    /**
     * A fresh data source is opened and closed on every call. countCampsByFilter takes no
     * arguments, so the criteria are not passed from this activity. The subtitle shows the label
     * followed by the count.
     */
    private int countResult() {
        CampDataSource cds = new CampDataSource(getApplicationContext());
        cds.open();
        int count = cds.countCampsByFilter();
        cds.close();
        String number = String.format("%s %d", getString(R.string.numberoffilteredcamps), count);
        getSupportActionBar().setSubtitle(number);
        return count;
    }
}
