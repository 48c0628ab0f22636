/*
 * Shows one day's diary trends as pie charts: calories per meal, the macronutrient split, and the
 * top three activities by calories burned. newInstance stores the date in the arguments, and
 * onCreate reads it back. onCreateView inflates the layout, binds the views through onLoadData,
 * then schedules the load through onRefreshData. LoadTrendsTask queries the goal, food and
 * exercise DAOs off the main thread, then calls the fragment's show methods from onPostExecute.
 * The goal/intake spinner redraws the summary from data the task already loaded, without querying
 * again.
 */
package com.solvizo.healthmate.diary;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.chart.ChartStyles;
import app.base.BaseFragment;
import app.core.text.DeviceLayoutUtils;
import app.core.selection.ArrowDropdownView.OnItemSelectedListener;

import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.crashlytics.android.Crashlytics;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ActivityDao;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.goals.targets.DailyGoals;
import com.solvizo.healthmate.model.goal.Nutrition;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model2.ExerciseRecord;
import com.solvizo.healthmate.model2.SessionRecord;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DiaryTrendsDayFragment extends BaseFragment {
    /**
     * The day whose data is charted. It is set in onCreate from the arguments and passed to
     * LoadTrendsTask on each refresh.
     */
    Calendar selectedDate;

    View rootView;
    PieChart mealTypeChart, macroChart, activityTypeChart;
    Spinner chartTypeSpinner;
    TitleView caloriesTitle;

    /**
     * The arguments bundle survives when the system recreates the fragment, so the date travels
     * there rather than through a field set from outside.
     */
    public static DiaryTrendsDayFragment newInstance(int pageNo, Calendar calendar){
        DiaryTrendsDayFragment fragment=new DiaryTrendsDayFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("position",pageNo);
        // This key is read back in onCreate to restore the selected date.
        bundle.putSerializable("intent_item",calendar);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        // Binds every view the show methods use. It has to run before the task's onPostExecute
        // touches these fields, which the call order in onCreateView ensures.
        mealTypeChart=(PieChart)rootView.findViewById(R.id.meal_type_chart);
        activityTypeChart=(PieChart)rootView.findViewById(R.id.activity_type_chart);
        caloriesTitle=(TitleView)rootView.findViewById(R.id.calories);
        chartTypeSpinner=(Spinner)rootView.findViewById(R.id.chart_type_1);
        macroChart=(PieChart)rootView.findViewById(R.id.macro_chart);

        // Index 0 is the goal and index 1 is the intake. showCaloriesSummary tests for position 1,
        // so reordering these items would swap the two modes.
        List<String> chartType=new ArrayList<>();
        chartType.add(getString(R.string.label_goal));
        chartType.add(getString(R.string.label_intake));
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.row_simple_spinner_item, chartType);
        chartTypeSpinner.setAdapter(spinnerArrayAdapter);
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();

        // The load is posted 200 ms later on the root view's queue, so it starts after the current
        // layout pass rather than inside onCreateView.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadTrendsTask trendsTask=new LoadTrendsTask(DiaryTrendsDayFragment.this,selectedDate);
                trendsTask.execute();
            }
        },200);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_diary_trends_day, container, false);
        // onLoadData must come first, because the refresh ends in code that reads the views it
        // binds.
        onLoadData();
        onRefreshData();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initWithParent(savedInstanceState,this);
        // Fails with an exception if the fragment was not created through newInstance, because the
        // arguments would be null.
        selectedDate=(Calendar) getArguments().getSerializable("intent_item");
    }
    /**
     * Sums calories into one bucket per meal type: 0 breakfast, 1 lunch, 2 dinner, 3 snacks.
     * Entries with any other meal type are ignored. For example, breakfast entries of 200 and 150
     * give a single 350 slice, and a meal with no entries gets no slice.
     */
    private void showMealTypeChart(List<DetailedRecord> foodEntries){
        float breakfastCal=0, lunchCal=0, dinnerCal=0,snacksCal=0;
        for(int g=0;g<foodEntries.size();g++){
            DetailedRecord currFoodEntry=foodEntries.get(g);
            if(currFoodEntry.getMealType()==0){
                // getDuration is used as the calorie value of a food entry here and in
                // showCaloriesSummary.
                breakfastCal+=currFoodEntry.getDuration();
            }
            else if(currFoodEntry.getMealType()==1){
                lunchCal+=currFoodEntry.getDuration();
            }
            else if(currFoodEntry.getMealType()==2){
                dinnerCal+=currFoodEntry.getDuration();
            }
            else if(currFoodEntry.getMealType()==3){
                snacksCal+=currFoodEntry.getDuration();
            }
        }

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        // The label array is indexed by the same 0 to 3 meal type codes, so it needs at least four
        // items.
        String[] mealLabel=getResources().getStringArray(R.array.food_type);
        if(breakfastCal>0) entries.add(new PieEntry(breakfastCal,mealLabel[0]));
        if(lunchCal>0)entries.add(new PieEntry(lunchCal,mealLabel[1]));
        if(dinnerCal>0)entries.add(new PieEntry(dinnerCal,mealLabel[2]));
        if(snacksCal>0)entries.add(new PieEntry(snacksCal,mealLabel[3]));

        PieDataSet dataSet=ChartStyles.stylePieDataSet(getActivity(),entries,ChartStyles.PALETTE_ALT);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Slice values are truncated, not rounded, so 349.7 is shown as 349.
                return String.valueOf((int) value);
            }
        });

        ChartStyles.stylePieChart(mealTypeChart);
        mealTypeChart.setData(data);
        mealTypeChart.setCenterText(getString(R.string.label_calorie_unit));
        ChartStyles.styleLegend(mealTypeChart);
        ChartStyles.animateChart(mealTypeChart);
    }

    /**
     * Fills the calories title and the macro chart from either the day's intake (spinner position
     * 1) or the stored goal. Each spinner change calls it again with the same lists.
     */
    private void showCaloriesSummary(List<DetailedRecord> foodEntries, Nutrition goals){
        float calories=0;
        float carbs=0,protein=0, fat=0;
        // The title is rebuilt by appending, so it is reset here first on every call. Otherwise
        // repeated calls would keep growing the text.
        caloriesTitle.setText(getString(R.string.label_calories)+" : ");

        boolean dataExists=true;
        if(chartTypeSpinner.getSelectedPosition()==1){
            // Only intake mode can have no data. Goal mode always draws the chart from the goal's
            // values.
            if( foodEntries.size()==0) dataExists=false;
            for(int g=0;g<foodEntries.size();g++){
                DetailedRecord currFoodEntry=foodEntries.get(g);
                calories+=currFoodEntry.getDuration();
                carbs+=currFoodEntry.getCarbs();
                protein+=currFoodEntry.getProtein();
                fat+=currFoodEntry.getFat();
            }
            // Intake calories are cast to int before display, so 1849.6 becomes 1849.
            caloriesTitle.setText(caloriesTitle.getText()+" "+((int)calories));
        }
        else{
            carbs=goals.getCarb();
            protein=goals.getProtein();
            fat=goals.getFat();
            caloriesTitle.setText(caloriesTitle.getText()+" "+(goals.getCalories()));
        }
        caloriesTitle.setText(caloriesTitle.getText()+" "+getString(R.string.label_calorie_unit));

        if(!dataExists){

            rootView.findViewById(R.id.label).setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the chart's space, so the layout does not jump when
            // toggling modes.
            macroChart.setVisibility(View.INVISIBLE);
        }
        else{

            rootView.findViewById(R.id.label).setVisibility(View.GONE);
            macroChart.setVisibility(View.VISIBLE);
            ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
            String[] macroLabel=getResources().getStringArray(R.array.macro_type);
            // A macro at zero or below gets no slice. If all three are zero, the chart gets an
            // empty data set.
            if(carbs>0)entries.add(new PieEntry(carbs,macroLabel[0]));
            if(protein>0) entries.add(new PieEntry(protein,macroLabel[1]));
            if(fat>0) entries.add(new PieEntry(fat,macroLabel[2]));

            PieDataSet dataSet=ChartStyles.stylePieDataSet(getActivity(),entries,ChartStyles.PALETTE_ALT);
            PieData data = new PieData(dataSet);
            data.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return String.valueOf((int) value);
                }
            });

            ChartStyles.stylePieChart(macroChart);
            macroChart.setData(data);
            macroChart.setCenterText(getString(R.string.label_macro_unit));
            ChartStyles.styleLegend(macroChart);
            ChartStyles.animateChart(macroChart);
        }
    }

    /**
     * Expects at least three entries and reads only the first three. The caller passes topItems
     * only when it holds exactly three entries, already sorted by calories in descending order.
     */
    private void showActivityChart(List<ExerciseRecord> exerciseEntries)
    {
        float activity1 = exerciseEntries.get(0).getCalories();
        float activity2 = exerciseEntries.get(1).getCalories();
        float activity3 = exerciseEntries.get(2).getCalories();

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        // An activity with zero calories is left out, so the chart can show fewer than three
        // slices.
        if(activity1>0) entries.add(new PieEntry(activity1,exerciseEntries.get(0).getName()));
        if(activity2>0) entries.add(new PieEntry(activity2,exerciseEntries.get(1).getName()));
        if(activity3>0) entries.add(new PieEntry(activity3,exerciseEntries.get(2).getName()));

        PieDataSet dataSet=ChartStyles.stylePieDataSet(getActivity(),entries,ChartStyles.PALETTE_ALT);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return String.valueOf((int) value);
            }
        });

        ChartStyles.stylePieChart(activityTypeChart);
        activityTypeChart.setData(data);
        activityTypeChart.setCenterText(getString(R.string.label_calorie_unit));
        ChartStyles.styleLegend(activityTypeChart);
        ChartStyles.animateChart(activityTypeChart);
    }

    /**
     * A static class holding weak references does not keep the fragment alive while the background
     * work runs. onPostExecute checks that the fragment still exists before using it.
     */
    private static class LoadTrendsTask extends AsyncTask<Void,Void,Boolean> {
        WeakReference<BaseFragment> fragmentRef;
        WeakReference<Calendar> calendarRef;
        /**
         * These fields are written in doInBackground and read in onPostExecute, which AsyncTask
         * runs in that order.
         */
        List<DetailedRecord>foodEntries;
        List<ExerciseRecord> topItems;
        Nutrition goal;
        LoadTrendsTask(BaseFragment fragment,Calendar calendar){
            fragmentRef=new WeakReference<BaseFragment>(fragment);
            calendarRef=new WeakReference<Calendar>(calendar);
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                Calendar calendar=calendarRef.get();
                // Looks up a stored goal of kind 4 for the day. When none exists, a daily
                // nutrition goal is computed for that time instead.
                SessionRecord session=GoalDao.getGoal(4,calendar.getTimeInMillis());
                Nutrition temp=null;
                if(session!=null){
                    // A stored goal is parsed from its JSON; otherwise the daily goal is computed
                    Type nutritionType = new TypeToken<Nutrition>() {
                    }.getType();
                    temp= new Gson().fromJson(session.getData(), nutritionType);
                }
                else{
                    temp = DailyGoals.getNutritionGoal(calendar.getTimeInMillis());
                }
                goal=temp;
                foodEntries= FoodDiaryDao.getEntries(calendar.getTimeInMillis());

                List<ExerciseRecord> exerciseEntries=ActivityDao.getEntries(calendar.getTimeInMillis());

                // Stays empty unless at least three exercise entries remain after filtering, so it
                // always holds either zero or three items.
                topItems=new ArrayList<>();
                // Drop entries of type 4 and 5, restarting the scan after each removal
                for(int j=0;j<exerciseEntries.size();j++)
                {
                    ExerciseRecord e=exerciseEntries.get(j);

                    if(e.getType()== 4)
                    {
                        exerciseEntries.remove(j);
                        // Setting j to -1 makes the loop's increment restart the scan at index 0.
                        // Removal shifts later items left, so restarting avoids skipping the one
                        // that moved into slot j.
                        j=-1;
                        continue;
                    }
                    // This is reached only for entries that are not type 4, since a type 4 entry
                    // continues the loop above.
                    if(exerciseEntries.get(j).getType()== 5)
                    {
                        exerciseEntries.remove(j);
                        j=-1;
                    }
                }

                // With fewer than three remaining entries, no activity chart is built at all.
                if(exerciseEntries.size()>=3)
                {
                    Collections.sort(exerciseEntries, new Comparator<ExerciseRecord>() {
                        @Override
                        public int compare(ExerciseRecord o1, ExerciseRecord o2) {
                            // Sorts in descending order of calories. For example, 80, 300 and 120
                            // become 300, 120, 80, and the first three are kept.
                            return o2.getCalories() - o1.getCalories();
                        }
                    });

                    for (int i = 0; i < 3; i++)
                    {
                        topItems.add(exerciseEntries.get(i));
                    }
                }


            }
            catch (Exception e){
                // Any failure while loading is logged and swallowed. The fields set before the
                // failure keep their values and the rest stay null.
                Crashlytics.log("Exception Handled. "+e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try{
                // Stops when the fragment has gone, for example after the user leaves the page
                // before the load completes.
                if(!DeviceLayoutUtils.isReferenceAlive(fragmentRef)) return;
                DiaryTrendsDayFragment fragment=(DiaryTrendsDayFragment) fragmentRef.get();
                // The summary container is always shown once data arrives. Only the meal and
                // activity containers depend on what was found.
                fragment.rootView.findViewById(R.id.container1).setVisibility(View.VISIBLE);
                fragment.showCaloriesSummary(foodEntries,goal);
                fragment.showCaloriesSummary(foodEntries,goal);
                // The listener captures the loaded lists, so switching between goal and intake
                // redraws from memory without querying the DAOs again.
                fragment.chartTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(View view, int selectedItemIndex) {
                        fragment.showCaloriesSummary(foodEntries,goal);
                    }
                });

                // The meal chart is shown only when there are food entries. The activity chart is
                // shown only when exactly three top activities exist, which matches what
                // showActivityChart needs.
                if(foodEntries.size()>0 || topItems.size()>0){
                    if(foodEntries.size()>0)
                    {
                        fragment.rootView.findViewById(R.id.container2).setVisibility(View.VISIBLE);
                        fragment.showMealTypeChart(foodEntries);
                    }
                    else fragment.rootView.findViewById(R.id.container2).setVisibility(View.GONE);
                    if(topItems.size()==3)
                    {
                        fragment.rootView.findViewById(R.id.container3).setVisibility(View.VISIBLE);
                        fragment.showActivityChart(topItems);
                    }
                    else fragment.rootView.findViewById(R.id.container3).setVisibility(View.GONE);
                }

                else{
                    fragment.rootView.findViewById(R.id.container2).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.container3).setVisibility(View.GONE);
                }
            }
            catch (Exception e){
                // Errors while drawing, such as missing data from a failed load, are logged and
                // swallowed instead of crashing the screen.
                Crashlytics.log("Exception Handled. "+e.getMessage());
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every start of the fragment, so this initialization repeats each time
        // the fragment returns to the foreground, not just on first creation.
        onInitialize();
    }

}
