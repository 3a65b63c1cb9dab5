/*
 * Collects a user's first name, last name, phone and address, validates them, and writes them to
 * the Firebase Realtime Database under that user's node. A submit clears the shown errors and runs
 * HandleInputError, then either marks the failing fields or shows a wait dialog and starts the
 * write. Focusing a field hides its error only while the handler still records one for it. On a
 * successful write the activity hands off to UpdateUI.redirect; on failure a snackbar offers a
 * retry of the same write.
 */
package com.app.ts.tsclient.activities;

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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class ProfileInformation extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * The signed-in user read in onCreate; its uid forms every database path written below.
     */
    private FirebaseUser user;
    private TextInputLayout firstNameIL, lastNameIL, phoneIL, addressIL;
    private AppCompatEditText firstNameED, lastNameED, phoneED, addressED;
    private RelativeLayout canvas;
    private WaitDialog waitDialog;
    /**
     * Holds the errors of the last validation, keyed by field name, until the next clearAll.
     */
    private HandleInputError inputs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_information);
        canvas = findViewById(R.id.profileInformation_id);
        firstNameIL = findViewById(R.id.firstNameIL_id);
        lastNameIL = findViewById(R.id.lastNameIL_id);
        phoneIL = findViewById(R.id.phoneIL_id);
        addressIL = findViewById(R.id.addressIL_id);

        firstNameED = findViewById(R.id.firstNameET_id);
        lastNameED = findViewById(R.id.lastNameET_id);
        phoneED = findViewById(R.id.phoneET_id);
        addressED = findViewById(R.id.addressET_id);

        firstNameED.setOnFocusChangeListener(this);
        lastNameED.setOnFocusChangeListener(this);
        phoneED.setOnFocusChangeListener(this);
        addressED.setOnFocusChangeListener(this);

        AppCompatButton submit = findViewById(R.id.profilInfoButton_id);
        submit.setOnClickListener(this);
        user = FirebaseAuth.getInstance().getCurrentUser();
        waitDialog = WaitDialog.newInstance();
        inputs = new HandleInputError(getBaseContext());
    }

    @Override
    public void onClick(View v) {
        // Hides every field's error from the previous submit before validating again.
        firstNameIL.setErrorEnabled(false);
        lastNameIL.setErrorEnabled(false);
        phoneIL.setErrorEnabled(false);
        addressIL.setErrorEnabled(false);

        String firstName = firstNameED.getText().toString();
        String lastName = lastNameED.getText().toString();
        String phone = phoneED.getText().toString();
        String address = addressED.getText().toString();

        // Resets the handler first, so only this submit's errors are shown and later checked on
        // focus.
        inputs.clearAll();
        inputs.startProfileInformationInputsVerification(firstName, lastName, phone, address);
        if (inputs.isThereAreErrors()) {
            displayErrorMessage();
            return;
        }
        // The dialog is dismissed only on a failed write; on success it is not dismissed here
        // before UpdateUI.redirect runs.
        waitDialog.show(getSupportFragmentManager(), "WAIT_DIALOG");
        addUserProfileInfoInDB(firstName, lastName, phone, address);
    }

    private void addUserProfileInfoInDB(final String firstName, final String lastName, final String phone, final String address) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        // Keys are full paths from the root, so one updateChildren call sets the five children of
        // USERS/<uid> together and leaves the node's other children untouched.
        Map<String, Object> profileMap = new HashMap<>();

        profileMap.put("USERS" + "/" + user.getUid() + "/"  + "firstName", firstName);
        profileMap.put("USERS" + "/" + user.getUid() + "/"  + "lastName", lastName);
        profileMap.put("USERS" +"/" + user.getUid() + "/"  + "phone", phone);
        profileMap.put("USERS" +"/" + user.getUid() + "/"  + "address", address);
        // The path value written here is the same one passed to the redirect on success.
        profileMap.put("USERS" +"/" + user.getUid() + "/"  + "path", "ACS");
        databaseReference.updateChildren(profileMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        UpdateUI.redirect(ProfileInformation.this, "ACS");
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                waitDialog.dismiss();
                // setDuration(4000) replaces the indefinite length, so the snackbar shows for 4000
                // ms; its action reopens the dialog and repeats the write with the same values
                // captured as finals.
                Snackbar.make(canvas, ProfileInformation.this.getBaseContext().getResources().getString(R.string.snack_bar_msg_19), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getBaseContext().getResources().getString(R.string.snack_bar_msg_11), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                waitDialog.show(getSupportFragmentManager(), "WAIT_DIALOG");
                                addUserProfileInfoInDB(firstName, lastName, phone, address);
                            }
                        }).setDuration(4000).show();
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each case hides a field's error when that field gains focus and the handler has an error
        // recorded under the field's key.
        switch (v.getId()) {
            case R.id.firstNameET_id:
                if (hasFocus && inputs.isThereIsError("FIRST_NAME_ATTR"))
                    firstNameIL.setErrorEnabled(false);
                break;
            case R.id.lastNameET_id:
                if (hasFocus && inputs.isThereIsError("LAST_NAME_ATTR"))
                    lastNameIL.setErrorEnabled(false);
                break;
            case R.id.phoneET_id:
                if (hasFocus && inputs.isThereIsError("PHONE_ATTR"))
                    phoneIL.setErrorEnabled(false);
                break;
            case R.id.addressET_id:
                if (hasFocus && inputs.isThereIsError("ADDRESS_ATTR"))
                    addressIL.setErrorEnabled(false);
                break;
        }
    }

    private void displayErrorMessage() {
        // Each error key selects its input layout. The handler keeps the errors until the next
        // submit, so focusing a field can clear the error shown on it.
        for (Map.Entry<String, String> entry : inputs.getErrors().entrySet()) {
            String name = entry.getKey();
            TextInputLayout temp_IL = enableInputErrors(name);
            temp_IL.setErrorEnabled(true);
            temp_IL.setError(inputs.getSingleError(name));
        }
    }

    /**
     * Maps an error key to its layout; any key other than the first three falls to the address
     * field.
     */
    private TextInputLayout enableInputErrors(String name) {
        switch (name) {
            case "FIRST_NAME_ATTR":
                return firstNameIL;
            case "LAST_NAME_ATTR":
                return lastNameIL;
            case "PHONE_ATTR":
                return phoneIL;
            default:
                return addressIL;
        }
    }
}
