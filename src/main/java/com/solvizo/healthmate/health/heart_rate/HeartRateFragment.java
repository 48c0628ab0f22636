/*
 * Shows the heart rate screen: a two-tab pager of records that are loaded off the main thread, or
 * an empty state when there are none, plus a button that starts a measurement and a toolbar menu
 * for settings and a tutorial. onCreateView inflates the layout, onLoadData finds the button and
 * container, and onRefreshData hides the content and starts LoadRecordsTask. The task reads every
 * record from HeartRateDao and decodes each record's JSON code into a ChipItem list. On the main
 * thread it then fills a history tab with the records in reversed order and a trends tab with them
 * in DAO order. Any child activity that returns RESULT_OK reloads the records through
 * onSetupViews.
 */
package com.solvizo.healthmate.health.heart_rate;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.droidinfinity.commonutilities.permission.PermissionManager;
import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.layout.EmptyStateLayout;
import com.android.droidinfinity.commonutilities.widgets.view_pager.PagerTabStrip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.HeartRateDao;
import com.solvizo.healthmate.model2.WorkoutRecord;
import com.solvizo.healthmate.settings.HeartRateSettingsFragment;
import com.solvizo.healthmate.tutorial.TutorialDialog;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseFragment;
import app.dialog.DialogHelper;
import app.core.common.base.model.ChipItem;
import app.prefs.AppPreferences;
import app.core.text.DeviceLayoutUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HeartRateFragment extends BaseFragment {

  /**
   * Set in onCreateView and read later by LoadRecordsTask on the main thread to find the pager,
   * tab strip and empty state.
   */
  View rootView;
  ViewGroup collapsingContainer;
  /**
   * Assigned in onLoadData during onCreateView, so it is already set when onStart calls
   * onInitialize.
   */
  FloatingActionButton addRecordButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    initWithParent(savedInstanceState, this);

    // Without this, onCreateOptionsMenu is not called and the settings and tutorial items never
    // appear.
    setHasOptionsMenu(true);
  }

  @Override
  public void onInitialize() {
    super.onInitialize();

    addRecordButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        launchMeasurement();
      }
    });


  }

  @Override
  public void onLoadData() {
    super.onLoadData();

    addRecordButton = (FloatingActionButton) rootView.findViewById(R.id.add_record);
    collapsingContainer = (ViewGroup) rootView.findViewById(R.id.collapsing_container);

    // Passing the container as root attaches the trends card directly inside the collapsing area.
    LayoutInflater.from(getActivity()).inflate(R.layout.card_heart_rate_trends, collapsingContainer);
  }

  @Override
  protected void onRefreshData() {
    super.onRefreshData();

    // Both the empty state and the pager area stay hidden until the task decides which one to
    // show; INVISIBLE keeps the coordinator's layout space.
    rootView.findViewById(R.id.empty_state).setVisibility(View.GONE);
    rootView.findViewById(R.id.coordinator_layout).setVisibility(View.INVISIBLE);

    // The thread pool executor runs this load in parallel with other AsyncTasks instead of waiting
    // in the default serial queue.
    new LoadRecordsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  protected void onSetupViews() {
    InterstitialAds.showInterstitial(true);
    onRefreshData();
  }

  @Override
  protected void onDelayedLoad() {
    super.onDelayedLoad();


  }

  /**
   * Chooses the camera measurement only when "camera" is 1 and "enable_camera_pulse" is true (its
   * default); for example an unset "camera" reads as -1 and opens the manual entry screen. Every
   * path uses request code 1.
   */
  private void launchMeasurement() {
    if (AppPreferences.getInt("camera", -1) == 1) {
      if (AppPreferences.getBoolean("enable_camera_pulse", true)) {
        PermissionManager permissionManager = PermissionManager.from(getActivity());
        permissionManager.setPermissions(android.Manifest.permission.CAMERA);
        permissionManager.setCallback(new PermissionManager.PermissionCallback() {
          @Override
          public void onGranted(List<String> list) {
            Intent intent = new Intent(getActivity(), MeasureHeartRateActivity.class);
            // Started from this fragment so the result comes back to this fragment's
            // onActivityResult.
            HeartRateFragment.this.startActivityForResult(intent, 1);
          }

          @Override
          public void onDenied(List<String> list) {
            getBaseActivity().showShortSnackbarRes(R.string.error_permission_denied);
          }
        });
        permissionManager.request();
      } else {
        Intent intent = new Intent(getActivity(), ManualHeartRateActivity.class);
        startActivityForResult(intent, 1);
      }
    } else {
      Intent intent = new Intent(getActivity(), ManualHeartRateActivity.class);
      startActivityForResult(intent, 1);
    }
  }

  /**
   * The dialog is stored on the base activity, and an analytics event records each time the
   * tutorial is opened.
   */
  private void showTutorial() {
    getBaseActivity().dialog = TutorialDialog.show(
        getBaseActivity(),
        R.drawable.ic_tutorial_pulse,
        0,
        R.string.tutorial_pulse_title_1,
        R.string.tutorial_pulse_content_1,
        R.string.tutorial_pulse_title_2,
        R.string.tutorial_pulse_content_2
    );
    App.sendEvent("Heart_Rate", "Tutorial", "");
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.layout_sliding_view_pager_with_button, container, false);

    getBaseActivity().setToolbarTitleRes(R.string.title_heart_rate);

    getBaseActivity().trackScreen("Heart Rate");

    // onLoadData needs rootView to be inflated first, and it must run before onRefreshData, which
    // reads views inside it.
    onLoadData();
    onRefreshData();

    return rootView;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The request code is not checked, so an OK result from measuring (code 1) or from editing a
    // record in the history tab (code 2) both reload the list.
    if (resultCode == Activity.RESULT_OK) {
      onSetupViews();
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Items go into the activity's ActionMenuView rather than into the supplied menu; clearing it
    // first stops items piling up when the menu is rebuilt.
    ActionMenuView actionMenuView = (ActionMenuView) getBaseActivity().findViewById(R.id.action_view);
    actionMenuView.getMenu().clear();
    // The tutorial entry uses the same two preferences as launchMeasurement, so it only shows when
    // the camera measurement would be used.
    if (AppPreferences.getInt("camera", -1) == 1) {
      if (AppPreferences.getBoolean("enable_camera_pulse", true)) {
        inflater.inflate(R.menu.menu_tutorial, actionMenuView.getMenu());
      }
    }
    inflater.inflate(R.menu.menu_settings, actionMenuView.getMenu());
    // Clicks on the custom menu view are routed through onOptionsItemSelected so both menus share
    // one handler.
    actionMenuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        return onOptionsItemSelected(item);
      }
    });
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case R.id.action_settings:
        try {
          // Settings open as a full-screen dialog that hosts HeartRateSettingsFragment; any
          // exception is only printed, so a failure leaves the screen unchanged.
          DialogHelper.FragmentBuilder builder = new DialogHelper.FragmentBuilder(getBaseActivity());
          builder.setTitle(R.string.title_settings);
          builder.setFragment(HeartRateSettingsFragment.class, new Bundle());
          getBaseActivity().dialogHelper = builder.build();
          getBaseActivity().dialogHelper.show(getBaseActivity().getSupportFragmentManager(), "FullScreen");
        } catch (Exception e) {
          e.printStackTrace();
        }

        break;
      case R.id.action_help:
        showTutorial();
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs onInitialize on every start, after onCreateView has assigned the views it uses.
    onInitialize();

  }

  /**
   * Static, and it holds the fragment only through a WeakReference, so a load that is still
   * running does not keep a closed fragment in memory.
   */
  private static class LoadRecordsTask extends AsyncTask<Void, Void, Boolean> {
    WeakReference<BaseFragment> activityRef;
    ArrayList<WorkoutRecord> records;
    ArrayList<WorkoutRecord> reversedRecords;

    LoadRecordsTask(BaseFragment activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      records = HeartRateDao.getAll();

      Gson gson = new Gson();
      Type listType = new TypeToken<List<ChipItem>>() {
      }.getType();
      for (WorkoutRecord record : records) {
        // A record whose code is null gets null steps; any other record gets its code parsed as a
        // JSON array of ChipItem.
        record.setSteps(record.getCode() == null ? null : gson.<ArrayList<ChipItem>>fromJson(record.getCode(), listType));
      }

      // The copy keeps records in DAO order for the trends tab, while the reversed copy feeds the
      // history tab.
      reversedRecords = new ArrayList<>(records);
      Collections.reverse(reversedRecords);

      // onPostExecute ignores the result and only reads the lists stored on the task.
      return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // Skips the UI update if the fragment was garbage collected or is no longer added, because
      // its views and child fragment manager can't be used then.
      if (DeviceLayoutUtils.isReferenceAlive(activityRef)) {
        if (!activityRef.get().isAdded()) {
          return;
        }

        final HeartRateFragment stepsActivity = (HeartRateFragment) activityRef.get();
        final EmptyStateLayout emptyState = stepsActivity.rootView.findViewById(R.id.empty_state);
        final ViewPager viewPager = stepsActivity.rootView.findViewById(R.id.sliding_pager);
        // With zero records the pager is left without an adapter and the empty state is shown
        // instead.
        if (reversedRecords.size() > 0) {
          viewPager.setAdapter(new FragmentStatePagerAdapter(stepsActivity.getChildFragmentManager()) {
            @Override
            public BaseFragment getItem(int position) {
              // Position 0 is history and position 1, the only other position, is trends.
              if (position == 0)
                return HeartRateHistoryFragment.newInstance(position, reversedRecords);
              else
                return HeartRateFragment2.newInstance(position, records);
            }

            @Override
            public int getCount() {
              return 2; // 2 Tab
            }

            @Override
            public CharSequence getPageTitle(int position) {
              switch (position) {
                case 0:
                  return stepsActivity.getString(R.string.title_history);
                case 1:
                  return stepsActivity.getString(R.string.title_trends);
              }
              return "";
            }
          });
          // A limit equal to the tab count (2) keeps both tab fragments alive instead of
          // rebuilding them on swipe.
          viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());
          PagerTabStrip systemTab = stepsActivity.rootView.findViewById(R.id.viewpager_pager_strip);
          systemTab.setViewPager(viewPager);


          stepsActivity.rootView.findViewById(R.id.coordinator_layout).setVisibility(View.VISIBLE);
          emptyState.hide();

        }
        else
        {
          stepsActivity.rootView.findViewById(R.id.coordinator_layout).setVisibility(View.INVISIBLE);
          emptyState.show();
        }
      }

    }

  }

}
