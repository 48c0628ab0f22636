// Stand-in for Firebase Realtime Database's ValueEventListener (library not served here): receives a location's data.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
