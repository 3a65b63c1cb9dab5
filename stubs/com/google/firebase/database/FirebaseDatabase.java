// Stand-in for Firebase Realtime Database: an in-memory tree in the app's process, with the members this app calls.
// The tree is shared by all instances; tests call reset() between runs to start from an empty database.
// Test hook: denyReads(true) stands for security rules that refuse every read, which then reach onCancelled.
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    static boolean readsDenied;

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

    public static void denyReads(boolean denied) {
        readsDenied = denied;
    }

    public static void reset() {
        MemoryStore.clear();
        readsDenied = false;
    }
}
