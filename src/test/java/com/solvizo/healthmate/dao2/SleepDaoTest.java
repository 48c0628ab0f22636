package com.solvizo.healthmate.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.SessionProgress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepDaoTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void insertReadUpdateDelete() {
        SessionProgress night = new SessionProgress();
        night.setStartTime(1000L);
        night.setEndTime(9000L);
        night.setDuration(8000L);
        night.setTarget(9000L);
        night.setDeficit(1000L);
        night.setQuality(4);
        SleepDao.insert(night);

        SessionProgress read = SleepDao.getAll().get(0);
        assertEquals(8000L, read.getDuration());
        assertEquals(9000L, read.getTargetDuration());
        assertEquals(1000L, read.getSleepDebt());
        assertEquals(4, read.getScore());

        read.setDuration(8500L);
        assertEquals(1, SleepDao.update(read));
        assertEquals(8500L, SleepDao.getAll().get(0).getDuration());
        assertEquals(1, SleepDao.deleteById(read.getCounter()));
        assertTrue(SleepDao.getAll().isEmpty());
    }
}
