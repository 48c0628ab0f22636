package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.prefs.AppPreferences;
import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.HealthMateActivityTest;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.db.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J43: the WhatsApp share prompt. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogsTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void acceptingSharesTheTextThroughWhatsApp() {
        HealthMateActivityTest.signedUp();
        HealthMateActivity activity = HealthMateActivityTest.open(null);
        // The main screen's exit prompt on a draw that offers the WhatsApp share.
        AlertDialog dialog = ShareDialogs.showShareDialog(activity, 1, "Try it", true);
        dialog.findViewById(R.id.button_accept).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Try it"));
        assertTrue(AppPreferences.getBoolean("shared", false));
        assertFalse(activity.isFinishing());
        // Once shared, the prompt is not shown again and the caller's exit goes on.
        assertNull(ShareDialogs.showShareDialog(activity, 1, "Try it", true));
        assertTrue(activity.isFinishing());
    }
}
