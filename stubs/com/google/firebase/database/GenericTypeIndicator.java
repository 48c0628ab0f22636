// Stand-in for Firebase Realtime Database's GenericTypeIndicator (library not served here): an anonymous subclass captures a generic target type.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
