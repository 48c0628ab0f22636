// Stand-in for Firebase Auth (no Firebase backend here): a plain in-process sign-in that trusts the Google token it is given.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** The signed-in user, or null when nobody has signed in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in with the account the credential names. A Google ID token is a JWT: its payload's
     * "sub", "email", "name" and "picture" claims become the user's profile. An opaque token (not a
     * JWT) still signs in, as an account known only by that token, without name or email.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null) throw new NullPointerException("credential must not be null");
        String token = credential.idToken != null ? credential.idToken : credential.accessToken;
        String subject = token;
        String name = null, email = null, picture = null;
        JSONObject claims = claimsOf(credential.idToken);
        if (claims != null) {
            subject = claims.optString("sub", claims.optString("email", token));
            name = claims.optString("name", null);
            email = claims.optString("email", null);
            picture = claims.optString("picture", null);
        }
        FirebaseUser user = new FirebaseUser(uidFor(credential.provider + ":" + subject), name, email, picture);
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
        });
    }

    private static JSONObject claimsOf(String idToken) {
        if (idToken == null) return null;
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) return null;
        try {
            byte[] payload = Base64.getUrlDecoder().decode(parts[1]);
            return new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (Exception notAJwt) {
            return null;
        }
    }

    /** A stable 28-character id per provider account, safe to use as a database path segment. */
    private static String uidFor(String account) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(account.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.substring(0, 28);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
