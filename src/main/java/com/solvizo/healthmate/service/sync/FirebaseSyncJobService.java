/*
 * A JobScheduler job that starts FirebaseBackupService with intent_type 1001, so the type 1000
 * premium check is skipped. It passes the current app_value_6 preference as the Wi-Fi-only flag.
 */
package com.solvizo.healthmate.service.sync;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import app.base.App;
import app.prefs.AppPreferences;

public class FirebaseSyncJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Intent pendingIntent = new Intent(this, FirebaseBackupService.class);
        pendingIntent.putExtra("intent_type", 1001);
        pendingIntent.putExtra("wifi_only_sync", AppPreferences.getBoolean("app_value_6", true));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(pendingIntent);
        else
            startService(pendingIntent);

        App.sendEvent("Background_Sync", "Backup", "Scheduled");
        // The job counts as done once the service is started and is not rescheduled.
        jobFinished(jobParameters, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

}
