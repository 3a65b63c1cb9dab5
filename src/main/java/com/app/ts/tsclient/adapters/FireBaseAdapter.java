/*
 * Implements both Firebase ValueEventListener callbacks with empty bodies, so data changes and
 * cancellations delivered to it are received and ignored.
 */
package com.app.ts.tsclient.adapters;

import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class FireBaseAdapter implements ValueEventListener {

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {

    }
}
