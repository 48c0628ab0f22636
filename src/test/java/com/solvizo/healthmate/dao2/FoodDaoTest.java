/*
 * Checks that hasFood matches a stored name exactly, and that a name containing an apostrophe is
 * compared as plain text, giving false rather than breaking the lookup.
 */
package com.solvizo.healthmate.dao2;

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
    public void aNameWithAnApostropheIsLookedUpAsText() {
        MeasurementRecord food = new MeasurementRecord();
        food.setName("Granola");
        food.setDescription("cup");
        FoodDao.insertFood(food);
        assertTrue(FoodDao.hasFood("Granola"));
        // "Granola's" differs from the stored "Granola" only by the apostrophe suffix, so the
        // expected false shows the quote is treated as part of the name.
        assertFalse(FoodDao.hasFood("Granola's"));
    }
}
