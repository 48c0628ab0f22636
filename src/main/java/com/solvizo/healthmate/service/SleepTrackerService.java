/*
 * Tracks one night of sleep from phone movement while running as a foreground service.
 * onStartCommand quits between 04:00 and 18:00. Otherwise it resets the session, chains
 * StepDetector to SleepMonitor to sleepListener, and registers the detector for accelerometer or
 * step-detector events. When SleepMonitor reports waking, sleepListener works out the sleep span
 * from times in the "SLEEP_PREFERENCES" file and writes it back there. It then stores an activity
 * record and a sleep session, posts a summary notification, may speak the result, and stops the
 * service 15 seconds later. The "Sleep4" key prevents saving a night twice, and the finishing flag
 * controls whether onDestroy does full cleanup.
 */
package com.solvizo.healthmate.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.base.App;
import app.core.common.base.helper.ServiceHelper;
import app.core.common.base.notification.NotificationBuilder;
import app.prefs.AppPreferences;
import app.core.text.AppThemeUtils;
import app.core.text.ChartFormatter;

import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ActivityDao;
import com.solvizo.healthmate.dao2.SleepDao;
import com.solvizo.healthmate.google_fit.sync.GoogleFitWriter;
import com.solvizo.healthmate.model2.ExerciseRecord;
import com.solvizo.healthmate.model2.SessionProgress;
import com.solvizo.healthmate.health.sleep.UpdateSleepActivity;
import com.solvizo.healthmate.service.sleep.SleepMonitor;
import com.solvizo.healthmate.service.sleep.SleepPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SleepTrackerService extends Service {

    /**
     * Opened in onStartCommand, so sleepListener depends on a start command having run before
     * SleepMonitor calls it.
     */
    SharedPreferences preferences;
    StepDetector stepDetector;
    SensorManager sensorManager;
    SleepMonitor sleepMonitor;
    SleepPreferences sleepRecorder;
    /**
     * Set to true only on the daytime exit, where onDestroy then returns right after releasing
     * ServiceHelper; the delayed stop after saving resets it to false.
     */
    boolean finishing;
    /**
     * Created only after a night is saved with voice feedback enabled; onDestroy stops and shuts
     * it down.
     */
    TextToSpeech tts;

    public static int sensitivity = 100;
    /**
     * Static and read on every sensor event; onStartCommand sets it back to false, so each start
     * registers the accelerometer path.
     */
    public static boolean useStepDetector = false;

    /**
     * Registered with SleepMonitor in onStartCommand; gentle_wake skips the minimum-length check
     * below.
     */
    private SleepMonitor.SleepStateListener sleepListener = new SleepMonitor.SleepStateListener() {
        @Override
        public void onSleepChanged(boolean gentle_wake) {
            // "Sleep4" is set to true below once a night is saved, so any later callback returns
            // without saving again.
            if (preferences.getBoolean("Sleep4", false)) {
                Log.e("SleepTracker", "Returning. Sleep Saved 3.");
                return;
            }
            try {
                // With no stored start time the current time is used, which makes the sleep span
                // close to zero.
                long sleepStartedAt = preferences.getLong("Sleep3", System.currentTimeMillis());
                // Too short sleep
                if (!gentle_wake && System.currentTimeMillis() - sleepStartedAt < 150 * 60 * 1000) {
                    // Without a gentle wake, anything under 150 minutes (9,000,000 ms) is
                    // discarded: sleep that began 2 hours ago is 7,200,000 ms, so these keys are
                    // reset, nothing is saved, and the service keeps tracking.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("Sleep8", 0);
                    editor.putLong("Sleep16", System.currentTimeMillis());
                    editor.putLong("Sleep9", System.currentTimeMillis());
                    editor.putLong("Sleep15", 0);
                    editor.apply();

                    return;
                }

                // Calculate the sleep time.
                long sleepTarget = sleepRecorder.getSleepGoalMillis();

                // A stored "Sleep15" time is used as the end only if it lies between 10 and 60
                // minutes in the past; one stored 25 minutes ago is kept, while 0 or one from 5
                // minutes ago is replaced by now.
                long sleepFinishedAt = preferences.getLong("Sleep15", 0);
                if (sleepFinishedAt > 0 && (System.currentTimeMillis() - sleepFinishedAt > 10 * 60 * 1000) && (System.currentTimeMillis() - sleepFinishedAt < 60 * 60 * 1000))
                    sleepFinishedAt = sleepFinishedAt;
                else
                    sleepFinishedAt = System.currentTimeMillis();

                // The end moves back 5 minutes: start 23:00 and end 07:05 give end 07:00 and a
                // span of 28,800,000 ms (8 h); with a 9 h goal the deficit is 1 h.
                sleepFinishedAt -= 5 * 60 * 1000;
                long sleepGain = sleepFinishedAt - sleepStartedAt;
                // The deficit is zero once the span reaches the goal, and never negative.
                long sleepDrain = sleepGain < sleepTarget ? sleepTarget - sleepGain : 0;

                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("Sleep5", sleepGain);
                editor.putLong("Sleep6", sleepStartedAt);
                editor.putLong("Sleep7", sleepFinishedAt);
                // Written in the same apply as the results, so the guard at the top of the
                // listener and the stored times are updated together.
                editor.putBoolean("Sleep4", true);
                editor.apply();

                SessionProgress sessionProgress = new SessionProgress();
                sessionProgress.setStartTime(sleepStartedAt);
                sessionProgress.setEndTime(sleepFinishedAt);
                sessionProgress.setDuration(sleepGain);
                sessionProgress.setTarget(sleepTarget);
                sessionProgress.setDeficit(sleepDrain);
                // Quality is fixed at 4 and the note is left empty for automatically tracked
                // sleep.
                sessionProgress.setQuality(4);
                sessionProgress.setNote(null);

                ExerciseRecord record = new ExerciseRecord();
                record.setName(getString(R.string.activity_sleeping));
                record.setCalBurnedPer100Min(123);
                record.setMinutesPerformed(ChartFormatter.toMinutes(sleepGain));
                record.setManualEntry(false);
                record.setDate(sessionProgress.getDate());
                record.setNotes("sleep");
                // Type 4 as Sleeping has in the activity list; UpdateSleepActivity finds the row by it.
                record.setTypeId(4);

                // Calories are 123 per 100 minutes: 50 minutes give round(61.5) = 62.
                float sensorScore = record.getMinutesPerformed();
                record.setCaloriesBurned(Math.round((sensorScore / 100f) * 123));

                // Only a positive number of minutes is stored; anything else is just logged.
                if (sensorScore > 0) {
                    ActivityDao.insertActivity(record);
                    // The new row id is cast to int and put back on the session, so the
                    // notification intent carries the saved id.
                    int user_id = (int) SleepDao.insert(sessionProgress);
                    sessionProgress.setId(user_id);

                    showSleepNotification(sessionProgress);
                    GoogleFitWriter.insertActivity(SleepTrackerService.this, record);

                    if (AppPreferences.getBoolean("enable_voice_feedback", true)) {
                        try {
                            // TextToSpeech starts up asynchronously; onInit runs later and reads
                            // the tts field, which by then holds this instance.
                            tts = new TextToSpeech(SleepTrackerService.this, new TextToSpeech.OnInitListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onInit(int status) {
                                    if (status != TextToSpeech.ERROR) {
                                        try {
                                            // The device locale is used if it is available at
                                            // language, country or variant level; otherwise speech
                                            // falls back to US English.
                                            if ((tts.isLanguageAvailable(Locale.getDefault()) == TextToSpeech.LANG_AVAILABLE)
                                                    || (tts.isLanguageAvailable(Locale.getDefault()) == TextToSpeech.LANG_COUNTRY_AVAILABLE)
                                                    || (tts.isLanguageAvailable(Locale.getDefault()) == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE))
                                                tts.setLanguage(Locale.getDefault());
                                            else
                                                tts.setLanguage(Locale.US);

                                            String str_msg = SleepTrackerService.this.getString(R.string.label_wake_up_note) + " " + formatDuration(sleepGain);
                                            // From API 21 the four-argument speak is used; older
                                            // devices get the three-argument form. QUEUE_FLUSH
                                            // drops any speech still queued.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                                tts.speak(str_msg, TextToSpeech.QUEUE_FLUSH, null, null);
                                            else
                                                tts.speak(str_msg, TextToSpeech.QUEUE_FLUSH, null);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    App.sendEvent("Add_Item", "Sleep", "");
                } else {
                    // Reached when the stored minutes are zero or less; nothing is saved and the
                    // event is only logged.
                    com.crashlytics.android.Crashlytics.log("Sleep Time Less Than Zero");
                }
                // Sensing ends and the ongoing notification goes away at once, but stopSelf waits
                // 15000 ms on a Handler created on the current thread's Looper; finishing is
                // cleared first so onDestroy runs the full cleanup, including the TTS shutdown.
                sensorManager.unregisterListener(stepDetector);
                stopForeground(true);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                finishing = false;
                                stopSelf();
                            }
                        },
                        15000);
            } catch (Exception e) {
                // Any failure while saving drops the foreground state and stops the service at
                // once after reporting the exception.
                stopForeground(true);
                com.crashlytics.android.Crashlytics.logException(e);
                stopSelf();
            }
        }
    };

    /**
     * Posts the morning summary. Tapping it opens UpdateSleepActivity with the session and type 1.
     * The resting-pulse tip is added only when the "camera" preference equals 1 and camera pulse
     * is enabled (default true). Any exception is printed and ignored.
     */
    private void showSleepNotification(SessionProgress activityProgress) {
        try {
            Intent intent = new Intent(this, UpdateSleepActivity.class);
            intent.putExtra("intent_item", activityProgress);
            intent.putExtra("intent_type", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            String description = null;
            if (AppPreferences.getInt("camera", -1) == 1 && AppPreferences.getBoolean("enable_camera_pulse", true)) {
                description = getString(R.string.tip_measure_resting_pulse);
            }
            NotificationCompat.Builder builder = NotificationBuilder.build(this, intent, R.drawable.ic_sleep_day, R.drawable.ic_sleep_day, getString(R.string.label_good_morning), getString(R.string.label_sleep_time) + " " + formatDuration(activityProgress.getResumedAt()), description);

            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The drawable id doubles as the notification id, so a later summary replaces an
            // earlier one.
            mNotifyMgr.notify(R.drawable.ic_sleep_day, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Create the ongoing notification which is displayed while sleep tracking.
     */

    private Notification buildForegroundNotification() {
        // The collapsed view shows the good-night title with one line of text; the expanded view
        // shows the app title and both lines. Tapping opens HealthMateActivity on the sleep tab,
        // with R.string.title_sleep as the PendingIntent request code.
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, "ongoing");

        PendingIntent stopPendingIntent = PendingIntent.getActivity(this, R.string.title_sleep,
                HealthMateActivity.newIntent(this, R.id.navigation_sleep), PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews customDisplay = new RemoteViews(getPackageName(), R.layout.widget_notification);
        customDisplay.setImageViewBitmap(R.id.image, AppThemeUtils.loadBitmap(this, R.drawable.ic_sleep));
        customDisplay.setTextViewText(R.id.title, getString(R.string.label_good_night));
        customDisplay.setTextViewText(R.id.description1, getString(R.string.info_sleep_tracking_active));
        customDisplay.setViewVisibility(R.id.description2, View.GONE);
        customDisplay.setViewVisibility(R.id.time, View.INVISIBLE);

        RemoteViews customDisplayLarge = new RemoteViews(getPackageName(), R.layout.widget_notification_big);
        customDisplayLarge.setImageViewBitmap(R.id.image, AppThemeUtils.loadBitmap(this, R.drawable.ic_sleep));
        customDisplayLarge.setTextViewText(R.id.title, getString(R.string.title_health_mate));
        customDisplayLarge.setTextViewText(R.id.description1, getString(R.string.info_sleep_tracking_active));
        customDisplayLarge.setTextViewText(R.id.description2, getString(R.string.label_good_night));
        customDisplayLarge.setViewVisibility(R.id.description2, View.VISIBLE);
        customDisplayLarge.setViewVisibility(R.id.description1, View.VISIBLE);

        customDisplay.setViewVisibility(R.id.time, View.INVISIBLE);

        // Minimum priority on the "ongoing" channel keeps the notification unobtrusive, and
        // setOngoing prevents swiping it away while tracking runs.
        b.setPriority(Notification.PRIORITY_MIN);
        b.setSmallIcon(R.drawable.ic_notification);
        b.setCustomContentView(customDisplay);
        b.setCustomBigContentView(customDisplayLarge);
        b.setChannelId("ongoing");
        b.setContentIntent(stopPendingIntent);
        b.setWhen(System.currentTimeMillis());
        b.setAutoCancel(false);
        b.setOngoing(true);
        b.setCategory("service");
        return b.build();
    }

    @SuppressLint("InlinedApi")
    private void registerStepSensor() {

        // The chosen sensor feeds StepDetector at SENSOR_DELAY_FASTEST, the highest rate the
        // sensor allows.
        Sensor sensor = null;
        if (useStepDetector) {
            //Setup step detector
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        }
        else {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        sensorManager.registerListener(stepDetector, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means clients cannot bind; the service is controlled only by start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        // startForeground is called right away in onCreate, and onStartCommand calls it again with
        // the same id R.string.title_sleep, which replaces this notification instead of adding
        // one.
        super.onCreate();
        Notification notification = buildForegroundNotification();
        startForeground(R.string.title_sleep, notification);
    }

    /*
     * Shut down the services used for tracking.
     */
    @Override
    public void onDestroy() {
        // Runs before the finishing check, so ServiceHelper is released on every destroy,
        // including the daytime exit.
        ServiceHelper.getInstance(this).release();
        if (finishing)
            return;
        // Outside the daytime exit, the sleep flag is cleared on every shutdown, whether or not a
        // night was saved.
        if (sleepRecorder != null)
            sleepRecorder.setSleepFlag(false);

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (sensorManager != null)
            sensorManager.unregisterListener(stepDetector);

        super.onDestroy();
    }

    /*
     * Initialize the sensor services.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Preferences and SleepPreferences are rebuilt on every start command, so sleepListener
        // always reads the same file that this session reset.
        preferences = this.getSharedPreferences("SLEEP_PREFERENCES", Context.MODE_PRIVATE);
        sleepRecorder = new SleepPreferences(preferences);

        finishing = false;
        Calendar calendar = Calendar.getInstance();

        // Exit the service in day hours.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 4 && calendar.get(Calendar.HOUR_OF_DAY) < 18) {
            // For example, a start at 10:00 has hour 10, inside [4, 18), and exits here; starts at
            // 03:30 or 22:00 go on to track.
            sleepRecorder.setSleepFlag(false);
            finishing = true;
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        useStepDetector = false;

        // Resetting the session before any sensor is registered means the first events belong to
        // the new night.
        sleepRecorder.resetSleepSession();

        stepDetector = new StepDetector(this);
        // The threshold is the peak-to-peak distance a direction change must exceed before
        // StepDetector checks whether to count a step.
        stepDetector.setMinDelta(10f);

        // Register for sensor events that will indicate activity changes.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // sensorManager must be assigned before this call, because registerStepSensor reads it.
        registerStepSensor();

        // Forward step events to the sleep monitor.
        sleepMonitor = new SleepMonitor(this, sleepRecorder);
        sleepMonitor.addListener(sleepListener);
        // Completes the chain: each counted step calls SleepMonitor, which in turn calls
        // sleepListener.
        stepDetector.addListener(sleepMonitor);

        // An empty hook that runs after the sensors are wired and before the foreground
        // notification is rebuilt.
        onTrackingStarted();
        startForeground(R.string.title_sleep, buildForegroundNotification());
        return START_STICKY;
    }

    public void onTrackingStarted() {
    }

    public String formatDuration(long duration) {
        // hr holds the minute part and hrs the hour part modulo 24: 28,800,000 ms gives "8 hours 0
        // minutes" with lowercased localized labels, and 27 hours would show as 3.
        int hr = (int) ((duration) / (1000 * 60) % 60);
        int hrs = (int) ((duration) / (1000 * 60 * 60) % 24);

        return hrs + " " + getString(R.string.label_hours).toLowerCase(Locale.getDefault()) + " " + hr + " " + getString(R.string.label_minutes).toLowerCase(Locale.getDefault());
    }

    /*
     * Listener that detects a step or acceleration change.
     */
    private class StepDetector implements SensorEventListener {
        /**
         * Only index 0 of the averages, lastSigns, peaks and lastPeak arrays is used by
         * onSensorChanged.
         */
        private float minDelta = 10;
        private float[] averages = new float[6];
        private float[] offsets = new float[2];
        private float[] lastSigns = new float[6];
        private float[][] peaks = {new float[6], new float[6]};
        private float[] lastPeak = new float[6];
        /**
         * Holds the peaks slot of the last counted step, or -1 after a turning point that met
         * minDelta but failed the checks.
         */
        private int lastMatch = -1;
        private List<StepListener> listeners = new ArrayList<>();
        /**
         * Baseline of 240 (480 × 0.5) that each scaled axis value is added to.
         */
        private float baseline = 480 * .5f;

        StepDetector(Context context) {
            // Compute the scale offsets.
            offsets[0] = -0.05098581f * baseline;
            // offsets[1] works out to −4, the factor applied to each axis reading.
            offsets[1] = -baseline * (1f / 60f);
        }

        void setMinDelta(float minDelta2) {
            this.minDelta = minDelta2;
        }

        void addListener(StepListener listener) {
            listeners.add(listener);
        }

        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            Sensor accelSensor = event.sensor;
            if (useStepDetector) {
                // On the step-detector path, every step-detector event is passed on as exactly one
                // step.
                if (accelSensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                    for (StepListener sl: listeners)
                        sl.onStep();
                }
            }
            else {
                if (accelSensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // Scale and add offset.
                    float average = 0;
                    // The average is 240 − 4 × (x + y + z) / 3; a phone lying flat at (0, 0, 9.81)
                    // gives 240 − 13.08 = 226.92.
                    for (int i = 0; i < 3; i++)
                        average += baseline + event.values[i] * offsets[1];

                    average /= 3f;
                    // it is the sign of the change from the previous average: 1 rising, −1
                    // falling, 0 flat.
                    float it = average > averages[0] ? 1 : average < averages[0] ? -1 : 0;
                    // A direction change counts as a step when its amplitude is large enough
                    // and it alternates with the previous step.
                    if (it == -lastSigns[0]) {
                        // A flip to rising stores the previous average, a low point, in slot 0. A
                        // flip to falling stores a high point in slot 1. m is the distance between
                        // the latest high and low, so a high of 230 after a low of 218 gives m =
                        // 12, which passes minDelta 10.
                        int pos = it > 0 ? 0 : 1;
                        peaks[pos][0] = averages[0];
                        float m = Math.abs(peaks[pos][0] - peaks[1 - pos][0]);
                        if (m > minDelta) {
                            // Both ratio checks compare m with the previous amplitude: after 12, m
                            // = 15 passes, since 15 > 8 and 12 > 5. A step also needs lastMatch to
                            // differ from the opposite slot, 1 − pos.
                            boolean big = m > lastPeak[0] * 2 / 3;
                            boolean bigEnough = lastPeak[0] > m / 3;
                            boolean isAlternating = lastMatch != 1 - pos;
                            if (big && bigEnough && isAlternating) {
                                lastMatch = pos;
                                for (StepListener sl : listeners)
                                    sl.onStep();
                            } else {
                                lastMatch = -1;
                            }
                        }
                        // lastPeak is updated at every turning point, even when m does not exceed
                        // minDelta.
                        lastPeak[0] = m;
                    }
                    // The sign and average are stored after every reading, so the next event
                    // compares against this one.
                    lastSigns[0] = it;
                    averages[0] = average;
                }
            }
        }
    }

    /**
     * SleepMonitor is registered as a StepListener in onStartCommand; onStep runs on the sensor
     * callback for each counted step.
     */
    public interface StepListener {
        void onStep();
    }
}
