// Stand-in for Firebase Realtime Database: an in-memory tree in the app's process, with the members this app calls.
// The tree is shared by all instances; tests call reset() between runs to start from an empty database.
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    public static void reset() {
        MemoryStore.clear();
    }
}
