// Stand-in for Firebase Realtime Database's Query (a server that can't be had here): listeners on a path of the in-process tree.
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase database;
    final String[] path;

    Query(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    /** Delivers the current data now (on the main looper) and again after every change at or below this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, false);
        return listener;
    }

    /** Delivers the current data once, on the main looper. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, true);
    }

    /** Detaches the listener from this path only; removing it through a reference to another path does nothing. */
    public void removeEventListener(ValueEventListener listener) {
        if (listener == null) throw new NullPointerException("listener must not be null");
        database.unlisten(path, listener);
    }
}
