/*
 * Builds three trend sections from lists passed in as fragment arguments: diary records (titled
 * calories gained), water measurements and exercise records (titled calories burned). Each section
 * shows either a line chart or a monthly bar chart, chosen by its spinner, and the diary section
 * also gets a pie chart of average calories per meal type. onCreate reads the lists once, and
 * onCreateView binds the views through onLoadData. Every onStart then registers listeners in
 * onInitialize and rebuilds all charts in onRefreshData. Daily and monthly values come from
 * walking a list in order and merging neighbouring entries that share a calendar day or month. A
 * spinner change rebuilds only its own section, and each save button asks for storage write
 * permission before exporting the chart that is shown.
 */
package com.solvizo.healthmate.diary;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.base.BaseFragment;
import app.chart.BaseValueFormatter;
import app.chart.ChartMarkerView;
import app.chart.ChartStyles;
import app.prefs.AppPreferences;
import app.core.text.AppThemeUtils;
import app.core.text.ChartFormatter;
import app.core.text.TextInputUtils;
import app.core.selection.ArrowDropdownView;

import com.android.droidinfinity.commonutilities.permission.PermissionManager;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model2.BodyMeasurement;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model2.ExerciseRecord;
import com.solvizo.healthmate.model.goal.Metrics;
import com.solvizo.healthmate.model.goal.Session;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements both listener interfaces so the three spinners and three save buttons all report to
 * this one instance, which dispatches on the view id.
 */
public class DiaryTrendsFragment extends BaseFragment implements ArrowDropdownView.OnItemSelectedListener, View.OnClickListener {

    /**
     * The inflated layout; every findViewById in this class goes through it, so onCreateView must
     * assign it before onLoadData or onRefreshData runs.
     */
    View rootView;

    /**
     * The source lists read from the arguments. Entries of one day or month merge only when they
     * sit next to each other, so every grouping below expects each list ordered by getCreatedAt; a
     * day that reappears later in the list starts a second group.
     */
    ArrayList<DetailedRecord> diaryEntries;
    ArrayList<BodyMeasurement> waterEntries;
    ArrayList<ExerciseRecord> activityEntries;

    /**
     * Each section owns a line chart and a bar chart; the setup methods hide one of the pair and
     * build the other, according to the section's spinner.
     */
    LineChart foodDayChart, activityDayChart, waterDayChart;
    BarChart foodMonthChart, activityMonthChart, waterMonthChart;
    PieChart mealTypeChart;

    /**
     * Index 0 on a spinner selects the line chart and any other index selects the monthly bar
     * chart; the save callbacks read the same index to pick which chart to export.
     */
    Spinner foodChartTypeSpinner, waterChartTypeSpinner, activityChartTypeSpinner;
    View foodSaveButton, waterSaveButton, activitySaveButton;

    /**
     * Index into the water_unit string array, read from preferences on each refresh; it suffixes
     * the water title and is stored on every monthly water group.
     */
    int waterUnit;

    /**
     * The bundle keys written here must match the keys read back in onCreate; a renamed key
     * leaves that list null.
     */
    public static DiaryTrendsFragment newInstance(int position, ArrayList<DetailedRecord> s, ArrayList<BodyMeasurement> w, ArrayList<ExerciseRecord> a) {
        DiaryTrendsFragment fragment = new DiaryTrendsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelableArrayList("Diary", s);
        bundle.putParcelableArrayList("Water", w);
        bundle.putParcelableArrayList("Activity", a);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initWithParent(savedInstanceState, this);
        // getArguments is read without a null check, so the fragment is expected to be built
        // through newInstance; a list passed in as null stays null here and the size checks in
        // onRefreshData and onItemSelected would then throw.
        diaryEntries = getArguments().getParcelableArrayList("Diary");
        waterEntries = getArguments().getParcelableArrayList("Water");
        activityEntries = getArguments().getParcelableArrayList("Activity");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment machinery;
        // rootView is assigned before onLoadData because that method looks up every child through
        // it.
        rootView = inflater.inflate(R.layout.layout_diary_trends_overall, container, false);
        onLoadData();
        return rootView;
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        // Listeners are attached here, and onStart calls this only after onCreateView has run
        // onLoadData, so the spinner and button fields are already bound rather than null.
        waterChartTypeSpinner.setItemSelectedListener(this);
        waterSaveButton.setOnClickListener(this);

        foodChartTypeSpinner.setItemSelectedListener(this);
        foodSaveButton.setOnClickListener(this);

        activityChartTypeSpinner.setItemSelectedListener(this);
        activitySaveButton.setOnClickListener(this);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        // The numbered ids pair up by section: _1 is diary/food, _2 is water, _3 is activity, and
        // onItemSelected and onClick switch on the same ids.
        foodChartTypeSpinner = (Spinner) rootView.findViewById(R.id.chart_type_1);
        foodDayChart = (LineChart) rootView.findViewById(R.id.food_day_chart);
        foodMonthChart = (BarChart) rootView.findViewById(R.id.food_month_chart);
        foodSaveButton = rootView.findViewById(R.id.save_to_gallery_1);
        mealTypeChart = (PieChart) rootView.findViewById(R.id.meal_type_chart);

        waterChartTypeSpinner = (Spinner) rootView.findViewById(R.id.chart_type_2);
        waterDayChart = (LineChart) rootView.findViewById(R.id.water_day_chart);
        waterMonthChart = (BarChart) rootView.findViewById(R.id.water_month_chart);
        waterSaveButton = rootView.findViewById(R.id.save_to_gallery_2);

        activityChartTypeSpinner = (Spinner) rootView.findViewById(R.id.chart_type_3);
        activityDayChart = (LineChart) rootView.findViewById(R.id.activity_day_chart);
        activityMonthChart = (BarChart) rootView.findViewById(R.id.activity_month_chart);
        activitySaveButton = rootView.findViewById(R.id.save_to_gallery_3);

        // One adapter instance backs all three spinners, so they offer the same choices. Selecting
        // index 0 starts every section on its line chart, and this happens before onInitialize
        // registers this fragment as their listener.
        ArrayAdapter<CharSequence> xAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.chart_type, R.layout.row_simple_spinner_item);
        waterChartTypeSpinner.setAdapter(xAdapter);
        foodChartTypeSpinner.setAdapter(xAdapter);
        activityChartTypeSpinner.setAdapter(xAdapter);
        waterChartTypeSpinner.selectItem(0);
        foodChartTypeSpinner.selectItem(0);
        activityChartTypeSpinner.selectItem(0);
        ((TitleView) rootView.findViewById(R.id.title1)).setText(getString(R.string.label_calories_gained) + " (" + getString(R.string.label_calorie_unit) + ")");
        ((TitleView) rootView.findViewById(R.id.title2)).setText(getString(R.string.label_calories_burned) + " (" + getString(R.string.label_calorie_unit) + ")");
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        // The chart setup below passes getActivity() for colors and styling, so nothing is built while it
        // yields null.
        if(getActivity() == null){
            return;
        }
        // Re-read on every refresh, so a unit changed in preferences shows up the next time the
        // fragment starts; the default 0 picks the first entry of water_unit.
        waterUnit = AppPreferences.getInt("default_water_unit", 0);

