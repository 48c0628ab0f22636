/*
 * Checks that getLatestGoal returns, for one goal type, the row with the greatest timestamp at or
 * before the given time, and null when none qualifies.
 */
package com.solvizo.healthmate.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

    /**
     * The type goes into setCount and the payload text into setLabel, which the assertions read
     * back.
     */
    private static SessionRecord goal(int type, long time, String json) {
        SessionRecord g = new SessionRecord();
        g.setCount(type);
        g.setTimestamp(time);
        g.setLabel(json);
        return g;
    }

    @Test
    public void latestGoalIsTheNewestOfItsTypeAtOrBeforeTheTime() {
        GoalDao.insertGoal(goal(4, 1000L, "old"));
        GoalDao.insertGoal(goal(4, 2000L, "new"));
        GoalDao.insertGoal(goal(4, 3000L, "future"));
        GoalDao.insertGoal(goal(3, 2500L, "water"));

        // At 2999 the 3000 row is still ahead, so 2000 wins, and at 2000 exactly the bound is
        // inclusive; the type-3 query ignores every type-4 row, and 999 precedes the earliest row
        // at 1000.
        assertEquals("new", GoalDao.getLatestGoal(4, 2999L).getLabel());
        assertEquals("new", GoalDao.getLatestGoal(4, 2000L).getLabel());
        assertEquals("water", GoalDao.getLatestGoal(3, 9999L).getLabel());
        assertNull(GoalDao.getLatestGoal(4, 999L));
    }
}
