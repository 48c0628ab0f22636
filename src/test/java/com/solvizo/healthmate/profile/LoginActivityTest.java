/*
 * Drives the Google sign-in button on the login screen and feeds the sign-in result back as the
 * screen's activity result. signInResult builds that result and is public so other tests can reuse
 * it. signIn launches the screen, clicks the button, answers the request it made and idles the
 * looper. One test checks a successful sign-in; the other checks a cancelled one and the skip
 * button.
 */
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
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** What Google's sign-in screen hands back: the account, whose ID token carries the profile. */
    public static Intent signInResult(String name, String email) throws Exception {
        // The claims hold the name, email and picture, with the email also used as the subject.
        String claims = "{\"sub\":\"" + email + "\",\"name\":\"" + name + "\",\"email\":\"" + email + "\",\"picture\":\"https://lh3.example.com/a.jpg\"}";
        // The token has three dot-separated parts. The claims go in the middle one, base64-encoded
        // URL-safe with no line breaks or padding, so the account can read the profile from it.
        String token = "e30." + Base64.encodeToString(claims.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".s";
        // The account is built from JSON and put under the "googleSignInAccount" extra.
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"tokenId\":\"" + token + "\",\"email\":\"" + email
                + "\",\"expirationTime\":\"99999999999\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"x\"}"));
    }

    private static LoginActivity signIn(int resultCode, Intent result) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.google_sign_in).performClick();
        // Takes the request the button started for a result and answers it with the given code and
        // data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, result);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void googleSignInSignsInToFirebaseStoresNameAndPhotoAndOpensRestore() throws Exception {
        LoginActivity activity = signIn(Activity.RESULT_OK, signInResult("Ann Lee", "ann@example.com"));
        assertEquals("ann@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The display name is stored under the "age" key, which the create-user screen reads it
        // back from.
        assertEquals("Ann Lee", AppPreferences.getString("age", null));
        assertEquals("https://lh3.example.com/a.jpg", AppPreferences.getString("photo_uri", null));
        assertTrue(AppPreferences.getBoolean("log_in_visited", false));
        assertEquals(RestoreDataActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCancelledSignInUnlocksTheScreenAndSkipOpensCreateUser() {
        LoginActivity activity = signIn(Activity.RESULT_CANCELED, null);
        // On cancel the visited flag stays unset and the button is enabled again for another try.
        assertFalse(AppPreferences.getBoolean("log_in_visited", false));
        assertTrue(activity.findViewById(R.id.google_sign_in).isEnabled());
        activity.findViewById(R.id.skip).performClick();
        assertEquals(CreateUserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
