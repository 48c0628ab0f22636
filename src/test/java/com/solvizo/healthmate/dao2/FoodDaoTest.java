package com.solvizo.healthmate.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.MeasurementRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoodDaoTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void insertReadFindAndDelete() {
        MeasurementRecord food = new MeasurementRecord();
        food.setName("Granola");
        food.setCalories(120f);
        food.setFat(4f);
        food.setServings(1f);
        food.setDescription("cup");
        FoodDao.insertFood(food);

        MeasurementRecord read = FoodDao.getAll().get(0);
        assertEquals("Granola", read.getFoodName());
        assertEquals(120f, read.getCalories(), 0f);
        assertEquals(4f, read.getFat(), 0f);
        assertEquals("cup", read.getServingSize());
        assertTrue(FoodDao.hasFood("Granola"));
        assertFalse(FoodDao.hasFood("Granola's"));

        assertEquals(1, FoodDao.deleteById(read.getId()));
        assertFalse(FoodDao.hasFood("Granola"));
    }
}
