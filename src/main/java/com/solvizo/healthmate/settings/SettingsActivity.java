/*
 * Hosts the settings sections, with a spinner choosing which fragment fills frame_container.
 * titleResIds maps each spinner position to a title string resource, and showFragment switches on
 * that id to pick the fragment. A preference listener follows the sync_in_progress flag to start
 * or stop the progress view. Back closes the hint overlay first, then reports RESULT_FIRST_USER if
 * the static resultChanged flag is set.
 */
package com.solvizo.healthmate.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.prefs.AppPreferences;
import app.dialog.ProFeatureDialog;
import app.core.text.AppThemeUtils;
import common.android.utils.core.views.overlay.HintOverlay;
import app.core.selection.ArrowDropdownView;

import com.android.droidinfinity.commonutilities.widgets.basic.FlatButton;
import com.android.droidinfinity.commonutilities.widgets.progress.ProgressView;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.solvizo.healthmate.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, ArrowDropdownView.OnItemSelectedListener {
    /**
     * Static, so it outlives a single instance. It is cleared on a fresh creation and when read in
     * onBackPressed.
     */
    public static boolean resultChanged = false;
    ProgressView progressView;
    HintOverlay helpDrawer;
    Spinner settingsSpinner;
    /**
     * Matches the spinner entries by index. When the heart-rate entry is left out, Sleep sits at
     * position 3 instead of 4.
     */
    List<Integer> titleResIds;
    SharedPreferences preferences;
    /**
     * Kept in a field because SharedPreferences holds listeners only weakly. Only the
     * sync_in_progress key matters, and the current value is read through AppPreferences. A change
     * to false shows the backup-success message and stops the progress view; a change to true
     * starts it.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equalsIgnoreCase("sync_in_progress")) {
                if (!AppPreferences.getBoolean("sync_in_progress", false)) {
                    showShortSnackbarRes(R.string.info_backup_success);
                    progressView.stop();
                } else {
                    progressView.start();
                }
            }
        }
    };

    /**
     * With forceStart set, the dialog appears only if it has not been shown before, and the method
     * returns null otherwise. Without it, the dialog always appears. Either way the flag is set
     * before showing, so a forced call never shows it twice.
     */
    static AlertDialog showAbbreviationsDialog(final BaseActivity activity, boolean forceStart) {
        if (forceStart) {
            if (AppPreferences.getBoolean("abbreviations", false)) {
                return null;
            }
        }
        AppPreferences.setBoolean("abbreviations", true);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.TransparentTheme);
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_abbreviations, null);
        builder.setView(root);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FlatButton letsStartButton = root.findViewById(R.id.button_accept);
        letsStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }


    @Override
    public void onInit() {
        super.onInit();
        // This name is the file that PreferenceManager's default shared preferences use, so the
        // listener sees the same preferences.
        preferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        settingsSpinner = (Spinner) findViewById(R.id.settings);
        progressView=findViewById(R.id.progress_view);
        List<String> settingsTitles = new ArrayList<>();
        titleResIds = new ArrayList<>();
        settingsTitles.add(getString(R.string.title_general_settings));
        titleResIds.add(R.string.title_general_settings);
        settingsTitles.add(getString(R.string.title_profile));
        titleResIds.add(R.string.title_profile);
        settingsTitles.add(getString(R.string.title_reminder));
        titleResIds.add(R.string.title_reminder);
        if (AppPreferences.getInt("camera", -1) == 1) {
            settingsTitles.add(getString(R.string.title_heart_rate));
            titleResIds.add(R.string.title_heart_rate);
        }
        settingsTitles.add(getString(R.string.title_sleep));
        titleResIds.add(R.string.title_sleep);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(SettingsActivity.this, R.layout.row_simple_spinner_item, settingsTitles);
        settingsSpinner.setAdapter(adapter);
        settingsSpinner.setTypeface(AppThemeUtils.getBoldTypeface(this));
    }

    @Override
    public void onLoad() {
        super.onLoad();
        updateGoProVisibility();
        // Shows the fragment for the spinner's current position when the screen loads.
        int id = titleResIds.get(settingsSpinner.getSelectedPosition());
        showFragment(id);
    }

    void updateGoProVisibility() {
        // The Go Pro button is hidden only when both flags are true; otherwise it is shown.
        if (AppPreferences.getBoolean("common_value_1", false)) {
            if (AppPreferences.getBoolean("app_value_1", false)) {
                findViewById(R.id.go_pro).setVisibility(View.GONE);
                return;
            }
        }
        findViewById(R.id.go_pro).setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemSelected(View v, int position) {
        if (v.getId() == R.id.settings) {
            showFragment(titleResIds.get(position));
        }
    }

    void showFragment(int id) {
        // Help is hidden by default and shown only for the general settings section.
        findViewById(R.id.action_help).setVisibility(View.GONE);
        BaseFragment fragment = null;
        switch (id) {
            case R.string.title_reminder:
                fragment = new ReminderSettingsFragment();
                break;
            case R.string.title_general_settings:
                fragment = new GeneralSettingsFragment();
                findViewById(R.id.action_help).setVisibility(View.VISIBLE);
                break;
            case R.string.title_profile:
                fragment = new ProfileSettingsFragment();
                break;
            case R.string.title_sleep:
                fragment = new SleepSettingsFragment();
                break;
            case R.string.title_heart_rate:
                fragment = new HeartRateSettingsFragment();
                break;
        }
        // An id that matches no case leaves the current fragment in place.
        if (null != fragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            // Replaced without a back stack entry, so back leaves the activity rather than
            // stepping through sections.
            transaction.commit();
        }

    }

    @Override
    public void onBackPressed() {
        if (helpDrawer != null) {
            if (helpDrawer.isShowing()) {
                helpDrawer.setShowing(false);
                return;
            }
        }
        // The flag is cleared as it is read, so only one return reports the change.
        if (resultChanged) {
            resultChanged = false;
            setResult(RESULT_FIRST_USER);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_help:
                showAbbreviationsDialog(getActivity(), false);
                break;
            case R.id.go_pro:
                ProFeatureDialog.openPurchaseDetail(getActivity());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        // A new visit starts unchanged; a rebuild (a language change) keeps what was changed.
        if (savedInstanceState == null)
            resultChanged = false;
        setContentView(R.layout.layout_settings);
        setupToolbar(R.id.app_toolbar, R.string.title_settings, true);
        onInit();
        onLoad();
        onRefresh();
        // The listener only sees later changes, so a sync already running when the screen opens is
        // started here.
        progressView.setVisibility(View.INVISIBLE);
        if (AppPreferences.getBoolean("sync_in_progress", false)) {
            progressView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in onRefresh.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        findViewById(R.id.go_pro).setOnClickListener(this);
        findViewById(R.id.action_help).setOnClickListener(this);
        findViewById(R.id.more_apps).setOnClickListener(this);
        findViewById(R.id.facebook).setOnClickListener(this);
        settingsSpinner.setOnItemSelectedListener(this);
    }
}
