/*
 * Serves as the sign-in screen and as the launch check for a returning user. onCreate hides the
 * form behind a non-cancelable wait dialog; a user already signed in skips the form and goes
 * straight to the path lookup, otherwise the dialog closes and the form appears. A successful
 * email and password sign-in takes the same route: getUserPath reads the user's path child from
 * the database, stores it in shared preferences and passes it to UpdateUI.redirect, or redirects
 * with a fixed value when none is stored. Input errors are shown per field and cleared on focus.
 */
package com.app.ts.tsclient.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.adapters.FireBaseAdapter;
import com.app.ts.tsclient.dialogs.WaitDialog;
import com.app.ts.tsclient.objects.HandleInputError;
import com.app.ts.tsclient.objects.UpdateUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

public class SignIn extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private TextInputLayout emailIL, passwordIL;
    private AppCompatEditText emailET, passwordET;
    private RelativeLayout canvas;
    /**
     * Errors of the last sign-in validation, keyed by field name.
     */
    private HandleInputError inputs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        canvas = findViewById(R.id.signInLayout_id);
        canvas.setVisibility(View.GONE);
        canvas.setOnClickListener(null);
        emailIL = findViewById(R.id.emailSI_IL_id);
        passwordIL = findViewById(R.id.passwordSI_IL_id);
        emailET = findViewById(R.id.emailSI_id);
        passwordET = findViewById(R.id.passwordSI_id);
        AppCompatButton signIn_button = findViewById(R.id.signInButton_id);
        AppCompatButton goToSU = findViewById(R.id.goToSU_id);
        signIn_button.setOnClickListener(this);
        goToSU.setOnClickListener(this);
        inputs = new HandleInputError(getBaseContext());
        emailET.setOnFocusChangeListener(this);
        passwordET.setOnFocusChangeListener(this);
        WaitDialog dialog = WaitDialog.newInstance();
        dialog.setCancelable(false);
        // Shown before the user check so the screen is not usable while a signed-in user's path is
        // fetched; here the dialog is dismissed only when no user is signed in.
        dialog.show(getSupportFragmentManager(), "WAIT_DIALOG");
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            String uid = firebaseUser.getUid();
            getUserPath(uid);
        } else {
            dialog.dismiss();
            canvas.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reads USERS/<uid> once, and keepSynced keeps that node synchronized in the local cache. When
     * a path is present it is stored and used for the redirect; when it is missing, the redirect
     * uses a fixed value and nothing is stored.
     */
    private void getUserPath(String uid) {
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("USERS").child(uid);
        dbRef.keepSynced(true);
        dbRef.addListenerForSingleValueEvent(new FireBaseAdapter() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String path = dataSnapshot.child("path").getValue(String.class);
                if (path != null) {
                    storePath(path);
                    UpdateUI.redirect(SignIn.this, path);
                } else {
                    UpdateUI.redirect(SignIn.this, "ECS");
                }

            }
        });

    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.emailSI_id:
                if (hasFocus && inputs.isThereIsError("EMAIL_ATTR"))
                    emailIL.setErrorEnabled(false);
                break;
            case R.id.passwordSI_id:
                if (hasFocus && inputs.isThereIsError("PASSWORD_ATTR"))
                    passwordIL.setErrorEnabled(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signInButton_id:
                // Hides both field errors from the previous attempt before validating again.
                emailIL.setErrorEnabled(false);
                passwordIL.setErrorEnabled(false);
                signInUserWithEmailAndPassword();
                break;
            case R.id.goToSU_id:
                // Opens sign-up and finishes this activity so back does not return to it.
                startActivity(new Intent(SignIn.this, SignUp.class));
                this.finish();
                break;
        }
    }

    private void signInUserWithEmailAndPassword() {

        final String email = emailET.getText().toString();
        final String password = passwordET.getText().toString();
        // Clears old errors before the check so only this attempt's problems are shown; with any
        // error, no sign-in request is made.
        inputs.clearAll();
        inputs.startSignInInputsVerification(email, password);
        if (inputs.isThereAreErrors()) {
            displayErrorMessage();
            return;
        }
        authUserWithEmailAndPassword(email, password);

    }

    private void authUserWithEmailAndPassword(final String email, final String password) {
        final WaitDialog waitDialog = WaitDialog.newInstance();
        waitDialog.setCancelable(false);
        // A new non-cancelable dialog is created for each attempt, so a retry from the snackbar
        // shows its own.
        waitDialog.show(getSupportFragmentManager(), "  WAIT_DIALOG");
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On success the dialog is left up while the path lookup and redirect run.
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            getUserPath(user.getUid());

                        } else {
                            // A failed task reaches both this branch and the failure listener
                            // below; this branch offers a retry with the same credentials, shown
                            // for 4000 ms as set by setDuration.
                            waitDialog.dismiss();
                            Snackbar.make(canvas, SignIn.this.getBaseContext().getResources().getString(R.string.snack_bar_msg_20), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getBaseContext().getResources().getString(R.string.snack_bar_msg_11), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            authUserWithEmailAndPassword(email, password);
                                        }
                                    }).setDuration(4000).show();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                waitDialog.dismiss();
                // Adds a specific message for rejected credentials or for an unknown or disabled
                // user; other exceptions add nothing here.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Snackbar.make(canvas, SignIn.this.getBaseContext().getResources().getString(R.string.snack_bar_msg_21), Snackbar.LENGTH_INDEFINITE).setDuration(4000).show();
                } else if (e instanceof FirebaseAuthInvalidUserException) {
                    Snackbar.make(canvas, SignIn.this.getBaseContext().getResources().getString(R.string.snack_bar_msg_22), Snackbar.LENGTH_INDEFINITE).setDuration(4000).show();
                }
            }
        });
    }

    private void displayErrorMessage() {
        for (Map.Entry<String, String> entry : inputs.getErrors().entrySet()) {
            String name = entry.getKey();
            TextInputLayout temp_IL = enableInputErrors(name);
            temp_IL.setErrorEnabled(true);
            temp_IL.setError(inputs.getSingleError(name));
        }
    }

    /**
     * Any key other than the email key maps to the password field.
     */
    private TextInputLayout enableInputErrors(String name) {
        switch (name) {
            case "EMAIL_ATTR":
                return emailIL;
            default:
                return passwordIL;
        }
    }

    /**
     * The editor applies clear() before the put regardless of call order, so the file ends up
     * holding only the PATH entry.
     */
    private void storePath(String path) {
        SharedPreferences pref = getBaseContext().getSharedPreferences(getBaseContext().getPackageName() + ".PATH", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("PATH", path).clear().apply();
    }

    /**
     * Returns an empty string when no path has been stored.
     */
    private String restorePath() {
        SharedPreferences pref = getBaseContext().getSharedPreferences(getBaseContext().getPackageName() + ".PATH", MODE_PRIVATE);
        return pref.getString("PATH", "");
    }


}
