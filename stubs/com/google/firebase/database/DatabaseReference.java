// Stand-in for Firebase Realtime Database: a path into the in-memory tree, with the members this app calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
    }

    public DatabaseReference child(String childPath) {
        List<String> childSegments = new ArrayList<>(path);
        childSegments.addAll(MemoryStore.split(childPath));
        return new DatabaseReference(childSegments);
    }

    public DatabaseReference push() {
        return child(MemoryStore.newPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void keepSynced(boolean keepSynced) {
        // The whole tree is kept in this process, so every path is already local.
    }

    /**
     * Writes at once and returns a completed task; Firebase completes this task only after the
     * server accepts the write.
     */
    public Task<Void> setValue(Object value) {
        MemoryStore.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> values) {
        MemoryStore.update(path, values);
        return Tasks.forResult(null);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final boolean denied = FirebaseDatabase.readsDenied;
        final DataSnapshot snapshot = new DataSnapshot(this, MemoryStore.read(path));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (denied) {
                    listener.onCancelled(new DatabaseError("Permission denied"));
                } else {
                    listener.onDataChange(snapshot);
                }
            }
        });
    }
}
