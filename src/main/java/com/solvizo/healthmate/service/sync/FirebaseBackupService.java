/*
 * Copies the user's local health records to Firebase Realtime Database under users/<uid>, one
 * child node per data set. Attached image files are first uploaded to Firebase Storage, and their
 * download URLs are saved back into the local rows. onStartCommand either runs the sync now or
 * hands it to FirebaseSyncJobService through JobScheduler. When it runs, it sets sync_in_progress,
 * points databaseReference at the signed-in user and starts BackupTask, which calls the backup
 * methods in a fixed order off the main thread. The service stops itself from the task's read
 * listener or on failure, and onDestroy clears sync_in_progress.
 */
package com.solvizo.healthmate.service.sync;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.base.App;
import app.core.common.base.model.ChipItem;
import app.core.common.base.notification.NotificationBuilder;
import app.prefs.AppPreferences;
import app.core.text.BillingHelper;
import app.core.text.TextInputUtils;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.dao2.ActivityDao;
import com.solvizo.healthmate.dao2.CustomTagDao;
import com.solvizo.healthmate.dao2.FoodDao;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.dao2.HeartRateDao;
import com.solvizo.healthmate.dao2.MealDao;
import com.solvizo.healthmate.dao2.NoteDao;
import com.solvizo.healthmate.dao2.ProfileDao;
import com.solvizo.healthmate.dao2.ReminderDao;
import com.solvizo.healthmate.dao2.SleepDao;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.dao2.WaterIntakeDao;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.model2.BodyMeasurement;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model2.MealEntry2;
import com.solvizo.healthmate.model2.ExerciseRecord;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.ItemRecord;
import com.solvizo.healthmate.model2.MealEntry;
import com.solvizo.healthmate.model2.MeasurementRecord;
import com.solvizo.healthmate.model2.SessionProgress;
import com.solvizo.healthmate.model2.SessionRecord;
import com.solvizo.healthmate.model2.SleepSchedule;
import com.solvizo.healthmate.model2.WorkoutEntry;
import com.solvizo.healthmate.model2.WorkoutRecord;

import java.io.File;
import java.util.ArrayList;

public class FirebaseBackupService extends Service {

    /**
     * This is set in onStartCommand before BackupTask starts, and every backup method writes below
     * it.
     */
    DatabaseReference databaseReference;
    /**
     * This is set in onStartCommand; the upload methods call getCurrentUser on it again to build
     * storage paths.
     */
    FirebaseAuth auth;

    /**
     * The work runs off the main thread because the image uploads block on Tasks.await. The
     * Boolean result is never read, since onPostExecute is empty.
     */
    @SuppressLint("StaticFieldLeak")
    private class BackupTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // One exception skips all remaining sections, and the service then stops without
            // attaching the listener below.
            try {
                // setValue is called without waiting for its Task, so these writes may still be
                // pending when the read below is attached.
                backupProfile();
                backupUserDetails();
                backupWeightTracker();
                backupFoodDiary();
                backupCreatedFoods();
                backupMeals();
                backupWaterIntake();
                backupSleep();
                backupHeartRate();
                backupGoals();
                backupActivities();
                backupReminders();
                backupNotes();
                backupCustomTags();
            } catch (Exception e) {
                e.printStackTrace();
                stopForeground(true);
                stopSelf();
                return false;
            }

