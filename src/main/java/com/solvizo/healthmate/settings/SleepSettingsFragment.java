/*
 * Lets the user turn sleep tracking on or off, choose foreground tracking and set a nightly sleep
 * goal. Turning tracking on schedules a daily 20:00 broadcast to SleepTrackerReceiver; turning it
 * off stops SleepTrackerService and cancels that broadcast. Foreground tracking and the goal are
 * written straight to the keys Sleep13 and Sleep14, and their options in container2 are shown only
 * while tracking is on. The SequenceDialog.StepListener methods refuse every step and ignore
 * moves.
 */
package com.solvizo.healthmate.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseFragment;
import app.core.selection.SliderView;
import app.core.text.TextInputUtils;
import app.core.widget.ToggleView;
import app.dialog.SequenceDialog;

import com.android.droidinfinity.commonutilities.widgets.advanced.SeekBar;
import com.android.droidinfinity.commonutilities.widgets.basic.Switch;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.receiver.SleepTrackerReceiver;
import com.solvizo.healthmate.service.SleepTrackerService;
import com.solvizo.healthmate.service.sleep.SleepPreferences;
import com.solvizo.healthmate.tutorial.TutorialDialog;

import java.util.Calendar;

/**
 * Sleep tracking settings, all stored in the "SLEEP_PREFERENCES" file. onCreateView binds views
 * before attaching listeners, then reads the stored values into them.
 */
public class SleepSettingsFragment extends BaseFragment implements SequenceDialog.StepListener {

    View rootView;
    /**
     * Bound in onLoadData; onInitialize and onRefreshData both use them without null checks.
     */
    Switch sleepTrackingSwitch, foregroundTrackingSwitch;
    SeekBar goalSeekBar;

    @Override
    public void onInitialize() {
        super.onInitialize();
        rootView.findViewById(R.id.tutorial1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is stored on the activity's dialog field rather than kept by this
                // fragment.
                getBaseActivity().dialog = TutorialDialog.show(getBaseActivity(), R.drawable.ic_tutorial_sleep, 1, R.string.tutorial_sleep_title_1, R.string.tutorial_sleep_content_1,
                        R.string.tutorial_sleep_title_2, R.string.tutorial_sleep_content_2);
                App.sendEvent("Sleep_Tracking", "Tutorial", "");
            }
        });
        sleepTrackingSwitch.setOnToggleListener(new ToggleView.OnToggleListener() {
            @Override
            public void onToggle(ToggleView v, boolean isChecked) {
                SharedPreferences preferences = getActivity().getSharedPreferences("SLEEP_PREFERENCES", Context.MODE_PRIVATE);
                // Used for the first-launch and sleep flags; the other keys below are written to
                // the file directly.
                SleepPreferences sleepPreferences = new SleepPreferences(preferences);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Example: the first trigger is 20:00:00.000 on today's date even if that time has
                // passed, and it then repeats every 24 hours.
                calendar.set(Calendar.HOUR_OF_DAY, 20);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                String eventLabel;
                if (isChecked) {
                    eventLabel = "Enabled";
                    sleepPreferences.setFirstLaunch(true);
                    Intent intent = new Intent(getActivity(), SleepTrackerReceiver.class);
                    // The receiver intent and request code R.string.title_sleep identify the
                    // alarm, and the disable branch builds the same pair to cancel it.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), R.string.title_sleep, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    // Cancelling first leaves a single repeating alarm for this PendingIntent
                    // before it is set again.
                    am.cancel(pendingIntent);
                    am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                    rootView.findViewById(R.id.container2).setVisibility(View.VISIBLE);
                    InterstitialAds.showInterstitial(true);
                } else {
                    eventLabel = "Disabled";
                    // Flags are cleared before the running service is stopped and the alarm is
                    // cancelled.
                    sleepPreferences.clearSleepFlag();
                    sleepPreferences.setFirstLaunch(false);
                    Intent intent = new Intent(getActivity(), SleepTrackerService.class);
                    getActivity().stopService(intent);
                    intent = new Intent(getActivity(), SleepTrackerReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), R.string.title_sleep, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    am.cancel(pendingIntent);
                    rootView.findViewById(R.id.container2).setVisibility(View.GONE);
                }
                // One analytics event per toggle, labelled with the new state.
                App.sendEvent("Sleep_Tracking", "Feature", eventLabel);
            }
        });
        foregroundTrackingSwitch.setOnToggleListener(new ToggleView.OnToggleListener() {
            @Override
            public void onToggle(ToggleView v, boolean isChecked) {
                SharedPreferences sleepPreferences = getActivity().getSharedPreferences("SLEEP_PREFERENCES", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sleepPreferences.edit();
                // Read back in onRefreshData, where a missing value means false.
                editor.putBoolean("Sleep13", isChecked);
                editor.apply();
            }
        });
        goalSeekBar.setOnValueChangeListener(new SliderView.OnValueChangeListener() {
            @Override
            public void onValueChange(SliderView view, int progress, int max, String label, String content) {
                SharedPreferences sleepPreferences = getActivity().getSharedPreferences("SLEEP_PREFERENCES", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sleepPreferences.edit();
                // The goal is parsed from the slider's content string, not from progress;
                // onRefreshData resets any stored value outside 4 to 12.
                editor.putFloat("Sleep14", TextInputUtils.parseFloat(content));
                editor.apply();
            }
        });
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        sleepTrackingSwitch = (Switch) rootView.findViewById(R.id.enable_disable_sleep_tracking);
        foregroundTrackingSwitch = (Switch) rootView.findViewById(R.id.enable_foreground_sleep_tracking);
        goalSeekBar = (SeekBar) rootView.findViewById(R.id.goal_sleep_time);
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        SharedPreferences preferences = getActivity().getSharedPreferences("SLEEP_PREFERENCES", Context.MODE_PRIVATE);
        // Sleep1 defaults to true, so tracking shows as on when nothing has been stored.
        sleepTrackingSwitch.updateChecked(preferences.getBoolean("Sleep1", true), false);
        foregroundTrackingSwitch.updateChecked(preferences.getBoolean("Sleep13", false), false);
        float sleepGoal = preferences.getFloat("Sleep14", 8f);
        // Reset a stored goal outside the 4 to 12 hour range
        if (sleepGoal < 4f || sleepGoal > 12f) {
            // Example: a stored 3.5 or 13 becomes 9 and is saved back, while a missing value reads
            // as 8 and is kept.
            sleepGoal = 9f;
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("SLEEP_PREFERENCES", Context.MODE_PRIVATE).edit();
            editor.putFloat("Sleep14", sleepGoal);
            editor.apply();
        }
        goalSeekBar.setValue(sleepGoal);
        // Reads the switch state set just above, so container2 matches the stored Sleep1 value.
        if (sleepTrackingSwitch.isChecked())
            rootView.findViewById(R.id.container2).setVisibility(View.VISIBLE);
        else
            rootView.findViewById(R.id.container2).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_sleep_settings, container, false);
        getBaseActivity().trackScreen("Sleep Tracker Settings");
        onLoadData();
        onInitialize();
        onRefreshData();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.initWithParent(savedState, this);
    }

    @Override
    public boolean canStart(SequenceDialog.Step item) {
        return false;
    }

    @Override
    public void onItemMoved(SequenceDialog.Step item) {

    }

    @Override
    public boolean canEnd(SequenceDialog.Step item) {
        return false;
    }
}
