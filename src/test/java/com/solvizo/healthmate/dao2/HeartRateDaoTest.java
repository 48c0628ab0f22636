package com.solvizo.healthmate.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.WorkoutRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartRateDaoTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void insertReadUpdateDelete() {
        WorkoutRecord pulse = new WorkoutRecord();
        pulse.setDifficulty(72);
        pulse.setRounds(1);
        pulse.setExerciseName("Resting");
        pulse.setCreatedAt(1000L);
        HeartRateDao.insert2(pulse);

        WorkoutRecord read = HeartRateDao.getAll().get(0);
        assertEquals(72, read.getHeartRate());
        assertEquals("Resting", read.getExerciseName());
        assertEquals(1000L, read.getLoggedAt());

        read.setExerciseName("Walking");
        assertEquals(1, HeartRateDao.update2(read));
        assertEquals("Walking", HeartRateDao.getAll().get(0).getExerciseName());
        assertEquals(1, HeartRateDao.deleteById(read.getIndex()));
        assertTrue(HeartRateDao.getAll().isEmpty());
    }
}
