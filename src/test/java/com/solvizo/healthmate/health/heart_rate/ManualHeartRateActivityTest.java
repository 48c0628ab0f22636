/*
 * Checks the manual heart rate entry screen. A typed rate is saved with a tag chosen from the tag
 * picker, and the screen returns RESULT_OK. Rates just outside 40 to 180 are refused with an error
 * on the input, the screen stays open and no row is stored. The database is closed after each
 * test.
 */
package com.solvizo.healthmate.health.heart_rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.HeartRateDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.ui.tags.TagDialogsTest;
import com.solvizo.healthmate.model2.WorkoutRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ManualHeartRateActivityTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /**
     * Builds a new activity and types the rate without submitting it.
     */
    private static ManualHeartRateActivity typed(String rate) {
        ManualHeartRateActivity activity = Robolectric.buildActivity(ManualHeartRateActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.heart_rate)).setText(rate);
        return activity;
    }

    @Test
    public void savesTheTypedRateWithThePickedTag() {
        ManualHeartRateActivity activity = typed("75");
        // The placeholder opens the tag picker; the first tag in its grid is chosen and accepted,
        // and the idle runs the work posted by the accept.
        activity.findViewById(R.id.placeholder).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        TagDialogsTest.grid(picker).getChildAt(0).performClick();
        picker.findViewById(R.id.button_accept).performClick();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.add_heart_rate).performClick();
        WorkoutRecord saved = HeartRateDao.getAll().get(0);
        assertEquals(75, saved.getHeartRate());
        // The stored code text contains the label of the first chip shown on the screen.
        assertTrue(saved.getCode().contains(activity.chipLayout.getChips().get(0).getLabel()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRateOutside40To180IsRefused() {
        // 39 and 181 lie one step beyond each end of the range named by the test.
        for (String rate : new String[]{"39", "181"}) {
            ManualHeartRateActivity activity = typed(rate);
            activity.findViewById(R.id.add_heart_rate).performClick();
            assertEquals(activity.getString(R.string.error_enter_valid_value), activity.heartRateInput.getError().toString());
            // A refused rate keeps the screen open.
            assertFalse(activity.isFinishing());
        }
        // Neither attempt stores a row.
        assertTrue(HeartRateDao.getAll().isEmpty());
    }
}
