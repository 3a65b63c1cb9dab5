/*
 * A pull-to-refresh waiting screen. Each accepted refresh reads the signed-in user's record under
 * "USERS" once. If that record's "path" field holds anything other than "ACS", it hands off to
 * UpdateUI.redirect with that value. The refresh listener and the read callback share
 * itShouldLoadMore: while a read is pending, another refresh stops the spinner instead of starting
 * a second read.
 */
package com.app.ts.tsclient.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.adapters.FireBaseAdapter;
import com.app.ts.tsclient.objects.UpdateUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

public class AdministratorConfirmation extends AppCompatActivity{

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True when a refresh may start a read. It is cleared while a read is pending, and set back by
     * the read callback or by a refresh that takes the else branch.
     */
    private boolean itShouldLoadMore = true;
    FirebaseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_administrator_confirmation);

        user = FirebaseAuth.getInstance().getCurrentUser();

        swipeRefreshLayout = findViewById(R.id.swipeRefresh_id);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // For example, a first pull (flag true) starts loadData. A second pull before the
                // reply (flag false) only stops the spinner and re-arms the flag.
                if (swipeRefreshLayout.isRefreshing() && itShouldLoadMore){
                    itShouldLoadMore = false;
                    loadData();
                    swipeRefreshLayout.setRefreshing(true);
                }else {
                    swipeRefreshLayout.setRefreshing(false);
                    itShouldLoadMore = true;
                }

            }
        });
    }

    private void loadData(){
        FirebaseDatabase.getInstance().getReference("USERS")
                .child(user.getUid())
                .addListenerForSingleValueEvent(new FireBaseAdapter() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The spinner stops and the flag resets before the path is checked, so
                        // staying on "ACS" leaves the screen ready for another pull.
                        swipeRefreshLayout.setRefreshing(false);
                        itShouldLoadMore = true;
                        String path = dataSnapshot.child("path").getValue(String.class);
                        if (!path.equals("ACS")){
                            UpdateUI.redirect(AdministratorConfirmation.this, path);
                        }
                    }
                });
    }
}
