/*
 * Shows the diary trends screen for a date passed in the launching intent. DiaryLoadTask reads
 * food diary, water intake and activity records off the main thread, and converts water entries to
 * the default water unit. On completion the task builds a ViewPager with a day page for that date.
 * A second, overall page is added only when any of the three lists has data.
 */
package com.solvizo.healthmate.diary;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ads.interstitial.InterstitialAds;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.prefs.AppPreferences;
import app.core.text.ChartFormatter;
import app.core.text.DeviceLayoutUtils;

import com.android.droidinfinity.commonutilities.widgets.view_pager.PagerTabStrip;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ActivityDao;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.dao2.WaterIntakeDao;
import com.solvizo.healthmate.model2.BodyMeasurement;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model2.ExerciseRecord;
import com.solvizo.healthmate.util.UnitConverter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class DiaryStatisticsActivity extends BaseActivity {

    /**
     * Set by onInit from the "intent_date" extra. It becomes the first page's title and the day
     * fragment's argument.
     */
    Calendar date;

    @Override
    public void onInit() {
        super.onInit();
        date = (Calendar) getIntent().getSerializableExtra("intent_date");
    }

    @Override
    public void onLoad() {
        super.onLoad();
        new DiaryLoadTask(getActivity(), date).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_diary_trends);
        setupToolbar(R.id.app_toolbar, R.string.title_trends, true);
        getActivity().trackScreen("Diary Trends");
        // onInit must run before onLoad because the load task copies date when it is built.
        onInit();
        onLoad();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        InterstitialAds.showInterstitial(true);
    }

    /**
     * The class is static, so the task keeps no implicit reference to the activity and reaches it
     * only through the weak activityRef. The lists filled in doInBackground are read in
     * onPostExecute.
     */
    private static class DiaryLoadTask extends AsyncTask<Void, Void, Boolean> {

        WeakReference<BaseActivity> activityRef;
        ArrayList<DetailedRecord> records;
        ArrayList<BodyMeasurement> measurements;
        ArrayList<ExerciseRecord> entries;
        Calendar date;

        DiaryLoadTask(BaseActivity activity, Calendar date) {
            this.activityRef = new WeakReference<>(activity);
            this.date = date;
        }

        /**
         * Returns null; onPostExecute never reads its argument.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            records = FoodDiaryDao.getAllFoods();
            // Defaults to 0 when unset. A value of 0 converts differing entries with flOzToLitres,
            // and any other value converts them with litresToFlOz.
            int measurementUnit = AppPreferences.getInt("default_water_unit", 0);
            ArrayList<BodyMeasurement> data = WaterIntakeDao.getAll();
            measurements = new ArrayList<>();
            // Convert entries stored in another unit to the default water unit
            for (BodyMeasurement b : data) {
                // An entry's unit is kept in repeats, and the entry is changed in place only when
                // that unit differs. For example, with default 0 and repeats 1, waist and height
                // go through flOzToLitres and repeats becomes 0.
                if (measurementUnit != b.getRepeats()) {
                    b.setWaist(measurementUnit == 0 ? UnitConverter.flOzToLitres(b.getWaist()) : UnitConverter.litresToFlOz(b.getWaist()));
                    b.setHeight(measurementUnit == 0 ? UnitConverter.flOzToLitres(b.getHeight()) : UnitConverter.litresToFlOz(b.getHeight()));
                    b.setRepeats(measurementUnit);
                }
                measurements.add(b);
            }
            entries = ActivityDao.getAll();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // When the reference check fails, no views are touched and no pager is built.
            if (!DeviceLayoutUtils.isReferenceAlive(activityRef))
                return;

            final int pageCount;
            // With all three lists empty there is only the day page, and the tab strip and
            // content1 are hidden.
            if (measurements.size() > 0 || records.size() > 0 || entries.size() > 0) {
                pageCount = 2;
            } else
                pageCount = 1;

            final BaseActivity activity = activityRef.get();
            final PagerTabStrip pagerTitleStrip = (PagerTabStrip) activity.findViewById(R.id.viewpager_pager_strip);
            int visibility = pageCount > 1 ? View.VISIBLE : View.GONE;

            pagerTitleStrip.setVisibility(visibility);
            activity.findViewById(R.id.content1).setVisibility(visibility);
            final ViewPager viewPager = (ViewPager) activity.findViewById(R.id.view_pager);
            // Position 0 is the day page for date, and position 1 is the overall page built from
            // the loaded lists.
            viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
                @Override
                public BaseFragment getItem(int position) {
                    if (position == 0)
                        return DiaryTrendsDayFragment.newInstance(position, date);
                    else
                        return DiaryTrendsFragment.newInstance(position, records, measurements, entries);
                }

                @Override
                public int getCount() {
                    return pageCount;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    switch (position) {
                        case 0: {
                            return ChartFormatter.formatDate(activity, date);
                        }
                        case 1: {
                            return activity.getString(R.string.title_overall);
                        }
                    }
                    // Only reached for positions other than 0 and 1, which getCount never allows.
                    return "";
                }
            });
            // The strip is bound to the pager only when it is visible, which means there are two
            // pages.
            if (pageCount > 1)
                pagerTitleStrip.setViewPager(viewPager);
        }
    }
}
