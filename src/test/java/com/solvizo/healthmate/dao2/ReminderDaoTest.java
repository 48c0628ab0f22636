/*
 * Checks that getDueToday returns reminders whose time is still ahead today, whose repeat flags
 * include today and which have no recorded action. It also checks that updateAction then removes
 * one from that list. The default time zone captured when the test instance is built is restored
 * after the test, before the database is closed.
 */
package com.solvizo.healthmate.dao2;

import static org.junit.Assert.assertEquals;

import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.SleepSchedule;
import com.solvizo.healthmate.service.SleepTrackerServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderDaoTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void close() {
        TimeZone.setDefault(zone);
        DatabaseHelper.closeDatabase();
    }

    private static SleepSchedule reminder(int type, int hour, int minute, boolean[] days) {
        SleepSchedule r = new SleepSchedule();
        r.setType(type);
        r.setHour(hour);
        r.setMinute(minute);
        r.setRepeatingDays(days);
        // Every reminder built here gets an interval of -1, so only the time and the day flags
        // vary between cases.
        r.setInterval(-1);
        return r;
    }

    private static boolean[] everyDay() {
        return new boolean[] {true, true, true, true, true, true, true};
    }

    @Test
    public void dueTodayAreTheOnesStillAheadEnabledTodayAndWithoutAction() {
        // Local noon: 0:00 is behind and 23:59 ahead.
        SleepTrackerServiceTest.localHour(12);
        Calendar now = Calendar.getInstance();
        boolean[] notToday = everyDay();
        // Calendar numbers days 1 to 7 starting from Sunday, so subtracting 1 gives the index into
        // the seven-flag array and clears just today's flag.
        notToday[now.get(Calendar.DAY_OF_WEEK) - 1] = false;

        // Of the four, reminders 1 and 4 are due: reminder 2 at 0:00 is already behind noon, and
        // reminder 3 is switched off for today.
        ReminderDao.insert5(reminder(1, 23, 59, everyDay()));
        ReminderDao.insert5(reminder(2, 0, 0, everyDay()));
        ReminderDao.insert5(reminder(3, 23, 59, notToday));
        ReminderDao.insert5(reminder(4, 23, 59, everyDay()));

        ArrayList<SleepSchedule> due = ReminderDao.getDueToday();
        assertEquals(2, due.size());

        // Recording action 1 on a due reminder is expected to drop it from the list, leaving one.
        ReminderDao.updateAction(due.get(1).getId(), 1);
        due = ReminderDao.getDueToday();
        assertEquals(1, due.size());
    }
}
