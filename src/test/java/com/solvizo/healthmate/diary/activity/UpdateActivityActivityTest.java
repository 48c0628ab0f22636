/*
 * Robolectric tests for the screen that edits a logged exercise row. Each test inserts a record
 * through ActivityDao, opens UpdateActivityActivity on the stored copy, drives its views or
 * fields, and then checks the database. The assertions show that the calories field is written to
 * the row's sets and the duration, in minutes, to its repeats. The database is closed after each
 * test.
 */
package com.solvizo.healthmate.diary.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ActivityDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.ExerciseRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityActivityTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /**
     * Inserts a 30-minute, 600-calorie run stamped one minute before now. It then launches the
     * screen on the row read back by getByDate(now), so the extra carries the stored row and not
     * the unsaved object.
     */
    private static UpdateActivityActivity open(long now) {
        ExerciseRecord run = new ExerciseRecord(75, "Running", 2000F, 1, "running");
        run.setRepeats(30);
        run.setSets(600);
        run.setCreatedAt(now - 60000);
        ActivityDao.insertActivity(run);
        // DiaryFragment opens the logged row with intent_item.
        Intent intent = new Intent().putExtra("intent_item", ActivityDao.getByDate(now).get(0));
        return Robolectric.buildActivity(UpdateActivityActivity.class, intent).setup().get();
    }

    @Test
    public void zeroCaloriesAreRefusedThenTheEditIsSavedOnTheSameRow() {
        long now = System.currentTimeMillis();
        UpdateActivityActivity activity = open(now);
        TextView calories = activity.findViewById(R.id.calories_burned);

        // A zero value must be refused with a field error, which leaves the stored 600 in place
        // and keeps the screen open.
        calories.setText("0");
        activity.findViewById(R.id.add_update_activity).performClick();
        assertNotNull(calories.getError());
        assertEquals(600, ActivityDao.getByDate(now).get(0).getSets());
        assertFalse(activity.isFinishing());

        // Saving 450 must update the same row in place: there is still one row for the day, sets
        // is now 450, and the untouched duration of 30 is kept.
        calories.setText("450");
        activity.findViewById(R.id.add_update_activity).performClick();
        assertEquals(1, ActivityDao.getByDate(now).size());
        assertEquals(450, ActivityDao.getByDate(now).get(0).getSets());
        assertEquals(30, ActivityDao.getByDate(now).get(0).getRepeats());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aDurationPickedBeforeTheScreenIsRecreatedIsTheOneSaved() {
        long now = System.currentTimeMillis();
        // A second screen is built on the intent of the one open() started, so only one row exists
        // and this controller can be recreated.
        ActivityController<UpdateActivityActivity> screen =
                Robolectric.buildActivity(UpdateActivityActivity.class, open(now).getIntent()).setup();
        // The picker fields are set directly and the screen is then recreated, to check that they
        // survive the state save and restore; 0 hours and 45 minutes must be saved as 45 in
        // repeats.
        screen.get().minute = 45;
        screen.get().hour = 0;
        screen.recreate();
        screen.get().findViewById(R.id.add_update_activity).performClick();
        assertEquals(45, ActivityDao.getByDate(now).get(0).getRepeats());
    }

    @Test
    public void deleteAfterConfirmingRemovesTheRow() {
        long now = System.currentTimeMillis();
        UpdateActivityActivity activity = open(now);
        // Deleting takes two steps: the menu item opens a confirmation dialog, and only its accept
        // button removes the row and finishes the screen.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        activity.dialog.findViewById(R.id.button_accept).performClick();
        assertTrue(ActivityDao.getByDate(now).isEmpty());
        assertTrue(activity.isFinishing());
    }
}
