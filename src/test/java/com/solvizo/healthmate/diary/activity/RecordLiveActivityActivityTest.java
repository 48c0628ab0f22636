/*
 * Checks the live recording screen opened with a picked activity record and its category. Setup
 * starts LiveActivityService, and saving before a full minute has passed stores nothing and keeps
 * the screen open. Saving after that writes the elapsed minutes and calories and finishes the
 * screen. A second test checks that recreating the screen keeps its startTime.
 */
package com.solvizo.healthmate.diary.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ActivityDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.ExerciseRecord;
import com.solvizo.healthmate.service.LiveActivityService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordLiveActivityActivityTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void recordsWithTheServiceAndSavesTheElapsedMinutesOnceAMinuteHasPassed() {
        // SearchActivityActivity's "start new" passes the picked record and its category.
        ExerciseRecord walk = new ExerciseRecord(100, "Walking", 400F, 2, "walking");
        Intent intent = new Intent().putExtra("intent_type", walk.getCategory()).putExtra("intent_item", walk);
        RecordLiveActivityActivity activity = Robolectric.buildActivity(RecordLiveActivityActivity.class, intent).setup().get();
        assertEquals(LiveActivityService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // This save comes right after setup, with under a minute elapsed, so no row is expected
        // for today and the screen must stay open.
        activity.findViewById(R.id.add_update_activity).performClick();
        assertTrue(ActivityDao.getByDate(System.currentTimeMillis()).isEmpty());
        assertFalse(activity.isFinishing());

        // Moving startTime back 30 minutes plus one second keeps the elapsed time just over 30
        // minutes, so counting whole minutes gives 30 rather than 29.
        activity.startTime = System.currentTimeMillis() - 30 * 60000L - 1000;
        activity.findViewById(R.id.add_update_activity).performClick();
        ExerciseRecord row = ActivityDao.getByDate(activity.startTime).get(0);
        assertEquals("Walking", row.getTitle());
        assertEquals(30, row.getRepeats());
        // 120 matches 400 kcal per 100 minutes over 30 minutes: 400 × 30 / 100.
        assertEquals(120, row.getSets());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedScreenKeepsCountingFromTheStart() {
        ExerciseRecord walk = new ExerciseRecord(100, "Walking", 400F, 2, "walking");
        Intent intent = new Intent().putExtra("intent_type", walk.getCategory()).putExtra("intent_item", walk);
        ActivityController<RecordLiveActivityActivity> screen = Robolectric.buildActivity(RecordLiveActivityActivity.class, intent).setup();
        long start = screen.get().startTime;
        // A minute of main-looper time passes before recreate, so a startTime reset on recreation
        // would differ from the saved value.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        screen.recreate();
        assertEquals(start, screen.get().startTime);
    }
}
