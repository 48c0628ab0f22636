/*
 * Shows one day's overview: a column of optional cards (birthday, rating request, daily tip,
 * workouts promotion) above a list of summary rows for weight, water, calories eaten, calories
 * burned, sleep and heart rate. The fragment keeps the day in a Calendar read from its arguments.
 * Each refresh rebuilds the cards on the main thread and starts OverviewLoadTask, which copies
 * that Calendar, queries the DAOs in the background, converts units and goals into DiaryItem
 * entries, and hands them to OverviewAdapter when it finishes. The adapter picks a holder for each
 * item type and wires each row's tap to an activity section or an editor started for a result,
 * after which onActivityResult reruns the refresh.
 */
package com.solvizo.healthmate.overview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.base.App;
import app.base.BaseFragment;
import app.dialog.DialogBuilder;
import app.dialog.ProFeatureDialog;
import app.prefs.AppPreferences;
import app.ui.decoration.SpacingDecoration;
import app.core.text.ChartFormatter;
import app.core.text.DensityUtils;
import app.core.text.DeviceLayoutUtils;
import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.permission.PermissionManager;
import com.android.droidinfinity.commonutilities.widgets.basic.FlatButton;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.layout.EmptyStateLayout;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.BaseAdView;
import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ActivityDao;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.dao2.HeartRateDao;
import com.solvizo.healthmate.dao2.SleepDao;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.dao2.WaterIntakeDao;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.diary.water.AddUpdateWaterActivity;
import com.solvizo.healthmate.goals.targets.DailyGoals;
import com.solvizo.healthmate.health.heart_rate.ManualHeartRateActivity;
import com.solvizo.healthmate.health.heart_rate.MeasureHeartRateActivity;
import com.solvizo.healthmate.health.sleep.UpdateSleepActivity;
import com.solvizo.healthmate.holder.CaloriesHolder;
import com.solvizo.healthmate.holder.CaloriesRdiHolder;
import com.solvizo.healthmate.holder.DurationHolder;
import com.solvizo.healthmate.holder.HeartRateHolder;
import com.solvizo.healthmate.holder.ItemHolder;
import com.solvizo.healthmate.holder.WaterGoalHolder;
import com.solvizo.healthmate.holder.WeightHolder;
import com.solvizo.healthmate.listener.ValueListener;
import com.solvizo.healthmate.model2.BodyMeasurement;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model2.ExerciseRecord;
import com.solvizo.healthmate.model2.MealEntry2;
import com.solvizo.healthmate.model2.SessionProgress;
import com.solvizo.healthmate.model2.SessionRecord;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.WorkoutRecord;
import com.solvizo.healthmate.diary.entry.DiaryItem;
import com.solvizo.healthmate.diary.entry.GoalEntry;
import com.solvizo.healthmate.diary.entry.MeasureEntry;
import com.solvizo.healthmate.diary.entry.NoteEntry;
import com.solvizo.healthmate.diary.entry.PhotoEntry;
import com.solvizo.healthmate.diary.entry.ReminderEntry;
import com.solvizo.healthmate.diary.entry.TagEntry;
import com.solvizo.healthmate.model.goal.Nutrition;
import com.solvizo.healthmate.model.goal.WaterLog;
import com.solvizo.healthmate.model.goal.WeightGoal;
import com.solvizo.healthmate.overview.tips.DailyTip;
import com.solvizo.healthmate.util.NavigationMenu;
import com.solvizo.healthmate.util.UnitConverter;
import com.solvizo.healthmate.widget.DiaryWidget;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Overview module entry point.
 * Loads the last value for different aspects and displays their summary.
 */
public class OverviewFragment extends BaseFragment {
    /**
     * Day being shown, taken from the "intent_date" argument or the current time; each load task
     * clones it, while refreshCards reads it directly.
     */
    Calendar date;
    /**
     * Root view inflated in onCreateView; onLoadData and refreshCards look up their views inside
     * it, so it must be set before either runs.
     */
    View contentView;
    RecyclerView overviewList;
    EmptyStateLayout emptyState;
    /**
     * Destroyed, paused and resumed along with the fragment whenever it has been set.
     */
    BaseAdView adView;

