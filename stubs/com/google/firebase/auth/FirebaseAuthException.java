// Stand-in for Firebase Auth: the base of the sign-in and sign-up failures.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    public FirebaseAuthException(String message) {
        super(message);
    }
}
