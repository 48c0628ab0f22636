package com.solvizo.healthmate.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.SessionRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoalDaoTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    private static SessionRecord goal(int type, long time, String json) {
        SessionRecord g = new SessionRecord();
        g.setCount(type);
        g.setTimestamp(time);
        g.setLabel(json);
        return g;
    }

    @Test
    public void insertReadUpdateDelete() {
        GoalDao.insertGoal(goal(3, 1000L, "{\"a\":2.5}"));
        SessionRecord read = GoalDao.getAll().get(0);
        assertEquals(3, read.getCount());
        assertEquals(1000L, read.getTimestamp());
        assertEquals("{\"a\":2.5}", read.getData());
        assertFalse(read.isAchieved());

        read.setLabel("{\"a\":3.0}");
        assertEquals(1, GoalDao.updateGoal(read));
        assertEquals("{\"a\":3.0}", GoalDao.getAll().get(0).getLabel());
        GoalDao.markAchieved(read.getId());
        assertTrue(GoalDao.getAll().get(0).isAchieved());

        assertEquals(1, GoalDao.deleteById(read.getId()));
        assertTrue(GoalDao.getAll().isEmpty());
    }

    @Test
    public void latestGoalIsTheNewestOfItsTypeAtOrBeforeTheTime() {
        GoalDao.insertGoal(goal(4, 1000L, "old"));
        GoalDao.insertGoal(goal(4, 2000L, "new"));
        GoalDao.insertGoal(goal(4, 3000L, "future"));
        GoalDao.insertGoal(goal(3, 2500L, "water"));

        assertEquals("new", GoalDao.getLatestGoal(4, 2999L).getLabel());
        assertEquals("new", GoalDao.getLatestGoal(4, 2000L).getLabel());
        assertEquals("water", GoalDao.getLatestGoal(3, 9999L).getLabel());
        assertNull(GoalDao.getLatestGoal(4, 999L));
    }
}
