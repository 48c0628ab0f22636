package com.solvizo.healthmate.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

    private static MealEntry2 weight(float kg, long time) {
        MealEntry2 w = new MealEntry2();
        w.setWeight(kg);
        w.setWeightUnit(0);
        w.setHeight(175f);
        w.setHeightUnit(0);
        w.setBmi(22.9f);
        w.setFatMass(19.3f);
        w.setGoalItem("{}");
        w.setWeightDateTime(time);
        w.setComments("morning");
        return w;
    }

    @Test
    public void insertReadUpdateDelete() {
        WeightTrackerDao.insert(weight(70f, 1000L));
        MealEntry2 read = WeightTrackerDao.getAll().get(0);
        assertEquals(70f, read.getWeight(), 0f);
        assertEquals(175f, read.getHeight(), 0f);
        assertEquals(22.9f, read.getBmi(), 0.001f);
        assertEquals(19.3f, read.getProtein(), 0.001f);
        assertEquals("{}", read.getTitle());
        assertEquals(1000L, read.getDuration());
        assertEquals("morning", read.getComments());

        read.setWeight(69.5f);
        assertEquals(1, WeightTrackerDao.update(read));
        assertEquals(69.5f, WeightTrackerDao.getAll().get(0).getWeight(), 0f);

        assertEquals(1, WeightTrackerDao.deleteById(read.getCount()));
        assertTrue(WeightTrackerDao.getAll().isEmpty());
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
        assertEquals(71f, WeightTrackerDao.getLastBefore(3000L).getWeight(), 0f);
        assertNull(WeightTrackerDao.getLastBefore(1000L));
    }
}