            // A successful run ends with this single read of the user node. A non-null snapshot
            // stamps app_value_7 with the finish time, clears sync_in_progress and stops the
            // service.
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public synchronized void onDataChange(DataSnapshot dataSnapshot) {
                    // An empty user node returns here without stopping the service; the flag is
                    // then cleared only when onDestroy runs.
                    if (dataSnapshot.getValue() == null)
                        return;
                    AppPreferences.put("app_value_7", System.currentTimeMillis());
                    AppPreferences.put("sync_in_progress", false);
                    databaseReference.removeEventListener(this);
                    stopForeground(true);
                    stopSelf();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    stopForeground(true);
                    stopSelf();
                }

            });
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Entering the foreground here covers starts from FirebaseSyncJobService, which on O and
        // later uses startForegroundService and so must be followed by startForeground.
        showForegroundNotification();
    }

    @Override
    public void onDestroy() {
        AppPreferences.put("sync_in_progress", false);
        super.onDestroy();
    }

    private void showForegroundNotification() {

        // Any failure here, including from startForeground, is only printed, and onStartCommand
        // still goes on to sync.
        try {
            // A string resource id is reused as the int notification id, so it stays the same
            // between runs.
            int notificationId = R.string.label_enable_auto_sync;
            NotificationCompat.Builder notification = NotificationBuilder.build(this, null,
                    notificationId, R.drawable.ic_notification,
                    -2, "ongoing",
                    getString(R.string.title_health_mate),
                    getString(R.string.info_processing), "");

            notification.setOngoing(true);
            notification.setAutoCancel(true);
            startForeground(notificationId, notification.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With START_STICKY the system may recreate the service with a null intent after killing
        // it; such restarts stop at once instead of syncing.
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(null, flags, startId);
        }

        DatabaseReference rootReference = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();

        // Without a signed-in user there is no uid for the database path, so nothing is scheduled
        // and the service stops.
        if (auth.getCurrentUser() == null) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        // intent type 1000 is the automatic sync
        if (intent.hasExtra("intent_type") && intent.getIntExtra("intent_type", -1) == 1000) {
            App.sendEvent("Background_Sync", "Backup", "Auto_Sync");
            // Automatic syncs run only for premium users. Others get a job through
            // scheduleSyncJob(false), and the service stops. That job later starts this service
            // with intent_type 1001, which does not enter this check.
            boolean isPremiumUser = BillingHelper.isPremium();
            if (!isPremiumUser) {
                scheduleSyncJob(false);
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
        }

        // The Wi-Fi check applies only when both the extra and the app_value_6 preference are
        // true, and both default to true. If either is false, the sync runs on any connection.
        // Without Wi-Fi, a job needing an unmetered network is scheduled instead.
        boolean isWifiOnly = intent.getBooleanExtra("wifi_only_sync", true);
        if (isWifiOnly && AppPreferences.getBoolean("app_value_6", true)) {
            boolean wifiConnected = BillingHelper.isWifiConnected();
            if (!wifiConnected) {
                scheduleSyncJob(true);
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
        }

        // From here the flag stays true until the read listener or onDestroy clears it.
        AppPreferences.put("sync_in_progress", true);
        String userId = auth.getCurrentUser().getUid();
        databaseReference = rootReference.child("users").child(userId);
        // The database is obtained here, on the thread running onStartCommand, before the DAOs are
        // used from the background task.
        DatabaseHelper.getDatabase(App.getInstance());
        new BackupTask().execute();
        return Service.START_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scheduleSyncJob(boolean isWifiOnlyQuery) {

        // @TargetApi does not guard the call, so this runtime check keeps JobScheduler from being
        // used below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;

        int networkType;
        // An unmetered network is required when the caller asks for it or app_value_6 is true,
        // which is its default. A non-premium auto sync passes false but still gets an unmetered
        // job unless the preference was set to false.
        if (isWifiOnlyQuery || AppPreferences.getBoolean("app_value_6", true))
            networkType = JobInfo.NETWORK_TYPE_UNMETERED;
        else
            networkType = JobInfo.NETWORK_TYPE_ANY;

        ComponentName componentName = new ComponentName(this, FirebaseSyncJobService.class);
        // The job id is a fixed resource id, so scheduling again replaces any pending sync job
        // instead of adding another.
        JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(R.string.label_wifi_only_sync, componentName);

        jobInfoBuilder.setRequiredNetworkType(networkType);
        JobInfo jobInfo = jobInfoBuilder.build();

        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfo);
    }

    private void backupProfile() {
        MealEntry model = ProfileDao.getProfile();
        // The tag holds a local image path and the note holds the storage URL from an earlier
        // upload. A stored URL is reused so the same storage object is overwritten; otherwise the
        // fixed ProfilePicture.jpg path under the user's profile folder is used.
        if (!TextInputUtils.isBlank(model.getTag())) {
            StorageReference uploadTask;
            String url;
            if (model.getNote() != null && model.getNote().length() > 0) {
                url = model.note;
                // getReferenceFromUrl sits outside the try below, so an exception from it reaches
                // BackupTask's catch and ends the whole backup.
                uploadTask = FirebaseStorage.getInstance().getReferenceFromUrl(url);
            } else {
                uploadTask = FirebaseStorage.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid()).child("profile").child("ProfilePicture.jpg");
            }

            // Upload failures are only printed; the profile is still written below with whatever
            // note it had.
            try {
                File file = new File(model.getTag());
                Log.e(getClass().getSimpleName(), file.getAbsolutePath());
                if (file.exists()) {
                    // Tasks.await blocks this background thread until the upload and then the URL
                    // lookup finish. The URL is saved to the local row so the next run reuses the
                    // same storage object.
                    Tasks.await(uploadTask.putFile(Uri.fromFile(file)));
                    Uri uri = Tasks.await(uploadTask.getDownloadUrl());
                    if (uri != null) {
                        model.setNote(uri.toString());
                        ProfileDao.update(model);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // setValue replaces the whole PROFILE_DETAILS node with this model.
        databaseReference.child("PROFILE_DETAILS").setValue(model);
    }

    private void backupUserDetails() {
        ExerciseStats model = UserDetailsDao.getUserDetails();
        databaseReference.child("USER_DETAILS").setValue(model);
    }

    private void backupWeightTracker() {
        // Each entry with a local image path in notes is handled like the profile. category holds
        // the storage URL, and new files go under the weight folder by their file name. Uploads
        // run one after another.
        ArrayList<MealEntry2> entries = WeightTrackerDao.getAllEntries();

        for (MealEntry2 model : entries) {
            if (!TextInputUtils.isBlank(model.getNotes())) {
                StorageReference uploadTask;
                String url;
                if (model.getCategory() != null && model.getCategory().length() > 0) {
                    url = model.category;
                    uploadTask = FirebaseStorage.getInstance().getReferenceFromUrl(url);
                } else {
                    File file = new File(model.getNotes());
                    uploadTask = FirebaseStorage.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid()).child("weight").child(file.getName());
                }

                try {
                    File file = new File(model.getNotes());
                    Log.e(getClass().getSimpleName(), file.getAbsolutePath());
                    if (file.exists()) {
                        Tasks.await(uploadTask.putFile(Uri.fromFile(file)));
                        Uri uri = Tasks.await(uploadTask.getDownloadUrl());
                        if (uri != null) {
                            model.setCategory(uri.toString());
                            WeightTrackerDao.update(model);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // One setValue replaces the remote node with the full list, so entries removed locally
        // also disappear remotely; entries whose upload failed keep their previous category.
        databaseReference.child("WEIGHT_TRACKER").setValue(entries);
    }

    private void backupFoodDiary() {
        // Follows the same pattern as backupWeightTracker: location is the local path, comment is
        // the storage URL and new files go to the food_diary folder.
        ArrayList<DetailedRecord> models = FoodDiaryDao.getAllEntries();

        for (DetailedRecord model : models) {
            if (!TextInputUtils.isBlank(model.getLocation())) {
                StorageReference uploadTask;
                String url;
                if (model.getComment() != null && model.getComment().length() > 0) {
                    url = model.comment;
                    uploadTask = FirebaseStorage.getInstance().getReferenceFromUrl(url);
                } else {
                    File file = new File(model.getLocation());
                    uploadTask = FirebaseStorage.getInstance().getReference().child("users").child(auth.getCurrentUser().getUid()).child("food_diary").child(file.getName());
                }

                try {
                    File file = new File(model.getLocation());
                    Log.e(getClass().getSimpleName(), file.getAbsolutePath());
                    if (file.exists()) {
                        Tasks.await(uploadTask.putFile(Uri.fromFile(file)));
                        Uri uri = Tasks.await(uploadTask.getDownloadUrl());
                        if (uri != null) {
                            model.setComment(uri.toString());
                            FoodDiaryDao.update(model);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        databaseReference.child("FOOD_DIARY").setValue(models);
    }

    /**
     * This and the sections after it upload no files and simply replace their node with the DAO's
     * full list.
     */
    private void backupCreatedFoods() {
        ArrayList<MeasurementRecord> models = FoodDao.getAll();
        databaseReference.child("CREATED_FOOD").setValue(models);
    }

    private void backupMeals() {
        ArrayList<ItemRecord> models = MealDao.getAll();
        databaseReference.child("MEALS").setValue(models);
    }

    private void backupWaterIntake() {
        ArrayList<BodyMeasurement> models = WaterIntakeDao.getAll();
        databaseReference.child("WATER_INTAKE").setValue(models);
    }

    private void backupSleep() {
        ArrayList<SessionProgress> models = SleepDao.getAll();
        databaseReference.child("SLEEP").setValue(models);
    }

    private void backupHeartRate() {
        ArrayList<WorkoutRecord> models = HeartRateDao.getAll();
        databaseReference.child("HEART_RATE").setValue(models);
    }

    private void backupGoals() {
        ArrayList<SessionRecord> models = GoalDao.getAll();
        databaseReference.child("GOALS").setValue(models);
    }

    private void backupActivities() {
        ArrayList<ExerciseRecord> models = ActivityDao.getAll();
        databaseReference.child("ACTIVITY").setValue(models);
    }

    private void backupReminders() {
        ArrayList<SleepSchedule> models = ReminderDao.getAllEntries();
        ArrayList<SleepSchedule> enabledReminders = new ArrayList<>();

        // the repeat days are cleared before upload; only reminders with a non-zero status are kept
        for (SleepSchedule sleepSchedule : models) {
            sleepSchedule.setRepeatDays(null);
            if (sleepSchedule.getStatus() != 0)
                enabledReminders.add(sleepSchedule);
        }
        // Only the filtered list is written, so reminders with status 0 are absent from the
        // REMINDER node.
        databaseReference.child("REMINDER").setValue(enabledReminders);
    }

    private void backupNotes() {
        ArrayList<WorkoutEntry> models = NoteDao.getAll();
        databaseReference.child("NOTES").setValue(models);
    }

    private void backupCustomTags() {
        ArrayList<ChipItem> models = CustomTagDao.getAll();
        databaseReference.child("CUSTOM_TAGS").setValue(models);
    }

}
