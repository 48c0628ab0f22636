/*
 * Drives FeedbackActivity through its send button. It checks the mail intent's action, target and
 * body with and without device info, and that an empty message is blocked with a field error.
 */
package com.android.droidinfinity.commonutilities.feedback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;

import app.prefs.AppPreferences;
import com.solvizo.healthmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** J42: the feedback mail with device info, and the empty-field error. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Types the text, sets the device-info box and taps send. It returns the started intent, or
     * null when nothing was started.
     */
    private static Intent send(String text, boolean deviceInfo) {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        TextView input = feedback.findViewById(R.id.feedbackText);
        input.setText(text);
        ((CompoundButton) feedback.findViewById(R.id.shareDeviceInfo)).setChecked(deviceInfo);
        feedback.findViewById(R.id.sendEmail).performClick();
        // The field error appears exactly when the trimmed text is empty. For example, "   " is
        // marked and "Hi" is not.
        assertEquals(text.trim().isEmpty(), input.getError() != null);
        return shadowOf(feedback).getNextStartedActivity();
    }

    @Test
    public void sendsAMailWithDeviceInfoAndTheLastStackTraceOnlyWhenShared() {
        // The stored stack trace is what the mail body appends when device info is shared.
        AppPreferences.putString("stack_trace", "java.lang.IllegalStateException");
        Intent mail = send("Great app", true);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Device Model : "));
        // The user's text follows the info block after a blank line.
        assertTrue(body.contains("\n\nGreat app"));
        assertTrue(body.contains("Last Stack Trace : \njava.lang.IllegalStateException"));
        body = send("Hi", false).getStringExtra(Intent.EXTRA_TEXT);
        // The Android version line is present even when device info is not shared.
        assertTrue(body.contains("Android Version : "));
        assertFalse(body.contains("Device Model") || body.contains("Stack Trace"));
    }

    @Test
    public void anEmptyMessageShowsTheFieldErrorAndSendsNothing() {
        // A message of spaces starts no mail activity.
        assertNull(send("   ", true));
    }
}
