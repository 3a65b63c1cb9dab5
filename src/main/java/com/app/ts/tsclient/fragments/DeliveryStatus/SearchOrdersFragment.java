/*
 * Searches the user's deliveries for a recipient name or phone number typed into a text field, and
 * shows the hits in a list. A click on the search button runs searchForOrders, which reads
 * DELIVERIES/ALL/<user uid> once from Firebase, refills deliveryOrderList and swaps the form for
 * the list and a floating action button. A click on the fab swaps the form back and empties the
 * list. saveCurrentInstanceState and onViewStateRestored exchange the keyword and the list under
 * shared keys, and the restore reads its bundle from the MyDeliveriesFragment in frameLayout_id.
 */
package com.app.ts.tsclient.fragments.DeliveryStatus;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.activities.MainActivity;
import com.app.ts.tsclient.adapters.DeliveryOrderAdapter;
import com.app.ts.tsclient.models.DeliveryOrder;
import com.app.ts.tsclient.objects.SnackBar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.annotations.NotNull;

import java.util.ArrayList;

/**
 * One listener serves both the search button and the fab, and onClick tells them apart by view id.
 */
public class SearchOrdersFragment extends Fragment implements View.OnClickListener{

    //view
    private View rootView;
    private TextInputLayout searchTIL;
    private AppCompatEditText searchET;
    private AppCompatButton search;
    private ImageView imageView;

    private String userUID;
    private Context context;

    //Floating action button
    private FloatingActionButton fab;

    //recyclerView items
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter: results are written into this list and the adapter is then
     * notified.
     */
    private ArrayList<DeliveryOrder> deliveryOrderList;
    private DeliveryOrderAdapter adapter;

    //progress bar
    private ProgressBar progressBar;

    //bundle keys
    private String SEARCH_KEYWORD = "SEARCH_KEYWORD";
    private String LIST_OF_DELIVERIES = "LIST_OF_DELIVERIES";

