/*
 * Launch activity that records once whether the device has a back-facing camera, opens the
 * database, then chooses the first screen from stored preferences. routeToStartScreen sends the
 * user to login, to profile creation, or, once checkBillingValidation passes, to the main screen.
 * When validation must run, checkBillingValidation starts ValidateBillingActivity and returns
 * false, and onActivityResult runs the routing again when that activity returns.
 */
package com.solvizo.healthmate.splash;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;

import app.base.App;
import app.base.BaseActivity;
import app.prefs.AppPreferences;
import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ProfileDao;
import com.solvizo.healthmate.db.DatabaseHelper;
import com.solvizo.healthmate.profile.CreateUserActivity;
import com.solvizo.healthmate.profile.LoginActivity;
import com.solvizo.healthmate.purchases.ValidateBillingActivity;
import com.solvizo.healthmate.receiver.ReminderRegisterReceiver;

import java.util.Calendar;

public class SplashScreenActivity extends BaseActivity {
    // Caches once whether the device has a back-facing camera
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void checkBackCamera() {
        try {
            // "camera" holds -1 until the check has run, then 0 for no back camera or 1 for one,
            // so later launches skip the probe.
            if (AppPreferences.getInt("camera", -1) == -1) {
                boolean hasCamera = false;
                // Before Lollipop only the older Camera API is used; newer releases query
                // CameraManager.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    for (int cameraId = 0; cameraId < Camera.getNumberOfCameras(); ++cameraId) {
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(cameraId, info);
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            hasCamera = true;
                            break;
                        }
                    }
                } else {
                    CameraManager cManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                    try {
                        for (final String cameraId : cManager.getCameraIdList()) {
                            CameraCharacteristics characteristics = cManager.getCameraCharacteristics(cameraId);
                            Integer cOrientation = characteristics.get(CameraCharacteristics.LENS_FACING);
                            // LENS_FACING can be null, so it is checked before unboxing.
                            if (cOrientation != null && cOrientation == CameraCharacteristics.LENS_FACING_BACK) {
                                hasCamera = true;
                                break;
                            }
                        }
                    } catch (CameraAccessException e) {
                        // An access failure is caught here and nothing is cached, so "camera"
                        // stays -1 and the check runs again on the next launch.
                        e.printStackTrace();
                        return;
                    }
                }
                if (hasCamera == false) {
                    AppPreferences.putInt("camera", 0);
                    App.sendEvent("Camera", "Feature", "Not Available");
                } else {
                    AppPreferences.putInt("camera", 1);
                }
            }
        } catch (Exception e) {
            // Any other failure is logged and swallowed so startup continues, and "camera" stays
            // -1 unless it was already written.
            e.printStackTrace();
        }
    }

    private void routeToStartScreen() {
        // Login comes first, and this activity is not finished here, so it stays beneath
        // LoginActivity in the back stack.
        if (AppPreferences.getBoolean("log_in_visited", false) == false) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // A missing profile sends the user to profile creation even when "user_created" is true.
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return here.
        if (!AppPreferences.getBoolean("user_created", false) || ProfileDao.getProfile() == null) {
            Intent intent = new Intent(this, CreateUserActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // A false result means ValidateBillingActivity was started, and routing resumes in
            // onActivityResult.
            if (checkBillingValidation()) {
                AppPreferences.putBoolean("sync_in_progress", false);
                ReminderRegisterReceiver.scheduleDateChange(this, (AlarmManager) getSystemService(Context.ALARM_SERVICE));
                AppPreferences.putInt("selected_theme", R.style.DroidInfinityTheme_2);
                Intent intent = new Intent(this, HealthMateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Verify the subscriptions on monday and thursday
     */
    private boolean checkBillingValidation() {
        // On any day but Monday or Thursday it clears "app_value_3" and passes. On those two days
        // it passes when "app_value_1" is false, "app_value_2" is true or "app_value_3" is true.
        // Example: on a Thursday with app_value_1 true and the other two false, it starts
        // validation and returns false.
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) !=Calendar.MONDAY &&
            Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
            AppPreferences.putBoolean("app_value_3", false);
            return true;
        }
        if (!AppPreferences.getBoolean("app_value_1", false)) {
            return true;
        }
        if (AppPreferences.getBoolean("app_value_2", false)) {
            return true;
        }
        if (AppPreferences.getBoolean("app_value_3", false)) {
            return true;
        }
        startActivityForResult(new Intent(getActivity(), ValidateBillingActivity.class), 7005);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored, and the preferences decide the next screen again.
        if (requestCode == 7005) {
            routeToStartScreen();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        checkBackCamera();
        // The database is opened before the routing step, which reads the profile through
        // ProfileDao.
        DatabaseHelper.getDatabase(App.getInstance());
        routeToStartScreen();
    }
}
