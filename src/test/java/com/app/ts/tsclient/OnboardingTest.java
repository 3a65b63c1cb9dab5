/*
 * Drives sign-up, sign-in and the routing of a signed-in user through the app's activities,
 * setting and reading FirebaseAuth and FirebaseDatabase state directly. Each routing case writes a
 * code to USERS/<uid>/path and then starts SignIn, which forwards to the screen for that code. The
 * next started activity is checked with next or started, and assertNoNextScreen is used where a
 * step must stay put. Field errors are read from the TextInputLayouts, and server-side failures
 * from snackbars.
 */
package com.app.ts.tsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.ts.tsclient.activities.AdministratorConfirmation;
import com.app.ts.tsclient.activities.ChooseTheLanguage;
import com.app.ts.tsclient.activities.EmailConfirmation;
import com.app.ts.tsclient.activities.ErrorScreen;
import com.app.ts.tsclient.activities.MainActivity;
import com.app.ts.tsclient.activities.ProfileInformation;
import com.app.ts.tsclient.activities.SignIn;
import com.app.ts.tsclient.activities.SignUp;
import com.app.ts.tsclient.objects.Tools;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.util.Map;

public class OnboardingTest extends AppTest {

    /**
     * Returns null rather than a string when the layout shows no error, so assertNull can check a
     * field that passed.
     */
    private static String error(android.app.Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void choosingArabicStoresItAndTheChooserComesBack() throws Exception {
        // Starts the chooser with the intent the splash builds at launch.
        ChooseTheLanguage chooser = start(ChooseTheLanguage.class, AppStartTest.launchSplash());
        click(root(chooser), R.id.languageAR);

        SignIn signIn = next(chooser, SignIn.class);
        assertEquals("تسجيل الدخول", ((TextView) signIn.findViewById(R.id.signInButton_id)).getText().toString());
        // The chosen language is stored and an ASK_AGAIN preference is saved as true. The last
        // assertion expects the splash to point to the chooser again afterwards.
        assertEquals("ar", Tools.restoreLanguage(chooser));
        assertTrue(chooser.getSharedPreferences(chooser.getPackageName() + ".ASK_AGAIN", Context.MODE_PRIVATE)
                .getBoolean("ASK_AGAIN", false));
        // The chooser's own base context also resolves strings in Arabic, not only the next
        // screen.
        assertEquals("تسجيل الدخول", chooser.getBaseContext().getResources().getString(R.string.sign_in));
        assertEquals(ChooseTheLanguage.class.getName(), AppStartTest.launchSplash().getComponent().getClassName());
    }

    @Test
    public void signUpChecksTheFieldsThenCreatesTheAccount() {
        SignIn signIn = start(SignIn.class);
        click(root(signIn), R.id.goToSU_id);
        SignUp signUp = next(signIn, SignUp.class);

        // Each field fails in a different way. An email without a domain suffix gets the
        // required-field message, the three-character password is too short, and the repeat
        // differs.
        type(root(signUp), R.id.emailSU_id, "shop@example");
        type(root(signUp), R.id.passwordSU_id, "abc");
        type(root(signUp), R.id.repeatPasswordSU_id, "abd");
        click(root(signUp), R.id.signUpButton_id);
        assertEquals("Champ obligatoire", error(signUp, R.id.emailSU_IL_id));
        assertEquals("Le mot de passe doit contenir de 6 à 20 caractères", error(signUp, R.id.passwordSU_IL_id));
        assertEquals("Les mots de passe ne correspondent pas", error(signUp, R.id.repeatPasswordSU_IL_id));
        // No account exists while any field is refused.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // Typed text stays in the fields between clicks, so only the email changes here. Its error
        // clears while the short password is still reported.
        type(root(signUp), R.id.emailSU_id, "shop@example.com");
        click(root(signUp), R.id.signUpButton_id);
        assertNull(error(signUp, R.id.emailSU_IL_id));
        assertEquals("Le mot de passe doit contenir de 6 à 20 caractères", error(signUp, R.id.passwordSU_IL_id));

        type(root(signUp), R.id.emailSU_id, "shop@example.com");
        type(root(signUp), R.id.passwordSU_id, "secret1");
        type(root(signUp), R.id.repeatPasswordSU_id, "secret1");
        click(root(signUp), R.id.signUpButton_id);
        // A valid form leaves the new account signed in and starts EmailConfirmation.
        assertEquals("shop@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        started(signUp, EmailConfirmation.class);

        // After signing out, a second SignUp uses an email that differs only in letter case. It is
        // reported as already used, and no screen follows the failure.
        FirebaseAuth.getInstance().signOut();
        SignUp again = start(SignUp.class);
        type(root(again), R.id.emailSU_id, "Shop@example.com");
        type(root(again), R.id.passwordSU_id, "other12");
        type(root(again), R.id.repeatPasswordSU_id, "other12");
        click(root(again), R.id.signUpButton_id);
        idle();
        assertEquals("Cet e-mail est déjà utilisé", snackbar(again));
        assertNoNextScreen(again);
    }

    @Test
    public void signInNamesTheFailureThenRoutesByThePath() {
        // The account exists with path ACS before anything is typed into the form.
        String uid = signUp("shop@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        write("USERS/" + uid + "/path", "ACS");

        SignIn signIn = start(SignIn.class);
        // Both empty fields get the required-field message.
        click(root(signIn), R.id.signInButton_id);
        assertEquals("Champ obligatoire", error(signIn, R.id.emailSI_IL_id));
        assertEquals("Champ obligatoire", error(signIn, R.id.passwordSI_IL_id));

        type(root(signIn), R.id.emailSI_id, "shop@example.com");
        type(root(signIn), R.id.passwordSI_id, "wrong12");
        click(root(signIn), R.id.signInButton_id);
        assertEquals("Mot de passe incorrect", snackbar(signIn));

        // The wrong password from the previous attempt stays typed. idle drains the main looper so
        // this attempt's result is shown before the snackbar is read.
        type(root(signIn), R.id.emailSI_id, "nobody@example.com");
        click(root(signIn), R.id.signInButton_id);
        idle();
        assertEquals("Aucun compte avec cet e-mail", snackbar(signIn));

        type(root(signIn), R.id.emailSI_id, "shop@example.com");
        type(root(signIn), R.id.passwordSI_id, "secret1");
        click(root(signIn), R.id.signInButton_id);
        // Correct credentials route by the stored path, which is ACS here.
        next(signIn, AdministratorConfirmation.class);
    }

    @Test
    public void aSignedInUserIsRoutedByEachPathCode() {
        // A fresh account lands on EmailConfirmation before the test writes any path.
        String uid = signUp("shop@example.com", "secret1");
        assertRoute(EmailConfirmation.class);
        // Codes and screens are paired by index. An unknown code such as XYZ leads to ErrorScreen.
        String[] codes = {"ECS", "PIS", "ACS", "MS", "XYZ"};
        Class<?>[] screens = {EmailConfirmation.class, ProfileInformation.class, AdministratorConfirmation.class,
                MainActivity.class, ErrorScreen.class};
        for (int i = 0; i < codes.length; i++) {
            write("USERS/" + uid + "/path", codes[i]);
            assertRoute(screens[i]);
        }
    }

    private void assertRoute(Class<?> screen) {
        // Each check starts a new SignIn, so routing runs again against the path just written.
        started(start(SignIn.class), screen);
    }

    @Test
    public void emailConfirmationSendsOnceThenLeavesWhenVerified() throws Exception {
        String uid = signUp("shop@example.com", "secret1");
        // The first visit sends one verification mail and sets USERS/<uid>/sent to "TRUE".
        EmailConfirmation first = next(start(SignIn.class), EmailConfirmation.class);
        assertEquals(1, FirebaseAuth.getInstance().sentVerificationMails("shop@example.com"));
        assertEquals("TRUE", read("USERS/" + uid + "/sent"));
        // Finishing the first screen lets the next sign-in open a new instance.
        first.finish();

        EmailConfirmation screen = next(start(SignIn.class), EmailConfirmation.class);
        // With sent already set, a second visit leaves the mail count at 1. Only the resend button
        // adds a mail.
        assertEquals(1, FirebaseAuth.getInstance().sentVerificationMails("shop@example.com"));
        click(root(screen), R.id.resendButton);
        assertEquals(2, FirebaseAuth.getInstance().sentVerificationMails("shop@example.com"));

        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefresh_id);
        // Refreshing before the address is verified keeps the user on this screen.
        swipe(swipe);
        assertNoNextScreen(screen);

        FirebaseAuth.getInstance().markEmailVerified("shop@example.com");
        swipe(swipe);
        // Once the address is verified, a refresh moves on and rewrites the user node: path
        // becomes PIS, clientID is set to the uid, and sent is removed.
        next(screen, ProfileInformation.class);
        Map<?, ?> user = (Map<?, ?>) read("USERS/" + uid);
        assertEquals("PIS", user.get("path"));
        assertEquals(uid, user.get("clientID"));
        assertFalse(user.containsKey("sent"));
    }

    @Test
    public void emailConfirmationLetsTheUserOnWhenACheckFails() throws Exception {
        signUp("shop@example.com", "secret1");
        SignIn signIn = start(SignIn.class);
        // With database reads refused the screen still opens, no wait dialog remains, and the
        // resend button is offered.
        FirebaseDatabase.denyReads(true);
        EmailConfirmation denied = next(signIn, EmailConfirmation.class);
        assertNull(denied.getSupportFragmentManager().findFragmentByTag("WAIT_DIALOG"));
        assertEquals(View.VISIBLE, denied.findViewById(R.id.resendButton).getVisibility());
        FirebaseDatabase.denyReads(false);

        // With authentication offline, the generic error is shown and no wait dialog remains.
        FirebaseAuth.setOffline(true);
        EmailConfirmation offline = next(start(SignIn.class), EmailConfirmation.class);
        assertNull(offline.getSupportFragmentManager().findFragmentByTag("WAIT_DIALOG"));
        assertEquals("Une erreur est survenue. Veuillez réessayer plus tard.", snackbar(offline));
        FirebaseAuth.setOffline(false);
        swipe((SwipeRefreshLayout) offline.findViewById(R.id.swipeRefresh_id));
        // Back online, a refresh reports that no verification mail has been sent.
        assertEquals("Aucun e-mail de vérification n'a été envoyé", snackbar(offline));
    }

    @Test
    public void profileInformationChecksEachFieldThenWritesTheProfile() {
        String uid = signUp("shop@example.com", "secret1");
        // PIS sends the signed-in user straight to ProfileInformation.
        write("USERS/" + uid + "/path", "PIS");
        ProfileInformation profile = next(start(SignIn.class), ProfileInformation.class);
        // Each value breaks a different rule: a three-letter first name, a two-letter last name,
        // an 08 prefix and a three-character address.
        type(root(profile), R.id.firstNameET_id, "Ali");
        type(root(profile), R.id.lastNameET_id, "Al");
        type(root(profile), R.id.phoneET_id, "0812345678");
        type(root(profile), R.id.addressET_id, "Rue");
        click(root(profile), R.id.profilInfoButton_id);
        assertEquals("Le prénom doit contenir de 4 à 16 caractères", error(profile, R.id.firstNameIL_id));
        assertEquals("Le nom doit contenir de 3 à 16 caractères", error(profile, R.id.lastNameIL_id));
        assertEquals("Numéro invalide (ex. 0612345678)", error(profile, R.id.phoneIL_id));
        assertEquals("L'adresse doit contenir de 6 à 30 caractères", error(profile, R.id.addressIL_id));
        // A refused form writes nothing, so the user node still holds only its path.
        assertEquals("PIS", ((Map<?, ?>) read("USERS/" + uid)).get("path"));
        assertEquals(1, ((Map<?, ?>) read("USERS/" + uid)).size());

        type(root(profile), R.id.firstNameET_id, "Amina");
        type(root(profile), R.id.lastNameET_id, "Idrissi");
        type(root(profile), R.id.phoneET_id, "0612345678");
        type(root(profile), R.id.addressET_id, "12 rue de Fes, Rabat");
        // Valid fields are written under the user node together with path ACS, and
        // AdministratorConfirmation opens.
        click(root(profile), R.id.profilInfoButton_id);
        next(profile, AdministratorConfirmation.class);
        Map<?, ?> user = (Map<?, ?>) read("USERS/" + uid);
        assertEquals("Amina", user.get("firstName"));
        assertEquals("Idrissi", user.get("lastName"));
        assertEquals("0612345678", user.get("phone"));
        assertEquals("12 rue de Fes, Rabat", user.get("address"));
        assertEquals("ACS", user.get("path"));
    }

    @Test
    public void administratorConfirmationWaitsForTheAdministrator() throws Exception {
        String uid = signUp("shop@example.com", "secret1");
        write("USERS/" + uid + "/path", "ACS");
        AdministratorConfirmation screen = next(start(SignIn.class), AdministratorConfirmation.class);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefresh_id);
        // While the path is still ACS, a refresh keeps the user waiting.
        swipe(swipe);
        assertNoNextScreen(screen);

        // Writing MS lets the next refresh open MainActivity.
        write("USERS/" + uid + "/path", "MS");
        swipe(swipe);
        next(screen, MainActivity.class);
    }

    @Test
    public void errorScreenShowsTheErrorText() {
        String uid = signUp("shop@example.com", "secret1");
        // An unrecognised path code sends the user to ErrorScreen.
        write("USERS/" + uid + "/path", "OLD");
        ErrorScreen screen = next(start(SignIn.class), ErrorScreen.class);
        // The message is the first child of the activity's content view.
        TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Une erreur est survenue. Veuillez réessayer plus tard.", text.getText().toString());
    }
}
