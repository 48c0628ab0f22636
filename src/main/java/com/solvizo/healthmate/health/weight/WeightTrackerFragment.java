/*
 * Loads every saved weight record and shows it in a two-page pager, or an empty state when there
 * are none. onCreateView inflates the layout and then runs onLoadData and onRefreshData.
 * onLoadData finds the views and inflates the summary card into the collapsing container.
 * onRefreshData starts LoadWeightsTask, which converts each record to the preferred unit and
 * stores the previous weight on each record. The task then fills the pager, but only if the
 * fragment is still attached. The add button opens AddWeightActivity, and a RESULT_OK return runs
 * onSetupViews, which can show a rate prompt or an ad and then reloads.
 */
package com.solvizo.healthmate.health.weight;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.ads.interstitial.InterstitialAds;
import app.base.BaseFragment;
import app.dialog.ShareDialogs;
import app.core.common.base.model.ChipItem;
import app.prefs.AppPreferences;
import app.core.text.DeviceLayoutUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.layout.EmptyStateLayout;
import com.android.droidinfinity.commonutilities.widgets.view_pager.PagerTabStrip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.model2.MealEntry2;
import com.solvizo.healthmate.util.UnitConverter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeightTrackerFragment extends BaseFragment implements View.OnClickListener {

  View rootView;

  /**
   * Holds the inflated summary card; WeightTrendsFragment reaches it through getParentFragment to
   * fill its minimum, maximum, average and ideal views.
   */
  ViewGroup collapsingContainer;
  FloatingActionButton addRecordButton;


  @Override
  public void onInitialize() {
    super.onInitialize();
    // The button is assigned in onLoadData, so this must run after onCreateView; onResume calls
    // this on every resume.
    addRecordButton.setOnClickListener(this);

  }

  @Override
  public void onLoadData() {
    super.onLoadData();
    // rootView must already be inflated, which is why onCreateView calls this only after
    // inflating.
    addRecordButton = (FloatingActionButton) rootView.findViewById(R.id.add_record);
    collapsingContainer = (ViewGroup) rootView.findViewById(R.id.collapsing_container);
    LayoutInflater inflater = LayoutInflater.from(getContext());

    // Inflating with a parent attaches the card to the container, where the child trends page
    // later finds its summary views.
    inflater.inflate(R.layout.card_weight_trends, collapsingContainer);
  }

  @Override
  protected void onRefreshData() {
    super.onRefreshData();
    // The content stays hidden until the task finishes and shows it only when records exist.
    rootView.findViewById(R.id.coordinator_layout).setVisibility(View.INVISIBLE);
    // The thread pool executor runs the load in parallel instead of behind other tasks on the
    // default serial queue.
    new LoadWeightsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  protected void onSetupViews() {

    // The ad is shown only when maybeShowRatePrompt returns false, so the two never appear
    // together.
    if (!ShareDialogs.maybeShowRatePrompt(getBaseActivity(), getString(R.string.info_share_health_mate)))
      InterstitialAds.showInterstitial(true);

    onRefreshData();
  }

  @Override
  protected void onDelayedLoad() {
    super.onDelayedLoad();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.layout_sliding_view_pager_with_button, container, false);
    getBaseActivity().setToolbarTitleRes(R.string.title_weight_tracker);
    getBaseActivity().trackScreen("Weight Tracker");
    onLoadData();
    onRefreshData();
    return rootView;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a completed add, edit or delete reloads the records and can show the prompt or the ad.
    if (resultCode == Activity.RESULT_OK) {
      onSetupViews();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.initWithParent(savedInstanceState, this);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.add_record) {
      try {
        Intent intent = new Intent(getContext(), AddWeightActivity.class);
        // Request code 1 is not checked on return; onActivityResult reacts to the result code
        // alone.
        startActivityForResult(intent, 1);
      } catch (Exception e) {

      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    onInitialize();
  }

  /**
   * A static class holds no implicit reference to the fragment; only the WeakReference points to
   * it, so an unfinished load does not keep a closed screen alive.
   */
  private static class LoadWeightsTask extends AsyncTask<Void, Void, Boolean> {

    final WeakReference<BaseFragment> activityRef;
    /**
     * reversedWeights is a reversed copy of the list that shares the same record objects; both
     * lists are filled in the background and read only in onPostExecute.
     */
    ArrayList<MealEntry2> weights, reversedWeights;

    public LoadWeightsTask(BaseFragment fragment) {
      activityRef = new WeakReference<>(fragment);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      weights = WeightTrackerDao.getAll();

      // With no saved preference the unit is 0; since 0 triggers lbToKg, unit 0 is kilograms and 1
      // is pounds.
      int savedWeightUnit = AppPreferences.getInt("default_weight_unit", 0);

      Gson gson = new Gson();
      Type listType = new TypeToken<List<ChipItem>>() {
      }.getType();

      float lastWeight = -1;

      // The record's fields are reused: servings holds the unit it was saved in, calories the
      // weight, and label a JSON list of chips.
      for (MealEntry2 weight : weights) {
        ArrayList<ChipItem> list = null;
        if (weight.getLabel() != null)
          list = gson.fromJson(weight.getLabel(), listType);
        weight.setItems(list);

        // Convert records saved in another unit to the preferred one
        if (savedWeightUnit != weight.getServings()) {
          float newWeight;
          // Any nonzero preferred unit takes the else branch and is converted with kgToLb.
          if (savedWeightUnit == 0) {
            newWeight = UnitConverter.lbToKg(weight.getCalories());
          } else {
            newWeight = UnitConverter.kgToLb(weight.getCalories());
          }
          weight.setCalories(newWeight);
          weight.setServings(savedWeightUnit);
        }
        // Each record keeps the weight of the record before it, both in the preferred unit
        weight.fat = lastWeight;
        // Example: loaded weights 70, 71 and 69 get fat values -1, 70 and 71, where -1 marks the
        // first record.
        lastWeight = weight.calories;
      }

      reversedWeights = new ArrayList<>(weights);
      Collections.reverse(reversedWeights);

      // The result is null; onPostExecute never reads it.
      return null;
    }

    @Override
    protected void onPostExecute(Boolean success) {
      // The fragment may have been collected or detached while loading; the views are touched only
      // if it is still alive and added.
      if (DeviceLayoutUtils.isReferenceAlive(activityRef) && activityRef.get().isAdded()) {
        // The cast holds because onRefreshData is the only place that creates this task, and it
        // always passes this fragment.
        final WeightTrackerFragment fragment = (WeightTrackerFragment) activityRef.get();

        EmptyStateLayout emptyStateLayout = (EmptyStateLayout) fragment.rootView.findViewById(R.id.empty_state);
        ViewPager pager = (ViewPager) fragment.rootView.findViewById(R.id.sliding_pager);

        if (weights.size() > 0) {
          emptyStateLayout.hide();
          // Using the child fragment manager makes both pages children of this fragment, which
          // WeightTrendsFragment relies on through getParentFragment.
          pager.setAdapter(new androidx.fragment.app.FragmentStatePagerAdapter(fragment.getChildFragmentManager()) {
            @Override
            public int getCount() {
              return 2;
            }

            @Override
            public BaseFragment getItem(int position) {
              switch (position) {
                case 0:
                  // History receives the reversed list; trends gets the records in load order.
                  return WeightListFragment.newInstance(position, reversedWeights);
                default:
                  return WeightTrendsFragment.newInstance(position, weights);
              }
            }

            @Override
            public CharSequence getPageTitle(int position) {
              switch (position) {
                case 0:
                  return fragment.getString(R.string.title_history);
                case 1:
                  return fragment.getString(R.string.title_trends);
                default:
                  return "";
              }
            }
          });

          // A limit equal to the page count keeps both pages alive, so switching tabs does not
          // rebuild them.
          pager.setOffscreenPageLimit(pager.getAdapter().getCount());

          PagerTabStrip strip = (PagerTabStrip) fragment.rootView.findViewById(R.id.viewpager_pager_strip);
          strip.setViewPager(pager);
          fragment.rootView.findViewById(R.id.coordinator_layout).setVisibility(View.VISIBLE);
          emptyStateLayout.hide();
        } else {
          // With no records the adapter is left unset and only the empty state shows.
          fragment.rootView.findViewById(R.id.coordinator_layout).setVisibility(View.INVISIBLE);
          emptyStateLayout.show();
        }
      }
    }
  }
}
