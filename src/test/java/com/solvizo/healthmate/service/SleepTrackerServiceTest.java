/*
 * Runs sleep tracking end to end. The receiver fired by the evening alarm starts the service, and
 * the service listens to a shadow accelerometer. Motion events then decide whether the night is
 * saved as a wake-up or restarted. The local hour is faked by swapping the default time zone, and
 * the sleep start is written straight into SLEEP_PREFERENCES as Sleep3. The tests check the saved
 * sleep row, the matching Sleeping activity row, the review notification, the spoken note, and the
 * cases where nothing starts or the service stops at once.
 */
package com.solvizo.healthmate.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.*;
import android.hardware.*;
import android.speech.tts.TextToSpeech;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.*;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.health.sleep.UpdateSleepActivity;
import com.solvizo.healthmate.health.sleep.UpdateSleepActivityTest;
import com.solvizo.healthmate.model2.*;
import com.solvizo.healthmate.receiver.SleepTrackerReceiver;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.Calendar;
import java.util.TimeZone;

/** B4: the 20:00 alarm, the receiver, the service fed by the accelerometer shadow, SleepMonitor. */
@RunWith(RobolectricTestRunner.class)
public class SleepTrackerServiceTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;
    /**
     * Saved so tearDown can restore the zone that localHour replaces.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service's preference file. The tests write Sleep3 as the sleep start and Sleep1 as the
     * tracking switch, and read Sleep2 after a daytime start.
     */
    private final SharedPreferences sleep = app.getSharedPreferences("SLEEP_PREFERENCES", Context.MODE_PRIVATE);
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Registered with the sensor manager in setUp so the service finds an accelerometer to listen
     * to.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void setUp() {
        shadowOf(sensors).addSensor(accelerometer);
        MealEntry profile = new MealEntry();
        profile.setTitle("Ann");
        // A profile row must exist; the last test shows the receiver starts nothing once profiles
        // are deleted.
        ProfileDao.insert4(profile);
    }

    @After
    public void tearDown() {
        // Restores the zone so a faked hour does not leak into later tests.
        TimeZone.setDefault(zone);
        DatabaseHelper.closeDatabase();
    }

    /** Turns the local clock (the default time zone) to the given hour. */
    public static void localHour(int hour) {
        // Offset from UTC that makes the local hour equal hour. With UTC at 14 and hour 23, (23 -
        // 14) % 24 = 9. For hour 6, -8 % 24 is -8, and adding 24 then taking % 24 again gives 16.
        int offset = ((hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 24) % 24;
        // Offsets above 12 become negative so the zone name stays between GMT-11 and GMT+12; 16
        // becomes GMT-8. Only the hour is matched, not the minutes.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
    }

    private SleepTrackerService startFromAlarm() {
        // Fires the receiver as the alarm would, takes the service intent it started, and drives
        // the service through create and start command with it.
        new SleepTrackerReceiver().onReceive(app, new Intent(app, SleepTrackerReceiver.class));
        Intent started = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(SleepTrackerService.class, started).create().startCommand(0, 1).get();
    }

    /** Asleep since hoursAgo; at the given local hour the phone moves (axis mean 0 to 9 m/s² and back). */
    private void moveAt(int hour, long hoursAgo) {
        // Backdates the sleep start so the service sees hoursAgo hours asleep when motion arrives.
        sleep.edit().putLong("Sleep3", System.currentTimeMillis() - hoursAgo * HOUR).apply();
        localHour(hour);
        for (int i = 0; i < 400; i++) {
            // i % 2 is 0 or 1, so every axis alternates 0, 9, 0, 9 over 400 readings; timestamps
            // are just the loop index.
            float v = i % 2 * 9f;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{v, v, v}).setTimestamp(i).build());
        }
        // Lets the service finish any work it posted to the main looper in response to the motion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wakeAfterANightSavesSleepAndActivityNotifiesAndSpeaks() {
        // 23:00 local is inside tracking hours, so the service registers its listener.
        localHour(23);
        startFromAlarm();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Motion at 06:00 after 8 hours asleep is treated as waking.
        moveAt(6, 8);

        SessionProgress night = SleepDao.getAll().get(0);
        // The saved duration is 475 minutes, five short of the 480 since the backdated start.
        assertEquals(475, night.getDuration() / 60000);
        assertEquals(8 * HOUR, night.getTargetDuration());
        ExerciseRecord activity = ActivityDao.getByDate(night.getEndedAt()).get(0);
        assertEquals(app.getString(R.string.activity_sleeping), activity.getTitle());
        assertEquals(475, activity.getRepeats());
        assertEquals(584, activity.getSets());
        // Waking unregisters the accelerometer listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        Intent open = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.drawable.ic_sleep_day).contentIntent).getSavedIntent();
        assertEquals(UpdateSleepActivity.class.getName(), open.getComponent().getClassName());
        // intent_type 1 plus the saved night in intent_item open the review screen on this night's
        // row.
        assertEquals(1, open.getIntExtra("intent_type", 0));
        assertEquals(night.getCounter(), ((SessionProgress) open.getParcelableExtra("intent_item")).getCounter());
        // The speech engine (a system service) reports that it is ready.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith(app.getString(R.string.label_wake_up_note) + " 7 "));

        // Reviewed from the notification and woken later: the night's Sleeping row follows.
        UpdateSleepActivity review = Robolectric.buildActivity(UpdateSleepActivity.class, open).setup().get();
        // Moving the end to 08:00 lengthens the night past 475 minutes, and the Sleeping activity
        // row's repeats must follow the new duration.
        UpdateSleepActivityTest.pickHour(review, R.id.end_time_container, 8);
        review.findViewById(R.id.update_sleep).performClick();
        night = SleepDao.getAll().get(0);
        assertTrue(night.getDuration() / 60000 > 475);
        assertEquals(night.getDuration() / 60000, ActivityDao.getByDate(night.getEndedAt()).get(0).getRepeats());
    }

    @Test
    public void movingWithinTwoAndAHalfHoursRestartsTheNightInsteadOfWaking() {
        localHour(23);
        startFromAlarm();
        // Motion at 01:00, only 2 hours after the start, is within the two and a half hours that
        // count as a restart rather than a wake-up.
        moveAt(1, 2);
        assertTrue(SleepDao.getAll().isEmpty());
        // Sleep3 set to within the last hour shows the night was restarted from about now.
        assertTrue(sleep.getLong("Sleep3", 0) > System.currentTimeMillis() - HOUR);
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void daytimeStartStopsAtOnceWithoutSensing() {
        // Noon is outside tracking hours, so the service stops itself, adds no listener and leaves
        // Sleep2 false.
        localHour(12);
        assertTrue(shadowOf(startFromAlarm()).isStoppedBySelf());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertFalse(sleep.getBoolean("Sleep2", true));
    }

    @Test
    public void receiverStartsNothingWhenTrackingIsOffOrNoProfileExists() {
        // Sleep1 false turns tracking off, and the receiver then starts no service.
        sleep.edit().putBoolean("Sleep1", false).apply();
        new SleepTrackerReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
        sleep.edit().putBoolean("Sleep1", true).apply();
        // With tracking back on, deleting the profile alone also blocks the start.
        ProfileDao.deleteAll();
        new SleepTrackerReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
