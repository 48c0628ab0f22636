package com.solvizo.healthmate.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import app.prefs.AppPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.solvizo.healthmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** What Google's sign-in screen hands back: the account whose ID token carries the profile. */
    public static Intent signInResult(String name, String email) throws Exception {
        String claims = "{\"sub\":\"" + email + "\",\"name\":\"" + name + "\",\"email\":\"" + email
                + "\",\"picture\":\"https://lh3.example.com/a/photo.jpg\"}";
        String token = "e30." + Base64.encodeToString(claims.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"tokenId\":\"" + token + "\",\"email\":\"" + email
                + "\",\"displayName\":\"" + name + "\",\"expirationTime\":\"" + Long.MAX_VALUE / 2000
                + "\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"x\"}");
        return new Intent().putExtra("googleSignInAccount", account);
    }

    /** Signs in as LoginActivity does: the button launches Google's screen and its result comes back. */
    public static FirebaseAuth signIn(String name, String email) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.google_sign_in).performClick();
        Intent launched = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(launched, Activity.RESULT_OK, signInResult(name, email));
        ShadowLooper.idleMainLooper();
        return FirebaseAuth.getInstance();
    }

    @Test
    public void googleSignInSignsInToFirebaseStoresTheNameAndOpensRestore() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.google_sign_in).performClick();
        Intent launched = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(launched, Activity.RESULT_OK, signInResult("Ann Lee", "ann@example.com"));
        ShadowLooper.idleMainLooper();

        assertEquals("ann@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("Ann Lee", AppPreferences.getString("display_name", null));
        assertEquals("https://lh3.example.com/a/photo.jpg", AppPreferences.getString("photo_uri", null));
        assertTrue(AppPreferences.getBoolean("log_in_visited", false));
        assertEquals(RestoreDataActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCancelledSignInShowsTheErrorAndSkipOpensCreateUser() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.google_sign_in).performClick();
        Intent launched = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(launched, Activity.RESULT_CANCELED, null);
        assertFalse(AppPreferences.getBoolean("log_in_visited", false));
        assertTrue(activity.findViewById(R.id.google_sign_in).isEnabled());

        activity.findViewById(R.id.skip).performClick();
        assertEquals(CreateUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
