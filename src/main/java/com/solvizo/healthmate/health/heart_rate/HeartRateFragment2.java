/*
 * Shows a list of WorkoutRecord readings as heart-rate trends, taking each record's difficulty as
 * a bpm value. There is a per-reading line chart or a per-month bar chart, chosen by a spinner,
 * plus a pie chart of the average reading for each measuring type kept in rounds. onCreate reads
 * the list from the arguments, onCreateView finds the views and fills the charts and summary
 * fields, and onResume wires the spinner and the save button. The minimum, maximum, average,
 * estimated maximum and target-range fields sit in the parent HeartRateFragment's collapsing
 * container, so this fragment only works when hosted there.
 */
package com.solvizo.healthmate.health.heart_rate;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.base.BaseFragment;
import app.chart.BaseValueFormatter;
import app.chart.ChartMarkerView;
import app.chart.ChartStyles;
import app.core.selection.ArrowDropdownView;
import app.dialog.DialogBuilder;
import app.core.text.ChartFormatter;
import app.core.text.TextInputUtils;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import com.android.droidinfinity.commonutilities.permission.PermissionManager;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.WorkoutRecord;
import com.solvizo.healthmate.model.goal.Session;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HeartRateFragment2 extends BaseFragment implements View.OnClickListener, ArrowDropdownView.OnItemSelectedListener {
    /**
     * Readings set once in onCreate from the "intent_item" argument. Every chart and the summary
     * read them in list order, with the list index used as the x value.
     */
    List<WorkoutRecord> items;
    PieChart measuringTypeChart;
    LineChart dayChart;
    BarChart monthChart;
    Spinner chartTypeSpinner;
    View saveButton;

    @Override
    public void onInitialize() {
        super.onInitialize();
        chartTypeSpinner.setOnItemSelectedListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        chartTypeSpinner = (Spinner) rootView.findViewById(R.id.chart_type);
        dayChart = (LineChart) rootView.findViewById(R.id.day_chart);
        monthChart = (BarChart) rootView.findViewById(R.id.month_chart);
        saveButton = rootView.findViewById(R.id.save_to_gallery);
        measuringTypeChart = (PieChart) rootView.findViewById(R.id.measuring_type_chart);
        ArrayAdapter adapter = ArrayAdapter.createFromResource(getActivity(), R.array.chart_type,
                R.layout.row_simple_spinner_item);
        chartTypeSpinner.setAdapter(adapter);
    }

    @Override
    public void onRefreshData() {
        dayChart.setVisibility(View.INVISIBLE);
        monthChart.setVisibility(View.INVISIBLE);
        measuringTypeChart.setVisibility(View.INVISIBLE);
        populateStats();
        setupMeasuringTypeChart();
        updateChart();
    }

    /**
     * Inflated layout kept so the view lookups in onLoadData and populateStats can reach it.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Loading and refreshing happen right after inflation, so the views are filled before the
        // fragment is shown.
        rootView = inflater.inflate(R.layout.layout_heart_rate_trends, parent, false);
        onLoadData();
        onRefreshData();
        return rootView;
    }

    @Override
    public void onItemSelected(View view, int position) {
        // Redraws only for the chart-type spinner, and only when there is at least one reading. An
        // empty list keeps the trend charts as they were.
        if (view.getId() == R.id.chart_type) {
            if (items.size() > 0) {
                updateChart();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance.
        super.initWithParent(savedInstanceState, this);
        items = getArguments().getParcelableArrayList("intent_item");
    }

    /**
     * Index 0 of the chart_type array selects the per-reading line chart; any other index selects
     * the monthly bar chart. The unused chart is set to GONE so it takes no layout space.
     */
    private void updateChart() {
        com.github.mikephil.charting.charts.BarLineChartBase chart = null;
        if (chartTypeSpinner.getSelectedIndex() == 0) {
            monthChart.setVisibility(View.GONE);
            dayChart.setVisibility(View.VISIBLE);
            setupDayChart();
            chart = dayChart;
        } else {
            dayChart.setVisibility(View.GONE);
            monthChart.setVisibility(View.VISIBLE);
            setupMonthChart();
            chart = monthChart;
        }
        ChartStyles.animateChart(chart);
    }

    /**
     * Builds one line series where point i is the i-th reading. For example, readings 72, 80 and
     * 76 become points (0,72), (1,80) and (2,76).
     */
    private void setupDayChart() {
        List<Entry> entries = new ArrayList<>();
        List<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            entries.add(new Entry(i, items.get(i).getDifficulty()));
        }
        LineDataSet set = new LineDataSet(entries, getString(R.string.title_heart_rate));
        ChartStyles.styleLineDataSetColors(getActivity(), set, ChartStyles.PALETTE_DEFAULT);
        dataSets.add(set);
        LineData data = new LineData(dataSets);
        dayChart.setData(data);
        ChartStyles.styleLineChart(dayChart);
        ChartStyles.styleXAxis(dayChart);
        ChartStyles.styleYAxes(dayChart);
        ChartStyles.styleLegend(dayChart);
        dayChart.getAxisLeft().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                // Y-axis labels are rounded to whole beats, so 71.6 shows as "72".
                return String.valueOf(Math.round(value));
            }
        });
        dayChart.getXAxis().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                // Positions outside the list get no label. With exactly two readings only position
                // 0 is labelled, with the first reading's date; otherwise each index shows the
                // date of its own reading.
                if (value < 0 || (int) value >= items.size()) {
                    return "";
                }
                WorkoutRecord item;
                if (items.size() == 2) {
                    if (value != 0) {
                        return "";
                    }
                    item = items.get(0);
                } else {
                    item = items.get((int) value);
                }
                return ChartFormatter.formatDate(item.getCreatedAt());
            }
        });

        ChartMarkerView mv = new ChartMarkerView(getContext()) {
            @Override
            public void refreshContent(Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
                super.refreshContent(e, highlight);
                // The highlighted entry's x is the list index, so it maps straight back to the
                // record whose reading the marker shows.
                WorkoutRecord item = items.get((int) e.getX());
                TextInputUtils.setFormattedFloat(getMarkerText(), (float) item.getDifficulty());
            }
        };

        dayChart.setMarker(mv);
        // The visible window spans size minus one x units, which with points at 0 to size-1 fits
        // the whole series. For example, 5 readings give a range of 4.
        dayChart.setVisibleXRangeMaximum((float) (items.size() - 1));
    }

    private void setupMeasuringTypeChart() {
        // Each rounds value 0, 1 or 2 has its own sum and count, and any other value falls into
        // the fourth group. Each slice shows the average reading of its group, not how many
        // readings it has.
        float f = 0f, s = 0f, o = 0f, n = 0f;
        int rawCount = 0, seatedCount = 0, orthoCount = 0, night = 0;
        for (WorkoutRecord item : items) {
            if (item.getRounds() == 0) {
                rawCount++;
                f = f + item.getDifficulty();
            } else if (item.getRounds() == 1) {
                seatedCount++;
                s = s + item.getDifficulty();
            } else if (item.getRounds() == 2) {
                orthoCount++;
                o = o + item.getDifficulty();
            } else {
                night++;
                n = n + item.getDifficulty();
            }
        }
        // Float division of an empty group's 0 by 0 gives NaN. NaN fails the greater-than-zero
        // checks below, so empty groups get no slice. For example, rounds 0 readings of 60 and 70
        // give f = 65.
        f = f / rawCount;
        s = s / seatedCount;
        o = o / orthoCount;
        n = n / night;
        ArrayList<PieEntry> values = new ArrayList<>();
        // The pulse_measuring_type array needs at least four labels, one for each group in the
        // same order.
        String[] labels = getResources().getStringArray(R.array.pulse_measuring_type);
        if (f > 0) {
            values.add(new PieEntry(f, labels[0]));
        }
        if (s > 0) {
            values.add(new PieEntry(s, labels[1]));
        }
        if (o > 0) {
            values.add(new PieEntry(o, labels[2]));
        }
        if (n > 0) {
            values.add(new PieEntry(n, labels[3]));
        }
        PieDataSet pieDataSet = ChartStyles.stylePieDataSet(getActivity(), values, ChartStyles.PALETTE_ALT);
        PieData pieData = new PieData(pieDataSet);
        pieData.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                // Slice values are cut to whole numbers, so an average of 65.5 shows as "65".
                return String.valueOf((int) value);
            }
        });
        ChartStyles.stylePieChart(measuringTypeChart);
        measuringTypeChart.setData(pieData);
        measuringTypeChart.setCenterText((CharSequence) getString(R.string.label_bpm));
        ChartStyles.styleLegend(measuringTypeChart);
        measuringTypeChart.setVisibility(View.VISIBLE);
        ChartStyles.animateChart((com.github.mikephil.charting.charts.Chart) measuringTypeChart);
    }

    /**
     * Splits the readings into buckets of consecutive records that share the same calendar month
     * and year. Each Session reuses its fields: duration is the first reading's timestamp in the
     * bucket, calories the running sum, steps the count, and distance the average. Records must be
     * in time order for each month to form one bucket. A month that reappears after a different
     * one starts a new bucket.
     */
    private void setupMonthChart() {
        Calendar calendar = Calendar.getInstance();
        List<com.github.mikephil.charting.data.BarEntry> entries = new ArrayList<>();
        List<Session> sessions = new ArrayList<>();
        List<com.github.mikephil.charting.interfaces.datasets.IBarDataSet> dataSets = new ArrayList<>();
        Session s = null;
        int month = 0;
        int year = 0;
        for (int i = 0; i < items.size(); i++) {
            calendar.setTimeInMillis(items.get(i).getCreatedAt());
            // The starting month and year of 0 make the first record open the first bucket. After
            // that, a new bucket starts each time the month or year changes.
            if (calendar.get(Calendar.MONTH) != month || calendar.get(Calendar.YEAR) != year) {
                if (s != null) {
                    sessions.add(s);
                }
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
                s = new Session();
                s.setDuration(calendar.getTimeInMillis());
                s.setCalories(items.get(i).getDifficulty());
                s.setSteps(1);
            } else {
                // The null check only matters if the first record happened to match the starting
                // month and year, when there is no bucket yet to add to.
                if (s != null) {
                    s.setCalories(s.getCalories() + items.get(i).getDifficulty());
                    s.setSteps(s.getSteps() + 1);
                }
            }
        }
        // The last bucket is never closed inside the loop, so it is added here.
        if (s != null) {
            sessions.add(s);
        }
        for (int i = 0; i < sessions.size(); i++) {
            // Average per bucket is the sum divided by the count. For example, March readings 70,
            // 80 and 90 give 240 / 3 = 80 as bar height at that bucket's index.
            sessions.get(i).setDistance(sessions.get(i).getCalories() / sessions.get(i).getSteps());
            entries.add(new com.github.mikephil.charting.data.BarEntry(i, sessions.get(i).getDistance()));
        }

        com.github.mikephil.charting.data.BarDataSet set = new com.github.mikephil.charting.data.BarDataSet(entries, getString(R.string.label_average) + " " + getString(R.string.title_heart_rate));
        ChartStyles.styleDataSet(getActivity(), set, ChartStyles.PALETTE_DEFAULT[0]);
        set.setDrawValues(true);
        dataSets.add(set);
        com.github.mikephil.charting.data.BarData data = new com.github.mikephil.charting.data.BarData(dataSets);
        monthChart.setData(data);
        ChartStyles.styleBarChart(monthChart);
        ChartStyles.styleXAxis(monthChart);
        ChartStyles.styleYAxes(monthChart);
        ChartStyles.styleLegend(monthChart);
        monthChart.getXAxis().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                if (value < 0 || (int) value >= sessions.size()) {
                    return "";
                }
                Session session;
                // With one or two buckets only position 0 gets a month label. With more, each bar
                // shows the month of its bucket's first timestamp.
                if (sessions.size() <= 2) {
                    if (value != 0) {
                        return "";
                    }
                    session = sessions.get(0);
                } else {
                    session = sessions.get((int) value);
                }
                return ChartFormatter.formatMonth(session.getDuration());
            }
        });
        monthChart.setVisibleXRangeMaximum((float) (sessions.size() - 1));
    }

    private void populateStats() {
        // Minimum starts at 250 and maximum at 0, so the first reading below 250 sets the minimum
        // and any reading above 0 raises the maximum. If every reading is 250 or more, the minimum
        // shows 250.
        int minimum = 250;
        int maximum = 0;

        // The parent fragment must be a HeartRateFragment, since its collapsingContainer and
        // rootView hold the summary fields and the layout shown or hidden here.
        HeartRateFragment activity = ((HeartRateFragment) getParentFragment());
        LabelInputView min = (LabelInputView) activity.collapsingContainer.findViewById(R.id.minimum);
        LabelInputView max = (LabelInputView) activity.collapsingContainer.findViewById(R.id.maximum);
        LabelInputView averageInput = (LabelInputView) activity.collapsingContainer.findViewById(R.id.average);
        LabelInputView targetInput = (LabelInputView) activity.collapsingContainer.findViewById(R.id.ideal_heart_rate_range);
        LabelInputView maxHeartRate = (LabelInputView) activity.collapsingContainer.findViewById(R.id.max_heart_rate);
        // Tapping the target range shows an explanatory alert. The dialog is stored on the base
        // activity's dialog field.
        targetInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().dialog = DialogBuilder.showAlert(
                        getBaseActivity(),getString(R.string.info_target_pulse_1), getString(R.string.info_target_pulse_2)
                );
            }
        });
        int average = 0;
        int count = items.size();

        View view = activity.rootView.findViewById(R.id.coordinator_layout);
        if (count > 0) {
            view.setVisibility(View.VISIBLE);
            for (int i = 0; i < items.size(); i++) {
                int value = items.get(i).getDifficulty();
                if (value < minimum) {
                    minimum = value;
                }
                if (value > maximum) {
                    maximum = value;
                }
                average = average + value;
            }
            ExerciseStats stats = UserDetailsDao.getUserDetails();
            // estimated maximum heart rate, cut to whole beats
            float maxHr = (int) (208 - (0.7f * stats.sets));
            if (stats.reps != 0) {
                maxHr = (int) (206 - (0.88f * stats.sets));
            }
            // Integer division drops the fraction, so readings 70 and 71 average to 141 / 2 = 70.
            average = average / items.size();
            // The target range is 40% to 55% of the estimated maximum, rounded. For example, 180
            // gives 72 - 99.
            int targetMin = (int) Math.round(0.40f * maxHr);
            int targetMax = (int) Math.round(0.55f * maxHr);

            TextInputUtils.setFormattedFloat((TextView) min, (float) minimum);
            TextInputUtils.setFormattedFloat((TextView) max, (float) maximum);
            TextInputUtils.setFormattedFloat((TextView) averageInput, (float) average);

            TextInputUtils.setFormattedFloat(maxHeartRate, maxHr);
            targetInput.setText(targetMin + " - " + targetMax);
        } else {
            // With no readings, the parent's coordinator layout is hidden and every field shows
            // the placeholder text.
            view.setVisibility(View.INVISIBLE);
            min.setText(R.string.string_placeholder);
            max.setText(R.string.string_placeholder);
            maxHeartRate.setText(R.string.string_placeholder);
            averageInput.setText(R.string.string_placeholder);
            targetInput.setText(R.string.string_placeholder);
        }
        TitleView chartTitle = (TitleView) rootView.findViewById(R.id.title_view);
        chartTitle.setText(getString(R.string.title_heart_rate) + " (" + getString(R.string.label_bpm) + ") ");
        // The bpm suffix is added to whatever text each branch above just set. Both branches reset
        // every field first, so repeated calls do not stack the suffix.
        min.setText(min.getText() + " " + getString(R.string.label_bpm));
        max.setText(max.getText() + " " + getString(R.string.label_bpm));
        maxHeartRate.setText(maxHeartRate.getText() + " " + getString(R.string.label_bpm));
        averageInput.setText(averageInput.getText() + " " + getString(R.string.label_bpm));
        targetInput.setText(targetInput.getText() + " " + getString(R.string.label_bpm));
    }

    @Override
    public void onClick(View v) {
        // Asks for write-storage permission before saving. On grant, it saves the same chart
        // updateChart shows for the current spinner index; the pie chart is not saved.
        if (v.getId() == R.id.save_to_gallery) {
            PermissionManager manager = PermissionManager.from(getContext());
            manager.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            manager.setCallback(new PermissionManager.PermissionCallback() {
                @Override
                public void onGranted(List<String> grantedPermissions) {
                    ChartStyles.saveChartImage(
                            (chartTypeSpinner.getSelectedIndex() == 0) ? dayChart : monthChart,
                            getString(R.string.title_health_mate), getString(R.string.title_heart_rate)
                    );
                    getBaseActivity().showShortSnackbarRes(R.string.info_image_saved_to_gallery);
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    getBaseActivity().showShortSnackbarRes(R.string.error_permission_denied);
                }
            });
            manager.request();
        }
    }

    /**
     * Packs the readings under the "intent_item" key that onCreate reads back, along with the
     * given position.
     */
    public static HeartRateFragment2 newInstance(int position, ArrayList<WorkoutRecord> items) {
        HeartRateFragment2 instance = new HeartRateFragment2();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelableArrayList("intent_item", items);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        onInitialize();
    }
}
