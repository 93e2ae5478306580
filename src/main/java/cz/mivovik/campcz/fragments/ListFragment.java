/*
 * Shows camps from the provider in a CursorAdapter and queries again each time CONTENT_URI is
 * notified, through an observer that is registered only while the view exists. The host passes
 * locations in through setLastLocation; once one is known, the nearest advertised camp is read
 * from the database and shown as a list header bound by the same bindRow as normal rows.
 * notifyDatasetChanged may run while no view exists, and then it only looks up the advertised
 * camp.
 */
package cz.mivovik.campcz.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cz.mivovik.campcz.CampCZApplication;
import cz.mivovik.campcz.R;
import cz.mivovik.campcz.activity.DetailActivity;
import cz.mivovik.campcz.datasource.CampDataSource;
import cz.mivovik.campcz.model.Camp;
import cz.mivovik.campcz.model.UserManager;
import cz.mivovik.campcz.providers.CampsContentProvider;
import cz.mivovik.campcz.utils.GPS;

/**
 * The camp list. Rows come from CampsContentProvider.CONTENT_URI, which applies the filter and the
 * sort order itself, and are read again whenever that URI is notified. Once a location is known,
 * rows show their distance and, unless ads are removed, an advertised camp near it heads the list.
 */
public class ListFragment extends androidx.fragment.app.ListFragment {

    private static final String TAG = "ListFragment";

    private CampCursorAdapter adapter;
    private View adView;
    private Camp adCamp;
    private Location lastLocation;

    /**
     * The handler runs onChange on the main thread, where the adapter and the list may be touched.
     */
    private final ContentObserver campsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            // The new cursor goes in first, so the redraw that follows works on fresh rows.
            reloadCamps();
            notifyDatasetChanged();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The advert row uses the camp row layout and takes the list as parent for its layout
        // params, but it is attached only by updateAdRow.
        adView = getLayoutInflater().inflate(R.layout.list_item_camp, getListView(), false);
        adapter = new CampCursorAdapter(getActivity());
        setListAdapter(adapter);
        updateAdRow();
        reloadCamps();
        // Registered after the first query; with notifyForDescendants false only notifications for
        // this exact URI count.
        getActivity().getContentResolver().registerContentObserver(CampsContentProvider.CONTENT_URI, false, campsObserver);
    }

    @Override
    public void onDestroyView() {
        // Unregistered first so a late notification cannot reach the adapter after it is nulled;
        // changeCursor(null) closes the current cursor.
        getActivity().getContentResolver().unregisterContentObserver(campsObserver);
        adapter.changeCursor(null);
        adapter = null;
        // adCamp and lastLocation are kept, so a recreated view shows the same advert and
        // distances.
        adView = null;
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The list reports no camp id for the header row, so the advertised camp's id is used
        // instead.
        if (v == adView && adCamp != null) {
            id = adCamp.getId();
        }
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.setData(Uri.parse(String.valueOf(id)));
        startActivity(intent);
    }

    public void setLastLocation(Location location) {
        // May be called before the view exists; the location is kept and used once the adapter is
        // there.
        lastLocation = location;
        notifyDatasetChanged();
    }

    /**
     * Redraws the rows and adds or removes the advertised camp as the remove-ads state says.
     */
    public void notifyDatasetChanged() {
        // The advert is looked up once, at the first known location with ads not removed; later
        // locations keep the same camp.
        if (adCamp == null && lastLocation != null && !UserManager.removeAds()) {
            adCamp = findAdCamp(lastLocation);
        }
        // With no view yet, only the lookup above takes place.
        if (adapter == null) {
            return;
        }
        updateAdRow();
        adapter.notifyDataSetChanged();
    }

    private void reloadCamps() {
        if (adapter == null) {
            return;
        }
        // changeCursor closes the previous cursor; a null result from the query leaves the list
        // empty.
        adapter.changeCursor(getActivity().getContentResolver()
                .query(CampsContentProvider.CONTENT_URI, null, null, null, null));
    }

    private Camp findAdCamp(Location location) {
        CampDataSource source = new CampDataSource(CampCZApplication.getContext());
        source.open();
        try {
            // getCloserCamp gives the advertised camp nearest the location; the coordinates are
            // then read from the camp's own row by id and copied on, because bindRow needs them
            // for the distance.
            Camp camp = source.getCloserCamp(location.getLatitude(), location.getLongitude());
            Camp position = source.getCampById(camp.getId());
            camp.setLat(position.getLat());
            camp.setLng(position.getLng());
            return camp;
        } catch (IllegalArgumentException e) {
            // getCloserCamp needs an advertised camp, which is missing before the first sync.
            Log.w(TAG, "No advertised camp to show.");
            return null;
        } finally {
            // Runs on success and on the caught exception, so the database is always closed.
            source.close();
        }
    }

    private void updateAdRow() {
        ListView listView = getListView();
        // removeAds is checked again, so once ads are removed the next redraw drops the header.
        if (adCamp != null && !UserManager.removeAds()) {
            bindRow(adView, adCamp.getNazev(), adCamp.getFullAddress(), adCamp.getStars(), adCamp.getLat(), adCamp.getLng());
            // The count check keeps the header from being added twice; it is the only header this
            // list gets.
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(adView);
            }
        } else if (listView.getHeaderViewsCount() > 0) {
            listView.removeHeaderView(adView);
        }
    }

    private void bindRow(View row, String name, String address, int stars, Double lat, Double lng) {
        ((TextView) row.findViewById(R.id.campNameTextView)).setText(name);
        ((TextView) row.findViewById(R.id.campAddressTextView)).setText(address);
        ((RatingBar) row.findViewById(R.id.campRatingBar)).setRating(stars);
        TextView distanceTextView = (TextView) row.findViewById(R.id.campDistanceTextView);
        // The distance is shown only with a location and both coordinates; otherwise it is hidden,
        // so a reused row never keeps an old distance.
        if (lastLocation != null && lat != null && lng != null) {
            distanceTextView.setText(GPS.getDistanceWithMetric(lastLocation.getLatitude(), lastLocation.getLongitude(), lat, lng));
            distanceTextView.setVisibility(View.VISIBLE);
        } else {
            distanceTextView.setVisibility(View.GONE);
        }
    }

    private class CampCursorAdapter extends CursorAdapter {

        CampCursorAdapter(Context context) {
            // Starts with no cursor and flags 0; the fragment's own observer does the requeries.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.list_item_camp, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Columns are read by name: search text 1 as the name and search text 2 as the
            // address, as the provider supplies them.
            bindRow(view,
                    cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)),
                    cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)),
                    cursor.getInt(cursor.getColumnIndex("stars")),
                    cursor.getDouble(cursor.getColumnIndex("lat")),
                    cursor.getDouble(cursor.getColumnIndex("lng")));
        }
    }
}