    /**
     * Puts the user uid in the arguments; onCreateView copies it into userUID for the query path.
     */
    public static SearchOrdersFragment newInstance(String userUID) {
        Bundle args = new Bundle();
        SearchOrdersFragment fragment = new SearchOrdersFragment();
        args.putString(MainActivity.USER_UID, userUID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_orders, container, false);
        //views
        imageView = rootView.findViewById(R.id.icImageView);
        searchTIL = rootView.findViewById(R.id.searchTIL);
        searchET = rootView.findViewById(R.id.searchET);
        search = rootView.findViewById(R.id.appCompatButton);
        progressBar = rootView.findViewById(R.id.progressBar);
        //getting data from bundle
        userUID = getArguments().getString(MainActivity.USER_UID);
        //initializing the recyclerView
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        deliveryOrderList = new ArrayList<>();
        adapter = new DeliveryOrderAdapter(context, deliveryOrderList, "SearchOrdersFragment");
        recyclerView.setAdapter(adapter);
        //getting the view components
        fab = rootView.findViewById(R.id.fab);
        //setting the views
        fab.setOnClickListener(this);
        //setting the editText OnFocusChangeListener
        searchET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the field again clears the required-field error that searchForOrders
                // sets for an empty keyword.
                if(hasFocus) {
                    if (searchTIL.isErrorEnabled()) {
                        searchTIL.setErrorEnabled(false);
                        searchTIL.setError(null);
                    }
                }
            }
        });
        search.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // State is fetched from the MyDeliveriesFragment in frameLayout_id; this runs after
        // onCreateView, so the list and the adapter already exist.
        MyDeliveriesFragment fragment = (MyDeliveriesFragment)((FragmentActivity)this.context)
                .getSupportFragmentManager().findFragmentById(R.id.frameLayout_id);
        //getting bundle
        Bundle bundle = fragment.restoreInstanceStateSearchDeliveryOrder();
        if(bundle != null){
            String keyword = bundle.getString(SEARCH_KEYWORD);
            // The keyword is put back only when it is non-empty.
            if(keyword != null && !keyword.isEmpty()){
                searchET.setText(keyword);
            }
            ArrayList<DeliveryOrder> list = bundle.getParcelableArrayList(LIST_OF_DELIVERIES);
            // Only a non-empty saved list switches to the results view; otherwise the form stays,
            // holding any restored keyword.
            if(list != null && !list.isEmpty()){
                deliveryOrderList.addAll(list);
                list.clear();
                adapter.notifyDataSetChanged();
                //hiding the search views
                imageView.setVisibility(View.GONE);
                searchTIL.setVisibility(View.GONE);
                search.setVisibility(View.GONE);
                //making the recyclerView visible
                recyclerView.setVisibility(View.VISIBLE);
                //making the fab visible
                fab.setVisibility(View.VISIBLE);
            }
        }
    }

    public Bundle saveCurrentInstanceState(){
        Bundle savedInstanceState = new Bundle();
        // searchET is null until onCreateView assigns it, so in that case the keyword falls back
        // to "".
        String keyword = (searchET != null && searchET.getText() != null) ? searchET.getText().toString() : "";
        savedInstanceState.putString(SEARCH_KEYWORD, keyword);
        savedInstanceState.putParcelableArrayList(LIST_OF_DELIVERIES, deliveryOrderList);
        return savedInstanceState;
    }

    private void searchForOrders(){
        String keyword = searchET.getText().toString();
        // An empty keyword only sets an error on the field; no query is made.
        if(keyword.isEmpty()){
            searchTIL.setErrorEnabled(true);
            searchTIL.setError(context.getResources().getString(R.string.alert_msg_field_required));
        }else{
            //setting views
            imageView.setVisibility(View.GONE);
            searchTIL.setVisibility(View.GONE);
            search.setVisibility(View.GONE);
            //making the progressBar visible
            progressBar.setVisibility(View.VISIBLE);
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("DELIVERIES");
            reference.child("ALL").child(userUID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Cleared first, so each search replaces the earlier hits.
                    deliveryOrderList.clear();
                    for(DataSnapshot child : dataSnapshot.getChildren()){
                        DeliveryOrder deliveryOrder = child.getValue(DeliveryOrder.class);
                        // A missing recipient name or second phone becomes "", which never equals
                        // the keyword because the keyword is non-empty here.
                        String name = (deliveryOrder.getDeliveryTag().getNameOfRecipient() != null)
                                ? deliveryOrder.getDeliveryTag().getNameOfRecipient()
                                : "";
                        String phone2 = (deliveryOrder.getDeliveryTag().getSecondPhone() != null)
                                ? deliveryOrder.getDeliveryTag().getSecondPhone()
                                : "";
                        // The name must match whole but ignoring case: keyword "ana" matches "Ana"
                        // but not "Ana Lee". The phone numbers must be exactly equal.
                        if(name.toLowerCase().equals(keyword.toLowerCase())
                                || deliveryOrder.getDeliveryTag().getPhone().equals(keyword)
                                || phone2.equals(keyword)){
                            deliveryOrderList.add(deliveryOrder);
                        }
                    }
                    // With hits, the list and the fab replace the form; with none, the form comes
                    // back and a snack bar reports it.
                    if(!deliveryOrderList.isEmpty()){
                        //setting views
                        imageView.setVisibility(View.GONE);
                        searchTIL.setVisibility(View.GONE);
                        search.setVisibility(View.GONE);
                        //making the recyclerView visible
                        recyclerView.setVisibility(View.VISIBLE);
                        //showing the fab
                        fab.show();
                        adapter.notifyDataSetChanged();
                    }else{
                        //setting views
                        imageView.setVisibility(View.VISIBLE);
                        searchTIL.setVisibility(View.VISIBLE);
                        search.setVisibility(View.VISIBLE);
                        //showing the snack bar
                        SnackBar.showSnackBar(rootView, context.getResources().getString(R.string.snack_bar_msg_9), Color.RED);
                    }
                    //making the progress bar invisible
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // The search form comes back, so the user can try again.
                    imageView.setVisibility(View.VISIBLE);
                    searchTIL.setVisibility(View.VISIBLE);
                    search.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    SnackBar.showSnackBar(rootView, context.getResources().getString(R.string.error_text), Color.RED);
                }
            });
        }
    }

    /**
     * implements {@link android.view.View.OnClickListener} interface
     * @param v view to respond to click events
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id because the search button and the fab share this listener.
        switch (v.getId()){
            case R.id.appCompatButton:
                searchForOrders();
                break;
            case R.id.fab:
                //setting views
                imageView.setVisibility(View.VISIBLE);
                searchTIL.setVisibility(View.VISIBLE);
                search.setVisibility(View.VISIBLE);
                //hiding the recyclerView
                recyclerView.setVisibility(View.GONE);
                //clearing the list
                deliveryOrderList.clear();
                //hiding the fab
                fab.hide();
                break;
        }
    }
}
