// Stand-in for Firebase Realtime Database: the error given to onCancelled (never produced by this in-memory stand-in).
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
