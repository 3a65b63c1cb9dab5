// Stand-in for Firebase Auth: in-memory email/password accounts in the app's process, with the members this app calls.
// Test hooks: markEmailVerified(email), sentVerificationMails(email), setOffline(offline) (the signed-in user's
// reload and verification mail then fail) and reset() (drops all accounts and listeners, signs out, back online).
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> accountsByEmail = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;
    static boolean offline;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Accepts any email text and password; Firebase rejects a malformed email with
     * FirebaseAuthInvalidCredentialsException and a password under six characters with
     * FirebaseAuthWeakPasswordException.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email.toLowerCase(Locale.ROOT);
        if (accountsByEmail.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException(
                    "The email address is already in use by another account."));
        }
        String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        FirebaseUser user = new FirebaseUser(uid, email, password);
        accountsByEmail.put(key, user);
        // The task comes back already complete, and listener calls are queued before it returns;
        // Firebase completes sign-in tasks later, after its server replies.
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accountsByEmail.get(email.toLowerCase(Locale.ROOT));
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException(
                    "There is no user record corresponding to this identifier."));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The password is invalid."));
        }
        return signIn(user);
    }

    public synchronized void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public synchronized void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        postNotification(listener);
    }

    public synchronized void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    public synchronized void markEmailVerified(String email) {
        FirebaseUser user = accountsByEmail.get(email.toLowerCase(Locale.ROOT));
        if (user == null) {
            throw new IllegalArgumentException("No account for " + email);
        }
        user.accountVerified = true;
    }

    public synchronized int sentVerificationMails(String email) {
        FirebaseUser user = accountsByEmail.get(email.toLowerCase(Locale.ROOT));
        return user == null ? 0 : user.sentVerificationMails;
    }

    public static void setOffline(boolean isOffline) {
        offline = isOffline;
    }

    public static void reset() {
        offline = false;
        synchronized (INSTANCE) {
            INSTANCE.accountsByEmail.clear();
            INSTANCE.listeners.clear();
            INSTANCE.currentUser = null;
        }
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        user.shownVerified = user.accountVerified;
        currentUser = user;
        notifyListeners();
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            postNotification(listener);
        }
    }

    private void postNotification(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean stillRegistered;
                synchronized (FirebaseAuth.this) {
                    stillRegistered = listeners.contains(listener);
                }
                if (stillRegistered) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
