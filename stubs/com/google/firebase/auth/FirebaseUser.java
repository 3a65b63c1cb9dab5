// Stand-in for Firebase Auth: one object per in-memory account, returned by getCurrentUser() while it is signed in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String email;
    final String password;
    boolean accountVerified;
    boolean shownVerified;
    int sentVerificationMails;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return shownVerified;
    }

    public Task<Void> reload() {
        if (FirebaseAuth.offline) {
            return Tasks.forException(new FirebaseAuthException("A network error has occurred."));
        }
        shownVerified = accountVerified;
        return Tasks.forResult(null);
    }

    /**
     * Sends no mail and only counts the call for sentVerificationMails; Firebase sends a
     * verification email to the account's address.
     */
    public Task<Void> sendEmailVerification() {
        if (FirebaseAuth.offline) {
            return Tasks.forException(new FirebaseAuthException("A network error has occurred."));
        }
        sentVerificationMails++;
        return Tasks.forResult(null);
    }
}
