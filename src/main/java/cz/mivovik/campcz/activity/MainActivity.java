/*
 * Runs the main camp screen, switching between a map fragment and a list fragment, and keeps the
 * data, location and purchase state around them current. onCreate builds both fragments, the
 * location client and the billing processor, restores the chosen tab and starts the sync service
 * once per process. onStart registers a receiver for the sync's completion broadcast and connects
 * the location client, and onStop undoes both. The last known location goes to the list fragment
 * and to the distance-sort setup. Sort and filter state lives in the shared FilterData singleton,
 * and login and ad-removal state lives in UserManager, and the options menu is rebuilt from both
 * whenever it is invalidated.
 */
package cz.mivovik.campcz.activity;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import cz.mivovik.campcz.CampCZApplication;
import cz.mivovik.campcz.R;
import cz.mivovik.campcz.asynch.SetUpLocationTask;
import cz.mivovik.campcz.asynch.UpdateIntentService;
import cz.mivovik.campcz.filter.FilterData;
import cz.mivovik.campcz.fragments.ListFragment;
import cz.mivovik.campcz.fragments.MapFragment;
import cz.mivovik.campcz.model.UserManager;
import cz.mivovik.campcz.providers.CampsContentProvider;
import cz.mivovik.campcz.utils.DialogBuilder;
import cz.mivovik.campcz.utils.Network;

import java.util.HashMap;
import java.util.Objects;

import org.codechimp.apprater.AppRater;

