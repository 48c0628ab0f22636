/*
 * Checks that the daily calorie target uses a weight tracker row dated before the requested time
 * in place of the profile weight. For earlier times it uses the profile weight of 70. The profile
 * is stored before each test, and the database is closed after it.
 */
package com.solvizo.healthmate.goals.targets;

import static org.junit.Assert.assertEquals;

import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.MealEntry2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DailyGoalsTest {

    @Before
    public void user() {
        Calendar born = Calendar.getInstance();
        // Thirty years and two months back keeps the computed age at 30 whatever day the test
        // runs.
        born.add(Calendar.YEAR, -30);
        born.add(Calendar.MONTH, -2);
        ExerciseStats s = new ExerciseStats();
        s.setName("A");
        s.setGender(0);
        s.setDateOfBirth(born.getTimeInMillis());
        s.setWeight(70f);
        s.setWeightUnit(0);
        s.setHeight(175f);
        s.setHeightUnit(0);
        s.setActivityLevel(0);
        UserDetailsDao.insert(s);
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void theLastWeightBeforeTheDateOverridesTheProfile() {
        MealEntry2 w = new MealEntry2();
        w.setWeight(80f);
        w.setWeightUnit(0);
        w.setWeightDateTime(1000L);
        WeightTrackerDao.insert(w);
        // At 2000 the row of 80 dated 1000 applies. At 500 no row is older, so the profile's 70
        // applies. The extra 10 adds 2098 - 1978 = 120 kcal, that is 12 kcal per unit.
        assertEquals(2098, DailyGoals.computeMacroGoals(2000L).getCalories());
        assertEquals(1978, DailyGoals.computeMacroGoals(500L).getCalories());
    }
}
