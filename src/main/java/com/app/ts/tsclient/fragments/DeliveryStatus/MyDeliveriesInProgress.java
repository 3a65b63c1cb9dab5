/*
 * Shows the user's in-progress deliveries in a RecyclerView. Each refresh is a single read of the
 * Firebase "DELIVERIES" node that merges the user's children under "IP" and then "ID". When the
 * view state is restored, it first uses the list saved through MyDeliveriesFragment, which skips
 * the network read, and only starts a refresh when nothing was saved. The itShouldRefresh flag
 * drops swipes while a read is running until success or cancel sets it back. An empty result shows
 * the placeholder image and text in place of the list.
 */
package com.app.ts.tsclient.fragments.DeliveryStatus;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.activities.MainActivity;
import com.app.ts.tsclient.adapters.DeliveryOrderAdapter;
import com.app.ts.tsclient.adapters.FireBaseAdapter;
import com.app.ts.tsclient.models.DeliveryOrder;
import com.app.ts.tsclient.objects.SnackBar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class MyDeliveriesInProgress extends Fragment {

    //private variables
    private String LIST_OF_DELIVERIES = "LIST_OF_DELIVERIES";
    //Recycler view variables
    private RecyclerView recyclerView;
    /**
     * This same list object is handed to the adapter and only ever changed in place, so
     * notifyDataSetChanged is enough to show new entries.
     */
    private ArrayList<DeliveryOrder> deliveryList;
    //private adapters
    private DeliveryOrderAdapter deliveryOrderAdapter;
    //private views
    private View rootView;
    /**
     * Placeholder pair shown in place of the list when there are no deliveries.
     */
    private ImageView noDeliveryIV;
    private TextView noDeliveryTV;
    //private context
    private Context context;
    //Swipe to refresh
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Held so code can start a refresh itself: setRefreshing(true) only shows the spinner and does
     * not call this listener.
     */
    private SwipeRefreshLayout.OnRefreshListener swipeRefreshLayoutListener;

    public static MyDeliveriesInProgress newInstance(String userUID) {
        Bundle bundle = new Bundle();
        MyDeliveriesInProgress fragment = new MyDeliveriesInProgress();
        bundle.putString(MainActivity.USER_UID, userUID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate view
        rootView = inflater.inflate(R.layout.fragment_my_deliveries_in_progress, container, false);
        //accessing variables
        noDeliveryIV = rootView.findViewById(R.id.noDeliveryFoundIV);
        noDeliveryTV = rootView.findViewById(R.id.noDeliveryTV_id);

        // Both setups run here because onViewStateRestored, which runs after this, uses the
        // refresh layout, listener, list and adapter.
        addSwipeRefreshListener();
        initializeRecyclerView();
        return rootView;
    }

    /**
     * Set to true when no read is running. The listener sets it to false for the length of a
     * Firebase read.
     */
    private boolean itShouldRefresh = true;

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        //restore instance state
        MyDeliveriesFragment myDeliveriesFragment = ((MyDeliveriesFragment)
                ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.frameLayout_id));
        // Finds the parent through the activity's manager by container id, so MyDeliveriesFragment
        // must be the fragment held in frameLayout_id.
        Bundle bundle = myDeliveriesFragment.restoreInstanceStateInTreatmentDeliveryOrder();
        // A missing slot or a missing list falls through to the refresh below.
        if (bundle != null) {
            ArrayList<DeliveryOrder> deliveryOrderArrayList = bundle.getParcelableArrayList(LIST_OF_DELIVERIES);
            if (deliveryOrderArrayList != null) {
                if (!deliveryOrderArrayList.isEmpty()) {
                    deliveryList.addAll(deliveryOrderArrayList);
                    deliveryOrderArrayList.clear();
                    recyclerView.setVisibility(View.VISIBLE);
                    deliveryOrderAdapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noDeliveryIV.setVisibility(View.VISIBLE);
                    noDeliveryTV.setVisibility(View.VISIBLE);
                }
                // Lets the next manual swipe start a read.
                itShouldRefresh = true;
                return;
            }
        }
        //trigger swipe to refresh
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                //swipe to refresh
                swipeRefreshLayout.setRefreshing(true);
                swipeRefreshLayoutListener.onRefresh();
            }
        });
    }

    /**
     * The parent calls this from its onDestroy. It stores the live list under LIST_OF_DELIVERIES.
     */
    public Bundle saveCurrentInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(LIST_OF_DELIVERIES, deliveryList);
        return bundle;
    }

    private void addSwipeRefreshListener() {
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeRefreshLayoutListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe made while a read is running does nothing, so only one listener is
                // outstanding at a time.
                if (itShouldRefresh) {
                    if (noDeliveryIV.getVisibility() == View.VISIBLE) {
                        noDeliveryIV.setVisibility(View.GONE);
                        noDeliveryTV.setVisibility(View.GONE);
                    }
                    itShouldRefresh = false;
                    // The list stays hidden until the read finishes and sets visibility again.
                    recyclerView.setVisibility(View.GONE);
                    //refresh Recycler view
                    populateRecyclerViewValues();
                }
            }
        };
        swipeRefreshLayout.setOnRefreshListener(swipeRefreshLayoutListener);
    }

    private void initializeRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recyclerView_id);
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.setHasFixedSize(true);

        deliveryList = new ArrayList<>();
        //Set adapter
        deliveryOrderAdapter = new DeliveryOrderAdapter(context, deliveryList, "MyDeliveriesInProgress");
        recyclerView.setAdapter(deliveryOrderAdapter);
    }

    //Get reference from firebase and populate recycler view
    private void populateRecyclerViewValues() {
        //get user uid from arguments
        String userUID = getArguments().getString(MainActivity.USER_UID);
        // addListenerForSingleValueEvent calls back once with the whole "DELIVERIES" snapshot. The
        // user's entries are then picked out of it by path.
        FirebaseDatabase.getInstance().getReference("DELIVERIES").addListenerForSingleValueEvent(new FireBaseAdapter() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                //clear list
                deliveryList.clear();

                dataSnapshot.child("IP").child(userUID).getRef().keepSynced(true);
                // IP entries go in before ID entries. For example, two under IP and one under ID
                // give a list of three with the IP pair first.
                for (DataSnapshot ds : dataSnapshot.child("IP").child(userUID).getChildren()) {
                    //Add all delivery to list
                    deliveryList.add(ds.getValue(DeliveryOrder.class));
                }

                dataSnapshot.child("ID").child(userUID).getRef().keepSynced(true);
                for (DataSnapshot ds : dataSnapshot.child("ID").child(userUID).getChildren()) {
                    //Add all delivery to list
                    deliveryList.add(ds.getValue(DeliveryOrder.class));
                }

                // Zero entries from both branches shows the placeholder.
                if (deliveryList.isEmpty()) {
                    noDeliveryIV.setVisibility(View.VISIBLE);
                    noDeliveryTV.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else if (noDeliveryTV.getVisibility() == View.VISIBLE) {
                    noDeliveryIV.setVisibility(View.GONE);
                    noDeliveryTV.setVisibility(View.GONE);
                }
                // Whatever happened above, the list is visible only when it has entries.
                recyclerView.setVisibility(deliveryList.isEmpty() ? View.GONE : View.VISIBLE);
                // Resetting the flag and stopping the spinner before notifying ends the refresh
                // cycle.
                itShouldRefresh = true;
                swipeRefreshLayout.setRefreshing(false);
                deliveryOrderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // The spinner stops and the next swipe reads again.
                itShouldRefresh = true;
                swipeRefreshLayout.setRefreshing(false);
                // Passes false, so a red snackbar shows and no new refresh is started.
                alert(context.getResources().getString(R.string.error_text), false);
            }
        });

    }

    /**
     * A true flag shows a green snackbar and starts a refresh the same way onViewStateRestored
     * does. A false flag only shows a red one.
     */
    public void alert(String message, boolean isValid) {
        int colorId = isValid ? Color.GREEN : Color.RED;
        if (isValid) {
            //refresh Delivery list
            //trigger swipe to refresh
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    //swipe to refresh
                    swipeRefreshLayout.setRefreshing(true);
                    swipeRefreshLayoutListener.onRefresh();
                }
            });
        }
        SnackBar.showSnackBar(rootView, message, colorId);
    }
}
