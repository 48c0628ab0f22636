/*
 * Shows one day's diary as a list of summary cards and reloads it whenever the day's data may have
 * changed. newInstance stores the day in the arguments, onCreate turns it into the shared
 * calendar, and onCreateView inflates the layout, binds the views, then starts the first load.
 * Each refresh hides the list and runs DiaryLoadTask, which reads that day's goals, food records,
 * exercise records and water intake in the background and builds seven entries plus a
 * DiaryAdapter; onPostExecute attaches the adapter and shows the list. The adapter's card
 * listeners start other screens for a result, and onActivityResult calls onSetupViews, which
 * refreshes again. The calendar object is shared with the task, which moves its time of day.
 */
package com.solvizo.healthmate.diary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseFragment;
import app.core.text.ChartFormatter;
import app.core.text.DeviceLayoutUtils;
import app.core.text.TextInputUtils;
import app.dialog.ProFeatureDialog;
import app.dialog.ShareDialogs;
import app.prefs.AppPreferences;
import app.share.IntentPickerDialog;

import com.android.droidinfinity.commonutilities.widgets.layout.EmptyStateLayout;
import com.android.droidinfinity.commonutilities.widgets.selection.FloatingActionMenu;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ActivityDao;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.dao2.WaterIntakeDao;
import com.solvizo.healthmate.diary.activity.SearchActivityActivity;
import com.solvizo.healthmate.diary.activity.UpdateActivityActivity;
import com.solvizo.healthmate.diary.activity.UpdateUserActivityActivity;
import com.solvizo.healthmate.diary.food.SearchFoodAndMealActivity;
import com.solvizo.healthmate.diary.food.UpdateCreatedFoodActivity;
import com.solvizo.healthmate.diary.food.UpdateFoodActivity;
import com.solvizo.healthmate.diary.water.AddUpdateWaterActivity;
import com.solvizo.healthmate.goals.targets.DailyGoals;
import com.solvizo.healthmate.holder.ActivitySummaryViewHolder;
import com.solvizo.healthmate.holder.CaloriesSummaryViewHolder;
import com.solvizo.healthmate.holder.MealSummaryViewHolder;
import com.solvizo.healthmate.holder.WaterItemHolder;
import com.solvizo.healthmate.holder.WaterLogHolder;
import com.solvizo.healthmate.listener.SelectionListener;
import com.solvizo.healthmate.model2.BodyMeasurement;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model2.ExerciseRecord;
import com.solvizo.healthmate.model2.SessionRecord;
import com.solvizo.healthmate.diary.entry.ActivityEntry;
import com.solvizo.healthmate.diary.entry.DiaryEntry;
import com.solvizo.healthmate.diary.entry.FoodEntry;
import com.solvizo.healthmate.diary.entry.SleepEntry;
import com.solvizo.healthmate.diary.entry.WeightEntry;
import com.solvizo.healthmate.model.goal.Nutrition;
import com.solvizo.healthmate.model.goal.WaterLog;
import com.solvizo.healthmate.util.UnitConverter;
import com.solvizo.healthmate.widget.DiaryWidget;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DiaryFragment extends BaseFragment {

    /**
     * Inflated in onCreateView; onLoadData looks up the list and empty-state views from it, so it
     * must be set first.
     */
    View rootView;
    /**
     * Holds the selected day from the arguments; the same object goes to each load task, which
     * rewrites its time of day in place.
     */
    Calendar calendar;
    RecyclerView recyclerView;
    EmptyStateLayout emptyStateLayout;

    /**
     * False for the load started from onCreateView and true after onSetupViews; each task takes it
     * as the starting value of its own today flag.
     */
    boolean isResumed = false;

    /**
     * Called from onStart, after onCreateView has already run onLoadData and found
     * emptyStateLayout, so the listener is set on a bound view each time the fragment starts.
     */
    @Override
    public void onInitialize() {
        super.onInitialize();
        emptyStateLayout.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProFeatureDialog.openPurchaseDetail(getBaseActivity());
            }
        });
    }

    /**
     * Stores the day as epoch milliseconds under "intent_date", the same key onCreate reads back.
     */
    public static DiaryFragment newInstance(long date) {
        DiaryFragment frag = new DiaryFragment();
        Bundle data = new Bundle();
        data.putLong("intent_date", date);
        frag.setArguments(data);
        return frag;
    }

    /**
     * Must run after rootView is inflated and before onRefreshData, which hands recyclerView and
     * emptyStateLayout to the load task.
     */
    @Override
    public void onLoadData() {
        super.onLoadData();
        // The parent fragment must be a DiaryFragment2, because this cast runs on every load.
        FloatingActionMenu fam = ((DiaryFragment2) getParentFragment()).fabMenu;

        emptyStateLayout = rootView.findViewById(R.id.empty_state);
        recyclerView = rootView.findViewById(R.id.diary_list);
        // A vertical LinearLayoutManager is needed because a RecyclerView draws nothing without a
        // layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * INVISIBLE keeps the list's space in the layout while hiding stale rows until the task's
     * onPostExecute shows it again. Each call starts a new task on the shared thread pool instead
     * of the default serial executor.
     */
    @Override
    public void onRefreshData() {
        super.onRefreshData();
        recyclerView.setVisibility(View.INVISIBLE);
        new DiaryLoadTask(this, calendar, recyclerView, emptyStateLayout, isResumed).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Marks the fragment as resumed before reloading, so the task starts with its today flag set;
     * afterwards it shows the rate prompt, falls back to an interstitial ad when that call returns
     * false, and refreshes the diary widget.
     */
    @Override
    public void onSetupViews() {
        super.onSetupViews();
        isResumed = true;
        onRefreshData();
        if (!ShareDialogs.maybeShowRatePrompt(getBaseActivity(), getString(R.string.info_share_health_mate))) {
            InterstitialAds.showInterstitial(true);
        }
        DiaryWidget.refreshWidget(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reattaches the empty-state button listener each time the fragment starts.
        onInitialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.layout_diary_content, container, false);
        // onLoadData must come before onRefreshData, which needs recyclerView already bound.
        onLoadData();
        onRefreshData();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8001 is the request code used when adding water
        if (requestCode == 8001 || (resultCode == Activity.RESULT_OK)) {
            // Because of the OR, returning from the water screen reloads even on cancel, while
            // request codes 1 and 2 from the adapter reload only on RESULT_OK.
            onSetupViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initWithParent(savedInstanceState, this);
        // Relies on arguments set by newInstance; a Bundle with no such key gives 0, which would
        // place the calendar at the epoch.
        long dateInMillis = getArguments().getLong("intent_date");
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMillis);
    }

    /**
     * Builds the list entries off the main thread. The weak references let the fragment and views
     * be freed if they go away before the task ends; adapter and items are filled in
     * doInBackground and only read in onPostExecute.
     */
    private static class DiaryLoadTask extends AsyncTask<Void, Void, Boolean> {

        WeakReference<BaseFragment> fragmentRef;
        WeakReference<Calendar> calendarRef;
        WeakReference<RecyclerView> recyclerRef;

        DiaryAdapter adapter;
        List<DiaryEntry> items;

        /**
         * Starts as the fragment's isResumed value and is forced true in doInBackground when the
         * calendar falls on today; every meal and exercise entry receives it.
         */
        boolean today;

        DiaryLoadTask(BaseFragment fragment,
                      Calendar calendar,
                      RecyclerView recyclerView,
                      EmptyStateLayout layout,
                      boolean currentDate) {
            fragmentRef = new WeakReference<>(fragment);
            calendarRef = new WeakReference<>(calendar);
            recyclerRef = new WeakReference<>(recyclerView);
            new WeakReference<>(layout);
            items = new ArrayList<>();
            today = currentDate;
        }

        @SuppressLint("StringFormatInvalid")
        @Override
        protected Boolean doInBackground(Void... params) {
            Calendar calendar = calendarRef.get();
            BaseFragment fragment = fragmentRef.get();
            // With no calendar the task returns false, and onPostExecute leaves the list hidden.
            if (calendar == null) return false;
            // For today the lookups use the current moment; for any other day the time becomes
            // 23:55:00 of that day. This mutates the fragment's own calendar because the task
            // holds the same object.
            if (ChartFormatter.isToday(calendar.getTimeInMillis())) {
                calendar.setTimeInMillis(System.currentTimeMillis());
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 55);
                calendar.set(Calendar.SECOND, 0);
            }
            // Returns before any getString or getResources call, since those need the fragment
            // attached to an activity.
            if (!fragment.isAdded()) return true;

            try {

                SessionRecord q;
                // The conversions below treat unit 0 as litres and any other value as fluid
                // ounces; the same value indexes R.array.water_unit.
                int waterUnit = AppPreferences.getInt("default_water_unit", 0);
                WaterLog waterLog;
                // goal type 3: water goal
                q = GoalDao.getLatestGoal(3, calendar.getTimeInMillis());
                if (q != null) {
                    Type itemsType = new TypeToken<WaterLog>() {
                    }.getType();
                    // The stored goal's label holds a WaterLog as JSON. If its unit differs from
                    // the preference, the amount is converted, so a goal of 2 in unit 0 with
                    // preference 1 becomes litresToFlOz(2).
                    waterLog = new Gson().fromJson(q.getLabel(), itemsType);
                    if (waterUnit != waterLog.getUnit()) {
                        float w = waterUnit == 0 ? UnitConverter.flOzToLitres(waterLog.getAmount()) : UnitConverter.litresToFlOz(waterLog.getAmount());
                        waterLog.setAmount(w);
                        waterLog.setUnit(waterUnit);
                    }

                } else {
                    // With no stored water goal, a goal computed for the date is used and is not
                    // converted.
                    waterLog = DailyGoals.computeWaterGoal(calendar.getTimeInMillis());
                }
                float goalWater = waterLog.getAmount();

                Nutrition nutrition;
                // goal type 4: nutrition goal
                q = GoalDao.getLatestGoal(4, calendar.getTimeInMillis());
                if (q != null) {
                    Type itemsType = new TypeToken<Nutrition>() {
                    }.getType();
                    // The nutrition goal is likewise parsed from the stored label as JSON, or
                    // computed for the date when none is stored.
                    nutrition = new Gson().fromJson(q.getLabel(), itemsType);

                } else {
                    nutrition = DailyGoals.computeMacroGoals(calendar.getTimeInMillis());
                }

                int goalCalories = nutrition.getCalories();
                // The list is untyped, and each element is cast to DetailedRecord in the loop
                // below.
                List foods = FoodDiaryDao.getByDate(calendar.getTimeInMillis());
                List<ExerciseRecord> exercises = ActivityDao.getByDate(calendar.getTimeInMillis());
                BodyMeasurement bodyMeasurement = WaterIntakeDao.findByDate(calendar.getTimeInMillis());

                List<DetailedRecord> breakfast = new ArrayList<>(), lunch = new ArrayList<>(), dinner = new ArrayList<>(), snack = new ArrayList<>();
                float af = 0, lf = 0, df = 0, sf = 0, exercise = 0, calories = 0, todayExercise = 0, speed = 0, pace = 0;
                String shareBreakfast = null, shareLunch = null, shareSnacks = null, shareDinner = null, shareExercise = null, shareWater = null;
                // Every record adds to the day totals, and getRepeats picks the slot: 0 breakfast,
                // 1 lunch, 2 snack, 3 dinner. Records with other values count in the totals but
                // join no meal list. Example: durations 300 and 150 with repeats 0 plus 600 with
                // repeats 3 give af 450, df 600 and exercise 1050.
                for (int i = 0; i < foods.size(); i++) {
                    DetailedRecord f = (DetailedRecord) foods.get(i);
                    exercise += f.getDuration();
                    calories += f.getCalories();
                    speed += f.getSpeed();
                    pace += f.getPace();
                    if (f.getRepeats() == 0) {
                        af += f.getDuration();
                        breakfast.add(f);
                    } else if (f.getRepeats() == 1) {
                        lf += f.getDuration();
                        lunch.add(f);
                    } else if (f.getRepeats() == 2) {
                        sf += f.getDuration();
                        snack.add(f);
                    } else if (f.getRepeats() == 3) {
                        df += f.getDuration();
                        dinner.add(f);
                    }
                }


                // A meal's share text is built only when its total is positive and otherwise stays
                // null; each text ends with the store link string.
                if (af > 0) {
                    shareBreakfast = fragment.getString(R.string.info_share_breakfast, ChartFormatter.getDayName(calendar).toLowerCase(), TextInputUtils.formatDecimal(af) + " " + fragment.getString(R.string.label_calorie_unit)) + fragment.getString(R.string.play_store_link);
                }

                if (lf > 0) {
                    shareLunch = fragment.getString(R.string.info_share_lunch, ChartFormatter.getDayName(calendar).toLowerCase(), TextInputUtils.formatDecimal(lf) + " " + fragment.getString(R.string.label_calorie_unit)) + fragment.getString(R.string.play_store_link);
                }

                if (sf > 0) {
                    shareSnacks = fragment.getString(R.string.info_share_snacks, ChartFormatter.getDayName(calendar).toLowerCase(), TextInputUtils.formatDecimal(sf) + " " + fragment.getString(R.string.label_calorie_unit)) + fragment.getString(R.string.play_store_link);
                }

                if (df > 0) {
                    shareDinner = fragment.getString(R.string.info_share_dinner, ChartFormatter.getDayName(calendar).toLowerCase(), TextInputUtils.formatDecimal(df) + " " + fragment.getString(R.string.label_calorie_unit)) + fragment.getString(R.string.play_store_link);
                }

                // Exercise totals add getSets from every exercise record and are shown with the
                // calorie unit.
                for (ExerciseRecord e : exercises) {
                    todayExercise += e.getSets();
                }
                if (todayExercise > 0) {
                    shareExercise = fragment.getString(R.string.info_share_activities, ChartFormatter.getDayName(calendar).toLowerCase(), TextInputUtils.formatDecimal(todayExercise) + " " + fragment.getString(R.string.label_calorie_unit)) + fragment.getString(R.string.play_store_link);
                }

                float water = 0;
                String[] waterUnits = fragment.getResources().getStringArray(R.array.water_unit);
                // The water record keeps its unit in getRepeats and its amount in getHeight; the
                // amount is converted only when that unit differs from the preference, so 64 in
                // unit 1 with preference 0 becomes flOzToLitres(64).
                if (bodyMeasurement != null) {
                    if (waterUnit == bodyMeasurement.getRepeats()) water = bodyMeasurement.getHeight();
                    else
                        water = waterUnit == 0 ? UnitConverter.flOzToLitres(bodyMeasurement.getHeight()) : UnitConverter.litresToFlOz(bodyMeasurement.getHeight());
                    shareWater = fragment.getString(R.string.info_share_water_intake, ChartFormatter.getDayName(calendar).toLowerCase(), TextInputUtils.formatDecimalOptional(water) + " " + waterUnits[waterUnit], TextInputUtils.formatDecimalOptional(goalWater) + " " + waterUnits[waterUnit]) + fragment.getString(R.string.play_store_link);
                }
                // The remainder is clamped at zero, and once the goal is met the share text is
                // replaced with the goal-reached text. This also happens with no intake record
                // when goalWater is zero or less.
                float waterLeft = goalWater - water;
                if (waterLeft <= 0) {
                    waterLeft = 0;
                    shareWater = fragment.getString(R.string.info_share_water_intake_goal, ChartFormatter.getDayName(calendar).toLowerCase(), TextInputUtils.formatDecimalOptional(water) + " " + waterUnits[waterUnit]) + fragment.getString(R.string.play_store_link);
                }

                if (ChartFormatter.isToday(calendar.getTimeInMillis())) today = true;

                // recommended calorie ranges per meal, as shares of the daily goal
                String breakfastRecommend = Math.round(goalCalories * .25f) + " - " + Math.round(goalCalories * .35f) + " " + fragment.getString(R.string.label_calorie_unit);
                // With goalCalories 2000 these ranges read 500 - 700, 600 - 800, 0 - 400 and 800 -
                // 1100; Math.round keeps each bound whole.
                String lunchRecommend = Math.round(goalCalories * .30f) + " - " + Math.round(goalCalories * .40f) + " " + fragment.getString(R.string.label_calorie_unit);
                String snacksRecommend = "0 - " + Math.round(goalCalories * .20f) + " " + fragment.getString(R.string.label_calorie_unit);
                String dinnerRecommend = Math.round(goalCalories * .40f) + " - " + Math.round(goalCalories * .55f) + " " + fragment.getString(R.string.label_calorie_unit);

                // The order of these seven entries sets the adapter positions: 0 summary, 1 water,
                // 2 to 5 meals in slot order, 6 exercises. The card listeners cast items.get(pos)
                // according to this order.
                items.add(new SleepEntry((int) exercise, (int) todayExercise, goalCalories, calories, speed, pace, nutrition));
                items.add(new WeightEntry(water, waterUnit, waterLeft, shareWater));
                items.add(new ActivityEntry(0, af, breakfast, breakfastRecommend, R.drawable.ic_breakfast, today, shareBreakfast));
                items.add(new ActivityEntry(1, lf, lunch, lunchRecommend, R.drawable.ic_lunch, today, shareLunch));
                items.add(new ActivityEntry(2, sf, snack, snacksRecommend, R.drawable.ic_snacks, today, shareSnacks));
                items.add(new ActivityEntry(3, df, dinner, dinnerRecommend, R.drawable.ic_dinner, today, shareDinner));
                items.add(new FoodEntry(todayExercise, exercises, today, shareExercise));

                // The adapter keeps a strong reference to the fragment and gets its own copy of
                // the day's date.
                adapter = new DiaryAdapter(fragment, items, calendar);

                return true;
            } catch (Exception e) {
                Crashlytics.log("Exception Handled. " + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            // Resets the list on the main thread before doInBackground fills it.
            items = new ArrayList<>();
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // Skips all view work when the fragment reference is no longer alive, since its views
            // may be gone.
            if (!DeviceLayoutUtils.isReferenceAlive(fragmentRef)) return;
            try {
                final RecyclerView recyclerView = recyclerRef.get();
                // A false status leaves the list invisible, as onRefreshData set it.
                if (!status) return;

                recyclerView.setNestedScrollingEnabled(true);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                // Queues a second visibility call on the view's message queue, so it runs again
                // after the adapter change has been handled.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                });

            } catch (Exception e) {
            }
        }
    }

    /**
     * Chooses a holder per entry from getType, and passes positions to the card listeners, which
     * use them to index items.
     */
    private static class DiaryAdapter extends RecyclerView.Adapter<WaterItemHolder> {

        BaseFragment fragment;
        List<DiaryEntry> items;
        Calendar date;

        /**
         * Copies year, month and day of year into a new Calendar, so later changes the task makes
         * to its own calendar don't reach the date passed as an extra; the time of day is the
         * moment of creation.
         */
        DiaryAdapter(BaseFragment fragment, List<DiaryEntry> items, Calendar selectDate) {
            this.fragment = fragment;
            this.items = items;
            this.date = Calendar.getInstance();
            this.date.set(Calendar.DAY_OF_YEAR, selectDate.get(Calendar.DAY_OF_YEAR));
            this.date.set(Calendar.MONTH, selectDate.get(Calendar.MONTH));
            this.date.set(Calendar.YEAR, selectDate.get(Calendar.YEAR));

        }

        @Override
        public void onBindViewHolder(WaterItemHolder waterItemHolder, int i) {
            // Negative positions are ignored instead of being passed to items.get.
            if (i < 0) return;
            waterItemHolder.bindWaterItem(items.get(i));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }

        @Override
        public WaterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // view types: 0 calorie header, 1 water, 2 meal, 3 activity
            switch (viewType) {
                case 0: {

                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_diary_list, parent, false);
                    // Of the header's callbacks only onItemMoved acts, opening the statistics
                    // screen for the adapter's date without waiting for a result.
                    return new CaloriesSummaryViewHolder(fragment.getContext(), v, new SelectionListener() {
                        @Override
                        public void onItemSelected(int pos) {
                        }

                        @Override
                        public void onRangeSelected(int start, int end) {
                        }

                        @Override
                        public void onItemRemoved(int pos) {
                        }

                        @Override
                        public void onItemMoved(int pos) {
                            Intent intent = new Intent(fragment.getContext(), DiaryStatisticsActivity.class);
                            intent.putExtra("intent_date", date);
                            fragment.startActivity(intent);
                        }
                    });
                }

                case 1: {
                    View v = LayoutInflater.from((parent.getContext())).inflate(R.layout.card_diary_water_type, parent, false);
                    return new WaterLogHolder(fragment.getContext(), v, new SelectionListener() {
                        @Override
                        public void onItemSelected(int pos) {
                            // Uses request code 8001, so onActivityResult reloads the diary even
                            // when this screen is cancelled.
                            Intent intent = new Intent(fragment.getContext(), AddUpdateWaterActivity.class);
                            intent.putExtra("intent_date", date);
                            fragment.startActivityForResult(intent, 8001);
                        }

                        @Override
                        public void onRangeSelected(int start, int end) {

                        }

                        @Override
                        public void onItemRemoved(int pos) {
                            // Shares the text returned by the entry's getName through the intent
                            // picker dialog, then logs a Water share event.
                            if (pos < 0) return;
                            IntentPickerDialog frag = new IntentPickerDialog();
                            Bundle data = new Bundle();
                            data.putString("share_content", items.get(pos).getName());
                            frag.setArguments(data);
                            frag.show(fragment.getFragmentManager(), "intent_picker");
                            App.sendEvent("Water", "Share", "Diary");
                        }

                        @Override
                        public void onItemMoved(int pos) {

                        }
                    });
                }

                case 2: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_diary_food_type, parent, false);
                    return new MealSummaryViewHolder(fragment.getContext(), v, new SelectionListener() {
                        @Override
                        public void onItemSelected(int pos) {

                            // Opens the food and meal search for this card's meal, sending the
                            // slot number the entry returns from getMinutes as meal_type.
                            if (pos < 0) return;

                            ActivityEntry entry = (ActivityEntry) items.get(pos);

                            Intent intent = new Intent(fragment.getContext(), SearchFoodAndMealActivity.class);
                            intent.putExtra("intent_date", date);
                            intent.putExtra("meal_type", entry.getMinutes());
                            fragment.startActivityForResult(intent, 1);
                        }

                        @Override
                        public void onRangeSelected(int pos, int index) {

                            // pos selects the meal entry and index selects the record within it;
                            // records with isCompleted true open UpdateCreatedFoodActivity, all
                            // others UpdateFoodActivity, with request code 2.
                            if (pos < 0 || index < 0) return;
                            DetailedRecord record = (DetailedRecord) ((ActivityEntry) items.get(pos)).getItems().get(index);

                            Intent intent;
                            if (record.isCompleted())
                                intent = new Intent(fragment.getContext(), UpdateCreatedFoodActivity.class);
                            else intent = new Intent(fragment.getContext(), UpdateFoodActivity.class);
                            intent.putExtra("intent_item", record);
                            fragment.startActivityForResult(intent, 2);

                        }

                        @Override
                        public void onItemRemoved(int pos) {
                            // Shares the entry's getName text through the intent picker dialog and
                            // logs a Food share event.
                            if (pos < 0) return;
                            IntentPickerDialog frag = new IntentPickerDialog();
                            Bundle data = new Bundle();
                            data.putString("share_content", items.get(pos).getName());
                            frag.setArguments(data);
                            frag.show(fragment.getFragmentManager(), "intent_picker");
                            App.sendEvent("Food", "Share", "Diary");
                        }

                        @Override
                        public void onItemMoved(int pos) {
                            // Does the same as onItemSelected: opens the search for this meal's
                            // slot with request code 1.
                            if (pos < 0) return;

                            ActivityEntry entry = (ActivityEntry) items.get(pos);

                            Intent intent = new Intent(fragment.getContext(), SearchFoodAndMealActivity.class);
                            intent.putExtra("intent_date", date);
                            intent.putExtra("meal_type", entry.getMinutes());
                            fragment.startActivityForResult(intent, 1);

                        }
                    });
                }

                case 3: {
                    View v = LayoutInflater.from((parent.getContext())).inflate(R.layout.card_diary_activity_type, parent, false);
                    return new ActivitySummaryViewHolder(fragment.getContext(), v, new SelectionListener() {
                        @Override
                        public void onItemSelected(int pos) {
                            // Opens the activity search for the adapter's date with request code
                            // 1, so a RESULT_OK return reloads the list.
                            Intent intent = new Intent(fragment.getContext(), SearchActivityActivity.class);
                            intent.putExtra("intent_date", date);
                            fragment.startActivityForResult(intent, 1);
                        }

                        @Override
                        public void onRangeSelected(int pos, int index) {
                            // The entry at pos is cast to FoodEntry, the exercise entry built last
                            // in the task, and index selects its record; isCompleted picks
                            // UpdateUserActivityActivity over UpdateActivityActivity.
                            if (pos < 0 || index < 0) return;
                            ExerciseRecord record = (ExerciseRecord) ((FoodEntry) items.get(pos)).getItems().get(index);

                            Intent intent;
                            if (record.isCompleted())
                                intent = new Intent(fragment.getContext(), UpdateUserActivityActivity.class);
                            else
                                intent = new Intent(fragment.getContext(), UpdateActivityActivity.class);
                            intent.putExtra("intent_item", record);
                            fragment.startActivityForResult(intent, 2);
                        }

                        @Override
                        public void onItemRemoved(int pos) {
                            // Shares the entry's getName text through the intent picker dialog and
                            // logs an Activity share event.
                            if (pos < 0) return;
                            IntentPickerDialog frag = new IntentPickerDialog();
                            Bundle data = new Bundle();
                            data.putString("share_content", items.get(pos).getName());
                            frag.setArguments(data);
                            frag.show(fragment.getFragmentManager(), "intent_picker");
                            App.sendEvent("Activity", "Share", "Diary");
                        }

                        @Override
                        public void onItemMoved(int pos) {
                            // Opens the activity search for the adapter's date, like
                            // onItemSelected.
                            Intent intent = new Intent(fragment.getContext(), SearchActivityActivity.class);
                            intent.putExtra("intent_date", date);
                            fragment.startActivityForResult(intent, 1);
                        }
                    });
                }
            }
            // Reached only for a view type outside 0 to 3, since every case above returns a
            // holder.
            return null;
        }

    }
}
