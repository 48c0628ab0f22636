/*
 * Checks that the activity store caps a day at 1440 minutes. One 1000-minute run is stored for
 * now, then canFitDuration is asked about more minutes on that day, both with and without leaving
 * the stored row out.
 */
package com.solvizo.healthmate.dao2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.ExerciseRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityDaoTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void theDayHoldsAtMostADayOfMinutes() {
        long now = System.currentTimeMillis();
        ExerciseRecord run = new ExerciseRecord();
        run.setName("Running");
        run.setDate(now);
        run.setMinutesPerformed(1000);
        ActivityDao.insertActivity(run);

        ExerciseRecord read = ActivityDao.getByDate(now).get(0);
        // 1000 stored minutes leave 440 of 1440, and 441 goes one over; passing the stored row's
        // id as the third argument leaves its own minutes out, so the whole 1440 fits.
        assertTrue(ActivityDao.canFitDuration(now, 440, 0));
        assertFalse(ActivityDao.canFitDuration(now, 441, 0));
        assertTrue(ActivityDao.canFitDuration(now, 1440, read.getActivityId()));
    }
}
