/*
 * Holds a newly registered user on this screen until their email address is verified. Then it sets
 * their USERS record's path to "PIS" and redirects. While the activity is started, each auth state
 * change reloads the user: a verified user goes straight to updateUserPath. Otherwise a "sent"
 * marker in the database decides whether to show the already-sent notice or send a verification
 * mail now. Pull-to-refresh, the resend and continue buttons and the snackbar actions all re-enter
 * the same reload, send and update methods. The progressType string tells updateUserPath whether
 * the wait dialog or the swipe spinner must be stopped.
 */
package com.app.ts.tsclient.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.dialogs.WaitDialog;
import com.app.ts.tsclient.objects.UpdateUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class EmailConfirmation extends AppCompatActivity implements View.OnClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatButton continueButton;
    private AppCompatButton resendButton;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    /**
     * Set by the auth listener. The refresh, send and update paths read it, so they depend on that
     * listener having run first.
     */
    private FirebaseUser user;
    /**
     * One instance, shown in onCreate and shown again by the continue button.
     */
    private WaitDialog waitDialog;
    private RelativeLayout canvas;
    /**
     * True once a mail went out in this session or the database marker was found. It chooses which
     * snackbar an unverified refresh shows.
     */
    private boolean sent = false;
    private AppCompatTextView thanksTV;
    private AppCompatTextView descriptionTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_confirmation);

        swipeRefreshLayout = findViewById(R.id.swipeRefresh_id);
        swipeRefreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.colorPrimary));

        canvas = findViewById(R.id.emailConfirmationLayout_id);
        thanksTV = findViewById(R.id.thanks);
        descriptionTV = findViewById(R.id.description);
        descriptionTV.setVisibility(View.GONE);

        continueButton = findViewById(R.id.continueButton_id);
        resendButton = findViewById(R.id.resendButton);
        continueButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Acts only while the spinner is showing, i.e. on a real pull.
                if (swipeRefreshLayout.isRefreshing()){
                    // Reload fetches the current verified flag from the server before it is
                    // checked.
                    mAuth.getCurrentUser()
                            .reload()
                            .addOnSuccessListener(new OnSuccessListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    if (user.isEmailVerified()){
                                        updateUserPath("SwipeRefresh");
                                    }else {
                                        swipeRefreshLayout.setRefreshing(false);
                                        // The resend button first appears after an unverified
                                        // refresh.
                                        if (resendButton.getVisibility() == View.GONE){
                                            resendButton.setVisibility(View.VISIBLE);
                                        }
                                        // If a mail already went out, a reminder with the address
                                        // is shown. Otherwise the snackbar offers an action that
                                        // sends one.
                                        if (sent){
                                            // setDuration overrides LENGTH_INDEFINITE, so this
                                            // hides after 2000 ms.
                                            Snackbar.make(canvas,
                                                    getBaseContext().getResources().getString(R.string.snack_bar_msg_14) + ":\n" + user.getEmail(),
                                                    Snackbar.LENGTH_INDEFINITE)
                                                    .setDuration(2000)
                                                    .show();
                                        } else {
                                            Snackbar.make(canvas,
                                                    getBaseContext().getResources().getString(R.string.snack_bar_msg_15),
                                                    Snackbar.LENGTH_INDEFINITE)
                                                    .setAction(getBaseContext().getResources().getString(R.string.snack_bar_msg_11),new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Sending is posted to the view's queue rather than
                                                            // run inside the click handler. This path does not
                                                            // turn the spinner on first.
                                                            swipeRefreshLayout.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    sendEmailVerification();
                                                                }
                                                            });

                                                        }
                                                    })
                                                    .setDuration(4000)
                                                    .show();
                                        }
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    swipeRefreshLayout.setRefreshing(false);
                                    showError();
                                }
                            });
                }
            }
        });

        // Shown before any auth check so it covers the first reload. The dismissal happens in
        // whichever branch finishes that check.
        waitDialog = WaitDialog.newInstance();
        waitDialog.show(getSupportFragmentManager(), "WAIT_DIALOG");

        mAuth = FirebaseAuth.getInstance();

        // Created here but registered only in onStart and removed in onStop, so checks run only
        // while the screen is started.
        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                user = firebaseAuth.getCurrentUser();
                // Without a signed-in user this screen has nothing to check: back to sign-in.
                if (user == null) {
                    startActivity(new Intent(EmailConfirmation.this, SignIn.class));
                    finish();
                    return;
                }

                user.reload()
                        .addOnSuccessListener(new OnSuccessListener() {
                            @Override
                            public void onSuccess(Object o) {
                                // Verified users skip the mail logic entirely. The "DialogBox"
                                // type makes updateUserPath dismiss the wait dialog shown in
                                // onCreate.
                                if (mAuth.getCurrentUser().isEmailVerified()){
                                    updateUserPath("DialogBox");
                                }else {
                                    checkIfTheEmailVerificationHasBeenSent();
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // A swipe reloads again.
                                waitDialog.dismiss();
                                showError();
                            }
                        });

            }
        };

    }

    @Override
    protected void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthStateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAuthStateListener != null)
            mAuth.removeAuthStateListener(mAuthStateListener);

    }

    /**
     * Reads USERS/<uid> once. A non-null "sent" value means a mail already went out, possibly in
     * an earlier session, so it only shows the notice and does not send again. A missing value
     * starts the spinner and sends a mail.
     */
    private void checkIfTheEmailVerificationHasBeenSent(){

        FirebaseDatabase.getInstance()
                .getReference("USERS")
                .child(user.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        waitDialog.dismiss();
                        // Any non-null string counts as sent. sendEmailVerification writes "TRUE".
                        String sentMarker = dataSnapshot.child("sent").getValue(String.class);
                        if (sentMarker != null){
                            String message = getBaseContext().getResources().getString(R.string.text_view_text_1);
                            descriptionTV.setText(message);
                            if (descriptionTV.getVisibility() == View.GONE){
                                descriptionTV.setVisibility(View.VISIBLE);
                            }
                            sent = true;
                            Snackbar.make(canvas,getBaseContext().getResources().getString(R.string.snack_bar_msg_16)
                                    ,Snackbar.LENGTH_INDEFINITE)
                                    .setDuration(4000)
                                    .show();
                        }else {
                            // The spinner is turned on before sending so the completion callback
                            // has a spinner to stop.
                            swipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(true);
                                    sendEmailVerification();
                                }
                            });
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // Whether a mail went out is unknown, so the user may send one.
                        waitDialog.dismiss();
                        // Revealing resend is the only recovery here, because the wait dialog is
                        // gone and no mail was sent.
                        resendButton.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Sends the verification mail and stops the spinner in every outcome. On success it reveals
     * resend, sets sent, writes the database marker and shows the address. On failure it shows
     * text_view_text_2 and a retry action that restarts the spinner and calls this method again.
     */
    private void sendEmailVerification() {
        user.sendEmailVerification()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (task.isSuccessful()){
                            if (resendButton.getVisibility() == View.GONE)
                                resendButton.setVisibility(View.VISIBLE);

                            sent = true;

                            if (descriptionTV.getVisibility() == View.GONE){
                                descriptionTV.setVisibility(View.VISIBLE);
                            }
                            String message = getBaseContext().getResources().getString(R.string.text_view_text_1);
                            descriptionTV.setText(message);

                            // The marker persists across sessions, so reopening the screen does
                            // not send a second mail. The result of this write is not observed.
                            FirebaseDatabase.getInstance()
                                    .getReference("USERS")
                                    .child(user.getUid())
                                    .child("sent")
                                    .setValue("TRUE");

                            Snackbar.make(canvas,
                                    getBaseContext().getResources().getString(R.string.snack_bar_msg_14) + ":\n" + user.getEmail(),
                                    Snackbar.LENGTH_INDEFINITE)
                                    .setDuration(4000)
                                    .show();

                        }else{

                            // On failure sent is left unchanged, so a later refresh still offers
                            // the send action unless a mail succeeded before.
                            String message = getBaseContext().getResources().getString(R.string.text_view_text_2);
                            descriptionTV.setText(message);
                            if (descriptionTV.getVisibility() == View.GONE){
                                descriptionTV.setVisibility(View.VISIBLE);
                            }
                            Snackbar.make(canvas,
                                    getBaseContext().getResources().getString(R.string.snack_bar_msg_17),
                                    Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getBaseContext().getResources().getString(R.string.snack_bar_msg_11), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            swipeRefreshLayout.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    swipeRefreshLayout.setRefreshing(true);
                                                    sendEmailVerification();
                                                }
                                            });

                                        }
                                    })
                                    .setDuration(4000).show();
                        }
                    }
                });

    }

    /**
     * Writes three children of USERS/<uid> in one updateChildren call: path "PIS", clientID set to
     * the uid, and "sent" removed. progressType "DialogBox" dismisses the wait dialog; any other
     * value stops the swipe spinner. For example, the continue button passes "DialogBox" and the
     * snackbar retry passes "SwipeRefresh".
     */
    private void updateUserPath(final String progressType){
        Map<String, Object> map = new HashMap<>();
        map.put("USERS/"+user.getUid()+"/path", "PIS");
        map.put("USERS/"+user.getUid()+"/clientID", user.getUid());
        // A null value in updateChildren deletes that node, clearing the marker once the address
        // is verified.
        map.put("USERS/"+user.getUid()+"/sent", null);

        FirebaseDatabase.getInstance().getReference()
                .updateChildren(map)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (progressType.equals("DialogBox")){
                            waitDialog.dismiss();
                        }else{
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        // Redirects only after the write succeeds, so the stored path and the
                        // screen shown agree.
                        UpdateUI.redirect(EmailConfirmation.this, "PIS");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        // Failure dismisses the wait dialog or stops the spinner and reveals
                        // continueButton. The snackbar action retries through the swipe spinner.
                        if (progressType.equals("DialogBox")){
                            waitDialog.dismiss();
                        }else{
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // The failure text replaces the thank-you line and hides the description
                        // so the continue button stands alone.
                        String message = getBaseContext().getResources().getString(R.string.text_view_text_3);
                        thanksTV.setText(message);
                        descriptionTV.setVisibility(View.GONE);
                        continueButton.setVisibility(View.VISIBLE);
                        Snackbar.make(canvas, getBaseContext().getResources().getString(R.string.snack_bar_msg_18), Snackbar.LENGTH_INDEFINITE)
                                .setAction(getBaseContext().getResources().getString(R.string.snack_bar_msg_11), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            swipeRefreshLayout.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    swipeRefreshLayout.setRefreshing(true);
                                                    updateUserPath("SwipeRefresh");
                                                }
                                            });

                                        }
                                    })
                                .setDuration(4000)
                                .show();
                    }
                });
    }

    /**
     * Generic error snackbar for failed reloads, shown for 4000 ms.
     */
    private void showError() {
        Snackbar.make(canvas, getBaseContext().getResources().getString(R.string.error_text), Snackbar.LENGTH_INDEFINITE)
                .setDuration(4000)
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continueButton_id:
                // Re-shows the same dialog instance that updateUserPath("DialogBox") will dismiss.
                waitDialog.show(getSupportFragmentManager(), "WAIT_DIALOG");
                updateUserPath("DialogBox");
                break;
            case R.id.resendButton:
                // The spinner is set here, unlike the snackbar send action, so
                // sendEmailVerification's completion stops it.
                swipeRefreshLayout.setRefreshing(true);
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        sendEmailVerification();
                    }
                });

                break;
        }
    }
}
