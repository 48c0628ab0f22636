package com.solvizo.healthmate.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.BodyMeasurement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaterIntakeDaoTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void insertReadUpdateDelete() {
        BodyMeasurement water = new BodyMeasurement();
        water.setCreatedAt(System.currentTimeMillis());
        water.setAmount(1.5f);
        water.setWaist(2.4f);
        WaterIntakeDao.insert(water);

        BodyMeasurement read = WaterIntakeDao.findByDate(System.currentTimeMillis());
        assertEquals(1.5f, read.getAmount(), 0f);
        assertEquals(2.4f, read.getWaist(), 0f);

        read.setAmount(2f);
        assertEquals(1, WaterIntakeDao.update(read));
        assertEquals(2f, WaterIntakeDao.getAll().get(0).getAmount(), 0f);
        WaterIntakeDao.deleteById(read.getId());
        assertTrue(WaterIntakeDao.getAll().isEmpty());
    }
}
