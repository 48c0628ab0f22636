/*
 * Lets the user turn camera-based pulse measurement and its beep sound on or off, storing each
 * switch in AppPreferences. onCreateView finds the switches, attaches listeners, and then loads
 * their stored states. Loading only happens when the "camera" preference equals 1; any other value
 * forces the pulse feature off. The pulse switch also shows or hides the tutorial title and
 * container below it.
 */
package com.solvizo.healthmate.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.App;
import app.base.BaseFragment;
import app.dialog.DialogHelper;
import app.prefs.AppPreferences;
import common.android.library.app.widgets.basic.CheckableView;

import com.android.droidinfinity.commonutilities.widgets.basic.Switch;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.tutorial.TutorialDialog;

public class HeartRateSettingsFragment extends BaseFragment implements DialogHelper.OnDialogActionListener {

    View rootView;
    Switch cameraPulseSwitch;
    Switch beepSoundSwitch;

    /**
     * The dialog callbacks do nothing: accept and cancel return false, and dismiss is empty.
     */
    @Override
    public boolean onDialogAccept(DialogHelper.DialogType type) {return false;}

    @Override
    public boolean onDialogCancel(DialogHelper.DialogType type) {return false;}

    @Override
    public void onDialogDismiss(DialogHelper.DialogType type) {}

    @Override
    public void onInitialize() {
        super.onInitialize();

        rootView.findViewById(R.id.tutorial1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tutorial opens only while camera pulse is enabled, and it is kept in the
                // activity's dialog field.
                if(cameraPulseSwitch.isChecked())
                    getBaseActivity().dialog = TutorialDialog.show(getBaseActivity(), R.drawable.ic_tutorial_pulse, 0,
                            R.string.tutorial_pulse_title_1, R.string.tutorial_pulse_content_1,
                            R.string.tutorial_pulse_title_2, R.string.tutorial_pulse_content_2);
            }
        });

        cameraPulseSwitch.setOnCheckedChangeListener(new CheckableView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableView switchView, boolean isChecked) {
                // title1 and container1 follow the switch state. An analytics event records
                // "Enabled" or "Disabled" before the preference is saved.
                View view = rootView.findViewById(R.id.title1);
                String val = "";
                if (isChecked) {
                    view.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.container1).setVisibility(View.VISIBLE);
                    val="Enabled";
                } else {
                    view.setVisibility(View.GONE);
                    rootView.findViewById(R.id.container1).setVisibility(View.GONE);
                    val="Disabled";
                }
                App.sendEvent("Camera_Heart_Rate","Feature",val);
                AppPreferences.putBoolean("enable_camera_pulse", isChecked);
            }
        });
        beepSoundSwitch.setOnCheckedChangeListener(new CheckableView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableView switchView, boolean isChecked) {
                AppPreferences.putBoolean("enable_beep_sound",isChecked);
            }
        });
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        cameraPulseSwitch = rootView.findViewById(R.id.enable_camera_pulse);
        beepSoundSwitch = rootView.findViewById(R.id.enable_sound);
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        // The pulse settings only apply when the "camera" preference is 1; otherwise the feature is turned off
        if(AppPreferences.getInt("camera",-1) == 1) {
            cameraPulseSwitch.setChecked(AppPreferences.getBoolean("enable_camera_pulse", true),false);
            beepSoundSwitch.setChecked(AppPreferences.getBoolean("enable_beep_sound", true),false);
            // Visibility is set here from the refreshed switch state, mirroring what the pulse
            // switch listener does.
            if(cameraPulseSwitch.isChecked()){
                rootView.findViewById(R.id.title1).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.container1).setVisibility(View.VISIBLE);
            }else {
                rootView.findViewById(R.id.title1).setVisibility(View.GONE);
                rootView.findViewById(R.id.container1).setVisibility(View.GONE);
            }
        }
        else
            AppPreferences.putBoolean("enable_camera_pulse",false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_pulse_settings,container,false);
        getBaseActivity().trackScreen("Heart Rate Settings");
        // Listeners are attached before onRefreshData here, the reverse of the general settings
        // screen.
        onLoadData();
        onInitialize();
        onRefreshData();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initWithParent(savedInstanceState, this);
    }
}
