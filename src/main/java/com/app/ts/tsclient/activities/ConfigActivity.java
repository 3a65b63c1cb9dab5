/*
 * A one-button data utility. It reads the whole database once and copies each child of
 * "Deliveries" as a DeliveryOrder to /DELIVERIES/ALL/<userID>/<deliveryID>. It also adds an index
 * entry under IP or ID that depends on the delivery's status. A non-cancelable wait dialog blocks
 * the screen from the tap until every write has been issued.
 */
package com.app.ts.tsclient.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.adapters.FireBaseAdapter;
import com.app.ts.tsclient.dialogs.WaitDialog;
import com.app.ts.tsclient.models.DeliveryOrder;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class ConfigActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        AppCompatButton button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final WaitDialog waitDialog = WaitDialog.newInstance();
                // Not cancelable, so the user cannot leave the dialog while the copy loop runs.
                waitDialog.setCancelable(false);
                waitDialog.show(getSupportFragmentManager(), "WAIT_DIALOG");

                // The listener sits on the root, so the single read downloads the entire tree, not
                // just "Deliveries".
                final DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
                reference.addListenerForSingleValueEvent(new FireBaseAdapter() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        for (DataSnapshot snapshot: dataSnapshot.child("Deliveries").getChildren()){

                            final DeliveryOrder deliveryOrder = snapshot.getValue(DeliveryOrder.class);

                            final String userUID = deliveryOrder.getUserID();
                            final String deliveryID = deliveryOrder.getDeliveryID();
                            Map<String, Object> map = new HashMap<>();
                            // For example, userID "u1" and deliveryID "d7" give the key
                            // /DELIVERIES/ALL/u1/d7, which holds the full order.
                            map.put("/DELIVERIES/ALL/"+userUID+"/"+deliveryID, deliveryOrder);

                            // The IP and ID indexes store only the delivery ID. Any other status
                            // gets the ALL entry alone.
                            if (deliveryOrder.getDeliveryStatus().equals("IP"))
                                map.put("/DELIVERIES/IP/"+userUID+"/"+deliveryID, deliveryID);
                            else
                            if (deliveryOrder.getDeliveryStatus().equals("ID"))
                                map.put("/DELIVERIES/ID/"+userUID+"/"+deliveryID, deliveryID);

                            // Each delivery is one multi-path updateChildren, so its ALL entry and
                            // index entry are written together. A failure only logs the user and
                            // delivery pair.
                            reference.updateChildren(map)
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Log.i("HERE", " ===> "+userUID+"@"+deliveryID);
                                        }
                                    });

                        }
                        // Dismissed once all updates are issued, not when they complete.
                        waitDialog.dismiss();
                    }
                });
            }
        });
    }
}
