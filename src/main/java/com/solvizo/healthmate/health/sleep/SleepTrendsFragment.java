/*
 * Shows sleep trends for a list of sleep records passed in through the fragment arguments. It
 * fills summary fields that live in the parent fragment's views, draws a sleep score line chart,
 * and draws either a per-record line chart or a monthly-average bar chart, as chosen in a spinner.
 * onCreate reads the records, and onCreateView inflates the layout and then runs onLoadData (binds
 * views and the host) followed by onRefreshData (builds everything). populateSummary computes each
 * record's sleep score and must run before the score chart reads those scores. onStart attaches
 * the listeners, and the save button stores the selected chart as an image once storage permission
 * is granted.
 */
package com.solvizo.healthmate.health.sleep;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.base.BaseFragment;
import app.chart.BaseValueFormatter;
import app.chart.ChartMarkerView;
import app.chart.ChartStyles;
import app.dialog.DialogBuilder;
import app.core.text.ChartFormatter;
import app.core.text.TextInputUtils;
import app.core.selection.ArrowDropdownView;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import com.android.droidinfinity.commonutilities.permission.PermissionManager;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model2.SessionProgress;
import com.solvizo.healthmate.model.goal.Session;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment that turns a list of SessionProgress records into summary figures and charts, reacting
 * to chart-type changes and save requests.
 */
