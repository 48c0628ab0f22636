package com.solvizo.healthmate.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.ItemRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MealDaoTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void insertReadUpdateDeleteAndFindByName() {
        ItemRecord meal = new ItemRecord();
        meal.setName("Porridge");
        meal.setFoods("[{\"a\":\"Oats\"}]");
        meal.setTags("[]");
        meal.setCalories(350f);
        MealDao.insertMeal(meal);

        ItemRecord read = MealDao.getAllMeals().get(0);
        assertEquals("Porridge", read.getName());
        assertEquals("[{\"a\":\"Oats\"}]", read.getFoods());
        assertEquals("[]", read.getTags());
        assertEquals(350f, read.getScore(), 0f);
        assertTrue(MealDao.hasMeal("Porridge"));
        assertFalse(MealDao.hasMeal("porridge's"));

        read.setCalories(400f);
        assertEquals(1, MealDao.updateMeal(read));
        assertEquals(400f, MealDao.getAll().get(0).getScore(), 0f);

        assertEquals(1, MealDao.deleteById(read.getRecordId()));
        assertFalse(MealDao.hasMeal("Porridge"));
    }
}
