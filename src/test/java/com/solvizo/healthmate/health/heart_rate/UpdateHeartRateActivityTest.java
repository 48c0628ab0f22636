/*
 * Checks the heart rate edit screen, opened on a stored 70 bpm row that carries graph points.
 * Updating changes the measuring type and the notes but keeps the rate, then closes the screen; a
 * second screen on the saved row deletes it after confirmation. Without Pro the graph shows its
 * placeholder. With Pro the graph can be expanded and shared through a chooser whose ACTION_SEND
 * text starts with the rate.
 */
package com.solvizo.healthmate.health.heart_rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.HeartRateDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.WorkoutRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class UpdateHeartRateActivityTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /** Opens the stored 70 bpm row (with a measured graph) as the history list does. */
    private static UpdateHeartRateActivity open() {
        WorkoutRecord record = new WorkoutRecord();
        record.setDifficulty(70);
        record.setCreatedAt(1000L);
        // instructions hold the graph points as JSON, with x, y and time for each point.
        record.setInstructions("[{\"x\":2,\"y\":210,\"time\":0},{\"x\":3,\"y\":-70,\"time\":0}]");
        HeartRateDao.insert2(record);
        // The intent carries the row read back from the DAO under intent_item.
        Intent intent = new Intent().putExtra("intent_item", HeartRateDao.getAll().get(0));
        return Robolectric.buildActivity(UpdateHeartRateActivity.class, intent).setup().get();
    }

    @Test
    public void updatesTypeAndNotesKeepingTheRateThenDeletes() {
        UpdateHeartRateActivity activity = open();
        // The rate is padded to three digits, so 70 is shown as 070.
        assertEquals("070", ((TextView) activity.findViewById(R.id.heart_rate)).getText().toString());
        activity.measuringTypeSpinner.setSelectedIndex(2);
        ((EditText) activity.findViewById(R.id.notes)).setText("after a run");
        activity.findViewById(R.id.update_heart_rate).performClick();

        WorkoutRecord saved = HeartRateDao.getAll().get(0);
        assertEquals(70, saved.getHeartRate());
        // As these asserts show, rounds holds the measuring type, index 2, and uri holds the
        // notes.
        assertEquals(2, saved.getRounds());
        assertEquals("after a run", saved.getUri());
        assertTrue(activity.isFinishing());

        // A new screen is opened on the updated row to delete it.
        activity = Robolectric.buildActivity(UpdateHeartRateActivity.class, new Intent().putExtra("intent_item", saved)).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        assertTrue(HeartRateDao.getAll().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGraphIsProAndThenShares() {
        UpdateHeartRateActivity free = open();
        assertEquals(View.VISIBLE, free.findViewById(R.id.pro_graph).getVisibility());
        // The database is closed before the Pro run opens the screen and inserts the row again.
        DatabaseHelper.closeDatabase();

        AppPreferences.putBoolean("app_value_1", true);
        UpdateHeartRateActivity pro = open();
        assertEquals(View.GONE, pro.findViewById(R.id.pro_graph).getVisibility());
        // The graph is expanded before its share button is pressed.
        pro.findViewById(R.id.expand_collapse).performClick();
        pro.findViewById(R.id.share_graph).performClick();
        // Idling runs the posted share, which starts the chooser.
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(pro).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("070"));
    }
}
