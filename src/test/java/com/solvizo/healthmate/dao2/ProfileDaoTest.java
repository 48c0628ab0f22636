package com.solvizo.healthmate.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.MealEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileDaoTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void insertReadUpdateDelete() {
        MealEntry profile = new MealEntry();
        profile.setTitle("Ann");
        profile.setEmail("ann@example.org");
        ProfileDao.insert4(profile);

        MealEntry read = ProfileDao.getProfile();
        assertEquals("Ann", read.getName());
        assertEquals("ann@example.org", read.getEmail());

        read.setEmail("ann@example.com");
        read.setPicturePath("/p.jpg");
        assertEquals(1, ProfileDao.update(read));
        assertEquals("ann@example.com", ProfileDao.get().getEmail());
        assertEquals("/p.jpg", ProfileDao.get().getPicturePath());

        ProfileDao.deleteAll();
        assertNull(ProfileDao.getProfile());
    }
}
