/*
 * Robolectric test of the reminders screen. It stores reminders of three types, expects one list
 * row per type, and checks that deleting the third row removes every stored reminder of that type.
 * A user is signed up before each test and the database is closed after it.
 */
package com.solvizo.healthmate.settings;

import static org.junit.Assert.*;

import androidx.recyclerview.widget.RecyclerView;

import com.solvizo.healthmate.HealthMateActivityTest;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ReminderDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.model2.SleepSchedule;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReminderSettingsFragmentTest {

    @Before
    public void user() {
        HealthMateActivityTest.signedUp();
    }

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    /**
     * Builds a reminder with only its type and item index set.
     */
    private static SleepSchedule reminder(int type, int item) {
        SleepSchedule r = new SleepSchedule();
        r.setType(type);
        r.setItemIndex(item);
        return r;
    }

    /**
     * Polls up to 100 times with 20 ms sleeps, about two seconds, idling the looper each time,
     * until the adapter exists and holds count rows. If the count is never reached it returns
     * anyway and the caller's assertion fails. Measuring and laying it out at 1000 by 2000 then
     * creates view holders, so rows can be found by position.
     */
    private static RecyclerView list(ReminderSettingsFragment f, int count) throws InterruptedException {
        RecyclerView list = f.getView().findViewById(R.id.list_view);
        // Loaded by an AsyncTask whose result comes back through the main looper.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() != count); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void listsRemindersByTypeAndDeletesThem() throws InterruptedException {
        ReminderDao.insert(reminder(1, 0));
        ReminderDao.insert(reminder(2, 3));
        ArrayList<SleepSchedule> water = new ArrayList<>();
        // Thirteen type-3 reminders plus one each of types 1 and 2 make 15 stored reminders but
        // only 3 rows.
        for (int i = 0; i < 13; i++) water.add(reminder(3, i));
        ReminderDao.saveAll(water);

        ReminderSettingsFragment fragment = HealthMateActivityTest.screen(R.id.navigation_reminders);
        RecyclerView list = list(fragment, 3);
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 2 is the type-3 row: after its delete, getByType(3) is empty and 2 rows remain.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.action_delete).performClick();
        assertEquals(2, list(fragment, 2).getAdapter().getItemCount());
        assertEquals(0, ReminderDao.getByType(3).size());
    }
}
