// Stand-in for Firebase Realtime Database's DatabaseError (library not served here); the in-process store never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
}
