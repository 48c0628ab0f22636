// Stand-in for Firebase Auth's AuthResult (no Firebase backend here): the outcome of a successful sign-in.
package com.google.firebase.auth;

public interface AuthResult {
}
