package com.solvizo.healthmate.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.DetailedRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FoodDiaryDaoTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    private static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, day, hour, 15, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static DetailedRecord food(String name, long time, int type, float kcal) {
        DetailedRecord f = new DetailedRecord();
        f.setTitle(name);
        f.setCreatedAt(time);
        f.setRepeats(type);
        f.setDuration(kcal);
        f.setCalories(3f);
        f.setSpeed(20f);
        f.setPace(5f);
        f.setWeight(2f);
        f.setNotes("cup");
        return f;
    }

    @Test
    public void insertReadUpdateDelete() {
        FoodDiaryDao.insertFood(food("Oats", at(4, 8), 0, 150f));
        DetailedRecord read = FoodDiaryDao.getAllEntries().get(0);
        assertEquals("Oats", read.getTitle());
        assertEquals(at(4, 8), read.getCreatedAt());
        assertEquals(150f, read.getDuration(), 0f);
        assertEquals(3f, read.getFat(), 0f);
        assertEquals(20f, read.getCarbs(), 0f);
        assertEquals(5f, read.getProtein(), 0f);
        assertEquals(2f, read.getWeight(), 0f);
        assertEquals("cup", read.getServingUnit());

        read.setWeight(3f);
        read.setDuration(225f);
        assertEquals(1, FoodDiaryDao.updateFood(read));
        assertEquals(225f, FoodDiaryDao.getAllEntries().get(0).getDuration(), 0f);

        assertEquals(1, FoodDiaryDao.deleteById(read.getIndex()));
        assertTrue(FoodDiaryDao.getAllEntries().isEmpty());
    }

    @Test
    public void aDaysFoodAndItsCalorieSumLeaveOtherDaysOut() {
        FoodDiaryDao.insertFood(food("Oats", at(4, 8), 0, 150f));
        FoodDiaryDao.insertFood(food("Rice", at(4, 23), 2, 300f));
        FoodDiaryDao.insertFood(food("Apple", at(5, 0), 3, 80f));
        FoodDiaryDao.insertFood(food("Soup", at(3, 22), 2, 120f));

        ArrayList<DetailedRecord> day = FoodDiaryDao.getByDate(at(4, 12));
        assertEquals(2, day.size());
        float kcal = 0;
        for (DetailedRecord r : day) kcal += r.getDuration();
        assertEquals(450f, kcal, 0f);
    }

    @Test
    public void sameFoodIsFoundOnlyOnItsDayAndType() {
        FoodDiaryDao.insertFood(food("Oats", at(4, 8), 0, 150f));
        assertEquals("Oats", FoodDiaryDao.findByNameDateType("Oats", at(4, 19), 0).getTitle());
        assertNull(FoodDiaryDao.findByNameDateType("Oats", at(4, 19), 1));
        assertNull(FoodDiaryDao.findByNameDateType("Oats", at(5, 8), 0));
        assertNull(FoodDiaryDao.findByNameDateType("Oat's", at(4, 8), 0));
    }
}
