package com.android.droidinfinity.commonutilities.feedback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.prefs.AppPreferences;
import com.solvizo.healthmate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J42: the feedback mail with device info, and the empty-field error. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private static Intent send(String text, boolean deviceInfo) {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((TextView) feedback.findViewById(R.id.feedbackText)).setText(text);
        ((CompoundButton) feedback.findViewById(R.id.shareDeviceInfo)).setChecked(deviceInfo);
        feedback.findViewById(R.id.sendEmail).performClick();
        if (text.trim().isEmpty())
            assertNotNull(((TextView) feedback.findViewById(R.id.feedbackText)).getError());
        return shadowOf(feedback).getNextStartedActivity();
    }

    @Test
    public void sendsAMailWithDeviceInfoAndTheLastStackTrace() {
        AppPreferences.putString("stack_trace", "java.lang.IllegalStateException");
        Intent mail = send("Great app", true);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Device Model : "));
        assertTrue(body.contains("\n\nGreat app"));
        assertTrue(body.contains("Last Stack Trace : \njava.lang.IllegalStateException"));
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
    }

    @Test
    public void withoutDeviceInfoOnlyVersionsAndLanguageGoOut() {
        AppPreferences.putString("stack_trace", "java.lang.IllegalStateException");
        String body = send("Hi", false).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Android Version : "));
        assertFalse(body.contains("Device Model"));
        assertFalse(body.contains("Stack Trace"));
    }

    @Test
    public void anEmptyMessageShowsTheFieldErrorAndSendsNothing() {
        assertNull(send("   ", true));
    }
}
