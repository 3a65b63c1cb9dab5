/*
 * Lets the user pick either one date or a start and end date, then reads the user's deliveries
 * once from the Firebase path DELIVERIES/ALL/<user uid> and lists the ones whose date matches.
 * Each picked date arrives in changeTextViewsValues, where dateCounter decides whether it fills
 * the start or the end date. The search button's click runs loadDeliveriesData, which refills
 * deliveryOrderList behind the adapter. The dates, the counter, isSearched and the list are packed
 * into a Bundle by saveCurrentInstanceState, and onViewStateRestored reads them back under the
 * same keys from the bundle held by the MyDeliveriesFragment in frameLayout_id.
 */
package com.app.ts.tsclient.fragments.DeliveryStatus;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.activities.MainActivity;
import com.app.ts.tsclient.adapters.DeliveryOrderAdapter;
import com.app.ts.tsclient.adapters.FireBaseAdapter;
import com.app.ts.tsclient.dialogs.CustomDatePickerDialog;
import com.app.ts.tsclient.models.DeliveryOrder;
import com.app.ts.tsclient.objects.SnackBar;
import com.app.ts.tsclient.objects.Tools;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

/**
 * Implements ChangeTextViewsDateValue, so picked dates arrive in changeTextViewsValues and
 * messages arrive in alert; the fragment itself is also the search button's click listener.
 */
public class MyDeliveriesProcessed extends Fragment implements View.OnClickListener, CustomDatePickerDialog.ChangeTextViewsDateValue{

    private View rootView;

    private CardView date1CV;
    private CardView date2CV;
    private TextView date1;
    private TextView date2;
    private CardView searchButton;

    //recyclerView
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ArrayList<DeliveryOrder> deliveryOrderList;
    private DeliveryOrderAdapter deliveryOrderAdapter;
    private Context context;
    private ImageView firstShowIV;
    private TextView firstShowTV;
    private ImageView notFoundIV;
    private TextView notFoundTV;

    /**
     * Bundle keys shared by saveCurrentInstanceState and onViewStateRestored; changing a key on
     * one side only loses that value on restore.
     */
    private String START_DATE = "START_DATE";
    private String END_DATE = "END_DATE";
    private String DATE_COUNTER = "DATE_COUNTER";
    private String LIST_OF_DELIVERIES = "LIST_OF_DELIVERIES";
    private String IS_SEARCHED = "IS_SEARCHED";

    /**
     * Picked timestamps kept as strings: an empty endDate means a single-date search, and an empty
     * startDate means no date has been picked yet.
     */
    private String startDate;
    private String endDate;
    /**
     * Selects which date the next pick sets: 1 sets the start date, 2 sets the end date.
     */
    private int dateCounter;
    /**
     * firstTime lets the first accepted start date hide the intro views just once; isSearched
     * records that a load finished, so a restored empty list can show the not-found views.
     */
    private boolean firstTime;
    private boolean isSearched;

    /**
     * constructor
     */
    public MyDeliveriesProcessed() {
        startDate = "";
        endDate = "";
        // Starting at 1 makes the first picked date the start date.
        dateCounter = 1;
        firstTime = true;
        isSearched = false;
    }

