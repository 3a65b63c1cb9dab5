/*
 * Checks form text for delivery orders, profile details, sign-in and sign-up, and stores at most
 * one localized error message per field in a map keyed by the public ATTR constants. Each start
 * method reads its arguments by fixed position and runs the private checks. Most checks first
 * reject null or blank text with the required-field message, then apply a format or length rule.
 * No start method clears the map, so messages build up across calls; callers clear it with
 * clearAll before checking again, then read the results through isThereAreErrors, isThereIsError
 * or getSingleError.
 */
package com.app.ts.tsclient.objects;

import android.content.Context;
import android.content.res.Resources;
import android.util.Patterns;

import com.app.ts.tsclient.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class HandleInputError {

    /**
     * Maps an ATTR key to its message; a later failing check for the same key replaces the earlier
     * message.
     */
    private Map<String, String> mapErrors = new HashMap<>();
    /**
     * Resources are taken from the context once, at construction, and used to load every localized
     * message.
     */
    private Resources res;

    public static final String FROM_ADDRESS_ATTR = "FROM_ADDRESS_ATTR";
    public static final String TO_ADDRESS_ATTR = "TO_ADDRESS_ATTR";
    public static final String EMAIL_ATTR = "EMAIL_ATTR";
    public static final String PASSWORD_ATTR = "PASSWORD_ATTR";
    public static final String REPEAT_PASSWORD_ATTR = "REPEAT_PASSWORD_ATTR";
    public static final String FIRST_NAME_ATTR = "FIRST_NAME_ATTR";
    public static final String LAST_NAME_ATTR = "LAST_NAME_ATTR";
    public static final String PHONE_ATTR = "PHONE_ATTR";
    public static final String DELIVERY_NAME_ATTR = "DELIVERY_NAME_ATTR";
    public static final String SECOND_PHONE_ATTR = "SECOND_PHONE_ATTR";
    public static final String ADDRESS_ATTR = "ADDRESS_ATTR";
    public static final String PRICE_ATTR = "PRICE_ATTR";
    public static final String PRODUCT_TYPE_ATTR = "PRODUCT_TYPE_ATTR";
    public static final String NOTE_ATTR = "NOTE_ATTR";

    public HandleInputError(Context context) {
        res = context.getResources();
    }

    public Map<String, String> getErrors() {
        return mapErrors;
    }

    public String getSingleError(String attribute) {
        return mapErrors.get(attribute);
    }

    public void clearAll() {
        mapErrors.clear();
    }

    public boolean isThereAreErrors() {
        return !mapErrors.isEmpty();
    }

    public boolean isThereIsError(String attribute) {
        // Returns true when a message is stored under the key, so a key that was never checked
        // also gives false.
        return mapErrors.get(attribute) != null;
    }

    // delivery order inputs verification
    public void startDeliveryOrderInputsVerification(String... args) {
        // Expects eight values in this order: from address, to address, recipient full name,
        // phone, second phone, price, product type and note. The second phone and the note must be
        // non-null but may be empty.
        addressVerification(args[0], FROM_ADDRESS_ATTR);
        addressVerification(args[1], TO_ADDRESS_ATTR);
        fullNameVerification(args[2]);
        phoneVerification(args[3]);
        secondPhoneVerification(args[4]);
        priceVerification(args[5]);
        productTypeVerification(args[6]);
        noteVerification(args[7]);
    }

    // profile information inputs verification
    public void startProfileInformationInputsVerification(String... args) {
        // Expects first name, last name, phone and address; the address error goes under
        // ADDRESS_ATTR instead of the from or to keys.
        firstNameVerification(args[0]);
        lastNameVerification(args[1]);
        phoneVerification(args[2]);
        addressVerification(args[3], ADDRESS_ATTR);
    }

    // sign in inputs verification
    public void startSignInInputsVerification(String... args) {
        emailVerification(args[0]);
        passwordVerification(args[1]);
    }

    // sign up inputs verification
    public void startSignUpInputsVerification(String... args) {
        emailVerification(args[0]);
        passwordVerification(args[1]);
        // args[1] is both checked as a password and compared with args[2]. A blank password
        // therefore also puts a repeat-password message under REPEAT_PASSWORD_ATTR.
        repeatedPasswordVerification(args[1], args[2]);
    }

    private boolean isValid(String attribute) {
        // Null, empty and whitespace-only text all count as missing; for example "   " trims to ""
        // and fails.
        if (attribute != null)
            return !attribute.trim().isEmpty();
        else return false;
    }

    private void emailVerification(String email) {
        if (!isValid(email)) {
            mapErrors.put(EMAIL_ATTR, res.getString(R.string.alert_msg_field_required));
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mapErrors.put(EMAIL_ATTR, res.getString(R.string.alert_msg_field_required));
        }
    }

    private void passwordVerification(String password) {
        if (!isValid(password)) {
            mapErrors.put(PASSWORD_ATTR, res.getString(R.string.alert_msg_field_required));
            return;
        }
        // Length counts the untrimmed text and both ends are included: "abcde" (5) fails, "abcdef"
        // (6) passes, and 21 characters fail.
        if (password.length() < 6 || password.length() > 20) {
            mapErrors.put(PASSWORD_ATTR, res.getString(R.string.alert_msg_password));
        }
    }

    private void repeatedPasswordVerification(String password, String repeatPassword) {
        if (!isValid(password)) {
            mapErrors.put(REPEAT_PASSWORD_ATTR, res.getString(R.string.alert_msg_repeat_password));
            return;
        }
        if (!isValid(repeatPassword)) {
            mapErrors.put(REPEAT_PASSWORD_ATTR, res.getString(R.string.alert_msg_field_required));
            return;
        }
        // equals is case-sensitive, so "Secret1" and "secret1" do not match.
        if (!password.equals(repeatPassword))
            mapErrors.put(REPEAT_PASSWORD_ATTR, res.getString(R.string.alert_msg_incorect_repeat_password));
    }

    private void firstNameVerification(String firstName) {
        if (!isValid(firstName)) {
            mapErrors.put(FIRST_NAME_ATTR, res.getString(R.string.alert_msg_field_required));
            return;
        }
        // The first name allows 4 to 16 characters, counting any spaces; the last name check below
        // allows 3 to 16.
        if (firstName.length() < 4 || firstName.length() > 16) {
            mapErrors.put(FIRST_NAME_ATTR, res.getString(R.string.alert_msg_first_name));
        }
    }

    private void lastNameVerification(String lastName) {
        if (!isValid(lastName)) {
            mapErrors.put(LAST_NAME_ATTR, res.getString(R.string.alert_msg_field_required));
            return;
        }
        if (lastName.length() < 3 || lastName.length() > 16) {
            mapErrors.put(LAST_NAME_ATTR, res.getString(R.string.alert_msg_last_name));
        }
    }

    private void phoneVerification(String phone) {
        if (!isValid(phone)) {
            mapErrors.put(PHONE_ATTR, res.getString(R.string.alert_msg_field_required));
            return;
        }
        // matches needs the whole text to fit: a leading 0, then 5, 6 or 7, then eight more
        // digits, ten characters in all. "0612345678" passes, while "061234567" and "+33612345678"
        // fail.
        String regexStr = "0[657][0-9]{8}";
        if (!Pattern.compile(regexStr).matcher(phone).matches())
            mapErrors.put(PHONE_ATTR, res.getString(R.string.alert_msg_phone));
    }

    private void fullNameVerification(String fullName) {
        if (!isValid(fullName)) {
            mapErrors.put(DELIVERY_NAME_ATTR, res.getString(R.string.alert_msg_field_required));
            return;
        }
        // The recipient name allows 5 to 20 characters, ends included, on the untrimmed text.
        if (fullName.length() < 5 || fullName.length() > 20)
            mapErrors.put(DELIVERY_NAME_ATTR, res.getString(R.string.alert_msg_full_name));
    }

    private void secondPhoneVerification(String phone) {
        // Empty text skips the check, so the second phone is optional. There is no blank-text step
        // here, so "  " is tested against the same ten-digit pattern and fails.
        if (!phone.isEmpty()) {
            String regexStr = "0[657][0-9]{8}";
            if (!Pattern.compile(regexStr).matcher(phone).matches())
                mapErrors.put(SECOND_PHONE_ATTR, res.getString(R.string.alert_msg_phone));
        }
    }

    /**
     * identifier chooses the key that gets the error, so one check serves the from, to and profile
     * address fields.
     */
    private void addressVerification(String address, String identifier) {
        if (!isValid(address)) {
            mapErrors.put(identifier, res.getString(R.string.alert_msg_field_required));
            return;
        }
        // Allows 6 to 30 characters, ends included, counted on the untrimmed text.
        if (address.length() < 6 || address.length() > 30)
            mapErrors.put(identifier, res.getString(R.string.alert_msg_address));
    }

    private void priceVerification(String price) {
        if (!isValid(price)) {
            mapErrors.put(PRICE_ATTR, res.getString(R.string.alert_msg_field_required));
            return;
        }
        // The text must be a plain integer for parseInt; values below 15 are rejected, and 15
        // itself passes. Any other text, such as a decimal, is rejected too.
        try {
            if (Integer.parseInt(price) < 15)
                mapErrors.put(PRICE_ATTR, res.getString(R.string.alert_msg_price));
        } catch (NumberFormatException e) {
            mapErrors.put(PRICE_ATTR, res.getString(R.string.alert_msg_price));
        }
    }

    private void productTypeVerification(String productType) {
        if (!isValid(productType)) {
            mapErrors.put(PRODUCT_TYPE_ATTR, res.getString(R.string.alert_msg_field_required));
            return;
        }
        // Allows 3 to 15 characters, ends included.
        if (productType.length() < 3 || productType.length() > 15)
            mapErrors.put(PRODUCT_TYPE_ATTR, res.getString(R.string.alert_msg_product));
    }

    private void noteVerification(String note) {
        // An empty note is accepted; any other note needs 3 to 15 characters, so "ok" (2) fails.
        if (!note.isEmpty())
            if (note.length() < 3 || note.length() > 15)
                mapErrors.put(NOTE_ATTR, res.getString(R.string.alert_msg_note));
    }
}
