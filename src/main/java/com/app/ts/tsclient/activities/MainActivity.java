/*
 * Hosts the signed-in user's main screen: a bottom navigation bar swaps one of three fragments
 * into a single frame, and the toolbar menu shows items that depend on which fragment is in it.
 * Menu visibility lives in three boolean fields, and every change to them is followed by
 * invalidateOptionsMenu, so onPrepareOptionsMenu re-reads them and rebinds the search listener to
 * the fragment then in the frame. Fragments talk back through updateToolbar, the save/restore
 * bundle methods and startPhoneCall. A phone call goes through a runtime permission request that
 * stores the number and retries the call once the permission is granted.
 */
package com.app.ts.tsclient.activities;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.fragments.AddDeliveries.CreateDeliveryFragment;
import com.app.ts.tsclient.fragments.DeliveryStatus.MyDeliveriesFragment;
import com.app.ts.tsclient.fragments.DeliveryStatus.MyDeliveriesProcessed;
import com.app.ts.tsclient.fragments.Statistics.MyStatisticsFragment;
import com.app.ts.tsclient.fragments.Statistics.SpecificStatistics;
import com.google.firebase.auth.FirebaseAuth;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, MyDeliveriesFragment.NotifyToolbar {

    public static String USER_UID = "USER_UID";
    private Toolbar toolbar;
    private String ADD_DELIVERY_ORDER_BUNDLE = "ADD_DELIVERY_ORDER_BUNDLE", ALL_DELIVERY_ORDER_BUNDLE = "ALL_DELIVERY_ORDER_BUNDLE", STATISTICS_BUNDLE = "STATISTICS_BUNDLE";
    /**
     * Kept as fields, so each screen's state outlives fragment replacement within this activity
     * but starts empty whenever the activity is created again.
     */
    private Bundle addDeliveryBundle, allDeliveryBundle, statisticsDeliveryBundle;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the CALL_PHONE answer.
     */
    private int REQUEST_CODE_FOR_CALL_PHONE = 200;
    /**
     * Number waiting for the CALL_PHONE grant; it is set to empty once a call is actually placed.
     */
    private String phoneNumber = "";
    private FirebaseAuth auth;
    /**
     * Read by onPrepareOptionsMenu to show or hide the add, calendar and search items.
     */
    private boolean addNewDeliveryVisibility = false, calendarVisibility = false, searchViewVisibility = false;
    /**
     * Starts on the create screen, matching the fragment loaded in onCreate, so tapping that item
     * first does not reload it.
     */
    private int lastActivatedItem = R.id.createDelivery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens' state lives in the bundles below, not in the saved state, and the create
        // screen is loaded anew, so the fragments of an earlier instance are not brought back.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        initializeBundles();
        toolbar = findViewById(R.id.toolBar_id);
        BottomNavigationView navigationView = findViewById(R.id.bottomNavigationView_id);
        navigationView.setOnNavigationItemSelectedListener(this);
        auth = FirebaseAuth.getInstance();

        // The create screen is the first one shown, so its add item is enabled before the menu is
        // built.
        addNewDeliveryVisibility = true;
        invalidateOptionsMenu();

        // Requires a signed-in user, since the uid is read from the current Firebase user without
        // a check.
        loadFragment( CreateDeliveryFragment.newInstance(auth.getCurrentUser().getUid()), getResources().getString(R.string.toolbar_item_1));
        setSupportActionBar(toolbar);
    }

    /**
     * Reports true when the active network is connected or connecting; returns false when there is
     * no connectivity service or no active network.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = null;
        if (cm != null) {
            nInfo = cm.getActiveNetworkInfo();
            return nInfo != null && nInfo.isConnectedOrConnecting();
        }
        return false;
    }

    private void initializeBundles() {
        addDeliveryBundle = new Bundle();
        allDeliveryBundle = new Bundle();
        statisticsDeliveryBundle = new Bundle();
    }

    /**
     * Each save/restore pair replaces and returns the stored bundle by reference, so a screen
     * reads back the object it last saved, or an empty bundle before its first save.
     */
    public void saveInstanceStateAddDeliveryOrder(Bundle bundle) {
        addDeliveryBundle = bundle;
    }

    public void saveInstanceStateAllDeliveryOrder(Bundle bundle) {
        allDeliveryBundle = bundle;
    }

    public void saveInstanceStateStatistics(Bundle bundle) {
        statisticsDeliveryBundle = bundle;
    }

    public Bundle restoreInstanceStateAddDeliveryOrder() {
        return addDeliveryBundle;
    }

    public Bundle restoreInstanceStateAllDeliveryOrder() {
        return allDeliveryBundle;
    }

    public Bundle restoreInstanceStateStatistics() {
        return statisticsDeliveryBundle;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Runs after each invalidateOptionsMenu, so the visibility flags set by navigation or
        // updateToolbar take effect here.
        menu.findItem(R.id.addNewOrder).setVisible(addNewDeliveryVisibility);
        menu.findItem(R.id.showCalendar).setVisible(calendarVisibility);
        menu.findItem(R.id.search).setVisible(searchViewVisibility);
        SearchView searchView = (SearchView)
                menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(((SearchManager) getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(getComponentName()));
        // The fragment in the frame is captured at prepare time and used by both query callbacks
        // below.
        final Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.frameLayout_id);
        // Both callbacks expect the captured fragment to be a MyDeliveriesFragment whose current
        // tab is a MyDeliveriesProcessed; the search item is made visible only through
        // updateToolbar.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // needed for searching for specific item when push button on keyboard
                MyDeliveriesFragment myDeliveriesFragment = ((MyDeliveriesFragment) fragment);
                MyDeliveriesProcessed myDeliveriesProcessed = (MyDeliveriesProcessed) myDeliveriesFragment.getCurrentFragment();
                myDeliveriesProcessed.startSearching(query);
                // Returning false leaves the SearchView's own submit handling in place after the
                // list is filtered.
                return false;

            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // needed for searching for specific item as input chars
                MyDeliveriesFragment myDeliveriesFragment = ((MyDeliveriesFragment) fragment);
                MyDeliveriesProcessed myDeliveriesProcessed = (MyDeliveriesProcessed) myDeliveriesFragment.getCurrentFragment();
                myDeliveriesProcessed.startSearching(newText);
                return false;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Places the call directly when CALL_PHONE is granted; otherwise keeps the number and asks for
     * the permission, and onRequestPermissionsResult calls back here once it is granted.
     */
    public void startPhoneCall( String phoneNumber)
    {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            this.phoneNumber = phoneNumber;
            callPhonePermission();
            return;
        }
        // Cleared once the call goes out, so no number stays pending after a successful call.
        this.phoneNumber = "";
        startActivity(callIntent);
    }

    public void callPhonePermission( ) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                REQUEST_CODE_FOR_CALL_PHONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denied or empty result makes no call; the stored number stays until the next
        // startPhoneCall replaces it.
        if (requestCode == REQUEST_CODE_FOR_CALL_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPhoneCall(phoneNumber);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.signOut:
                // Signs out, opens SignIn and finishes this activity so it is not left underneath.
                auth.signOut();
                startActivity(new Intent(MainActivity.this, SignIn.class));
                this.finish();
                break;
            case R.id.addNewOrder:
                // The add item is shown only on the create screen, so the frame is expected to
                // hold a CreateDeliveryFragment here.
                CreateDeliveryFragment createDeliveryFragment = (CreateDeliveryFragment) this.getSupportFragmentManager().findFragmentById(R.id.frameLayout_id);
                createDeliveryFragment.addNewDeliveryView();
                break;
            case R.id.showCalendar:
                Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.frameLayout_id);
                // Picks the target by the fragment's simple class name: a MyDeliveriesFragment
                // forwards the date pick to its adapter's item at index 1, and any other fragment
                // is treated as a MyStatisticsFragment and does the same with its item at index 1.
                if(fragment.getClass().getSimpleName().equals("MyDeliveriesFragment")) {
                    MyDeliveriesFragment myDeliveriesFragment = ((MyDeliveriesFragment) fragment);
                    MyDeliveriesProcessed myDeliveriesProcessed = (MyDeliveriesProcessed) myDeliveriesFragment.tabLayoutAdapter.getItem(1);
                    myDeliveriesProcessed.pickedUpDate();
                } else {
                    MyStatisticsFragment myStatisticsFragment = ((MyStatisticsFragment)fragment);
                    SpecificStatistics specificStatistics = (SpecificStatistics) myStatisticsFragment.tabLayoutAdapter.getItem(1);
                    specificStatistics.pickedUpDate();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Replaces whatever fragment is in the frame without adding to the back stack, sets the title
     * and rebuilds the menu; a null fragment changes nothing and returns false.
     */
    private boolean loadFragment(Fragment fragment, String toolbarTitle) {
        //switching fragment
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frameLayout_id, fragment)
                    .commit();
            toolbar.setTitle(toolbarTitle);
            invalidateOptionsMenu();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment = null;
        String toolbarTitle = "";
        // Tapping the item already shown returns false at once, without building a new fragment.
        if (lastActivatedItem == item.getItemId()) return false;
        String userUid = auth.getCurrentUser().getUid();
        // Each case hides the calendar and search items; the deliveries screen can turn them on
        // later through updateToolbar. An id outside these three leaves the fragment null, so
        // loadFragment returns false, though the id is still recorded below.
        switch (item.getItemId()) {
            case R.id.createDelivery:
                fragment = CreateDeliveryFragment.newInstance(userUid);
                addNewDeliveryVisibility = true;
                calendarVisibility = false;
                searchViewVisibility = false;
                toolbarTitle = getResources().getString(R.string.toolbar_item_1);
                break;
            case R.id.showMyDelivery:
                fragment = MyDeliveriesFragment.newInstance(userUid);
                addNewDeliveryVisibility = false;
                calendarVisibility = false;
                searchViewVisibility = false;
                toolbarTitle = getResources().getString(R.string.toolbar_item_2);
                break;
            case R.id.myStatistic:
                fragment = MyStatisticsFragment.newInstance(userUid);
                addNewDeliveryVisibility = false;
                calendarVisibility = false;
                searchViewVisibility = false;
                toolbarTitle = getResources().getString(R.string.toolbar_item_3);
                break;
        }
        lastActivatedItem = item.getItemId();
        return loadFragment(fragment, toolbarTitle);
    }

    /**
     * Callback from MyDeliveriesFragment; the add item's flag is left as it is.
     */
    @Override
    public void updateToolbar(boolean calendarVisibility, boolean searchViewVisibility) {
        this.calendarVisibility = calendarVisibility;
        this.searchViewVisibility = searchViewVisibility;
        invalidateOptionsMenu();
    }
}
