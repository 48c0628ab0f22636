/*
 * Checks the food diary's day queries: getByDate returns only entries of the local day holding the
 * given time, and findByNameDateType needs name, day and type all to match. The helpers build
 * timestamps in one fixed month in the default time zone. They fill records through the setters
 * the diary reads.
 */
package com.solvizo.healthmate.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

    /**
     * Builds the given day and hour at minute 15 with zero seconds and milliseconds, so times are
     * exact and hours 0 or 23 sit near but inside a day's edges.
     */
    private static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, day, hour, 15, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The type goes to setRepeats and the calorie value to setDuration, which the tests below read
     * back through getDuration.
     */
    private static DetailedRecord food(String name, long time, int type, float kcal) {
        DetailedRecord f = new DetailedRecord();
        f.setTitle(name);
        f.setCreatedAt(time);
        f.setRepeats(type);
        f.setDuration(kcal);
        return f;
    }

    @Test
    public void aDaysFoodAndItsCalorieSumLeaveOtherDaysOut() {
        FoodDiaryDao.insertFood(food("Oats", at(4, 8), 0, 150f));
        FoodDiaryDao.insertFood(food("Rice", at(4, 23), 2, 300f));
        FoodDiaryDao.insertFood(food("Apple", at(5, 0), 3, 80f));
        FoodDiaryDao.insertFood(food("Soup", at(3, 22), 2, 120f));

        // Noon of day 4 selects Oats at 8:15 and Rice at 23:15, while Apple at 0:15 on day 5 and
        // Soup at 22:15 on day 3 fall outside, leaving 150 + 300 = 450 kcal.
        ArrayList<DetailedRecord> day = FoodDiaryDao.getByDate(at(4, 12));
        assertEquals(2, day.size());
        float kcal = 0;
        for (DetailedRecord r : day) kcal += r.getDuration();
        assertEquals(450f, kcal, 0f);
    }

    @Test
    public void sameFoodIsFoundOnlyOnItsDayAndType() {
        FoodDiaryDao.insertFood(food("Oats", at(4, 8), 0, 150f));
        // 19:15 on the same day still matches the 8:15 entry, so the lookup compares days, not
        // exact times; a different type, day or spelling each gives null.
        assertEquals("Oats", FoodDiaryDao.findByNameDateType("Oats", at(4, 19), 0).getTitle());
        assertNull(FoodDiaryDao.findByNameDateType("Oats", at(4, 19), 1));
        assertNull(FoodDiaryDao.findByNameDateType("Oats", at(5, 8), 0));
        assertNull(FoodDiaryDao.findByNameDateType("Oat's", at(4, 8), 0));
    }
}
