/*
 * Shows the signed-in account's backup settings and drives manual Firebase backup and the
 * auto-sync alarm from them. onCreateView calls onLoadData to bind views, then onInitialize to
 * attach listeners and a shared-preference listener, then onRefreshData to fill the views, and
 * each step needs the one before it. State is shared through AppPreferences keys: app_value_4
 * holds the auto-sync switch, app_value_5 the interval position, app_value_6 the Wi-Fi-only switch
 * and app_value_7 the time shown as last backup. Enabling, re-timing and cancelling auto sync all
 * build the same broadcast PendingIntent to FirebaseSyncReceiver, so they act on one alarm.
 */
package com.solvizo.healthmate.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.base.App;
import app.base.BaseFragment;
import app.core.selection.ArrowDropdownView;
import app.core.text.ChartFormatter;
import app.core.text.TextInputUtils;
import app.core.widget.ToggleView;
import app.dialog.ProFeatureDialog;
import app.prefs.AppPreferences;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.Switch;
import com.android.droidinfinity.commonutilities.widgets.layout.EmptyStateLayout;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.profile.LoginActivity;
import com.solvizo.healthmate.receiver.FirebaseSyncReceiver;
import com.solvizo.healthmate.service.sync.FirebaseBackupService;
import com.solvizo.healthmate.model2.MealEntry;
import com.solvizo.healthmate.dao2.ProfileDao;

import java.util.Calendar;

/**
 * Also listens to its own interval spinner through onItemSelected, which onInitialize registers.
 */
public class ProfileSettingsFragment extends BaseFragment implements ArrowDropdownView.OnItemSelectedListener {

    /**
     * rootView is inflated in onCreateView and every view lookup goes through it; backupButton is
     * the upsell view shown in place of the auto-sync switch.
     */
    View backupButton, rootView;
    /**
     * Kept so onDestroyView unregisters the listener from the same file that onInitialize
     * registered it on.
     */
    SharedPreferences preferences;
    EmptyStateLayout emptyState;
    LabelView emailLabel, syncNowLabel, lastBackupLabel;
    Spinner syncIntervalSpinner;
    Switch autoSyncSwitch, wifiOnlySwitch;

    /**
     * Held in a field so the same instance stays reachable while registered and can be
     * unregistered later; it reacts only to the sync_in_progress key and ignores every other key
     * in the file.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences,
                                              String key) {
            if (key.equalsIgnoreCase("sync_in_progress")) {
                // Only the change to not-in-progress refreshes the label, and the value is read
                // through AppPreferences rather than from the preferences argument.
                if (!AppPreferences.getBoolean("sync_in_progress", false)) {
                    // -1 when no time has been stored yet; it is passed to formatTimestamp
                    // unchanged.
                    long lastBackupTime = AppPreferences.getLong("app_value_7", -1L);
                    lastBackupLabel.setText(getString(R.string.label_last_back_up) + " : " + ChartFormatter.formatTimestamp(lastBackupTime));
                }
            }
        }
    };

    /**
     * A manual backup runs only when common_value_1 and app_value_1 are both true; otherwise the
     * pro dialog is shown. onLoadData uses the same two flags to choose between the switch and the
     * upsell view.
     */
    private void startBackup() {
        if (AppPreferences.getBoolean("common_value_1", false) && AppPreferences.getBoolean("app_value_1", false)) {
            App.sendEvent("Background_Sync", "Backup", "Settings");
            Intent intent = new Intent(getActivity(), FirebaseBackupService.class);
            // This extra is always false here, whatever the Wi-Fi-only switch has stored in
            // app_value_6.
            intent.putExtra("wifi_only_sync", false);
            // From Android O on, the service is started with startForegroundService; older
            // versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                getBaseActivity().startForegroundService(intent);
            else
                getBaseActivity().startService(intent);
        } else {
            ProFeatureDialog.showProFeatureDialog(getBaseActivity(), getString(R.string.info_pro_backup));
        }
    }

