/*
 * Hosts three tab pages for a user's deliveries in a ViewPager linked to a TabLayout: in progress,
 * processed, and search, each created with the user uid from this fragment's arguments. Selecting
 * a tab asks the hosting MainActivity to show or hide its toolbar calendar and search view, and
 * only the second tab shows them. On destroy, each page's own bundle is stored under its own key
 * inside one shared bundle held by MainActivity, and the pages read their part back through the
 * restore methods. Every call casts the attached context to MainActivity.
 */
package com.app.ts.tsclient.fragments.DeliveryStatus;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.activities.MainActivity;
import com.app.ts.tsclient.adapters.TabLayoutAdapter;

public class MyDeliveriesFragment extends Fragment {

    private ViewPager viewPager;
    /**
     * Page order in this adapter is fixed by onCreateView, and the casts in onDestroy and the tab
     * switch depend on it.
     */
    public TabLayoutAdapter tabLayoutAdapter;
    //context
    private Context context;

    /**
     * Declares the callback that toggles the calendar and search view visibility in the toolbar.
     */
    public interface NotifyToolbar {
        void updateToolbar(boolean calendarVisibility, boolean searchViewVisibility);
    }

    /**
     * Putting the uid in the arguments lets onCreateView read it back after the framework
     * recreates the fragment.
     */
    public static MyDeliveriesFragment newInstance(String userUid) {
        Bundle bundle = new Bundle();
        MyDeliveriesFragment fragment = new MyDeliveriesFragment();
        bundle.putString(MainActivity.USER_UID, userUid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Kept so that the tab listener and the state methods can reach MainActivity.
        this.context = context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_deliveries, container, false);
        //get user uid
        String userUid = getArguments().getString(MainActivity.USER_UID);
        viewPager = view.findViewById(R.id.viewPager_id);
        // With three pages, a limit of 1 would drop page 0 while page 2 is shown. A limit of 3
        // keeps every page and its list in memory.
        viewPager.setOffscreenPageLimit(3);

        TabLayout tabLayout = view.findViewById(R.id.tabLayout_id);

        MyDeliveriesInProgress myDeliveriesInProgress = MyDeliveriesInProgress.newInstance(userUid);
        MyDeliveriesProcessed myDeliveriesProcessed = MyDeliveriesProcessed.newInstance(userUid);
        SearchOrdersFragment searchOrdersFragment = SearchOrdersFragment.newInstance(userUid);

        // Uses the child manager because the pages are nested inside this fragment.
        tabLayoutAdapter = new TabLayoutAdapter(getChildFragmentManager());
        // Adding pages in this order makes in-progress position 0, processed 1 and search 2.
        tabLayoutAdapter.addFragment(myDeliveriesInProgress, getResources().getString(R.string.delivery_status_item_1));
        tabLayoutAdapter.addFragment(myDeliveriesProcessed, getResources().getString(R.string.delivery_status_item_2));
        tabLayoutAdapter.addFragment(searchOrdersFragment, getResources().getString(R.string.search));
        viewPager.setAdapter(tabLayoutAdapter);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions 0 and 2 hide the calendar and search view, and position 1 shows both.
                switch (tab.getPosition()) {
                    case 0:
                        ((MainActivity) context).updateToolbar(false, false);
                        break;

                    case 1:
                        ((MainActivity) context).updateToolbar(true, true);
                        break;
                    case 2:
                        ((MainActivity) context).updateToolbar(false, false);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Run after the adapter is set, so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //save instance state
        Bundle inTreatmentDelivery = ((MyDeliveriesInProgress) tabLayoutAdapter.getItem(0)).saveCurrentInstanceState();
        // Each cast assumes the page type added at that index, and each bundle goes into its own
        // slot in the activity's shared bundle.
        saveInstanceStateInTreatmentDeliveryOrder(inTreatmentDelivery);

        Bundle processedDelivery = ((MyDeliveriesProcessed) tabLayoutAdapter.getItem(1)).saveCurrentInstanceState();
        saveInstanceStateProcessedDeliveryOrder(processedDelivery);

        Bundle searchDelivery = ((SearchOrdersFragment) tabLayoutAdapter.getItem(2)).saveCurrentInstanceState();
        saveInstanceStateSearchDeliveryOrder(searchDelivery);

    }

    //private variables
    private String PROCESSED_DELIVERY_FRAGMENT_STATE = "PROCESSED_DELIVERY_FRAGMENT_STATE", IN_TREATMENT_DELIVERY_FRAGMENT_STATE = "IN_TREATMENT_DELIVERY_FRAGMENT_STATE", SEARCH_DELIVERY_FRAGMENT_STATE = "SEARCH_DELIVERY_FRAGMENT_STATE";

    /**
     * Reads the whole shared bundle, replaces only this key, then writes it back, so the other two
     * slots stay as they were.
     */
    public void saveInstanceStateInTreatmentDeliveryOrder(Bundle bundle) {
        //get instanceState
        Bundle allDelivery = ((MainActivity) context).restoreInstanceStateAllDeliveryOrder();
        allDelivery.putBundle(IN_TREATMENT_DELIVERY_FRAGMENT_STATE, bundle);
        //saved instance state
        ((MainActivity) context).saveInstanceStateAllDeliveryOrder(allDelivery);
    }

    /**
     * Bundle.getBundle returns null when nothing was stored under the key. The page treats that as
     * "no saved list".
     */
    public Bundle restoreInstanceStateInTreatmentDeliveryOrder() {
        return ((MainActivity) context).restoreInstanceStateAllDeliveryOrder().getBundle(IN_TREATMENT_DELIVERY_FRAGMENT_STATE);
    }

    /**
     * Same read, put, write cycle as the in-treatment slot, under the processed key.
     */
    public void saveInstanceStateProcessedDeliveryOrder(Bundle bundle) {
        //get instanceState
        Bundle allDelivery = ((MainActivity) context).restoreInstanceStateAllDeliveryOrder();
        allDelivery.putBundle(PROCESSED_DELIVERY_FRAGMENT_STATE, bundle);
        //saved instance state
        ((MainActivity) context).saveInstanceStateAllDeliveryOrder(allDelivery);
    }

    public Bundle restoreInstanceStateProcessedDeliveryOrder() {
        return ((MainActivity) context).restoreInstanceStateAllDeliveryOrder().getBundle(PROCESSED_DELIVERY_FRAGMENT_STATE);
    }

    /**
     * Same cycle, under the search key.
     */
    public void saveInstanceStateSearchDeliveryOrder(Bundle bundle) {
        //get instanceState
        Bundle allDelivery = ((MainActivity) context).restoreInstanceStateAllDeliveryOrder();
        allDelivery.putBundle(SEARCH_DELIVERY_FRAGMENT_STATE, bundle);
        //saved instance state
        ((MainActivity) context).saveInstanceStateAllDeliveryOrder(allDelivery);
    }

    public Bundle restoreInstanceStateSearchDeliveryOrder() {
        return ((MainActivity) context).restoreInstanceStateAllDeliveryOrder().getBundle(SEARCH_DELIVERY_FRAGMENT_STATE);
    }

    /**
     * Gives the page the pager is showing, using the adapter's fixed page order.
     */
    public Fragment getCurrentFragment() {
        return tabLayoutAdapter.getItem(viewPager.getCurrentItem());
    }

}
