/*
 * Checks WeightTrackerDao ordering: rows inserted out of time order come back from getAll sorted
 * by ascending time. getLatest gives the newest row, and getLastBefore gives the newest row
 * strictly earlier than its argument.
 */
package com.solvizo.healthmate.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.MealEntry2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WeightTrackerDaoTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /**
     * The time set through setWeightDateTime is what getDuration returns in the assertions below.
     */
    private static MealEntry2 weight(float kg, long time) {
        MealEntry2 w = new MealEntry2();
        w.setWeight(kg);
        w.setWeightDateTime(time);
        return w;
    }

    @Test
    public void rowsComeInDateOrderAndTheLastIsTheNewest() {
        WeightTrackerDao.insert(weight(72f, 3000L));
        WeightTrackerDao.insert(weight(70f, 1000L));
        WeightTrackerDao.insert(weight(71f, 2000L));

        ArrayList<MealEntry2> all = WeightTrackerDao.getAll();
        assertEquals(1000L, all.get(0).getDuration());
        assertEquals(2000L, all.get(1).getDuration());
        assertEquals(3000L, all.get(2).getDuration());
        assertEquals(72f, WeightTrackerDao.getLatest().getWeight(), 0f);
        // Before 3000 the newest row is the 2000 one at 71 kg; nothing precedes 1000, so that call
        // gives null, which shows the bound is exclusive.
        assertEquals(71f, WeightTrackerDao.getLastBefore(3000L).getWeight(), 0f);
        assertNull(WeightTrackerDao.getLastBefore(1000L));
    }
}
