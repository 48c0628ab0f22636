package com.solvizo.healthmate.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.WorkoutEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteDaoTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void insertReadUpdateDeleteNewestFirst() {
        WorkoutEntry older = new WorkoutEntry();
        older.setName("Drink more");
        older.setDuration(1000L);
        NoteDao.insert3(older);
        WorkoutEntry newer = new WorkoutEntry();
        newer.setName("Sleep early");
        newer.setDuration(2000L);
        newer.setCount(2);
        NoteDao.insert3(newer);

        WorkoutEntry read = NoteDao.getAll().get(0);
        assertEquals("Sleep early", read.getName());
        assertEquals(2, read.getCount());

        read.setName("Sleep at ten");
        assertEquals(1, NoteDao.update3(read));
        assertEquals("Sleep at ten", NoteDao.getAll().get(0).getName());
        NoteDao.deleteById(read.getId());
        NoteDao.deleteById(NoteDao.getAll().get(0).getId());
        assertTrue(NoteDao.getAll().isEmpty());
    }
}