/**
 * Serves as its own location-client connection and failure listener, fused location listener and
 * billing handler, so every callback below works on this activity's fields.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, BillingProcessor.IBillingHandler {

    /**
     * Runs when the sync service broadcasts "cz.mivovik.campcz.ACTION_SYNC". It is registered
     * only between onStart and onStop, so a broadcast sent while the activity is stopped is missed
     * and the progress view stays until the next update.
     */
    class SyncUpdateReceiver extends BroadcastReceiver {
        /**
         * The map and the provider's observers refresh first; then the sync flag clears, the menu
         * is rebuilt, and the fragments replace the full-screen progress view that update shows on
         * a first sync.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            mapFragment.refreshMap();
            getContentResolver().notifyChange(CampsContentProvider.CONTENT_URI, null);
            isSyncInProgress = false;
            invalidateOptionsMenu();
            fragmentContainer.setVisibility(View.VISIBLE);
            syncProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Carries the selected tab across a configuration change; filled in
     * onRetainCustomNonConfigurationInstance and read back at the start of onCreate.
     */
    static class RetainObject {
        public ViewType viewType;
    }

    /**
     * Declaration order is persisted: ordinal 0 is Map and 1 is List, the same integers the tab
     * listener stores under camps_view.
     */
    enum ViewType {Map, List}

    public static final String PREFFILE = "campcz_pref";
    public static final int LOGIN_REQUEST = 1;

    /**
     * Set by update when it starts the sync service, and cleared by SyncUpdateReceiver when the
     * completion broadcast arrives.
     */
    private boolean isSyncInProgress = false;
    private GoogleApiClient googleApiClient;
    private Location lastLocation;
    private ListFragment listFragment;
    private MapFragment mapFragment;
    private View syncProgressView;
    private View fragmentContainer;
    private BillingProcessor billingProcessor;

    /**
     * Can be changed by the retained object, the stored preference, the tab listener and map-move
     * intents, and is applied to the fragments by switchView in onResume.
     */
    private ViewType activeView = ViewType.Map;
    /**
     * Process-wide filter and sort state; onResume consumes its updateMap flag and sortByClicked
     * toggles its geo-sort flag.
     */
    private FilterData filterData = FilterData.getInstance();
    private SyncUpdateReceiver syncUpdateReceiver = null;

    /**
     * Static, so they hold for the whole process: the distance setup task and the initial sync
     * each run at most once, however often the activity is recreated.
     */
    private static Boolean wasDistanceInit = false;
    private static Boolean wasUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        initActionBar();
        buildGoogleApiClient();

        if (getLastCustomNonConfigurationInstance() != null) {
            activeView = ((RetainObject) getLastCustomNonConfigurationInstance()).viewType;
        }

        // When the stored index can be read it overrides the retained value. An index outside the
        // enum throws ArrayIndexOutOfBoundsException, which is caught and logged, leaving
        // activeView as it was.
        try {
            SharedPreferences settings = getSharedPreferences(PREFFILE, MODE_PRIVATE);
            int previosView = settings.getInt("camps_view", 0);
            activeView = MainActivity.ViewType.values()[previosView];
        } catch (Exception e) {
            Log.w("MainActivity", "Chyba při zjištování předchozího fragmentu.");
        }

        RadioGroup group = findViewById(R.id.tabRadioGroup);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice switches the fragments and also persists the ordinal, so the next
                // launch opens on the same tab.
                if (checkedId == R.id.listRadioButton) {
                    switchView(ViewType.List);
                    activeView = ViewType.List;
                    getSharedPreferences(PREFFILE, MODE_PRIVATE).edit().putInt("camps_view", 1).apply();
                } else if (checkedId == R.id.mapRadioButton) {
                    switchView(ViewType.Map);
                    activeView = ViewType.Map;
                    getSharedPreferences(PREFFILE, MODE_PRIVATE).edit().putInt("camps_view", 0).apply();

                }
            }
        });

        // Both views must be found before update runs, because a first sync hides the container
        // and shows the progress view.
        syncProgressView = findViewById(R.id.syncsyncProgressBarWrapper);
        fragmentContainer = findViewById(R.id.mainFragmentContainer);

        setUpInstalationDateTime();

        // Runs only for the first MainActivity in the process; rotations and relaunches within the
        // same process skip the sync.
        if (!wasUpdated){
            update();
            wasUpdated = true;
        }

        initInAppBilling();
        initAppRater();
    }

    private void initAppRater() {
        AppRater.app_launched(this);
    }

    private void setUpInstalationDateTime() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A value of 0 means the key is absent, so only the first launch records its time and
        // later launches never overwrite it.
        if (prefs.getLong("pref_first_start1", 0) == 0) {
            prefs.edit().putLong("pref_first_start1", System.currentTimeMillis()).apply();
        }
    }

    private void initInAppBilling() {
        // Once the billing service is ready it calls onBillingInitialized, which rebuilds the
        // ad-removal state from the owned products.
        billingProcessor = new BillingProcessor(this, CampCZApplication.base64EncodedPublicKey, this);
        billingProcessor.initialize();
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter syncFilter = new IntentFilter();
        syncFilter.addAction("cz.mivovik.campcz.ACTION_SYNC");
        syncUpdateReceiver = new SyncUpdateReceiver();
        // From API 34 on, a receiver registered at runtime needs an explicit export flag, so the
        // newer overload is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(syncUpdateReceiver, syncFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(syncUpdateReceiver, syncFilter);
        }
        // The connection completes asynchronously in onConnected, which fetches the last location.
        googleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // updateMap reports a pending map change. Clearing it with mapUpdated before refreshing
        // means each change triggers one refresh.
        if (filterData.updateMap()) {
            filterData.mapUpdated();
            mapFragment.refreshMap();
        }
        invalidateOptionsMenu();
        // Reapplies the stored tab, including a switch to Map requested by onNewIntent, which runs
        // before onResume.
        switchView(activeView);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors the registration in onStart. Location updates are removed before disconnecting,
        // because stopLocationUpdates does nothing once the client is no longer connected.
        unregisterReceiver(syncUpdateReceiver);
        stopLocationUpdates();
        googleApiClient.disconnect();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Only the tab choice survives recreation; the fragments are recovered separately by tag
        // in initActionBar.
        RetainObject object = new RetainObject();
        object.viewType = activeView;
        return object;
    }


    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void startLocationUpdates() {
        // The request is built on the first call and reused on later connections; low-power
        // priority trades accuracy for battery.
        if (mLocationRequest == null) {
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(2000);
            mLocationRequest.setFastestInterval(5000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        }
        requestLocationUpdates();
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // A cached fix goes straight to the list. Updates are requested when there is no fix or
        // when the list fragment is still null.
        lastLocation = getLastLocation();
        if (lastLocation != null && listFragment != null) {
            listFragment.setLastLocation(lastLocation);
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Returns null without coarse location permission or when the fused provider has no cached
     * fix; the permission is only checked here, not requested.
     */
    private Location getLastLocation() {
        Location lastLocation = null;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
        return lastLocation;
    }

    private void requestLocationUpdates() {
        // Without coarse location permission no updates are registered, so onLocationChanged is
        // not called.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("onConnectionSuspended", String.valueOf(lastLocation));
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("onConnectionFailed", result.toString());
    }

    @Override
    protected void onDestroy() {
        // The billing connection is released before teardown; the null check covers a destroy that
        // happens before initInAppBilling ran.
        if (billingProcessor != null)
            billingProcessor.release();

        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix replaces lastLocation, which sortByClicked later passes to the distance setup
        // task.
        this.lastLocation = location;
        if (this.lastLocation != null && listFragment != null) {
            listFragment.setLastLocation(this.lastLocation);
        }
    }

    LocationRequest mLocationRequest;

    protected void stopLocationUpdates() {
        // removeLocationUpdates needs a connected client, hence the isConnected guard.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    googleApiClient, this);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs on every menu invalidation, so the login, logout, remove-ads and filter items are
        // recomputed from current state each time.
        final MenuItem itemFilter = menu.findItem(R.id.menu_filter);
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            if (searchView != null) {
                SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

                // While the search field is expanded the filter item is hidden, and collapsing the
                // field shows it again.
                MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        itemFilter.setVisible(false);
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        itemFilter.setVisible(true);
                        return true;
                    }
                });
            }
        }

        MenuItem loginItem = menu.findItem(R.id.menu_login);
        MenuItem logoutItem = menu.findItem(R.id.menu_logout);

        if (UserManager.isLogged()) {
            loginItem.setVisible(false);
            logoutItem.setVisible(true);
        } else {
            loginItem.setVisible(true);
            logoutItem.setVisible(false);
        }


        MenuItem removeAds = menu.findItem(R.id.menu_remove_ads);
        if (removeAds != null) {
            // The remove-ads item is hidden once UserManager reports that ad removal applies.
            removeAds.setVisible(!UserManager.removeAds());
        }

        if (itemFilter != null) {
            // A different icon shows whether any filter is active.
            itemFilter.setIcon(filterData.isFilterTurnedOn() ? R.drawable.ic_action_filter_turnedon : R.drawable.ic_action_filter);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_help:
                FlurryAgent.logEvent("menu_help_dialog");
                startActivity(new Intent(MainActivity.this, HelpActivity.class));
                break;
            case R.id.menu_other_apps:
                FlurryAgent.logEvent("menu_other_apps");
                startActivity(new Intent(MainActivity.this, OtherAppsActivity.class));
                break;
            case R.id.menu_about:
                FlurryAgent.logEvent("menu_about");
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                break;
            case R.id.menu_filter:
                FlurryAgent.logEvent("menu_opened_filter");
                // onActivityResult ignores request code 0; filter changes are picked up instead by
                // the filterData check in onResume.
                startActivityForResult(new Intent(MainActivity.this, FilterActivity.class), 0);

                break;
            case R.id.menu_add_camp:
                FlurryAgent.logEvent("menu_add_campsite");
                buildAddEmail();
                break;
            case R.id.menu_logout:
                FlurryAgent.logEvent("menu_logpout");
                // Clearing the user and invalidating the menu swaps the logout item back to login.
                UserManager.clear();
                supportInvalidateOptionsMenu();
                Toast.makeText(this, R.string.you_are_logged_out, Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu_login:
                FlurryAgent.logEvent("menu_login");
                startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_REQUEST);
                break;
            case R.id.menu_voucher:
                FlurryAgent.logEvent("menu_voucher");
                startActivity(new Intent(this, VoucherActivity.class));
                break;
            case R.id.menu_remove_ads:
                // A purchase starts only when the billing service is available on the device, and
                // success is reported through onProductPurchased.
                if (BillingProcessor.isIabServiceAvailable(this)) {
                    billingProcessor.purchase(this, "cz.mivovik.campcz.ads");
                }

                break;
            case R.id.menu_search:
                // Below API 14 the search dialog is opened by hand. Newer versions use the
                // SearchView action view, and the case then falls through to default.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    FlurryAgent.logEvent("menu_search");
                    onSearchRequested();
                }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login changes the menu items, so other results are left to the
        // superclass.
        if (requestCode == LOGIN_REQUEST && resultCode == Activity.RESULT_OK) {
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Intent detail = new Intent(MainActivity.this, DetailActivity.class);
            detail.setData(intent.getData());
            startActivity(detail);
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Intent detail = new Intent(MainActivity.this, ResultActivity.class);
            detail.putExtra(SearchManager.QUERY, intent.getStringExtra(SearchManager.QUERY));
            startActivity(detail);
        } else if (intent.hasExtra("cz.mivovik.campcz.map_move_id")) {
            // Missing coordinates default to 0.0; for example, a latitude of 50.08 with no
            // longitude gives the point (50.08, 0.0).
            double latitude = intent.getDoubleExtra("cz.mivovik.campcz.latitude", 00.000000);
            double longitude = intent.getDoubleExtra("cz.mivovik.campcz.longitude", 00.000000);
            LatLng geoPoint = new LatLng(latitude, longitude);
            moveMapToPosition(geoPoint);
            // The map tab is actually shown by switchView in the onResume that follows.
            activeView = ViewType.Map;
        }
    }

    /**
     * Waits until the map is ready, jumps to the point, then animates to zoom level 15 around it.
     */
    private void moveMapToPosition(final LatLng geoPoint) {


        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                CameraUpdate center = CameraUpdateFactory.newLatLng(geoPoint);
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
                googleMap.moveCamera(center);
                googleMap.animateCamera(zoom);
            }
        });

    }

    private void initActionBar() {

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Fragments are looked up by tag first so that after recreation the existing ones are
        // reused and not added twice.
        listFragment = (ListFragment) getSupportFragmentManager().findFragmentByTag("listFragment");
        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("mapFragment");

        // A new list fragment is added hidden and the map is shown, which matches the default Map
        // view. This must run before anything uses mapFragment or listFragment.
        if (listFragment == null) {
            listFragment = new ListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.mainFragmentContainer, listFragment, "listFragment").hide(listFragment).commit();
        }

        if (mapFragment == null) {
            mapFragment = new MapFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.mainFragmentContainer, mapFragment, "mapFragment").commit();
        }

    }


    /**
     * With no network and a stored token, an alert is shown and no sync starts; every other case
     * starts the sync service. An empty token marks the first sync, for which the fragments are
     * hidden behind the progress view until the completion broadcast. For example, a first launch
     * offline has an empty token, so the service still starts with the progress view shown.
     */
    private void update() {

        HashMap<String, String> flurryParams = new HashMap<>();
        String token = getApplicationContext().getSharedPreferences(PREFFILE, MODE_PRIVATE).getString("camps_token1", "");
        if (!Network.isNetworkAvailable() && !TextUtils.isEmpty(token)) {
            flurryParams.put("connected", "false");
            DialogBuilder.showAlertDialog(R.string.noInternetCon, R.string.actualization, this);
        } else {
            boolean isAlreadyUpdated = !TextUtils.isEmpty(token);
            if (!isAlreadyUpdated) {
                fragmentContainer.setVisibility(View.GONE);
                syncProgressView.setVisibility(View.VISIBLE);
            }
            isSyncInProgress = true;
            invalidateOptionsMenu();
            flurryParams.put("connected", "true");
            FlurryAgent.logEvent("updating");

            Intent intent = new Intent(this, UpdateIntentService.class);
            startService(intent);
        }

        // Logged in both branches, with connected set to true or false.
        FlurryAgent.logEvent("menu_updating", flurryParams);
    }

    /**
     * Checking a radio button that was not already checked fires the group listener, which calls
     * this method again and stores the ordinal. On that second pass the button is already checked,
     * so the recursion stops.
     */
    private void switchView(ViewType viewType) {
        if (viewType == ViewType.Map) {
            getSupportFragmentManager().beginTransaction().show(mapFragment).hide(listFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(listFragment).hide(mapFragment).commit();
        }

        if (viewType == ViewType.List) {
            RadioButton listRadioButton = findViewById(R.id.listRadioButton);
            if (listRadioButton != null) {
                listRadioButton.setChecked(true);
            }
        } else {
            RadioButton mapRadioButton = findViewById(R.id.mapRadioButton);
            if (mapRadioButton != null) {
                mapRadioButton.setChecked(true);
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * Opens a send intent addressed to the contact address, with a template of field labels for
     * the user to fill in. If no app can handle it, the error is logged and a toast is shown.
     */
    private void buildAddEmail() {
        FlurryAgent.logEvent("menu_add_campsite");
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_email)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.addcamp));
            emailIntent.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.addemailtext) + " \n \n" + getString(R.string.name)
                            + " \n" + getString(R.string.street) + " \n"
                            + getString(R.string.town) + " \n" + getString(R.string.postcode)
                            + " \n" + getString(R.string.www_camp)
                            + " \n" + getString(R.string.email) + " \n"
                            + getString(R.string.tel) + " \n" + getString(R.string.GPS) + " \n"
                            + getString(R.string.season) + " \n\n"
                            + getString(R.string.thanks) + "\n" + getString(R.string.team));
            emailIntent.setType("text/plain");
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            Log.e("Campcz.MainActivity", e.getMessage());
            Toast.makeText(this, "Nepodařilo se připojit k emailovému klientu!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles sorting between distance and quality. The first switch to distance in the process
     * runs SetUpLocationTask with the latest location and applies the sort when the task finishes,
     * while later switches apply it at once. Either direction relabels the button and notifies
     * observers of the camps URI so lists requery.
     */
    public void sortByClicked(View v) {
        if (!filterData.getSortedByGeo()) {
            if (!wasDistanceInit) {
                new SetUpLocationTask(lastLocation, MainActivity.this) {

                    @Override
                    protected void onPostExecute(Exception result) {
                        super.onPostExecute(result);
                        setUpAndNotifyChange();
                    }

                }.execute();
                // The flag is set as soon as the task starts, not when it ends, so a second tap
                // during the task applies the sort without waiting for it.
                wasDistanceInit = true;
            } else {
                setUpAndNotifyChange();
            }
        } else {
            filterData.setSortedByGeo(false);
            ((TextView) findViewById(R.id.sortByButton)).setText(getString(R.string.oderbydistance));
            getContentResolver().notifyChange(CampsContentProvider.CONTENT_URI, null);
        }
    }

    private void setUpAndNotifyChange() {
        filterData.setSortedByGeo(true);
        ((TextView) findViewById(R.id.sortByButton)).setText(getString(R.string.oderbyquality));
        getContentResolver().notifyChange(CampsContentProvider.CONTENT_URI, null);
    }

    private com.google.android.gms.maps.model.LatLng getGeoPoint(double lat, double lon) {
        return new com.google.android.gms.maps.model.LatLng((lat * 1E6),
                (lon * 1E6));
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        // Only the ads product turns ad removal on, but any purchase refreshes the list fragment's
        // data.
        if (Objects.equals(details.purchaseData.productId, "cz.mivovik.campcz.ads")) {
            UserManager.setRemoveAds(true);
        }
        listFragment.notifyDatasetChanged();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        validatePremium();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {
        validatePremium();
    }

    /**
     * Recomputes ad removal from scratch: it resets to false, then sets true if the owned products
     * include the ads product, so a purchase no longer listed as owned turns ads back on. It runs
     * after billing initialization and history restore, then refreshes the list and the menu.
     */
    private void validatePremium() {
        UserManager.setRemoveAds(false);
        for (String purchaseId : billingProcessor.listOwnedProducts()) {
            if (purchaseId.equals("cz.mivovik.campcz.ads")) {
                UserManager.setRemoveAds(true);
            }
        }
        listFragment.notifyDatasetChanged();
        supportInvalidateOptionsMenu();
    }


}