    public OverviewFragment() {
    }

    /**
     * Stores the day as epoch milliseconds under "intent_date", the key onCreate reads back into
     * date.
     */
    public static OverviewFragment newInstance(long time) {
        OverviewFragment fragment = new OverviewFragment();
        Bundle args = new Bundle();
        args.putLong("intent_date", time);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs from onStart, after onCreateView has let onLoadData assign emptyState, so the listener
     * goes onto a live view; the empty state's button opens the purchase details.
     */
    @Override
    public void onInitialize() {
        super.onInitialize();
        emptyState.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProFeatureDialog.openPurchaseDetail(getBaseActivity());
            }
        });
    }

    /**
     * Looks up the list and the empty state and gives the list its layout manager and spacing;
     * this must run before onRefreshData, which passes both views to the load task.
     */
    @Override
    public void onLoadData() {
        super.onLoadData();
        overviewList = contentView.findViewById(R.id.overview_list);
        emptyState = contentView.findViewById(R.id.empty_state);
        overviewList.setLayoutManager(DeviceLayoutUtils.getAdaptiveLayoutManager(getBaseActivity()));
        overviewList.addItemDecoration(new SpacingDecoration(getBaseActivity(), R.dimen
                .utils_layout_recycler_view_margin));
    }

    /**
     * Cards are rebuilt synchronously, then a new load starts on the thread pool executor, so
     * several loads can overlap; each one hides the list until its own result arrives.
     */
    @Override
    public void onRefreshData() {
        super.onRefreshData();
        refreshCards();
        new OverviewLoadTask(this, date, overviewList, emptyState).executeOnExecutor(AsyncTask
                .THREAD_POOL_EXECUTOR);
    }

    /**
     * Every reload after an editor returns comes through here.
     */
    @Override
    public void onSetupViews() {
        super.onSetupViews();
        onRefreshData();
    }

    /**
     * Inflates without attaching to the container, then loads views and data at once, so the first
     * load starts before onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.layout_overview_content, container, false);
        onLoadData();
        onRefreshData();
        return contentView;
    }

    /**
     * Request 8001 comes from the water row and reloads and refreshes DiaryWidget whatever the
     * result code; 8987 reloads only when the result code is 1; every other request, such as 1
     * from the heart-rate row, reloads only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8001) {
            onSetupViews();
            DiaryWidget.refreshWidget(getContext());
        } else if (requestCode == 8987 && resultCode == 1) {
            onSetupViews();
        } else if (resultCode != Activity.RESULT_OK) {
        } else {
            onSetupViews();
        }
    }

    /**
     * Without arguments the fragment shows the current time. With arguments it restores the stored
     * millisecond time; a missing key would make getLong return 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initWithParent(savedInstanceState, this);
        if (getArguments() == null) {
            date = Calendar.getInstance();
        } else {
            long time = getArguments().getLong("intent_date");
            date = Calendar.getInstance();
            date.setTimeInMillis(time);
        }
    }

    /**
     * Clearing the field after destroy keeps any later pause or resume call away from the
     * destroyed ad view.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }

    /**
     * Because onInitialize is called on every start, the empty-state listener is attached again
     * each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        onInitialize();
    }

    /**
     * Background loader for the summary rows. It holds the fragment and views through weak
     * references, so a pending task does not keep them alive. It reports false only when the day
     * is more than seven days back and the "app_value_1" flag is off.
     */
    private static class OverviewLoadTask extends AsyncTask<Void, Void, Boolean> {
        WeakReference<BaseFragment> fragmentRef;
        WeakReference<RecyclerView> recyclerRef;
        WeakReference<EmptyStateLayout> emptyStateRef;
        List<DiaryItem> items;
        OverviewAdapter adapter;

        WeakReference<Calendar> dateRef;
        /**
         * Kept strongly here, so dateRef stays valid for the whole task; the adapter later
         * receives this same object.
         */
        Calendar localDate;

        OverviewLoadTask(BaseFragment fragment, Calendar date, RecyclerView recycler, EmptyStateLayout emptyState) {
            // The list stays hidden until onPostExecute attaches the new adapter; on a false
            // result it stays hidden and the empty state is shown instead.
            recycler.setVisibility(View.INVISIBLE);
            this.fragmentRef = new WeakReference<>(fragment);
            // Cloning keeps the hour changes made in doInBackground away from the fragment's own
            // date, which refreshCards still compares against today.
            localDate = (Calendar) date.clone();
            dateRef = new WeakReference<>(localDate);
            recyclerRef = new WeakReference<>(recycler);
            emptyStateRef = new WeakReference<>(emptyState);
            items = new ArrayList<>();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Calendar date = dateRef.get();
                BaseFragment fragment = fragmentRef.get();
                // Days more than a week away are only shown once the feature is unlocked;
                // otherwise the empty state with its purchase button is shown.
                if (ChartFormatter.daysSince(date.getTimeInMillis()) > 7 && !AppPreferences.getBoolean
                        ("app_value_1", false)) {
                    // Returning false skips every lookup; onPostExecute then shows the empty
                    // state.
                    return false;
                }
                // A detached fragment returns true without building an adapter, because the weight
                // goal code below needs its resources.
                if (!fragment.isAdded()) {
                    return true;
                }
                // The task holds its own copy of the fragment's Calendar, so this change stays
                // with this load. For today the time becomes now, so "last before" lookups include
                // entries made up to this moment. Any other day is set to 23:55:00 so lookups
                // cover nearly the whole day.
                if (ChartFormatter.isToday(date.getTimeInMillis())) {
                    date.setTimeInMillis(System.currentTimeMillis());
                } else {
                    date.set(Calendar.HOUR_OF_DAY, 23);
                    date.set(Calendar.MINUTE, 55);
                    date.set(Calendar.SECOND, 0);
                }
                // The weight row keeps the weight in its calories field and the unit in servings:
                // 0 for kilograms and 1 for pounds, as the conversion below shows.
                MealEntry2 weightItem = WeightTrackerDao.getLastBefore(date.getTimeInMillis());
                if (weightItem != null) {
                    // The preferred weight unit defaults to 0, kilograms.
                    int weightUnit = AppPreferences.getInt("default_weight_unit", 0);
                    // Converts the stored value to the preferred unit and updates the row's unit
                    // to match. For example, 176 lb with kilograms preferred becomes lbToKg(176),
                    // so the row reaches the holder in the preferred unit.
                    if (weightUnit != weightItem.getServings()) {
                        weightItem.setCalories(weightUnit == 0 ? UnitConverter.lbToKg(weightItem.getCalories()) :
                                UnitConverter.kgToLb(weightItem.getCalories()));
                        weightItem.setServings(weightUnit);
                    }
                    // The goal type defaults to 1, which the code below treats as a downward goal;
                    // any other type counts progress upward. The latest goal of that type is
                    // stored as WeightGoal JSON in the record's label.
                    int goalCat = AppPreferences.getInt("weight_goal_type", 1);
                    SessionRecord record = GoalDao.getLatestGoal(goalCat, date.getTimeInMillis());
                    if (record != null) {
                        Type type = new TypeToken<WeightGoal>() {
                        }.getType();
                        Gson parser = new Gson();
                        WeightGoal goal = parser.fromJson(record.getLabel(), type);
                        // Once the goal date has passed, the row is added without tag text or a
                        // percentage.
                        if (date.getTimeInMillis() > goal.getGoalDate()) {
                            items.add(new TagEntry(weightItem));
                        } else {
                            float goalWeight = goal.getGoalWeight();
                            float startWeight = goal.getStartingWeight();
                            float currentWeight = weightItem.getCalories();
                            int currentUnit = weightItem.getServings();
                            int targetUnit = goal.getWeightUnit();
                            String[] weightUnits = fragment.getResources().getStringArray(R.array.weight_unit);
                            float progress;
                            float done;
                            String tagText;
                            // All three weights are brought into the preferred unit so the
                            // differences below share one unit; currentWeight was already
                            // converted above, so its conversion here leaves it unchanged.
                            if (weightUnit == 0) {
                                goalWeight = (targetUnit == 1) ? UnitConverter.lbToKg(goalWeight) : goalWeight;
                                startWeight = (targetUnit == 1) ? UnitConverter.lbToKg(startWeight) : startWeight;
                                currentWeight = (currentUnit == 1) ? UnitConverter.lbToKg(currentWeight) : currentWeight;
                            } else {
                                goalWeight = (targetUnit == 0) ? UnitConverter.kgToLb(goalWeight) : goalWeight;
                                startWeight = (targetUnit == 0) ? UnitConverter.kgToLb(startWeight) : startWeight;
                                currentWeight = (currentUnit == 0) ? UnitConverter.kgToLb(currentWeight) : currentWeight;
                            }
                            // Downward example: start 90, goal 80, current 85 gives progress 10
                            // and done 5, so 50 percent with a tag of 5 units left; the tag is
                            // null once the current weight is at or below the goal.
                            if (goalCat == 1) {
                                progress = startWeight - goalWeight;
                                done = startWeight - currentWeight;
                                tagText = currentWeight > goalWeight ? TextInputUtils.formatDecimal(currentWeight - goalWeight) + " " +
                                        weightUnits[weightUnit] + " " + fragment.getString(R.string
                                        .label_left) : null;
                            } else {
                                // Upward example: start 60, goal 70, current 64 gives progress 10
                                // and done 4, so 40 percent with 6 units left; the tag is null at
                                // or above the goal.
                                progress = goalWeight - startWeight;
                                done = currentWeight - startWeight;
                                tagText = currentWeight >= goalWeight ? null : TextInputUtils.formatDecimal(goalWeight - currentWeight)
                                        + " " + weightUnits[weightUnit] + " " + fragment.getString(R.string.label_left);
                            }
                            // This is float division, so equal start and goal weights give NaN or
                            // infinity rather than an exception, and passing the goal gives more
                            // than 100.
                            float percent = (done * 100) / progress;
                            items.add(new TagEntry(weightItem, tagText, percent));
                        }
                    } else {
                        items.add(new TagEntry(weightItem));
                    }
                }
                // The water row is null for a day with no intake record, but a GoalEntry is added
                // either way, so the water row is always present. The amount is kept in height and
                // the unit in repeats.
                BodyMeasurement waterItem = WaterIntakeDao.findByDate(date.getTimeInMillis());
                // Goal type 3 holds the water target as WaterLog JSON; the newest one for this
                // date is used.
                SessionRecord record = GoalDao.getLatestGoal(3, date.getTimeInMillis());
                int waterUnit = AppPreferences.getInt("default_water_unit", 0);
                // Intake is converted only when its stored unit differs from the preferred one; a
                // preferred unit of 0 selects the metric conversion.
                if (waterItem != null && waterUnit != waterItem.getRepeats()) {
                    waterItem.setHeight(waterUnit == 0 ? UnitConverter.toMetricVolume(waterItem.getHeight()) : UnitConverter
                            .toImperialVolume(waterItem.getHeight()));
                    waterItem.setRepeats(waterUnit);
                }
                if (record != null) {
                    Type type = new TypeToken<WaterLog>() {
                    }.getType();
                    Gson parser = new Gson();
                    WaterLog goal = parser.fromJson(record.getLabel(), type);
                    // The goal amount is converted the same way as the intake, so both reach the
                    // holder in one unit.
                    if (waterUnit != goal.getUnit()) {
                        goal.setAmount(waterUnit == 0 ? UnitConverter.toMetricVolume(goal.getAmount()) : UnitConverter
                                .toImperialVolume(goal.getAmount()));
                        goal.setUnit(waterUnit);
                    }
                    items.add(new GoalEntry(waterItem, goal, record.getTimestamp()));
                } else {
                    // Without a saved goal, a target computed for the date is used, and -1 is
                    // passed in place of a goal timestamp.
                    items.add(new GoalEntry(waterItem, DailyGoals.computeWaterGoal(date.getTimeInMillis()), -1L));
                }
                // Calories eaten are the sum of each food row's duration value; the total is
                // truncated to an int when the entry is built.
                List<DetailedRecord> foodItems = FoodDiaryDao.getByDate(date.getTimeInMillis());
                float calIn = 0, calOut = 0;
                for (DetailedRecord item : foodItems) {
                    calIn += item.getDuration();
                }
                // Goal type 4 holds the nutrition target; without one, macro goals computed for
                // the date are used, so the calories-eaten row is always added.
                record = GoalDao.getLatestGoal(4, date.getTimeInMillis());
                if (record != null) {
                    Type type = new TypeToken<Nutrition>() {
                    }.getType();
                    Gson parser = new Gson();
                    Nutrition target = parser.fromJson(record.getLabel(), type);
                    items.add(new MeasureEntry((int) calIn, target));
                } else {
                    items.add(new MeasureEntry((int) calIn, DailyGoals.computeMacroGoals(date.getTimeInMillis())));
                }
                // Calories burned are the sum of each activity's sets value; this row is always
                // added, with -1 as its second argument.
                List<ExerciseRecord> activities = ActivityDao.getByDate(date.getTimeInMillis());
                for (ExerciseRecord activity : activities) {
                    calOut += activity.getSets();
                }
                items.add(new NoteEntry((int) calOut, -1));
                // Sleep is the only row skipped when no record exists.
                SessionProgress sleepItem = SleepDao.findByDate(date.getTimeInMillis());
                if (sleepItem != null) {
                    items.add(new ReminderEntry(sleepItem));
                }
                // The heart-rate row is added even when the lookup finds nothing; the holder's tap
                // handler treats a null reading on today as a prompt to measure.
                WorkoutRecord pulse = HeartRateDao.findByDate(date.getTimeInMillis());
                items.add(new PhotoEntry(pulse));

                // The adapter is built on the background thread but attached only in
                // onPostExecute; it gets the adjusted local date, which the calories rows read and
                // change later.
                adapter = new OverviewAdapter(fragmentRef.get(), items, dateRef.get());
            } catch (Exception e) {
                // Any exception ends the load early and is logged, and the method still returns
                // true, so onPostExecute attaches whatever adapter exists at that point, possibly
                // none.
                Crashlytics.log("Exception Handled. " + e.getMessage());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // If the fragment has already been collected, the result is dropped and neither view
            // is touched.
            if (!DeviceLayoutUtils.isReferenceAlive(fragmentRef)) {
                return;
            }

            try {
                EmptyStateLayout emptyState = emptyStateRef.get();
                RecyclerView recycler = recyclerRef.get();
                // success is false only after the seven-day check.
                if (!success) {
                    emptyState.show();
                } else {
                    recycler.setNestedScrollingEnabled(true);
                    recycler.setAdapter(adapter);
                    recycler.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps each DiaryItem to a holder by its type and binds it. The fragment reference is used to
     * switch activity sections or start editors from row taps.
     */
    private static class OverviewAdapter extends RecyclerView.Adapter<ItemHolder> {
        List<DiaryItem> items;
        BaseFragment fragment;

        /**
         * The same Calendar the load task adjusted: the current time for today, 23:55:00 for any
         * other day.
         */
        Calendar date;

        OverviewAdapter(BaseFragment fragment, List<DiaryItem> items, Calendar date) {
            this.fragment = fragment;
            this.items = items;

            this.date = date;
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            holder.bindItem(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The view type is the entry's own type code, so the cases in onCreateViewHolder must
         * match the codes the entries return.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The switch maps 0 to weight, 1 to water, 2 to calories burned, 3 to calories eaten,
            // 4 to heart rate and 5 to sleep; each case returns, so none falls through.
            switch (viewType) {
                case 0:
                    return new WeightHolder(fragment.getBaseActivity(), LayoutInflater.from(parent.getContext()).inflate(R.layout
                            .row_overview_weight_item, parent, false), new ValueListener() {
                        @Override
                        public void onValueChanged(int position) {
                            ((HealthMateActivity) fragment.getBaseActivity()).openMenu(R.id.navigation_weight_tracker);
                        }
                    });
                case 1:
                    return new WaterGoalHolder(fragment.getBaseActivity(), LayoutInflater.from(parent.getContext()).inflate(R
                            .layout.row_overview_water_item, parent, false), new ValueListener() {
                        @Override
                        public void onValueChanged(int position) {
                            // The Calendar goes in as a Serializable extra, and request code 8001
                            // makes onActivityResult reload and refresh the widget when the editor
                            // closes.
                            Intent activity = new Intent(fragment.getBaseActivity(), AddUpdateWaterActivity.class);
                            activity.putExtra("intent_date", OverviewAdapter.this.date);
                            fragment.startActivityForResult(activity, 8001);
                        }
                    });
                case 3:
                    return new CaloriesRdiHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                            .row_overview_calories_gained_item, parent, false), new ValueListener() {
                        @Override
                        public void onValueChanged(int position) {
                            // This Calendar is the same object the load task used, so setting
                            // 23:55 here also changes the adapter's date. Calories
                            // burned (below) passes the field directly, which is the same object.
                            Calendar date = OverviewAdapter.this.date;

                            // For today the task set the time to now; moving it to 23:55 lets the
                            // diary see the whole day. Any other day is already at 23:55, so it is
                            // left alone.
                            if (ChartFormatter.isToday(date.getTimeInMillis())) {
                                date.set(Calendar.HOUR_OF_DAY, 23);
                                date.set(Calendar.MINUTE, 55);
                                date.set(Calendar.SECOND, 0);
                            }
                            HealthMateActivity activity = (HealthMateActivity) fragment.getBaseActivity();
                            Bundle args = new Bundle();
                            args.putSerializable("intent_date", date);
                            activity.openMenuWithArgs(R.id.navigation_diary, args);
                        }
                    });
                case 2:
                    return new CaloriesHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                            .row_overview_calories_burned_item, parent, false), new ValueListener() {
                        @Override
                        public void onValueChanged(int position) {
                            Calendar date = OverviewAdapter.this.date;

                            if (ChartFormatter.isToday(date.getTimeInMillis())) {
                                date.set(Calendar.HOUR_OF_DAY, 23);
                                date.set(Calendar.MINUTE, 55);
                                date.set(Calendar.SECOND, 0);
                            }
                            HealthMateActivity activity = (HealthMateActivity) fragment.getBaseActivity();
                            Bundle args = new Bundle();
                            // The same object as the local date variable above, so the time change
                            // is included.
                            args.putSerializable("intent_date", OverviewAdapter.this.date);
                            activity.openMenuWithArgs(R.id.navigation_diary, args);
                        }
                    });
                case 5:
                    return new DurationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                            .row_overview_sleep_item, parent, false), new ValueListener() {
                        @Override
                        public void onValueChanged(int position) {
                            // The cast relies on type 5 rows being ReminderEntry instances, and
                            // the position indexes this adapter's items.
                            ReminderEntry itemEntry = (ReminderEntry) items.get(position);
                            Intent intent = new Intent(fragment.getActivity(), UpdateSleepActivity.class);
                            intent.putExtra("intent_item", itemEntry.getItem());
                            // Started through the parent fragment with request code 2, so the
                            // result goes to the parent fragment and not to this fragment's
                            // onActivityResult.
                            fragment.getParentFragment().startActivityForResult(intent, 2);
                        }
                    });
                case 4: {
                    return new HeartRateHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                            .row_overview_pulse_item, parent, false), new ValueListener() {
                        @Override
                        public void onValueChanged(int position) {
                            PhotoEntry entry = (PhotoEntry) items.get(position);
                            // A missing reading on today leads to measuring. Any other case,
                            // including a past day without a reading, opens the heart-rate
                            // section. The calories taps change only the time of this shared
                            // Calendar, so the today check still holds after them.
                            if (entry.getEntry() == null && ChartFormatter.isToday(date.getTimeInMillis())) {
                                Intent intent;
                                // Camera measuring is offered only when the "camera" preference is
                                // 1 and "enable_camera_pulse" is not off; otherwise manual entry
                                // opens. Both use request code 1.
                                if (AppPreferences.getInt("camera", -1) == 1) {
                                    if (!AppPreferences.getBoolean("enable_camera_pulse", true)) {
                                        intent = new Intent(fragment.getActivity(), ManualHeartRateActivity.class);
                                        fragment.startActivityForResult(intent, 1);
                                    } else {
                                        // The camera activity starts only after the permission is
                                        // granted; a denial shows a snackbar and starts nothing.
                                        PermissionManager manager = PermissionManager.from(fragment.getActivity());
                                        manager.setPermissions(Manifest.permission.CAMERA);
                                        manager.setCallback(new PermissionManager.PermissionCallback() {
                                            @Override
                                            public void onGranted(List<String> permissions) {
                                                Intent intent = new Intent(fragment.getActivity(),
                                                        MeasureHeartRateActivity.class);
                                                fragment.startActivityForResult(intent, 1);
                                            }

                                            @Override
                                            public void onDenied(List<String> permissions) {
                                                fragment.getBaseActivity().showShortSnackbarRes
                                                        (R.string.error_permission_denied);
                                            }
                                        });
                                        // Begin request.
                                        manager.request();
                                    }
                                } else {
                                    intent = new Intent(fragment.getActivity(), ManualHeartRateActivity.class);
                                    fragment.startActivityForResult(intent, 1);
                                }
                            } else {
                                ((HealthMateActivity) fragment.getBaseActivity()).openMenu(R.id.navigation_heart_rate);
                            }
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Opens this app's store listing only when some activity can handle the market URI, which
     * avoids ActivityNotFoundException on devices without a store. Both flags are set whether or
     * not the store opened, so the rating card does not come back, and refreshCards removes it at
     * once.
     */
    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + App.getInstance().getPackageName());
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
        App.sendEvent("Rate_Application", "Application", "Comment_Feature");
        if (getBaseActivity().getPackageManager().queryIntentActivities(rateIntent, 0).size() > 0) {
            startActivity(rateIntent);
        }
        AppPreferences.setBoolean("comment_feature_skipped", true);
        AppPreferences.setBoolean("RATING_DONE", true);
        refreshCards();
    }

    /**
     * Rebuilds the optional cards from scratch each time, so repeated calls do not stack
     * duplicates. items counts the cards added. The birthday, rating and tip cards exclude one
     * another because each later card requires items to be 0, so the workouts card can join at
     * most one of them.
     */
    @SuppressLint("InflateParams")
    private void refreshCards() {
        LinearLayout target = contentView.findViewById(R.id.misc_container);
        target.removeAllViews();
        target.setVisibility(View.GONE);
        int items = 0;
        ExerciseStats details = UserDetailsDao.getUserDetails();
        // The birthday check depends only on the viewed date and the stored user timestamp, so the
        // card can also appear on past days.
        if (ChartFormatter.isBirthday(date.getTimeInMillis(), details.timestamp)) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.card_birthday, null);
            target.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            target.setVisibility(View.VISIBLE);
            items++;
        }
        long installTime = DeviceLayoutUtils.getAppInstallTime(getBaseActivity());
        // Rating card: only after a full day since install, only for today, and only until it is
        // skipped or rated.
        if (items == 0 && System.currentTimeMillis() - installTime > DateUtils.DAY_IN_MILLIS
                && ChartFormatter.isToday(date.getTimeInMillis()) && !AppPreferences.getBoolean
                ("comment_feature_skipped", false)) {
            View comment = LayoutInflater.from(getActivity()).inflate(R.layout.card_comment_feature, null);
            LabelView favorite = comment.findViewById(R.id.comment_favorite);
            FlatButton rate = comment.findViewById(R.id.rate_app_comment);
            favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateApp();
                }
            });
            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateApp();
                }
            });
            ImageView skip = comment.findViewById(R.id.skip_comment_feature);
            target.addView(comment, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Skipping sets the same flag rateApp sets, then rebuilds, so the card disappears and
            // the tip may take its place.
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppPreferences.setBoolean("comment_feature_skipped", true);
                    refreshCards();
                }
            });
            target.setVisibility(View.VISIBLE);
            items++;
        }
        // Daily tip: only for today, only for the listed language codes, and only if it was not
        // dismissed earlier today.
        if (items == 0 && ChartFormatter.isToday(date.getTimeInMillis())) {
            String lang = Locale.getDefault().getLanguage();
            if ((lang.equalsIgnoreCase("en") || lang.equalsIgnoreCase("de") || lang.equalsIgnoreCase
                    ("ru") || lang.equalsIgnoreCase("pt") || lang.equalsIgnoreCase("fr") || lang
                            .equalsIgnoreCase("es") || lang.equalsIgnoreCase("it") || lang.equalsIgnoreCase
                            ("hu") || lang.equalsIgnoreCase("tr") || lang.equalsIgnoreCase("pl")) &&
                    !ChartFormatter.isToday(
                            AppPreferences.getLong("close_daily_tip", 0L))) {
                View tip = LayoutInflater.from(getActivity()).inflate(R.layout.card_daily_tip, null);
                LabelView tipText = tip.findViewById(R.id.tip_text);
                ImageView dismiss = tip.findViewById(R.id.close_tip);
                tipText.setText(DailyTip.getDailyTipResId());
                target.addView(tip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                dismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Storing the dismissal time hides the tip until that time no longer falls
                        // on today.
                        AppPreferences.setLong("close_daily_tip", System.currentTimeMillis());
                        refreshCards();
                    }
                });
                target.setVisibility(View.VISIBLE);
                items++;
            }
        }
        // Workouts card: shown next to at most one other card, only for today, in a single-column
        // layout, while the "common_value_1" flag is off and the app is not installed.
        if (items < 2 && ChartFormatter.isToday(date.getTimeInMillis()) && DeviceLayoutUtils.getSpanCount
                (getBaseActivity
                        ()) == 1 &&
                !AppPreferences.getBoolean("common_value_1", false) && !NavigationMenu
                .isHomeWorkoutsInstalled()) {
            if (!NavigationMenu.isAppLanguageSupported(Locale.getDefault().getLanguage()))
                return;
            // No card during the first 30 minutes after install (30 * 60 * 1000 = 1,800,000 ms).
            if (System.currentTimeMillis() - DeviceLayoutUtils.getAppInstallTime(getBaseActivity()) < 30 *
                    60 * 1000)
                return;
            try {
                View workout = LayoutInflater.from(getActivity()).inflate(R.layout.card_overview_home_workouts, null);
                workout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Checked again at tap time, because the app may have been installed
                            // after the card was built. If getPackageInfo throws
                            // NameNotFoundException, the inner catch opens the store listing
                            // instead.
                            if (NavigationMenu.isHomeWorkoutsInstalled()) {
                                try {
                                    PackageManager pm = getBaseActivity().getPackageManager();
                                    pm.getPackageInfo("com.solvizo.homeworkouts",
                                            PackageManager.GET_ACTIVITIES);
                                    Intent launchIntent = pm.getLaunchIntentForPackage
                                            ("com.solvizo.homeworkouts");
                                    startActivity(launchIntent);
                                } catch (Exception e) {
                                    Uri uri = Uri.parse("market://details?id=com.solvizo" +
                                            "" + ".homeworkouts&referrer=utm_source%3DHealthMate");
                                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(rateIntent);
                                }
                            } else {
                                // Not installed: the confirmation dialog is stored in the
                                // activity's dialog field, so its button can open the store and
                                // then dismiss it.
                                getBaseActivity().dialog = DialogBuilder.showConfirm
                                        (getBaseActivity(), getString(R.string.label_home_workouts), getString(R.string.info_install_external_app),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        Uri uri = Uri.parse("market://details?id=com" +
                                                                "" + ".pixelbytes.homeworkouts&referrer=utm_source%3DHealthMate");
                                                        Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                                                                uri);
                                                        startActivity(rateIntent);
                                                        if (getBaseActivity().dialog != null) {
                                                            getBaseActivity().dialog.dismiss();
                                                        }
                                                    }
                                                });
                            }
                        } catch (Exception e) {
                            // Any failure while handling the tap, such as no activity for the
                            // market URI, falls back to the web store page.
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.solvizo.homeworkouts&referrer=utm_source%3DHealthMate");
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup
                        .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A -4 dp top margin pulls the card up when another card sits above it.
                if (items > 0) {
                    params.setMargins(0, DensityUtils.dpToPx(-4.0F, getResources()), 0, 0);
                }
                target.addView(workout, params);
                target.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // If building the card fails, the whole container is hidden, including any card
                // added earlier.
                e.printStackTrace();
                Crashlytics.log(e.getMessage());
                target.setVisibility(View.GONE);
            }
        }
    }
}