    @Override
    public void onInitialize() {
        // Must run after onLoadData, because every listener below is attached to a view that
        // onLoadData looks up.
        super.onInitialize();
        // Opens the package-named preference file so the listener is told of writes to that file.
        preferences = getBaseActivity().getSharedPreferences(getBaseActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // Registered once per onCreateView and removed again in onDestroyView.
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        emptyState.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Orientation is fixed before the login screen opens; SCREEN_ORIENTATION_LOCKED
                // needs API 18, so older versions get NOSENSOR.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                else
                    getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                intent.putExtra("intent_type", 1);
                // Request code 4501 is the one onActivityResult checks.
                startActivityForResult(intent, 4501);
            }
        });
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upsell view always shows the pro dialog and does not check the gating flags
                // itself.
                ProFeatureDialog.showProFeatureDialog(getBaseActivity(), getString(R.string.info_pro_backup));
            }
        });
        syncNowLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sync-now and last-backup labels both go through startBackup, so both are
                // gated by the same flags.
                startBackup();
            }
        });
        lastBackupLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBackup();
            }
        });
        // Stores the switch in app_value_4, then either sets up or cancels the repeating sync
        // alarm.
        autoSyncSwitch.setOnToggleListener(new ToggleView.OnToggleListener() {
            @Override
            public void onToggle(ToggleView o, boolean isChecked) {
                AppPreferences.putBoolean("app_value_4", isChecked);
                AlarmManager am = (AlarmManager) getBaseActivity().getSystemService(Context.ALARM_SERVICE);
                String eventLabel;
                if (isChecked) {
                    eventLabel = "Enabled";
                    // Enabling resets the interval to position 0. It schedules the first run one
                    // day from now, then repeats every day (86,400,000 ms).
                    rootView.findViewById(R.id.container1).setVisibility(View.VISIBLE);
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getBaseActivity(), R.array.sync_interval, R.layout.row_simple_spinner_item);
                    syncIntervalSpinner.setAdapter(adapter);
                    // Shows the stored Wi-Fi-only value, true when nothing is stored.
                    wifiOnlySwitch.setChecked(AppPreferences.getBoolean("app_value_6", true));
                    syncIntervalSpinner.setSelectedPosition(0);
                    // Position 0 is the daily choice in onItemSelected, which matches the
                    // INTERVAL_DAY alarm set below.
                    AppPreferences.putInt("app_value_5", 0);
                    Intent intent = new Intent(getActivity(), FirebaseSyncReceiver.class);
                    // Same intent and request code as the disable branch and onItemSelected, so
                    // all three refer to one PendingIntent, and setRepeating replaces any alarm
                    // already set for it.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), R.string.label_enable_auto_sync, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Calendar calendar = Calendar.getInstance();
                    // Example: enabling at 10:00 gives a first run at 10:00 the next day.
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                } else {
                    eventLabel = "Disabled";
                    rootView.findViewById(R.id.container1).setVisibility(View.GONE);
                    // Disabling stores the same defaults onRefreshData falls back to: Wi-Fi only
                    // true and interval position 1.
                    AppPreferences.putBoolean("app_value_6", true);
                    AppPreferences.putInt("app_value_5", 1);
                    Intent intent = new Intent(getActivity(), FirebaseSyncReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), R.string.label_enable_auto_sync, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // cancel matches on the PendingIntent, so this removes the alarm from the
                    // enable branch or from onItemSelected.
                    am.cancel(pendingIntent);
                }
                App.sendEvent("Auto_Sync", "Feature", eventLabel);
            }
        });
        wifiOnlySwitch.setOnToggleListener(new ToggleView.OnToggleListener() {
            @Override
            public void onToggle(ToggleView o, boolean isChecked) {
                AppPreferences.putBoolean("app_value_6", isChecked);
            }
        });
        // Routes spinner selections to onItemSelected, which saves the position and reschedules
        // the alarm.
        syncIntervalSpinner.setItemSelectedListener(this);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        emptyState = (EmptyStateLayout) rootView.findViewById(R.id.empty_state);
        emailLabel = (LabelView) rootView.findViewById(R.id.email_id);
        syncNowLabel = (LabelView) rootView.findViewById(R.id.sync_now);
        autoSyncSwitch = (Switch) rootView.findViewById(R.id.enable_disable_auto_sync);
        wifiOnlySwitch = (Switch) rootView.findViewById(R.id.wifi_only_sync);
        syncIntervalSpinner = (Spinner) rootView.findViewById(R.id.sync_interval);
        lastBackupLabel = (LabelView) rootView.findViewById(R.id.last_backup_time);
        backupButton = rootView.findViewById(R.id.go_pro_1);
        // The interval adapter is set here and again when auto sync is enabled, so the spinner has
        // entries before any position is selected.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getBaseActivity(), R.array.sync_interval, R.layout.row_simple_spinner_item);
        syncIntervalSpinner.setAdapter(adapter);
        emptyState.setButtonText(getString(R.string.label_sign_up));
        // Without both flags the auto-sync switch is hidden and the go-pro view is shown in its
        // place.
        if (AppPreferences.getBoolean("common_value_1", false) && AppPreferences.getBoolean("app_value_1", false)) {
            backupButton.setVisibility(View.GONE);
            autoSyncSwitch.setVisibility(View.VISIBLE);
        } else {
            backupButton.setVisibility(View.VISIBLE);
            autoSyncSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        // The settings appear only when Firebase reports a signed-in user; without one, the empty
        // state with its sign-up button replaces the scroll view.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            emptyState.hide();
            rootView.findViewById(R.id.root_scroll_view).setVisibility(View.VISIBLE);
            // A blank email hides the label instead of showing an empty line.
            if (!TextInputUtils.isBlank(user.getEmail()))
                emailLabel.setText(user.getEmail());
            else
                emailLabel.setVisibility(View.GONE);
            long lastBackupTime = AppPreferences.getLong("app_value_7", -1L);
            // Defaults to true, so auto sync shows as on until the switch is first changed.
            boolean autoSyncEnabled = AppPreferences.getBoolean("app_value_4", true);
            lastBackupLabel.setText(getString(R.string.label_last_back_up) + " : " + ChartFormatter.formatTimestamp(lastBackupTime));
            autoSyncSwitch.updateChecked(autoSyncEnabled, false);
            // The interval and Wi-Fi rows in container1 are shown only while auto sync is on, and
            // only then are they filled from app_value_6 and app_value_5.
            if (!autoSyncEnabled)
                rootView.findViewById(R.id.container1).setVisibility(View.GONE);
            else {
                rootView.findViewById(R.id.container1).setVisibility(View.VISIBLE);
                wifiOnlySwitch.updateChecked(AppPreferences.getBoolean("app_value_6", true), false);
                syncIntervalSpinner.setSelectedPosition(AppPreferences.getInt("app_value_5", 1));
            }
        } else {
            emptyState.show();
            rootView.findViewById(R.id.root_scroll_view).setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_profile_settings, container, false);
        getBaseActivity().trackScreen("Profile Settings");
        // Order matters: views are bound first, then listeners are attached, then stored values
        // are loaded into the views.
        onLoadData();
        onInitialize();
        onRefreshData();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4501: result of the login screen
        if (requestCode == 4501) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful sign-in stores the current time as the last backup time, which
                // onItemSelected later uses as the base for the alarm.
                AppPreferences.putLong("app_value_7", System.currentTimeMillis());
                MealEntry profile = ProfileDao.getProfile();
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // The email goes into the stored profile only when a profile exists and the user
                // has an email; otherwise the update is skipped.
                if (profile != null && user != null && user.getEmail() != null) {
                    profile.setCategory(user.getEmail());
                    ProfileDao.updateDetails(profile);
                }
                App.sendEvent("Sign_Up", "Authentication", "google.com");
                // Shows the settings now that a user is signed in.
                onRefreshData();
            }
        }
    }

    @Override
    public void onItemSelected(final View view, final int position) {
        if (view.getId() == R.id.sync_interval) {
            AppPreferences.putInt("app_value_5", position);
            // No last backup time saved yet: start the schedule from now
            if ((System.currentTimeMillis() - AppPreferences.getLong("app_value_7", System.currentTimeMillis())) < 500)
                AppPreferences.putLong("app_value_7", System.currentTimeMillis());
            long interval;
            int day;
            AlarmManager am = (AlarmManager) getBaseActivity().getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(AppPreferences.getLong("app_value_7", System.currentTimeMillis()));
            // Any position other than 0 is treated as weekly. Example: a stored time of noon
            // Monday with position 1 gives a first run at noon the next Monday, then every 7 days.
            if (position == 0) {
                interval = AlarmManager.INTERVAL_DAY;
                day = 1;
            } else {
                interval = AlarmManager.INTERVAL_DAY * 7;
                day = 7;
            }
            calendar.add(Calendar.DAY_OF_YEAR, day);
            Intent intent = new Intent(getActivity(), FirebaseSyncReceiver.class);
            // Same PendingIntent as in the toggle listener, so this replaces the existing alarm
            // instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), R.string.label_enable_auto_sync, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendingIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.initWithParent(savedState, this);
    }

    @Override
    public void onDestroyView() {
        // Balances the registration in onInitialize, which runs again on the next onCreateView.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroyView();
    }
}
