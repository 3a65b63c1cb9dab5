/*
 * Sends the user to the next screen: redirect maps a short screen code to an activity class,
 * starts that activity and finishes the calling one, so the calling screen leaves the back stack.
 * A code other than the four listed opens ErrorScreen.
 */
package com.app.ts.tsclient.objects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.app.ts.tsclient.activities.AdministratorConfirmation;
import com.app.ts.tsclient.activities.EmailConfirmation;
import com.app.ts.tsclient.activities.ErrorScreen;
import com.app.ts.tsclient.activities.MainActivity;
import com.app.ts.tsclient.activities.ProfileInformation;

public class UpdateUI {

    /**
     * Not public like the other codes, but a caller can still pass the literal "MS" to reach
     * MainActivity.
     */
    private static final String MAIN_SCREEN = "MS";
    public static final String EMAIL_CONFIRMATION_SCREEN = "ECS";
    public static final String ADMINISTRATOR_CONFIRMATION_SCREEN = "ACS";
    public static final String PROFILE_INFORMATION_SCREEN = "PIS";

    /**
     * context must be an Activity, because it is cast so that it can finish itself right after
     * startActivity.
     */
    public static void redirect(Context context, String confirmationUI) {
        Class<?> redirectView;
        switch (confirmationUI) {
            case EMAIL_CONFIRMATION_SCREEN:
                redirectView = EmailConfirmation.class;
                break;
            case ADMINISTRATOR_CONFIRMATION_SCREEN:
                redirectView = AdministratorConfirmation.class;
                break;
            case PROFILE_INFORMATION_SCREEN:
                redirectView = ProfileInformation.class;
                break;
            case MAIN_SCREEN:
                redirectView = MainActivity.class;
                break;
            default:
                redirectView = ErrorScreen.class;
                break;
        }
        Intent intent = new Intent(context, redirectView);
        context.startActivity(intent);
        ((Activity)context).finish();
    }
}
