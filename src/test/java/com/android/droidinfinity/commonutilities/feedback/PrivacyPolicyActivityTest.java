/*
 * Checks that PrivacyPolicyActivity loads its policy page in a WebView with JavaScript on.
 * Robolectric only records the URL and fetches nothing.
 */
package com.android.droidinfinity.commonutilities.feedback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.solvizo.healthmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J6: the privacy policy page in a WebView (nothing is fetched under Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void loadsThePrivacyPolicyPage() {
        WebView web = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get().findViewById(R.id.web_view);
        // Only the URL ending is checked, so the host part may change without breaking this test.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("privacy-policy"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
