/*
 * Runs the sign-up screen: it reads the email, password and repeated password, checks them with
 * HandleInputError, and asks FirebaseAuth to create the account. Errors from that check are shown
 * on the matching TextInputLayout and cleared when the user focuses that field again. A
 * non-cancelable wait dialog covers the Firebase call, and failures show snackbars, mostly with a
 * retry action. The auth state listener is registered in onStart and removed in onStop, and while
 * registered it leaves this screen as soon as Firebase reports a signed-in user. That is how a
 * successful sign-up moves on.
 */
package com.app.ts.tsclient.activities;

import android.content.Intent;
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
import com.app.ts.tsclient.dialogs.WaitDialog;
import com.app.ts.tsclient.objects.HandleInputError;
import com.app.ts.tsclient.objects.UpdateUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;

import java.util.Map;

public class SignUp extends AppCompatActivity implements View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * Each TextInputLayout wraps the edit text of the same name below it and is where that field's
     * error text is shown.
     */
    private TextInputLayout emailIL;
    private TextInputLayout passwordIL;
    private TextInputLayout repeatPasswordIL;
    private AppCompatEditText emailET;
    private AppCompatEditText passwordET;
    private AppCompatEditText repeatPasswordET;
    /**
     * Holds the errors from the last verification, which both onFocusChange and
     * displayErrorMessage read.
     */
    private HandleInputError inputs;
    private RelativeLayout canvas;
    private FirebaseAuth mAuth;
    /**
     * Written only by the auth state listener, with whatever user Firebase reports at that moment.
     */
    private FirebaseUser user;
    /**
     * Built in onCreate, attached in onStart and detached in onStop, so redirects only happen
     * while the screen is started.
     */
    private FirebaseAuth.AuthStateListener mAuthStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        canvas = findViewById(R.id.signUpView_id);
        // Setting even a null click listener marks the view clickable, so taps on the background
        // land on the canvas instead of passing through it.
        canvas.setOnClickListener(null);
        emailIL = findViewById(R.id.emailSU_IL_id);
        passwordIL = findViewById(R.id.passwordSU_IL_id);
        repeatPasswordIL = findViewById(R.id.repeatPasswordSU_IL_id);
        emailET = findViewById(R.id.emailSU_id);
        passwordET = findViewById(R.id.passwordSU_id);
        repeatPasswordET = findViewById(R.id.repeatPasswordSU_id);
        AppCompatButton signUpButton = findViewById(R.id.signUpButton_id);
        AppCompatButton goToSignInButton = findViewById(R.id.goToSI_id);

        signUpButton.setOnClickListener(this);
        goToSignInButton.setOnClickListener(this);
        inputs = new HandleInputError(getBaseContext());
        emailET.setOnFocusChangeListener(this);
        passwordET.setOnFocusChangeListener(this);
        repeatPasswordET.setOnFocusChangeListener(this);
        mAuth = FirebaseAuth.getInstance();
        // Firebase calls this once when it is registered and again on each sign-in change. A user
        // who is already signed in is therefore redirected on start, and so is a newly created
        // account, because a successful create signs that user in.
        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                user = firebaseAuth.getCurrentUser();
                // A null user means no one is signed in, and the screen stays.
                if (user != null)
                    UpdateUI.redirect(SignUp.this, "ECS");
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
        if (mAuthStateListener != null) {
            mAuth.removeAuthStateListener(mAuthStateListener);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus matters, and only a field that has a recorded error gets its error
        // hidden. The error itself stays in inputs until the next verification.
        switch (view.getId()) {
            case R.id.emailSU_id:
                if (hasFocus && inputs.isThereIsError("EMAIL_ATTR"))
                    emailIL.setErrorEnabled(false);
                break;
            case R.id.passwordSU_id:
                if (hasFocus && inputs.isThereIsError("PASSWORD_ATTR"))
                    passwordIL.setErrorEnabled(false);
                break;
            case R.id.repeatPasswordSU_id:
                if (hasFocus && inputs.isThereIsError("REPEAT_PASSWORD_ATTR"))
                    repeatPasswordIL.setErrorEnabled(false);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signUpButton_id:
                // Hides the messages from the previous attempt before checking again, so a field
                // that is now valid shows no stale error.
                emailIL.setErrorEnabled(false);
                passwordIL.setErrorEnabled(false);
                repeatPasswordIL.setErrorEnabled(false);
                createAccountWithEmailAndPassword();
                break;
            case R.id.goToSI_id:
                startActivity(new Intent(this, SignIn.class));
                // Finishing here means Back from SignIn does not return to this screen.
                finish();
                break;
        }
    }

    private void createAccountWithEmailAndPassword() {
        final String emailValue = emailET.getText().toString();
        final String passwordValue = passwordET.getText().toString();
        final String repeatPasswordValue = repeatPasswordET.getText().toString();

        // Resets the stored errors first. After that, the result of the verification alone decides
        // between showing messages and calling Firebase.
        inputs.clearAll();
        inputs.startSignUpInputsVerification(emailValue,passwordValue,repeatPasswordValue);
        if (inputs.isThereAreErrors())
            displayErrorMessage();
        else
            createAuthWithEmailAndPassword(emailValue,passwordValue);
    }

    private void createAuthWithEmailAndPassword(final String emailValue, final String passwordValue) {
        // The dialog is dismissed only on failure paths. On success it stays until the auth
        // listener redirects away.
        final WaitDialog waitDialog = WaitDialog.newInstance();
        waitDialog.setCancelable(false);
        waitDialog.show(getSupportFragmentManager(),"WAIT_DIALOG");
        mAuth.createUserWithEmailAndPassword(emailValue,passwordValue).addOnCompleteListener(
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Only the unsuccessful case is handled here. A failed task also reaches
                        // the failure listener below, which dismisses the dialog and shows its own
                        // snackbar on the same canvas.
                        if (!task.isSuccessful()) {
                            waitDialog.dismiss();
                            // setDuration(6000) overrides LENGTH_INDEFINITE, so the bar hides
                            // after 6 s. Retry resends the captured email and password without
                            // re-running input verification, and it opens a new wait dialog.
                            Snackbar.make(canvas,getBaseContext().
                                    getResources().getString(R.string.snack_bar_msg_10),
                                    Snackbar.LENGTH_INDEFINITE).setAction
                                    (getBaseContext().getResources().getString(R.string.snack_bar_msg_11),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    createAuthWithEmailAndPassword(emailValue,passwordValue);
                                                }
                                            }).setDuration(6000).show();
                        }
                    }
                }
        ).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                waitDialog.dismiss();
                // Firebase throws this collision error when the email is already registered. No
                // retry is offered, because resending the same email would fail the same way.
                if (e instanceof FirebaseAuthUserCollisionException) {
                    Snackbar.make(canvas,getBaseContext().
                            getResources().getString(R.string.snack_bar_msg_12),
                            Snackbar.LENGTH_INDEFINITE).setDuration(4000).show();
                }else
                    Snackbar.make(canvas,getBaseContext().
                            getResources().getString(R.string.snack_bar_msg_13),
                            Snackbar.LENGTH_INDEFINITE).setAction
                            (getBaseContext().getResources().getString(R.string.snack_bar_msg_11),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            createAuthWithEmailAndPassword(emailValue,passwordValue);
                                        }
                                    }).setDuration(6000).show();
            }
        });
    }

    /**
     * Each error key is routed to its layout. The errors stay until the next verification, so
     * focusing a field can clear the error shown on it.
     */
    private void displayErrorMessage() {
        // Every recorded error is shown at once, so several fields can show errors together.
        for (Map.Entry<String, String> error : inputs.getErrors().entrySet()) {
            String key = error.getKey();
            // Despite its name, this only picks the layout for the key. The two calls below turn
            // the error on and set its text.
            TextInputLayout textInputLayout = enableInputErrors(key);
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(inputs.getSingleError(key));
        }
    }

    /**
     * Any key other than the email and password keys, including REPEAT_PASSWORD_ATTR, falls
     * through to the repeat-password layout.
     */
    private TextInputLayout enableInputErrors(String input) {
        switch (input) {
            case "EMAIL_ATTR":
                return emailIL;
            case "PASSWORD_ATTR":
                return passwordIL;
            default:
                return repeatPasswordIL;
        }
    }
}