        // Both containers tied to diary data are hidden when the diary list is empty, so the food
        // and meal type builders only ever run with at least one diary entry.
        if (diaryEntries.size() > 0) {
            rootView.findViewById(R.id.container2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.container3).setVisibility(View.VISIBLE);
            setupFoodChart();
            setupMealTypeChart();
        } else {
            rootView.findViewById(R.id.container2).setVisibility(View.GONE);
            rootView.findViewById(R.id.container3).setVisibility(View.GONE);
        }

        // The water container is shown only with at least one measurement, which keeps
        // setupWaterChart away from an empty list.
        if (waterEntries.size() > 0) {
            rootView.findViewById(R.id.container1).setVisibility(View.VISIBLE);
            setupWaterChart();
        } else {
            rootView.findViewById(R.id.container1).setVisibility(View.GONE);
        }


        if (activityEntries.size() > 0) {
            rootView.findViewById(R.id.container4).setVisibility(View.VISIBLE);
            setupActivityChart();
        } else {
            // With no activity entries, portrait removes the container from layout (GONE), while
            // landscape keeps its space empty (INVISIBLE).
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                rootView.findViewById(R.id.container4).setVisibility(View.GONE);
            }else{
                rootView.findViewById(R.id.container4).setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * The title is rebuilt on every call so its unit suffix follows waterUnit; waterUnit must be a
     * valid index into water_unit or the array lookup throws. The chart not selected is set GONE
     * before the other is built, so only one of the pair is ever visible.
     */
    private void setupWaterChart() {
        ((TitleView) rootView.findViewById(R.id.water_intake)).setText(getString(R.string.label_water_intake) + " (" + getResources().getStringArray(R.array.water_unit)[waterUnit] + ") ");
        if (waterChartTypeSpinner.getSelectedIndex() == 0) {
            waterMonthChart.setVisibility(View.GONE);
            setupWaterDayChart();
            waterDayChart.setVisibility(View.VISIBLE);
            ChartStyles.animateChart(waterDayChart);
        } else {
            waterDayChart.setVisibility(View.GONE);
            setupWaterMonthChart();
            waterMonthChart.setVisibility(View.VISIBLE);
            ChartStyles.animateChart(waterMonthChart);
        }
    }

    /**
     * Plots one point per measurement, with x as the list index and no merging by day. getHeight
     * feeds the intake line and getWaist the ideal line at the same x; three entries give x = 0, 1
     * and 2 on both lines.
     */
    private void setupWaterDayChart() {
        ArrayList<Entry> entries1 = new ArrayList<>();
        ArrayList<Entry> entries2 = new ArrayList<>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < waterEntries.size(); i++) {
            entries1.add(new Entry(i, waterEntries.get(i).getHeight()));
            entries2.add(new Entry(i, waterEntries.get(i).getWaist()));
        }

        LineDataSet waterDataSet = new LineDataSet(entries1, getString(R.string.label_water_intake));
        LineDataSet idealDataSet = new LineDataSet(entries2, getString(R.string.label_ideal_water_intake));

        // The whole three-colour array goes to the intake series, while the ideal series gets only
        // its second colour.
        int[] colors = {AppThemeUtils.getResourceColor(getActivity(), R.color.color_water_progress), AppThemeUtils.getResourceColor(getActivity(), R.color.color_water_bubble), AppThemeUtils.getResourceColor(getActivity(), R.color.color_water_progress)};
        ChartStyles.styleLineDataSetColors(getActivity(), waterDataSet, colors);
        ChartStyles.styleLineDataSet(getActivity(), idealDataSet, colors[1]);


        dataSets.add(waterDataSet);
        dataSets.add(idealDataSet);

        LineData lineData = new LineData(dataSets);
        waterDayChart.setData(lineData);
        ChartStyles.styleLineChart(waterDayChart);
        ChartStyles.styleXAxis(waterDayChart);
        ChartStyles.styleYAxes(waterDayChart);
        ChartStyles.styleLegend(waterDayChart);

        waterDayChart.getAxisLeft().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase yAxis) {
                return TextInputUtils.formatDecimalOptional(value);
            }
        });

        // The axis passes float positions; the cast truncates, so 1.7 would read entry 1.
        // Positions below 0 or at or past the list size get blank labels, so axis ticks beyond the
        // data print nothing.
        waterDayChart.getXAxis().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float fraction, AxisBase axis) {
                if (fraction < 0)
                    return "";
                if (fraction >= waterEntries.size())
                    return "";

                // With two or fewer points only the first one is labelled
                if (waterEntries.size() <= 2) {
                    if (fraction != 0)
                        return "";
                    return ChartFormatter.formatDay(waterEntries.get(0).getCreatedAt());
                }
                return ChartFormatter.formatDay(waterEntries.get((int) fraction).getCreatedAt());
            }
        });


        // The marker reads getHeight of the entry at the highlighted x, so its text is the intake
        // value at that index whichever of the two lines is touched.
        waterDayChart.setMarker(new ChartMarkerView(getContext()) {
            @Override
            public void refreshContent(Entry entry, Highlight highlight) {
                super.refreshContent(entry, highlight);
                TextInputUtils.setFormattedFloat(getMarkerText(), waterEntries.get((int) entry.getX()).getHeight(), true);

            }
        });


        // The visible window spans the first to the last index: 8 entries give a range of 7, and a
        // single entry gives 0.
        waterDayChart.setVisibleXRangeMaximum((float) (waterEntries.size() - 1));

    }


    /**
     * Averages water per calendar month. A new Session opens whenever the month or year differs
     * from the previous entry; inside it calories holds the running getHeight sum, steps the entry
     * count and duration the time of the month's first entry. For example, 2000, 2500 and 3000 in
     * one month give a sum of 7500, a count of 3 and a bar of 2500.
     */
    private void setupWaterMonthChart() {
        Calendar calendar = Calendar.getInstance();

        List<BarEntry> entries = new ArrayList<>();
        ArrayList<Session> sessions = new ArrayList<>();
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        // Month 0 with year 0 does not match a real Gregorian date, whose YEAR is at least 1, so
        // the first entry always opens a new group.
        int month = 0, year = 0;
        Session group = null;
        for (int i = 0; i < waterEntries.size(); i++) {
            calendar.setTimeInMillis(waterEntries.get(i).getCreatedAt());

            if (calendar.get(Calendar.MONTH)
                    == month && calendar.get(Calendar.YEAR) == year) {
                if (group != null) {

                    group.setCalories(group.getCalories() + waterEntries.get(i).getHeight());
                    group.setSteps(group.getSteps() + 1);

                }
            } else {
                // A finished group is only added when the next month begins, which is why the last
                // open group is added after the loop.
                if (group != null)
                    sessions.add(group);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
                group = new Session();
                group.setDuration(calendar.getTimeInMillis());
                group.setCalories(waterEntries.get(i).getHeight());
                group.setSteps(1);
            }
        }
        if (group != null)
            sessions.add(group);

        // Every group starts with steps at 1, so the division always has a divisor of at least 1.
        // distance becomes the monthly average, which is the value plotted, and reserved records
        // the current unit.
        for (int i = 0; i < sessions.size(); i++) {
            sessions.get(i).setDistance(sessions.get(i).getCalories() / sessions.get(i).getSteps());
            sessions.get(i).setReserved(waterUnit);
            entries.add(new BarEntry(i, sessions.get(i).getDistance()));
        }


        BarDataSet monthDataSet = new BarDataSet(entries, getString(R.string.label_average) + " " + getString(R.string.label_water_intake));
        ChartStyles.styleDataSet(getActivity(), monthDataSet, AppThemeUtils.getResourceColor(getActivity(), R.color.color_water_progress));
        monthDataSet.setDrawValues(true);
        dataSets.add(monthDataSet);

        BarData barData = new BarData(dataSets);
        waterMonthChart.setData(barData);
        ChartStyles.styleBarChart(waterMonthChart);
        ChartStyles.styleXAxis(waterMonthChart);
        ChartStyles.styleYAxes(waterMonthChart);
        ChartStyles.styleLegend(waterMonthChart);

        waterMonthChart.getAxisLeft().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase yAxis) {
                return TextInputUtils.formatDecimalOptional(value);
            }
        });

        // Labels use the time of each month's first entry. With two months only index 0 gets a
        // label; with three or more, each whole index prints its own month.
        waterMonthChart.getXAxis().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float fraction, AxisBase axis) {
                if (fraction < 0)
                    return "";
                if (fraction >= sessions.size())
                    return "";


                if (sessions.size() <= 2) {
                    if (fraction != 0)
                        return "";
                    return ChartFormatter.formatMonth(sessions.get(0).getDuration());
                }
                return ChartFormatter.formatMonth(sessions.get((int) fraction).getDuration());
            }
        });
        // Shows every monthly bar in one window: 12 months give a range of 11.
        waterMonthChart.setVisibleXRangeMaximum((float) (sessions.size() - 1));

    }


    /**
     * Applies the same spinner rule as the water section; the diary titles are fixed in
     * onLoadData, so nothing here depends on a unit.
     */
    private void setupFoodChart() {
        if (foodChartTypeSpinner.getSelectedIndex() == 0) {
            foodMonthChart.setVisibility(View.GONE);
            setupFoodDayChart();
            foodDayChart.setVisibility(View.VISIBLE);
            ChartStyles.animateChart(foodDayChart);
        } else {
            foodDayChart.setVisibility(View.GONE);
            setupFoodMonthChart();
            foodMonthChart.setVisibility(View.VISIBLE);
            ChartStyles.animateChart(foodMonthChart);
        }
    }

    /**
     * Sums getDuration per calendar day. A new Metrics opens when the day, month or year changes;
     * value holds the day's total and level counts the entries in it. For example, 300, 500 and
     * 700 on one day, then 400 on the next, plot (0, 1500) and (1, 400).
     */
    private void setupFoodDayChart() {
        Calendar calendar = Calendar.getInstance();
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        ArrayList<Metrics> datasetLabel = new ArrayList<>();
        // DAY_OF_MONTH starts at 1, so the 0 start values never match and the first entry always
        // opens a record.
        int day = 0, month = 0, year = 0;
        Metrics record = null;
        for (int i = 0; i < diaryEntries.size(); i++) {
            calendar.setTimeInMillis(diaryEntries.get(i).getCreatedAt());

            if (calendar.get(Calendar.DAY_OF_MONTH)
                    == day && calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.YEAR) == year) {
                if (record != null) {
                    record.setValue(record.getValue() + diaryEntries.get(i).getDuration());
                    record.setLevel(record.getLevel() + 1);

                }
            } else {
                if (record != null) {
                    datasetLabel.add(record);
                }
                day = calendar.get(Calendar.DAY_OF_MONTH);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);

                record = new Metrics();
                record.setTimestamp(calendar.getTimeInMillis());
                record.setValue(diaryEntries.get(i).getDuration());
                record.setLevel(1);

            }

        }
        // The record for the last day is still open when the loop ends and is added here.
        if (record != null)
            datasetLabel.add(record);
        for (int i = 0; i < datasetLabel.size(); i++) {
            entries.add(new Entry(i, datasetLabel.get(i).getValue()));
        }
        LineDataSet caloriesGainedDataSet = new LineDataSet(entries, getString(R.string.title_calories));
        ChartStyles.styleLineDataSetColors(getActivity(), caloriesGainedDataSet, ChartStyles.PALETTE_DEFAULT);
        dataSets.add(caloriesGainedDataSet);
        LineData lineData = new LineData(dataSets);
        foodDayChart.setData(lineData);
        ChartStyles.styleLineChart(foodDayChart);
        ChartStyles.styleXAxis(foodDayChart);
        ChartStyles.styleYAxes(foodDayChart);
        ChartStyles.styleLegend(this.foodDayChart);

        foodDayChart.setVisibility(View.VISIBLE);


        // Each label is the timestamp of that day's first entry. The bounds checks keep the
        // truncating cast inside datasetLabel.
        foodDayChart.getXAxis().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float fraction, AxisBase axis) {
                if (fraction < 0)
                    return "";
                if (fraction < 0)
                    return "";
                if (fraction >= datasetLabel.size())
                    return "";

                if (datasetLabel.size() <= 2) {
                    if (fraction != 0)
                        return "";
                    return ChartFormatter.formatDay(datasetLabel.get(0).getTimestamp());
                }
                return ChartFormatter.formatDay(datasetLabel.get((int) fraction).getTimestamp());
            }
        });

        // The marker shows the same day total the point is drawn at, looked up by the highlighted
        // x index.
        foodDayChart.setMarker(new ChartMarkerView(getContext()) {
            @Override
            public void refreshContent(Entry entry, Highlight highlight) {
                super.refreshContent(entry, highlight);
                TextInputUtils.setFormattedFloat(getMarkerText(), datasetLabel.get((int) entry.getX()).getValue());

            }
        });


        // The window covers all days: 5 days give a range of 4.
        foodDayChart.setVisibleXRangeMaximum((float) (datasetLabel.size() - 1));
        ChartStyles.animateChart((Chart) foodDayChart);

    }


    /**
     * Works in two passes. The first collapses entries into a fresh DetailedRecord per day holding
     * the day's total getDuration, so the argument records are never modified. The second groups
     * those days by month, so each bar is the average over the days actually logged, not over
     * calendar days. For example, day totals of 1800 and 2200 in one month give a bar of 2000, and
     * a day with no entry does not lower it.
     */
    private void setupFoodMonthChart() {
        Calendar calendar = Calendar.getInstance();

        List<BarEntry> entries = new ArrayList<>();
        ArrayList<Session> datasetLabel = new ArrayList<>();
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        int day = 0, month = 0, year = 0;
        List<DetailedRecord> records = new ArrayList<>();
        DetailedRecord record = null;
        for (int i = 0; i < diaryEntries.size(); i++) {
            calendar.setTimeInMillis(diaryEntries.get(i).getCreatedAt());

            if (calendar.get(Calendar.DAY_OF_MONTH)
                    == day && calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.YEAR) == year) {
                if (record != null) {

                    record.setDuration(record.getDuration() + diaryEntries.get(i).getDuration());

                }
            } else {
                if (record != null)
                    records.add(record);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);

                record = new DetailedRecord();
                record.setCreatedAt(calendar.getTimeInMillis());
                record.setDuration(diaryEntries.get(i).getDuration());

            }

        }
        if (record != null)
            records.add(record);
        // Month and year are reset so the first day record opens a group; day is no longer
        // compared in this pass.
        month = 0;
        year = 0;
        Session group = null;
        for (int i = 0; i < records.size(); i++) {
            calendar.setTimeInMillis(records.get(i).getCreatedAt());

            if (calendar.get(Calendar.MONTH)
                    == month && calendar.get(Calendar.YEAR) == year) {
                if (group != null) {

                    group.setCalories(group.getCalories() + records.get(i).getDuration());
                    group.setSteps(group.getSteps() + 1);

                }
            } else {
                if (group != null)
                    datasetLabel.add(group);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
                group = new Session();
                // Stores the timestamp of the month's first logged day, which the x-axis later
                // passes to formatMonth.
                group.setDuration(calendar.getTimeInMillis());
                group.setCalories(records.get(i).getDuration());
                group.setSteps(1);
            }
        }
        if (group != null)
            datasetLabel.add(group);

        for (int i = 0; i < datasetLabel.size(); i++) {
            // Here steps counts days rather than entries, so distance is the month's total divided
            // by its logged days.
            datasetLabel.get(i).setDistance(datasetLabel.get(i).getCalories() / datasetLabel.get(i).getSteps());
            entries.add(new BarEntry(i, datasetLabel.get(i).getDistance()));
        }


        BarDataSet caloriesGainedDataSet = new BarDataSet(entries, getString(R.string.label_average) + " " + getString(R.string.label_calories_gained));
        ChartStyles.styleDataSet(getActivity(), caloriesGainedDataSet, ChartStyles.PALETTE_DEFAULT[0]);
        caloriesGainedDataSet.setDrawValues(true);
        dataSets.add(caloriesGainedDataSet);

        BarData barData = new BarData(dataSets);
        foodMonthChart.setData(barData);
        ChartStyles.styleBarChart(foodMonthChart);
        ChartStyles.styleXAxis(foodMonthChart);
        ChartStyles.styleYAxes(foodMonthChart);
        ChartStyles.styleLegend(this.foodMonthChart);

        foodMonthChart.getAxisLeft().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase yAxis) {
                // This left axis uses formatDecimal, while both water charts use
                // formatDecimalOptional.
                return TextInputUtils.formatDecimal(value);
            }
        });

        foodMonthChart.getXAxis().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float fraction, AxisBase axis) {
                if (fraction < 0)
                    return "";
                if (fraction < 0)
                    return "";
                if (fraction >= datasetLabel.size())
                    return "";


                if (datasetLabel.size() <= 2) {
                    if (fraction != 0)
                        return "";
                    return ChartFormatter.formatMonth(datasetLabel.get(0).getDuration());
                }
                return ChartFormatter.formatMonth(datasetLabel.get((int) fraction).getDuration());
            }
        });
        foodMonthChart.setVisibleXRangeMaximum((float) (datasetLabel.size() - 1));

    }


    /**
     * Splits diary entries by getRepeats values 0 to 3, in the order of the food_type labels used
     * below; any other value is left out of the pie. Each type's total is then divided by the
     * number of days it appears on.
     */
    private void setupMealTypeChart() {


        Calendar calendar = Calendar.getInstance();
        List<DetailedRecord> diary1 = new ArrayList<>();
        List<DetailedRecord> diary2 = new ArrayList<>();
        List<DetailedRecord> diary3 = new ArrayList<>();
        List<DetailedRecord> diary4 = new ArrayList<>();

        for (int i = 0; i < diaryEntries.size(); i++) {
            DetailedRecord record = diaryEntries.get(i);
            if (record.getRepeats() == 0) {
                diary1.add(record);
            } else if (record.getRepeats() == 1) {
                diary2.add(record);
            } else if (record.getRepeats() == 2) {
                diary3.add(record);
            } else if (record.getRepeats() == 3) {
                diary4.add(record);
            }
        }
        // Each meal type is averaged over the number of distinct days it was logged on
        int day = 0, month = 0, year = 0;
        float avgCalories1 = 0;
        int sessionCount1 = 0;
        // A day is counted once per run of adjacent entries. Breakfast entries of 300 and 200 on
        // day one and 400 on day two give a total of 900 over 2 days.
        for (int i = 0; i < diary1.size(); i++) {
            calendar.setTimeInMillis(diary1.get(i).getCreatedAt());

            if (calendar.get(Calendar.DAY_OF_MONTH)
                    == day && calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.YEAR) == year) {
                avgCalories1 += diary1.get(i).getDuration();

            } else {

                day = calendar.get(Calendar.DAY_OF_MONTH);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
                sessionCount1++;
                avgCalories1 += diary1.get(i).getDuration();
            }
        }
        float avgCalories2 = 0;
        // The date trackers are reset before each meal type so the first entry of that type always
        // counts as a new day.
        day = 0;
        month = 0;
        year = 0;
        int sessionCount2 = 0;
        for (int i = 0; i < diary2.size(); i++) {
            calendar.setTimeInMillis(diary2.get(i).getCreatedAt());

            if (calendar.get(Calendar.DAY_OF_MONTH)
                    == day && calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.YEAR) == year) {
                avgCalories2 += diary2.get(i).getDuration();
            } else {
                day = calendar.get(Calendar.DAY_OF_MONTH);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
                sessionCount2++;
                avgCalories2 += diary2.get(i).getDuration();
            }
        }

        float avgCalories3 = 0;
        day = 0;
        month = 0;
        year = 0;
        int sessionCount3 = 0;
        for (int i = 0; i < diary3.size(); i++) {
            calendar.setTimeInMillis(diary3.get(i).getCreatedAt());

            if (calendar.get(Calendar.DAY_OF_MONTH)
                    == day && calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.YEAR) == year) {
                avgCalories3 += diary3.get(i).getDuration();
            } else {
                day = calendar.get(Calendar.DAY_OF_MONTH);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
                sessionCount3++;
                avgCalories3 += diary3.get(i).getDuration();
            }
        }


        float avgCalories4 = 0;
        day = 0;
        month = 0;
        year = 0;
        int sessionCount4 = 0;
        for (int i = 0; i < diary4.size(); i++) {
            calendar.setTimeInMillis(diary4.get(i).getCreatedAt());

            if (calendar.get(Calendar.DAY_OF_MONTH)
                    == day && calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.YEAR) == year) {
                avgCalories4 += diary4.get(i).getDuration();
            } else {
                day = calendar.get(Calendar.DAY_OF_MONTH);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
                sessionCount4++;
                avgCalories4 += diary4.get(i).getDuration();
            }
        }


        // The total is float, so a meal type with no entries divides 0 by 0 and gets NaN instead
        // of an exception. NaN > 0 is false, so that type gets no slice below. The breakfast
        // example gives 900 / 2 = 450.
        avgCalories1 = avgCalories1 / sessionCount1;
        avgCalories2 = avgCalories2 / sessionCount2;
        avgCalories3 = avgCalories3 / sessionCount3;
        avgCalories4 = avgCalories4 / sessionCount4;


        ArrayList<PieEntry> entries = new ArrayList<>();
        // food_type must hold at least four labels, since indices 0 to 3 are read.
        String[] mealType = getResources().getStringArray(R.array.food_type);


        // Only positive averages get a slice, so the shares shown are relative to the meal types
        // that remain.
        if (avgCalories1 > 0)
            entries.add(new PieEntry(avgCalories1, mealType[0]));
        if (avgCalories2 > 0)
            entries.add(new PieEntry(avgCalories2, mealType[1]));
        if (avgCalories3 > 0)
            entries.add(new PieEntry(avgCalories3, mealType[2]));
        if (avgCalories4 > 0)
            entries.add(new PieEntry(avgCalories4, mealType[3]));

        PieDataSet dataSet = ChartStyles.stylePieDataSet(getActivity(), entries, ChartStyles.PALETTE_ALT);
        PieData data = new PieData(dataSet);

        // Slice values are cast to int, which truncates: 450.8 is shown as 450.
        data.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return String.valueOf((int) value);
            }
        });

        ChartStyles.stylePieChart(mealTypeChart);
        mealTypeChart.setData(data);
        // The centre text is the calorie unit, since every slice is an average calorie value per
        // logged day.
        mealTypeChart.setCenterText((CharSequence) getString(R.string.label_calorie_unit));
        ChartStyles.styleLegend(mealTypeChart);
        mealTypeChart.setVisibility(View.VISIBLE);
        ChartStyles.animateChart(mealTypeChart);

    }

    /**
     * Applies the same spinner rule to the activity pair.
     */
    private void setupActivityChart() {
        if (activityChartTypeSpinner.getSelectedIndex() == 0) {
            activityMonthChart.setVisibility(View.GONE);
            setupActivityDayChart();
            activityDayChart.setVisibility(View.VISIBLE);
            ChartStyles.animateChart(activityDayChart);
        } else {
            activityDayChart.setVisibility(View.GONE);
            setupActivityMonthChart();
            activityMonthChart.setVisibility(View.VISIBLE);
            ChartStyles.animateChart(activityMonthChart);
        }
    }

    /**
     * Sums getSets per calendar day in the same way as the food day chart, with level counting
     * that day's entries. For example, 150 and 250 on one day plot a single point of 400.
     */
    private void setupActivityDayChart() {

        Calendar calendar = Calendar.getInstance();
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        ArrayList<Metrics> records = new ArrayList<>();
        int day = 0, month = 0, year = 0;
        Metrics record = null;
        for (int i = 0; i < activityEntries.size(); i++) {
            calendar.setTimeInMillis(activityEntries.get(i).getCreatedAt());

            if (calendar.get(Calendar.DAY_OF_MONTH)
                    == day && calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.YEAR) == year) {
                if (record != null) {
                    record.setValue(record.getValue() + activityEntries.get(i).getSets());
                    record.setLevel(record.getLevel() + 1);

                }
            } else {
                if (record != null) {
                    records.add(record);
                }
                day = calendar.get(Calendar.DAY_OF_MONTH);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);

                record = new Metrics();
                record.setTimestamp(calendar.getTimeInMillis());
                record.setValue(activityEntries.get(i).getSets());
                record.setLevel(1);

            }

        }
        if (record != null)
            records.add(record);
        for (int i = 0; i < records.size(); i++) {
            entries.add(new Entry(i, records.get(i).getValue()));
        }
        LineDataSet heartRateDataSet = new LineDataSet(entries, getString(R.string.label_calories_burned));
        ChartStyles.styleLineDataSetColors(getActivity(), heartRateDataSet, ChartStyles.PALETTE_DEFAULT);
        dataSets.add(heartRateDataSet);
        LineData lineData = new LineData(dataSets);
        activityDayChart.setData(lineData);
        ChartStyles.styleLineChart(activityDayChart);
        ChartStyles.styleXAxis(activityDayChart);
        ChartStyles.styleYAxes(activityDayChart);
        ChartStyles.styleLegend(this.activityDayChart);
        // The left axis here uses formatDecimal, in line with the food month chart.
        activityDayChart.getAxisLeft().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase yAxis) {
                return TextInputUtils.formatDecimal(value);
            }
        });


        // Labels are the first timestamp of each day. The range checks keep the truncating cast
        // within records.
        activityDayChart.getXAxis().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float fraction, AxisBase axis) {
                if (fraction < 0)
                    return "";
                if (fraction >= records.size())
                    return "";

                if (records.size() <= 2) {
                    if (fraction != 0)
                        return "";
                    return ChartFormatter.formatDay(records.get(0).getTimestamp());
                }
                return ChartFormatter.formatDay(records.get((int) fraction).getTimestamp());
            }
        });

        // The marker text is the day total for the highlighted index, taken from records, the same
        // list the points were built from.
        activityDayChart.setMarker(new ChartMarkerView(getContext()) {
            @Override
            public void refreshContent(Entry entry, Highlight highlight) {
                super.refreshContent(entry, highlight);
                TextInputUtils.setFormattedFloat(getMarkerText(), records.get((int) entry.getX()).getValue());

            }
        });

        activityDayChart.setVisibleXRangeMaximum((float) (records.size() - 1));
    }

    /**
     * Works in two passes like the food month chart. Daily getSets totals go into fresh
     * ExerciseRecord copies, so activityEntries is only read. Those days are then averaged per
     * month: days of 400 and 600 in one month give a bar of 500.
     */
    private void setupActivityMonthChart() {
        Calendar calendar = Calendar.getInstance();

        List<BarEntry> entries = new ArrayList<>();
        ArrayList<Session> sessions = new ArrayList<>();
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        int day = 0, month = 0, year = 0;
        List<ExerciseRecord> records = new ArrayList<>();
        ExerciseRecord record = null;
        for (int i = 0; i < activityEntries.size(); i++) {
            calendar.setTimeInMillis(activityEntries.get(i).getCreatedAt());

            if (calendar.get(Calendar.DAY_OF_MONTH)
                    == day && calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.YEAR) == year) {
                if (record != null) {

                    record.setSets(record.getSets() + activityEntries.get(i).getSets());

                }
            } else {
                if (record != null)
                    records.add(record);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);

                record = new ExerciseRecord();
                record.setCreatedAt(calendar.getTimeInMillis());
                record.setSets(activityEntries.get(i).getSets());

            }

        }
        if (record != null)
            records.add(record);
        // Month and year are reset so the first day record always opens a group.
        month = 0;
        year = 0;
        Session group = null;
        for (int i = 0; i < records.size(); i++) {
            calendar.setTimeInMillis(records.get(i).getCreatedAt());

            if (calendar.get(Calendar.MONTH)
                    == month && calendar.get(Calendar.YEAR) == year) {
                if (group != null) {

                    group.setCalories(group.getCalories() + records.get(i).getSets());
                    group.setSteps(group.getSteps() + 1);

                }
            } else {
                if (group != null)
                    sessions.add(group);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
                group = new Session();
                group.setDuration(calendar.getTimeInMillis());
                group.setCalories(records.get(i).getSets());
                group.setSteps(1);
            }
        }
        if (group != null)
            sessions.add(group);

        for (int i = 0; i < sessions.size(); i++) {
            // steps is at least 1 for every group, so each month's total is divided by its count
            // of logged days.
            sessions.get(i).setDistance(sessions.get(i).getCalories() / sessions.get(i).getSteps());
            entries.add(new BarEntry(i, sessions.get(i).getDistance()));
        }


        BarDataSet monthDataSet = new BarDataSet(entries, getString(R.string.label_average) + " " + getString(R.string.label_calories_burned));
        ChartStyles.styleDataSet(getActivity(), monthDataSet, ChartStyles.PALETTE_DEFAULT[0]);
        monthDataSet.setDrawValues(true);
        dataSets.add(monthDataSet);

        BarData barData = new BarData(dataSets);
        activityMonthChart.setData(barData);
        ChartStyles.styleBarChart(activityMonthChart);
        ChartStyles.styleXAxis(activityMonthChart);
        ChartStyles.styleYAxes(activityMonthChart);
        ChartStyles.styleLegend(this.activityMonthChart);

        activityMonthChart.getAxisLeft().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase yAxis) {
                return TextInputUtils.formatDecimal(value);
            }
        });


        activityMonthChart.getXAxis().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float fraction, AxisBase axis) {
                if (fraction < 0)
                    return "";
                if (fraction >= sessions.size())
                    return "";


                if (sessions.size() <= 2) {
                    if (fraction != 0)
                        return "";
                    return ChartFormatter.formatMonth(sessions.get(0).getDuration());
                }
                return ChartFormatter.formatMonth(sessions.get((int) fraction).getDuration());
            }
        });
        activityMonthChart.setVisibleXRangeMaximum((float) (sessions.size() - 1));
    }


    @Override
    public void onItemSelected(View view, int position) {
        // Rebuilds only the section whose spinner changed. The builders read the spinner's
        // selected index themselves rather than position. An empty list is skipped, matching the
        // container onRefreshData hid for it.
        switch (view.getId()) {
            case R.id.chart_type_1:
                if(diaryEntries.size()>0)
                    setupFoodChart();
                break;
            case R.id.chart_type_2:
                if(waterEntries.size()>0)
                    setupWaterChart();
                break;
            case R.id.chart_type_3:
                if(activityEntries.size()>0)
                    setupActivityChart();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        PermissionManager permissionManager;
        PermissionManager.PermissionCallback permissionCallback;
        // Each save button prepares a WRITE_EXTERNAL_STORAGE request. Its callback checks the
        // spinner only when permission is granted, so it saves whichever chart is shown at that
        // moment, then reports the outcome in a snackbar.
        switch (v.getId()) {
            case R.id.save_to_gallery_1:
                permissionManager = PermissionManager.from(getActivity());
                permissionManager.setPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
                permissionCallback = new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> grantedPermissions) {
                        if (foodChartTypeSpinner.getSelectedIndex() == 0) {
                            ChartStyles.saveChartImage(foodDayChart, getString(R.string.title_health_mate), getString(R.string.title_calories));
                        } else {
                            ChartStyles.saveChartImage(foodMonthChart, getString(R.string.title_health_mate), getString(R.string.title_calories));
                        }
                        getBaseActivity().showShortSnackbarRes(R.string.info_image_saved_to_gallery);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        getBaseActivity().showShortSnackbarRes(R.string.error_permission_denied);
                    }
                };
                break;

            case R.id.save_to_gallery_2:
                permissionManager = PermissionManager.from(getContext());
                permissionManager.setPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
                permissionCallback = new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> grantedPermissions) {
                        if (waterChartTypeSpinner.getSelectedIndex() == 0) {
                            ChartStyles.saveChartImage(waterDayChart, getString(R.string.title_health_mate), getString(R.string.label_water_intake));
                        } else {
                            ChartStyles.saveChartImage(waterMonthChart, getString(R.string.title_health_mate), getString(R.string.label_water_intake));
                        }
                        getBaseActivity().showShortSnackbarRes(R.string.info_image_saved_to_gallery);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        getBaseActivity().showShortSnackbarRes(R.string.error_permission_denied);
                    }
                };
                break;
            case R.id.save_to_gallery_3:
                permissionManager = PermissionManager.from(getContext());
                permissionManager.setPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
                permissionCallback = new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> grantedPermissions) {
                        if (activityChartTypeSpinner.getSelectedIndex() == 0) {
                            ChartStyles.saveChartImage(activityDayChart, getString(R.string.title_health_mate), getString(R.string.title_activity));
                        } else {
                            ChartStyles.saveChartImage(activityMonthChart, getString(R.string.title_health_mate), getString(R.string.title_activity));
                        }
                        getBaseActivity().showShortSnackbarRes(R.string.info_image_saved_to_gallery);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        getBaseActivity().showShortSnackbarRes(R.string.error_permission_denied);
                    }
                };
                break;
            default:
                // The default branch has to return: otherwise permissionManager and
                // permissionCallback would not be definitely assigned for the calls below and the
                // method would not compile. It also keeps other ids from starting a request.
                return;
        }
        // The callback from the chosen branch is attached before request() runs, so the grant or
        // denial is routed to the save code for that section.
        permissionManager.setCallback(permissionCallback);
        permissionManager.request();
    }


    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, after the lifecycle has already created the view, so listeners are
        // set again and every chart is rebuilt from the argument lists and the current water unit
        // each time the fragment starts.
        onInitialize();
        onRefreshData();

    }

}
