// Stand-in for Firebase Auth's GoogleAuthProvider (no Firebase backend here): wraps a Google Sign-In token as a credential.
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        boolean noId = idToken == null || idToken.isEmpty();
        boolean noAccess = accessToken == null || accessToken.isEmpty();
        if (noId && noAccess) throw new IllegalArgumentException("A Google sign-in gives an ID token or an access token");
        return new AuthCredential(PROVIDER_ID, idToken, accessToken);
    }
}
