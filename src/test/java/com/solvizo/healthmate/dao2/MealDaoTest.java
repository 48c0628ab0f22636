/*
 * Checks that hasMeal matches a stored name and returns false for a name that adds an apostrophe,
 * showing the quote is compared as text rather than breaking the lookup.
 */
package com.solvizo.healthmate.dao2;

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
    public void aNameWithAnApostropheIsLookedUpAsText() {
        ItemRecord meal = new ItemRecord();
        meal.setName("Porridge");
        MealDao.insertMeal(meal);
        assertTrue(MealDao.hasMeal("Porridge"));
        // The probe also differs in case from "Porridge", so this false alone does not show
        // whether matching is case-sensitive.
        assertFalse(MealDao.hasMeal("porridge's"));
    }
}
