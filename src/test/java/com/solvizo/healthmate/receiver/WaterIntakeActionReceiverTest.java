/*
 * Tests the water-intake action receiver. With the Pro flag set, two actions add servings to
 * today's water row, each sends a local update_views broadcast, and the water notification is
 * cancelled. Without Pro, the receiver opens the water entry screen and writes nothing.
 */
package com.solvizo.healthmate.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.prefs.AppPreferences;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.WaterIntakeDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.diary.water.AddUpdateWaterActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WaterIntakeActionReceiverTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts update_views broadcasts seen by the listener that the first test registers.
     */
    int updates;

    @After
    public void close() {
        DatabaseHelper.closeDatabase();
    }

    @Test
    public void withProTheServingsAreAddedViewsToldAndTheNotificationCancelled() {
        // app_value_1 is the same premium flag that the voucher and billing tests set and clear.
        AppPreferences.putBoolean("app_value_1", true);
        ReminderActionReceiverTest.profile();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates++;
            }
        }, new IntentFilter("update_views"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a placeholder under the water icon's id so the test can see the receiver cancel
        // it.
        nm.notify(R.drawable.ic_water, new Notification());
        // Intent types 0 and 1 pick the two serving sizes whose sum is checked below: 0.35 + 1 =
        // 1.35.
        new WaterIntakeActionReceiver().onReceive(app, new Intent().putExtra("intent_type", 0));
        new WaterIntakeActionReceiver().onReceive(app, new Intent().putExtra("intent_type", 1));
        // Local broadcasts are delivered through the main looper, so it is idled before the
        // updates are counted.
        ShadowLooper.idleMainLooper();
        // A 0.35 l glass and a 1 l bottle.
        assertEquals(1.35f, WaterIntakeDao.findByDate(System.currentTimeMillis()).getHeight(), 0.001f);
        assertEquals(2, updates);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void withoutProItOpensTheWaterScreenAndAddsNothing() {
        // With no Pro flag and no intent_type extra, the receiver opens the water screen instead
        // of adding.
        new WaterIntakeActionReceiver().onReceive(app, new Intent());
        assertEquals(AddUpdateWaterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(WaterIntakeDao.findByDate(System.currentTimeMillis()));
    }
}
