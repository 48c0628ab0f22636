// Stand-in for Firebase Realtime Database's DatabaseReference (a server that can't be had here): a path into the in-process tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String[] path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        String[] extra = FirebaseDatabase.splitPath(pathString);
        String[] joined = Arrays.copyOf(path, path.length + extra.length);
        System.arraycopy(extra, 0, joined, path.length, extra.length);
        return new DatabaseReference(database, joined);
    }

    /** Stores the value (model objects become maps, lists become index-keyed maps); null removes the node. */
    public Task<Void> setValue(Object value) {
        database.write(path, FirebaseDatabase.toStored(value));
        return Tasks.forResult(null);
    }
}