    /**
     * Stores the user uid in the arguments; loadDeliveriesData reads it back from there to build
     * the database path.
     */
    public static MyDeliveriesProcessed newInstance(String userUID) {
        Bundle args = new Bundle();
        MyDeliveriesProcessed fragment = new MyDeliveriesProcessed();
        args.putString(MainActivity.USER_UID, userUID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for resource lookups and cast to FragmentActivity to reach the fragment manager, so
        // the host must be a FragmentActivity.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_my_deliveries_processed, container, false);

        //date card views
        date1CV = rootView.findViewById(R.id.date1CV);
        date2CV = rootView.findViewById(R.id.date2CV);
        date1 = rootView.findViewById(R.id.date1);
        date2 = rootView.findViewById(R.id.date2);
        // A long press drops the end date, going back to a single-date search. dateCounter becomes
        // 1 so the next pick replaces the start date. Returning true consumes the press, so the
        // card's click listener does not run on release.
        date2CV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                date2CV.setVisibility(View.GONE);
                date2.setText("");
                endDate = "";
                String str = context.getResources().getString(R.string.date) + " : " + startDate;
                date1.setText(str);
                dateCounter = 1;
                return true;
            }
        });
        // Tapping a card reopens the picker for that bound: counter 1 replaces the start date,
        // counter 2 replaces the end date.
        date1CV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateCounter = 1;
                pickedUpDate();
            }
        });
        date2CV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateCounter = 2;
                pickedUpDate();
            }
        });
        //search button
        searchButton = rootView.findViewById(R.id.search);
        searchButton.setOnClickListener(this);
        //progress bar
        progressBar = rootView.findViewById(R.id.progressBar);
        //imageViews
        firstShowIV = rootView.findViewById(R.id.firstShowIV);
        firstShowTV = rootView.findViewById(R.id.firstShowTV);
        // The intro views stay shown until a start date is picked or a state that has a start date
        // is restored.
        firstShowIV.setVisibility(View.VISIBLE);
        firstShowTV.setVisibility(View.VISIBLE);
        notFoundIV = rootView.findViewById(R.id.notFoundIV);
        notFoundTV = rootView.findViewById(R.id.notFoundTV);
        // Builds the list and adapter here, before onViewStateRestored runs, because that method
        // adds the restored items into this same list.
        initializeRecyclerView();

        return rootView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Saved state comes from the MyDeliveriesFragment in frameLayout_id rather than from
        // savedInstanceState; the cast throws if a fragment of another type sits there.
        MyDeliveriesFragment fragment = (MyDeliveriesFragment)((FragmentActivity)this.context)
                .getSupportFragmentManager().findFragmentById(R.id.frameLayout_id);

        Bundle bundle = fragment.restoreInstanceStateProcessedDeliveryOrder();
        if(bundle != null){
            startDate = bundle.getString(START_DATE);
            // State is restored only when a start date was saved; otherwise the defaults stay and
            // the intro views remain shown.
            if(startDate != null && !startDate.isEmpty()){
                //getting end date
                endDate = bundle.getString(END_DATE);
                // With both dates, the cards get the start and end labels and the end card is
                // shown; with only a start date, the single-date label is used, as in
                // changeTextViewsValues.
                if(endDate != null && !endDate.isEmpty()){
                    String str = context.getResources().getString(R.string.start_date) + " : " + startDate;
                    date1.setText(str);
                    str = context.getResources().getString(R.string.end_date) + " : " + endDate;
                    date2.setText(str);
                    date2CV.setVisibility(View.VISIBLE);
                }else{
                    String str = context.getResources().getString(R.string.date) + " : " + startDate;
                    date1.setText(str);
                    endDate = "";
                }
                //making views visible
                date1CV.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                //getting dateCounter
                dateCounter = bundle.getInt(DATE_COUNTER);
                //making imageView invisible
                firstShowIV.setVisibility(View.GONE);
                firstShowTV.setVisibility(View.GONE);
                //getting and showing the list of deliveries
                ArrayList<DeliveryOrder> list = bundle.getParcelableArrayList(LIST_OF_DELIVERIES);
                if(list != null){
                    isSearched = bundle.getBoolean(IS_SEARCHED);
                    // A finished search with no hits shows the not-found views. Any other list,
                    // including an empty one from before any search, goes into the adapter's list,
                    // and the list is shown.
                    if(isSearched && list.isEmpty()){
                        //making the image view visible
                        notFoundIV.setVisibility(View.VISIBLE);
                        notFoundTV.setVisibility(View.VISIBLE);
                    }else{
                        deliveryOrderList.addAll(list);
                        list.clear();
                        deliveryOrderAdapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                // A null or empty saved start date becomes "", so the length checks in
                // loadDeliveriesData never meet null.
                startDate = "";
            }
        }
    }

    /**
     * Packs the dates, the counter, the search flag and the list the adapter shows under the keys
     * that onViewStateRestored reads back.
     */
    public Bundle saveCurrentInstanceState(){
        Bundle savedInstanceState = new Bundle();
        savedInstanceState.putString(START_DATE, startDate);
        savedInstanceState.putString(END_DATE, endDate);
        savedInstanceState.putInt(DATE_COUNTER, dateCounter);
        savedInstanceState.putBoolean(IS_SEARCHED, isSearched);
        savedInstanceState.putParcelableArrayList(LIST_OF_DELIVERIES, deliveryOrderList);
        return savedInstanceState;
    }

    /**
     * calling it from the onCreateView method.
     */
    private void initializeRecyclerView(){
        //recyclerView
        recyclerView = rootView.findViewById(R.id.recyclerView_id);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        deliveryOrderList = new ArrayList<>();
        // The adapter shows deliveryOrderList directly, so every later change to that list has to
        // be followed by notifyDataSetChanged.
        deliveryOrderAdapter = new DeliveryOrderAdapter(context, deliveryOrderList, "MyDeliveriesProcessed");
        recyclerView.setAdapter(deliveryOrderAdapter);
    }

    /**
     * implements View.OnClickListener interface
     * @param v variable
     */
    @Override
    public void onClick(View v) {
        //set invisible
        firstShowIV.setVisibility(View.GONE);
        // Hides the intro views, the not-found views and the old results, then shows the progress
        // bar until onDataChange hides it; pickedUpDate will not open while the bar is visible.
        firstShowTV.setVisibility(View.GONE);
        if(notFoundIV.getVisibility() == View.VISIBLE){
            notFoundIV.setVisibility(View.GONE);
            notFoundTV.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        loadDeliveriesData();
    }

    /**
     * method to load recyclerView
     */
    private void loadDeliveriesData(){
        // The uid comes from the arguments set in newInstance.
        String userUID = getArguments().getString(MainActivity.USER_UID);
        DatabaseReference reference = FirebaseDatabase.getInstance()
                .getReference("DELIVERIES").child("ALL").child(userUID);
        // keepSynced(true) makes Firebase keep this path cached and up to date locally;
        // addListenerForSingleValueEvent then reads it once and detaches.
        reference.keepSynced(true);
        reference.addListenerForSingleValueEvent(new FireBaseAdapter() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing first stops a repeated search from adding to earlier results.
                deliveryOrderList.clear();
                for(DataSnapshot ds : dataSnapshot.getChildren()){
                    DeliveryOrder deliveryOrder = ds.getValue(DeliveryOrder.class);
                    boolean add;
                    // With only a start date, the delivery date must equal it exactly (startDate X
                    // keeps only deliveries dated X); any other combination passes both bounds to
                    // Tools.isDateBetween.
                    if(startDate.length() > 0 && endDate.length() == 0){
                        add = deliveryOrder.getDate().equals(startDate);
                    }else{
                        add = Tools.isDateBetween(deliveryOrder.getDate(), startDate, endDate);
                    }
                    if(add){
                        deliveryOrderList.add(deliveryOrder);
                    }
                }
                //checking list size.
                if(deliveryOrderList.isEmpty()){
                    notFoundIV.setVisibility(View.VISIBLE);
                    notFoundTV.setVisibility(View.VISIBLE);
                }else{
                    if(notFoundIV.getVisibility() == View.VISIBLE){
                        notFoundIV.setVisibility(View.GONE);
                        notFoundTV.setVisibility(View.GONE);
                    }
                }
                // Marks a completed search, which onViewStateRestored uses to tell "no hits" apart
                // from "not searched yet".
                isSearched = true;
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                //notifying the recyclerView about the change
                deliveryOrderAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * implements {@link CustomDatePickerDialog.ChangeTextViewsDateValue} interface.
     * @param timestamp variable of type String
     */
    @Override
    public void changeTextViewsValues(String timestamp) {
        //testing the dateCounter
        Resources resources = context.getResources();
        // Counter 1 sets the start date. If an end date is shown and Tools.higherDate(timestamp,
        // endDate) holds, the pick is rejected with a snack bar, nothing changes, and the counter
        // stays 1.
        if(dateCounter == 1){
            if(date2.getText().toString().length() > 0
                    && Tools.higherDate(timestamp, endDate)){
                SnackBar.showSnackBar(rootView, resources.getString(R.string.snack_bar_msg_7), Color.RED);
                return;
            }
            //making the date1CV visible
            if(date1CV.getVisibility() == View.GONE){
                date1CV.setVisibility(View.VISIBLE);
            }
            //setting the visibility of the button
            if(searchButton.getVisibility() == View.GONE){
                searchButton.setVisibility(View.VISIBLE);
            }
            //setting the value of startDate String.
            startDate = timestamp;
            //setting the text of date1
            String str = context.getResources().getString(R.string.date) + " : " + timestamp;
            date1.setText(str);
            // Example: with counter 1, picking A sets startDate to A, labels the card "date : A"
            // and sets the counter to 2. The next pick, B, then sets endDate to B, relabels the
            // first card as the start date, shows the second card and resets the counter to 1.
            dateCounter++;
            if(firstTime){
                firstShowIV.setVisibility(View.GONE);
                firstShowTV.setVisibility(View.GONE);
                firstTime = false;
            }
        }else if(dateCounter == 2){
            // Counter 2 sets the end date. A pick for which Tools.lowerDate(timestamp, startDate)
            // holds is rejected, and the counter stays at 2.
            if(Tools.lowerDate(timestamp, startDate)){
                SnackBar.showSnackBar(rootView, resources.getString(R.string.snack_bar_msg_8), Color.RED);
                return;
            }
            //setting the value of endDate
            endDate = timestamp;
            //changing the text of date1
            String str = context.getResources().getString(R.string.start_date) + " : " + startDate;
            // Once an end date exists, the first card switches from the single-date label to the
            // start-date label.
            date1.setText(str);
            //making the date2CV visible
            if(date2CV.getVisibility() == View.GONE){
                date2CV.setVisibility(View.VISIBLE);
            }
            //changing the text of date2
            str = context.getResources().getString(R.string.end_date) + " : " + endDate;
            date2.setText(str);
            //setting dateCounter to 1
            dateCounter = 1;
        }
    }

    /**
     * filters the shown deliveries.
     * @param constraint a String variable to containing the value to be searched for.
     */
    public void startSearching(String constraint){
        //getting the filter and passing the parameter
        deliveryOrderAdapter.getFilter().filter(constraint);
    }

    /**
     * shows a message in a snack bar.
     * @param msg a String corresponding to the message to be shown,
     * @param positive if true shows a positive message else otherwise
     */
    @Override
    public void alert(String msg, boolean positive) {
        // Positive messages are shown in yellow and all others in red.
        int color = positive ? Color.YELLOW : Color.RED;
        SnackBar.showSnackBar(rootView, msg, color);
    }

    /**
     * a method to show the datePicker
     */
    public void pickedUpDate() {
        // Does nothing while a load is in progress, so the dates cannot change under a running
        // query.
        if(progressBar.getVisibility() == View.VISIBLE){
            return;
        }
        // The dialog receives dateCounter, which tells it which of the two dates is being picked.
        CustomDatePickerDialog newFragment = CustomDatePickerDialog.newInstance(dateCounter);
        newFragment.show(((FragmentActivity)this.context).getSupportFragmentManager(), "CUSTOM_DIALOG_DATE_PICKER");
    }
}
