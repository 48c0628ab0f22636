package com.solvizo.healthmate.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.SleepSchedule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderDaoTest {

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    private static SleepSchedule reminder(int type, int hour, int minute, boolean[] days) {
        SleepSchedule r = new SleepSchedule();
        r.setType(type);
        r.setHour(hour);
        r.setMinute(minute);
        r.setRepeatingDays(days);
        r.setInterval(-1);
        return r;
    }

    private static boolean[] everyDay() {
        return new boolean[] {true, true, true, true, true, true, true};
    }

    @Test
    public void insertReadUpdateDelete() {
        ReminderDao.insert5(reminder(2, 7, 30, everyDay()));
        SleepSchedule read = ReminderDao.getAll().get(0);
        assertEquals(2, read.getType());
        assertEquals(7, read.getHour());
        assertEquals(30, read.getMinute());
        assertTrue(read.isDayEnabled(6));

        assertEquals(1, ReminderDao.updateAction(read.getId(), 1));
        assertEquals(1, ReminderDao.getAll().get(0).getInterval());

        ReminderDao.deleteByType(2, read.getItemIndex());
        assertTrue(ReminderDao.getAll().isEmpty());
    }

    @Test
    public void dueTodayAreTheOnesStillAheadEnabledTodayAndWithoutAction() {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        assumeTrue(minutes > 0 && minutes < 23 * 60 + 58);
        boolean[] notToday = everyDay();
        notToday[now.get(Calendar.DAY_OF_WEEK) - 1] = false;

        ReminderDao.insert5(reminder(1, 23, 59, everyDay()));
        ReminderDao.insert5(reminder(2, 0, 0, everyDay()));
        ReminderDao.insert5(reminder(3, 23, 59, notToday));
        ReminderDao.insert5(reminder(4, 23, 59, everyDay()));

        ArrayList<SleepSchedule> due = ReminderDao.getDueToday();
        assertEquals(2, due.size());

        ReminderDao.updateAction(due.get(1).getId(), 1);
        due = ReminderDao.getDueToday();
        assertEquals(1, due.size());
    }
}
