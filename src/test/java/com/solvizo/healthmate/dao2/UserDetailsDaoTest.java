package com.solvizo.healthmate.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.MealEntry2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDetailsDaoTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void insertReadUpdateDelete() {
        ExerciseStats user = new ExerciseStats();
        user.setName("Ann");
        user.setGender(1);
        user.setHeight(165f);
        user.setWeight(60f);
        user.setActivityLevel(2);
        UserDetailsDao.insert(user);

        ExerciseStats read = UserDetailsDao.getUserDetails();
        assertEquals("Ann", read.getName());
        assertEquals(1, read.getGender());
        assertEquals(165f, read.getHeight(), 0f);
        assertEquals(2, read.getActivityLevel());

        MealEntry2 weight = new MealEntry2();
        weight.setWeight(58f);
        weight.setWeightUnit(1);
        assertEquals(1, UserDetailsDao.updateWeight(weight));
        assertEquals(58f, UserDetailsDao.get().getWeight(), 0f);
        assertEquals(1, UserDetailsDao.get().getWeightUnit());

        UserDetailsDao.deleteAll();
        assertNull(UserDetailsDao.getUserDetails());
    }
}
