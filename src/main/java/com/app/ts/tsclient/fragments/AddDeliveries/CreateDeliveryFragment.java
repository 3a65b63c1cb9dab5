/*
 * Builds a tabbed form of delivery orders in a ViewPager, with one DeliveryUnitFragment per tab.
 * Each tab's DeliveryTag is kept in a map under "DELIVERY_ORDER_" plus the tab's 1-based index.
 * Across stops, those tags are saved into MainActivity and rebuilt as tabs. The submit button
 * checks every tab, then writes all orders in one updateChildren call under
 * /DELIVERIES/IP/<uid>/<push key>. The user's address and full name are cached in
 * SharedPreferences and loaded from USERS/<uid> when either is empty.
 */
package com.app.ts.tsclient.fragments.AddDeliveries;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.activities.MainActivity;
import com.app.ts.tsclient.adapters.TabLayoutAdapter;
import com.app.ts.tsclient.dialogs.WaitDialog;
import com.app.ts.tsclient.models.DeliveryOrder;
import com.app.ts.tsclient.models.DeliveryTag;
import com.app.ts.tsclient.objects.SnackBar;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CreateDeliveryFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * Keys are MAP_KEY plus a 1-based tab index: tab 0 is "DELIVERY_ORDER_1".
     * saveCurrentInstanceState and clearAllFields rebuild keys from positions, so a tag must sit
     * under the key matching its tab.
     */
    private Map<String, DeliveryTag> deliveryTagMap;
    private TabLayoutAdapter tabLayoutAdapter;
    private Context context;
    /**
     * The constants name the bundle entry for the saved tags and, for the address and names, both
     * a SharedPreferences file suffix and the key inside it.
     */
    private String ADDRESS = "ADDRESS", NAMES = "NAMES", LIST_OF_INPUTS = "LIST_OF_INPUTS";
    private String address;
    public String MAP_KEY = "DELIVERY_ORDER_";

    public static CreateDeliveryFragment newInstance(String user_uid) {
        Bundle args = new Bundle();
        CreateDeliveryFragment fragment = new CreateDeliveryFragment();
        args.putString(MainActivity.USER_UID, user_uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_create_delivery, container, false);

        ViewPager mViewPager = rootView.findViewById(R.id.viewPager_id);
        // The tabs belong to this fragment's own manager, so they go when it is replaced.
        tabLayoutAdapter = new TabLayoutAdapter(getChildFragmentManager());
        mViewPager.setAdapter(tabLayoutAdapter);


        initializeButton();
        deliveryTagMap = new HashMap<>();

        // MainActivity holds the Bundle saved in onStop; a null result means there is nothing
        // saved for this form.
        final Bundle savedState = ((MainActivity) context).restoreInstanceStateAddDeliveryOrder();

        // Any saved list, even an empty one, skips checkUserData, so an empty saved list leaves
        // the pager with no tabs.
        if (savedState != null) {
            ArrayList<DeliveryTag> deliveryTagArrayList = savedState.getParcelableArrayList(LIST_OF_INPUTS);
            if (deliveryTagArrayList != null) {
                if (deliveryTagArrayList.isEmpty() == false) {
                    int size = deliveryTagArrayList.size();
                    for (int i = 0; i < size; i++) {
                        // The index is taken before adding, so the first restored tag gets "1",
                        // the second "2", and so on, matching the positions saved earlier.
                        String index = String.valueOf(tabLayoutAdapter.getCount() + 1);
                        deliveryTagMap.put(MAP_KEY + index, deliveryTagArrayList.get(i));
                        tabLayoutAdapter.addFragment(DeliveryUnitFragment.newInstance(index,
                                restoreAddress(),
                                deliveryTagArrayList.get(i)), null);
                        tabLayoutAdapter.notifyDataSetChanged();
                    }

                    // Every order tab keeps its page, so a send clears and checks them all.
                    mViewPager.setOffscreenPageLimit(tabLayoutAdapter.getCount());
                }
                // The list read from the bundle is emptied after use, while the map and the new
                // tabs still hold its tags.
                deliveryTagArrayList.clear();
            } else {
                // if this Fragment is created for the first time
                checkUserData();
            }
        } else
            checkUserData();
        return rootView;
    }

    /**
     * Reads tags by rebuilt keys, "DELIVERY_ORDER_1" up to the tab count, so the list order
     * matches the tab order. A key with no entry adds null to the list.
     */
    public Bundle saveCurrentInstanceState() {
        Bundle instanceState = new Bundle();
        int numberOfDeliveryUnits = tabLayoutAdapter.getCount();
        ArrayList<DeliveryTag> listOfDeliveryTag = new ArrayList<>();

        for (int i = 0; i < numberOfDeliveryUnits; i++)
            listOfDeliveryTag.add(deliveryTagMap.get(MAP_KEY + String.valueOf(i+1)));

        instanceState.putParcelableArrayList(LIST_OF_INPUTS, listOfDeliveryTag);
        return instanceState;
    }

    @Override
    public void onStop() {
        ((MainActivity) context).saveInstanceStateAddDeliveryOrder(saveCurrentInstanceState());
        super.onStop();
    }

    /**
     * The key passed in is the bare tab index, such as "2"; MAP_KEY is added here and in
     * restoreDeliveryTag.
     */
    public void saveDeliveryTagChanges(String key, DeliveryTag deliveryTag) {
        deliveryTagMap.put(MAP_KEY + key, deliveryTag);
    }

    public DeliveryTag restoreDeliveryTag(String key) {
        return deliveryTagMap.get(MAP_KEY + key);
    }

    private void initializeButton() {
        AppCompatButton button = rootView.findViewById(R.id.addDeliveryButton_id);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addDeliveryButton_id: {
                gatherData();
                break;
            }
        }
    }

    /**
     * Gather user's inputs
     */
    private void gatherData() {
        // Stops at the first tab whose checkInputs fails and names it by 1-based number, so a
        // failure at i = 2 shows the message followed by " 3". Nothing is written until every tab
        // passes.
        int size = tabLayoutAdapter.getCount();
        for (int i = 0; i < size; i++) {
            DeliveryUnitFragment deliveryUnitFragment = (DeliveryUnitFragment) tabLayoutAdapter.getItem(i);
            if (deliveryUnitFragment.checkInputs() == false) {
                String alertMSG = context.getResources().getString(R.string.snack_bar_msg_6) + " " + (i+1);
                SnackBar.showSnackBar(rootView, alertMSG, Color.RED);
                return;
            }
        }
        // If all data inputs are correct, save data in DATABASE
        addUserOrderToDB();
    }

    /**
     * Each tab is reset and its map entry replaced with an empty DeliveryTag, so state saved after
     * a send holds blank forms.
     */
    private void clearAllFields() {
        int size = tabLayoutAdapter.getCount();
        for (int i = 0; i < size; i++) {
            DeliveryUnitFragment deliveryUnitFragment = (DeliveryUnitFragment) tabLayoutAdapter.getItem(i);
            deliveryUnitFragment.clearIt();
            deliveryTagMap.put(MAP_KEY + String.valueOf(i+1), new DeliveryTag());
        }
    }

    private void addUserOrderToDB() {

        // The wait dialog cannot be cancelled, so it stays up until the success or failure
        // listener dismisses it.
        final WaitDialog waitDialog = WaitDialog.newInstance();
        waitDialog.setCancelable(false);
        waitDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "WAIT_DIALOG");

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        int size = tabLayoutAdapter.getCount();

        Calendar calendar = Calendar.getInstance();
        String user_uid = getArguments().getString(MainActivity.USER_UID);
        // The order date is today as "d-M-yyyy" without zero padding; MONTH is 0-based, hence +1.
        String date = calendar.get(Calendar.DAY_OF_MONTH) + "-"
                + (calendar.get(Calendar.MONTH)+1) + "-"
                + calendar.get(Calendar.YEAR);

        Map<String,Object> pathMap = new HashMap<>();

        for (int i = 0; i < size; i++) {
            // push().getKey() creates a unique child key without writing anything. The same key is
            // used as the order's ID and in its path.
            String delivery_uid = databaseReference.child("DELIVERIES")
                    .child("IP")
                    .child(user_uid)
                    .push().getKey();
            DeliveryUnitFragment deliveryUnitFragment = (DeliveryUnitFragment) tabLayoutAdapter.getItem(i);
            DeliveryTag deliveryTag = deliveryUnitFragment.getData();

            DeliveryOrder deliveryOrder = new DeliveryOrder();
            deliveryOrder.setDate(date);
            deliveryOrder.setDeliveryID(delivery_uid);
            deliveryOrder.setDeliveryTag(deliveryTag);
            deliveryOrder.setUserID(user_uid);
            deliveryOrder.setDeliveryStatus("IP");
            // Load client names
            String names =  restoreNames();
            deliveryOrder.setUserNames(names);
            pathMap.put("/DELIVERIES/IP/" + user_uid + "/" + delivery_uid, deliveryOrder);
        }

        // All orders travel in one updateChildren call, which Firebase applies as a single
        // multi-path update, so either every order is written or none is.
        databaseReference.updateChildren(pathMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // clear all fields
                        clearAllFields();
                        waitDialog.dismiss();
                        // The tab count picks the plural message (snack_bar_msg_2) or the singular
                        // one (snack_bar_msg_3).
                        String alertMsg = tabLayoutAdapter.getCount() > 1 ?
                                context.getResources().getString(R.string.snack_bar_msg_2) :
                                context.getResources().getString(R.string.snack_bar_msg_3);
                        SnackBar.showSnackBar(rootView, alertMsg, Color.GREEN);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the fields are left filled, so the user can send again without
                // retyping.
                waitDialog.dismiss();
                String alertMsg = tabLayoutAdapter.getCount() > 1 ?
                        context.getResources().getString(R.string.snack_bar_msg_4) :
                        context.getResources().getString(R.string.snack_bar_msg_5);
                SnackBar.showSnackBar(rootView, alertMsg, Color.RED);
            }
        });
    }

    /**
     * Add a new delivery box view.
     */
    public void addNewDeliveryView() {
        // The new tab's key continues the 1-based sequence, so with two tabs it gets "3".
        String key = String.valueOf(tabLayoutAdapter.getCount() + 1); // used to generate keys
        tabLayoutAdapter.addFragment(
                DeliveryUnitFragment.newInstance(key, restoreAddress(), null), null);
        tabLayoutAdapter.notifyDataSetChanged();
        ((ViewPager) rootView.findViewById(R.id.viewPager_id)).setOffscreenPageLimit(tabLayoutAdapter.getCount());
        SnackBar.showSnackBar(rootView,
                context.getResources().getString(R.string.snack_bar_msg_1),
                Color.rgb(20, 200, 255));
    }

    /**
     * Caches the restored address in the field. A tab is added at once only when both the address
     * and the names are non-empty; otherwise loadUserData adds the tab after the database answers.
     */
    private void checkUserData() {
        address = restoreAddress();
        String names = restoreNames();
        // if the data already stored in the shared preferences
        if (address.isEmpty() == false && names.isEmpty() == false) {
            tabLayoutAdapter.addFragment(
                    DeliveryUnitFragment.newInstance(
                            // used to generate keys
                            String.valueOf(tabLayoutAdapter.getCount() + 1),
                            address, null), null);
            tabLayoutAdapter.notifyDataSetChanged();
        }
        // load the data from database and store it again in shared preferences.
        else
            loadUserData();
    }

    private void loadUserData() {

        final WaitDialog waitDialog = WaitDialog.newInstance();
        waitDialog.setCancelable(false);
        waitDialog.show(((FragmentActivity) context).getSupportFragmentManager(),
                "WAIT_DIALOG");

        String user_uid = getArguments().getString(MainActivity.USER_UID);

        DatabaseReference databaseReference = FirebaseDatabase.getInstance()
                .getReference("USERS")
                .child(user_uid);

        // keepSynced(true) keeps this user node in Firebase's local cache, so later single reads
        // can be served from it.
        databaseReference.keepSynced(true);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                waitDialog.dismiss();

                // A missing address gives null, which is passed to the new tab and stored.
                // SharedPreferences treats putString with null as removing the key, so the next
                // restoreAddress returns "" and triggers another load.
                address = dataSnapshot.child("address").getValue(String.class);
                String firstName = dataSnapshot.child("firstName").getValue(String.class);
                String secondName = dataSnapshot.child("lastName").getValue(String.class);
                // A missing firstName or lastName leaves names empty, so it is not cached and the
                // next load asks the database again.
                String names = (firstName == null || secondName == null) ? "" : firstName + " " + secondName;

                // Exactly one tab is added here, keyed by the current count plus one, normally
                // "1".
                String index = String.valueOf(tabLayoutAdapter.getCount() + 1);
                DeliveryUnitFragment unitFragment = DeliveryUnitFragment.newInstance(index, address, null);
                tabLayoutAdapter.addFragment(unitFragment, null);
                tabLayoutAdapter.notifyDataSetChanged();

                // set user's name and address
                storeAddress(address);
                storeNames(names);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On cancel the wait dialog closes and the error is shown; no tab is added.
                waitDialog.dismiss();
                SnackBar.showSnackBar(rootView, context.getResources().getString(R.string.error_text), Color.RED);
            }
        });
    }

    private void storeAddress(String address) {
        // Each value lives in its own preferences file, named from the package name plus
        // ".ADDRESS" or ".NAMES", under a key of the same name.
        context.getSharedPreferences(context.getPackageName()+"."+ADDRESS, context.MODE_PRIVATE).edit().putString(ADDRESS, address).apply();
    }

    private String restoreAddress() {
        return context.getSharedPreferences(context.getPackageName()+"."+ADDRESS, context.MODE_PRIVATE).getString(ADDRESS, "");
    }

    private void storeNames(String names) {
        // An Editor applies clear() before the puts whatever the call order, so the names are kept
        // and any other entry in the NAMES file is removed.
        context.getSharedPreferences(context.getPackageName()+"."+NAMES, context.MODE_PRIVATE).edit().putString(NAMES, names).clear().apply();
    }

    private String restoreNames() {
        return context.getSharedPreferences(context.getPackageName()+"."+NAMES, context.MODE_PRIVATE).getString(NAMES, "");
    }
}