public class SleepTrendsFragment extends BaseFragment
        implements ArrowDropdownView.OnItemSelectedListener, View.OnClickListener {
    View rootView;
    LineChart dayChart;
    LineChart sleepScoreChart;
    BarChart monthChart;
    Spinner chartTypeSpinner;
    View saveToGalleryButton;
    /**
     * Parent fragment whose collapsingContainer holds the summary fields and whose rootView holds
     * the coordinator layout shown or hidden by populateSummary.
     */
    SleepFragment host;
    /**
     * Records read from the arguments in onCreate and shared by every chart; populateSummary
     * writes a sleep score into each of them, which the score chart and its marker later read.
     */
    List<SessionProgress> sleepRecords;

    /**
     * Factory that stores the records under "intent_item", which is the key onCreate reads back,
     * so the fragment should be created through this method.
     */
    public static SleepTrendsFragment newInstance(int position, ArrayList<SessionProgress> items) {
        SleepTrendsFragment fragment = new SleepTrendsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelableArrayList("intent_item", items);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs from onStart, after onCreateView has bound the views in onLoadData; calling it earlier
     * would hit unbound, null fields.
     */
    @Override
    public void onInitialize() {
        super.onInitialize();
        chartTypeSpinner.setOnItemSelectedListener(this);
        saveToGalleryButton.setOnClickListener(this);
    }

    /**
     * Binds views and the host; the cast throws ClassCastException if the parent fragment is not a
     * SleepFragment.
     */
    @Override
    public void onLoadData() {
        super.onLoadData();
        host = (SleepFragment) getParentFragment();
        chartTypeSpinner = rootView.findViewById(R.id.chart_type);
        dayChart = rootView.findViewById(R.id.day_chart);
        monthChart = rootView.findViewById(R.id.month_chart);
        saveToGalleryButton = rootView.findViewById(R.id.save_to_gallery);
        sleepScoreChart = rootView.findViewById(R.id.sleep_score_chart);
        // The spinner items come from the chart_type string array; position 0 selects the day
        // chart and any other position selects the month chart.
        ArrayAdapter adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.chart_type, R.layout.row_simple_spinner_item);
        chartTypeSpinner.setAdapter(adapter);
    }

    /**
     * Hides all three charts first, then lets each setup make its own chart visible again; the
     * summary must run before the score chart because it computes the scores that chart plots.
     */
    @Override
    public void onRefreshData() {
        dayChart.setVisibility(View.INVISIBLE);
        monthChart.setVisibility(View.INVISIBLE);
        sleepScoreChart.setVisibility(View.INVISIBLE);
        populateSummary();
        setupSleepScoreChart();
        showSelectedChart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_sleep_trends, container,
                false);
        onLoadData();
        onRefreshData();
        return rootView;
    }

    /**
     * Only the chart_type spinner is handled, and with no records a new selection leaves the
     * charts untouched.
     */
    @Override
    public void onItemSelected(View parentView, int position) {
        if (parentView.getId() == R.id.chart_type) {
            if (sleepRecords.size() > 0) {
                showSelectedChart();
            }
        }
    }

    /**
     * Builds the chart for the current spinner position, hides the other with GONE so it takes no
     * layout space, and animates only the chart that is shown.
     */
    private void showSelectedChart() {
        com.github.mikephil.charting.charts.BarLineChartBase chart;
        if (chartTypeSpinner.getSelectedPosition() == 0) {
            monthChart.setVisibility(View.GONE);
            setupDayChart();
            dayChart.setVisibility(View.VISIBLE);
            chart = dayChart;
        } else {
            dayChart.setVisibility(View.GONE);
            setupMonthChart();
            monthChart.setVisibility(View.VISIBLE);
            chart = monthChart;
        }
        ChartStyles.animateChart(chart);
    }

    /**
     * Plots one point per record with the list index as x, so x values 0..size-1 map straight back
     * to sleepRecords in the formatter and the marker.
     */
    private void setupDayChart() {
        int i;
        ArrayList<com.github.mikephil.charting.data.Entry> durationEntries = new ArrayList<>();
        ArrayList<com.github.mikephil.charting.data.Entry> targetTimeEntries = new ArrayList<>();
        ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<>();
        for (i = 0; i < sleepRecords.size(); i++) {
            durationEntries.add(new com.github.mikephil.charting.data.Entry(
                    (float) i, (float) sleepRecords.get(i).getDuration()));
            targetTimeEntries.add(new com.github.mikephil.charting.data.Entry(
                    (float) i, (float) sleepRecords.get(i).getTargetDuration()));
        }
        LineDataSet durationDataSet = new LineDataSet(durationEntries,
                getString(R.string.label_sleep_time));
        LineDataSet targetTimeDataSet = new LineDataSet(targetTimeEntries,
                getString(R.string.label_target_sleep_hours));
        ChartStyles.styleLineDataSetColors(getActivity(),
                durationDataSet, ChartStyles.PALETTE_DEFAULT);
        ChartStyles.styleLineDataSet(getActivity(),
                targetTimeDataSet, ChartStyles.PALETTE_DEFAULT[2]);
        dataSets.add(durationDataSet);
        dataSets.add(targetTimeDataSet);
        LineData lineData = new LineData(dataSets);
        dayChart.setData(lineData);
        ChartStyles.styleLineChart(dayChart);
        ChartStyles.styleXAxis(dayChart);
        ChartStyles.styleYAxes(dayChart);
        ChartStyles.styleLegend(dayChart);
        dayChart.getXAxis().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                // The axis may ask for values outside the data range; those get an empty label
                // instead of an index error.
                if (value < 0) {
                    return "";
                }
                if (value >= sleepRecords.size()) {
                    return "";
                }
                SessionProgress record;
                // With exactly two records only the first point is labelled
                if (sleepRecords.size() == 2) {
                    if (value != 0)
                        return "";
                    record = sleepRecords.get(0);
                } else {
                    record = sleepRecords.get((int) value);
                }
                return ChartFormatter.formatDate(record.getDate());
            }
        });
        // Left-axis values are durations and are truncated to long before formatting, so
        // fractional axis steps lose their fraction.
        dayChart.getAxisLeft().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                return ChartFormatter.formatDuration(
                        (long) value);
            }
        });
        // The marker maps the touched entry's x back to a record index and shows that record's
        // duration rather than the target value.
        dayChart.setMarker(new ChartMarkerView(getContext()) {
            @Override
            public void refreshContent(com.github.mikephil.charting.data.Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
                super.refreshContent(e, highlight);
                getMarkerText().setText(ChartFormatter.formatDuration(
                        sleepRecords.get((int) e.getX()).getDuration()));
            }
        });
        // Limits the visible window to size-1 x units, so for 7 records the window spans indices 0
        // through 6.
        dayChart.setVisibleXRangeMaximum((float) (sleepRecords.size() - 1));
    }

    /**
     * Plots each record's sleep score as set by populateSummary; the cast to int truncates, so a
     * stored score of 87.0 plots as 87.
     */
    private void setupSleepScoreChart() {
        ArrayList<com.github.mikephil.charting.data.Entry> scoreEntries = new ArrayList<>();
        ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < sleepRecords.size(); i++) {
            scoreEntries.add(new com.github.mikephil.charting.data.Entry(
                    (float) i, (int) (sleepRecords.get(i).getSleepScore())));
        }
        LineDataSet durationDataSet = new LineDataSet(scoreEntries,
                getString(R.string.label_sleep_score));
        ChartStyles.styleLineDataSetColors(getActivity(),
                durationDataSet, ChartStyles.PALETTE_DEFAULT);
        dataSets.add(durationDataSet);
        LineData lineData = new LineData(dataSets);
        sleepScoreChart.setData(lineData);
        ChartStyles.styleLineChart(sleepScoreChart);
        ChartStyles.styleXAxis(sleepScoreChart);
        ChartStyles.styleYAxes(sleepScoreChart);
        ChartStyles.styleLegend(sleepScoreChart);
        // Fixes the y range to 0..100, matching the 100 cap applied when scores are computed.
        sleepScoreChart.getAxisLeft().setAxisMinimum(0f);
        sleepScoreChart.getAxisLeft().setAxisMaximum(100f);
        // Same labelling rule as the day chart: only indices inside the list get a date, and with
        // two records only index 0 is labelled.
        sleepScoreChart.getXAxis().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                if (value < 0) {
                    return "";
                }
                if (value >= sleepRecords.size()) {
                    return "";
                }
                SessionProgress record;
                if (sleepRecords.size() == 2) {
                    if (value != 0)
                        return "";
                    record = sleepRecords.get(0);
                } else {
                    record = sleepRecords.get((int) value);
                }
                return ChartFormatter.formatDate(record.getDate());
            }
        });
        // Marker shows the touched record's stored score, read by the entry's x as list index.
        sleepScoreChart.setMarker(new ChartMarkerView(getContext()) {
            @Override
            public void refreshContent(com.github.mikephil.charting.data.Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
                super.refreshContent(e, highlight);
                TextInputUtils.setFormattedFloat(getMarkerText(),
                        sleepRecords.get((int) e.getX()).getSleepScore());
            }
        });
        // This chart is not handled by showSelectedChart, so it shows and animates itself here.
        sleepScoreChart.setVisibility(View.VISIBLE);
        sleepScoreChart.setVisibleXRangeMaximum((float) (sleepRecords.size() - 1));
        ChartStyles.animateChart((com.github.mikephil.charting.charts.Chart) sleepScoreChart);
    }

    /**
     * Uses Session as a per-month accumulator: duration holds the timestamp of the month's first
     * record, calories the summed sleep durations, steps the record count, and distance the
     * resulting average.
     */
    private void setupMonthChart() {
        Calendar calendar = Calendar.getInstance();
        int month = 0;
        int year = 0;
        ArrayList<com.github.mikephil.charting.data.BarEntry> durationValues = new ArrayList<>();
        ArrayList<Session> monthValues = new ArrayList<>();
        ArrayList<com.github.mikephil.charting.interfaces.datasets.IBarDataSet> dataSets = new ArrayList<>();
        Session record = null;
        // Group records by calendar month, summing durations and counting entries
        for (int i = 0; i < sleepRecords.size(); i++) {
            calendar.setTimeInMillis(sleepRecords.get(i).getDate());
            if (calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.YEAR) == year) {
                // record is null only before the first group has been started.
                if (record != null) {
                    record.setCalories(
                            record.getCalories() + sleepRecords.get(i).getDuration());
                    record.setSteps(
                            record.getSteps() + 1);
                }
            } else {
                // A new month closes the running group by adding it to the list, then starts a
                // fresh one from the current record.
                if (record != null) {
                    monthValues.add(record);
                }
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
                record = new Session();
                record.setDuration(
                        calendar.getTimeInMillis());
                record.setCalories(sleepRecords.get(i).getDuration());
                record.setSteps(1);
            }
        }
        // The loop adds a group only when the next month begins, so the last group is added here.
        if (record != null) monthValues.add(record);
        // Turn each month's total into an average per record
        for (int i = 0; i < monthValues.size(); i++) {
            monthValues.get(i).setDistance(
                    ((float) monthValues.get(i).getCalories()) /
                            (float) monthValues.get(i).getSteps());
            durationValues.add(new com.github.mikephil.charting.data.BarEntry(i,
                    (float) monthValues.get(i).getDistance()));
        }
        com.github.mikephil.charting.data.BarDataSet durationDataSet = new com.github.mikephil.charting.data.BarDataSet(durationValues,
                getString(R.string.label_average) + " " + getString(R.string.label_sleep_time));
        ChartStyles.styleDataSet(getActivity(),
                durationDataSet, ChartStyles.PALETTE_DEFAULT[0]);
        durationDataSet.setDrawValues(true);
        dataSets.add(durationDataSet);
        com.github.mikephil.charting.data.BarData barData = new com.github.mikephil.charting.data.BarData(dataSets);
        // Values drawn on top of the bars are averages of durations, so they are formatted as
        // durations.
        barData.setValueFormatter(new com.github.mikephil.charting.formatter.IValueFormatter() {
            @Override
            public String getFormattedValue(float i, com.github.mikephil.charting.data.Entry e, int dataSetIndex, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                return ChartFormatter.formatDuration((long) i);
            }
        });
        monthChart.setData(barData);
        ChartStyles.styleBarChart(monthChart);
        ChartStyles.styleXAxis(monthChart);
        ChartStyles.styleYAxes(monthChart);
        ChartStyles.styleLegend(monthChart);
        monthChart.getAxisLeft().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                if (value < 0) {
                    return "";
                }
                return ChartFormatter.formatDuration((long) value);
            }
        });
        monthChart.getXAxis().setValueFormatter(new BaseValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
                if (value < 0) {
                    return "";
                }
                if (value >= monthValues.size()) {
                    return "";
                }
                Session record;
                // With one or two months only index 0 is labelled; with three or more each bar
                // gets its month's date from the stored first-record timestamp.
                if (monthValues.size() <= 2) {
                    if (value != 0)
                        return "";
                    record = monthValues.get(0);
                } else {
                    record = monthValues.get((int) value);
                }
                return ChartFormatter.formatDayMonth(record.getDuration());
            }
        });
        // Limits the visible window to one fewer unit than the number of month bars.
        monthChart.setVisibleXRangeMaximum((float) (monthValues.size() - 1));
    }

    /**
     * Fills the summary fields in the host's container and computes and stores each record's sleep
     * score, which the score chart depends on.
     */
    private void populateSummary() {
        LabelInputView minimumTime = host.collapsingContainer.findViewById(R.id.minimum);
        LabelInputView maximumTime = host.collapsingContainer.findViewById(R.id.maximum);
        LabelInputView averageTime = host.collapsingContainer.findViewById(R.id.average);
        LabelInputView sleepDebt = host.collapsingContainer.findViewById(R.id.sleep_debt);
        LabelInputView sleepScore = host.collapsingContainer.findViewById(R.id.sleep_score);
        // Tapping the debt field opens an explanation dialog. It is kept in dialog on the
        // activity.
        sleepDebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().dialog =
                        DialogBuilder.showAlert(getBaseActivity(),
                                getString(R.string.label_sleep_debt),
                                getString(R.string.info_sleep_debt));
            }
        });
        // With no records the summary layout is hidden and every field shows the placeholder text
        // instead of figures.
        if (sleepRecords.size() > 0) {
            View coordinatorLayout = host.rootView.findViewById(R.id.coordinator_layout);
            coordinatorLayout.setVisibility(View.VISIBLE);
            // minimum starts at Long.MAX_VALUE so the first duration always replaces it; maximum
            // starts at 0.
            long minimum = Long.MAX_VALUE;
            long maximum = 0;
            long average = 0;
            long debt = 0;
            long averageScore = 0;
            for (int i = 0; i < sleepRecords.size(); i++) {
                long duration = sleepRecords.get(i).getDuration();
                if (duration < minimum)
                    minimum = duration;
                if (duration > maximum)
                    maximum = duration;
                average += sleepRecords.get(i).getDuration();
                debt += sleepRecords.get(i).getSleepDebt();
                // Score is the percentage of the target reached, capped at 100
                long score = (duration * 100) / sleepRecords.get(i).getTargetDuration();
                if (score > 100) score = 100;
                averageScore += score;
                sleepRecords.get(i).setSleepScore((float) score);
            }
            // Averages use integer division and drop any remainder, e.g. durations summing to 1001
            // over 2 records give 500.
            average = average / sleepRecords.size();
            debt = debt / sleepRecords.size();
            averageScore = averageScore / sleepRecords.size();
            minimumTime.setText(ChartFormatter.formatDuration(minimum));
            maximumTime.setText(ChartFormatter.formatDuration(maximum));
            sleepDebt.setText(ChartFormatter.formatDuration(debt));
            averageTime.setText(ChartFormatter.formatDuration(average));
            // Writes the whole-number average score, then appends " / 100" to the field text,
            // giving for example "87 / 100".
            TextInputUtils.setIntText(sleepScore, (int) averageScore);
            sleepScore.setText(sleepScore.getText().toString() + " / 100");
        } else {
            host.rootView.findViewById(R.id.coordinator_layout).setVisibility(View.INVISIBLE);
            minimumTime.setText(R.string.string_placeholder);
            maximumTime.setText(R.string.string_placeholder);
            sleepDebt.setText(R.string.string_placeholder);
            averageTime.setText(R.string.string_placeholder);
            sleepScore.setText(R.string.string_placeholder);
        }
    }

    /**
     * Reads the records from the arguments set by newInstance; without those arguments
     * getArguments returns null and this line throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initWithParent(savedInstanceState, this);
        sleepRecords = getArguments().getParcelableArrayList("intent_item");
    }

    /**
     * Asks for storage write permission each time the button is tapped, and saves only after it is
     * granted.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_to_gallery) {
            PermissionManager manager = PermissionManager.from(getContext());
            manager.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            manager.setCallback(new PermissionManager.PermissionCallback() {
                @Override
                public void onGranted(List<String> permissions) {
                    // Saves whichever of the day or month chart matches the spinner; the score
                    // chart is never saved here.
                    com.github.mikephil.charting.charts.BarLineChartBase chart;
                    if (chartTypeSpinner.getSelectedPosition() == 0) {
                        chart = dayChart;
                    } else {
                        chart = monthChart;
                    }
                    ChartStyles.saveChartImage(chart, getString(R.string.title_health_mate),
                            getString(R.string.title_sleep));
                    getBaseActivity().showShortSnackbarRes(R.string.info_image_saved_to_gallery);
                }

                @Override
                public void onDenied(List<String> permissions) {
                    getBaseActivity().showShortSnackbarRes(R.string.error_permission_denied);
                }
            });
            manager.request();
        }
    }

    /**
     * Attaches the listeners on every start, and each call replaces the listener set on the
     * previous one.
     */
    @Override
    public void onStart() {
        super.onStart();
        onInitialize();
    }
}
