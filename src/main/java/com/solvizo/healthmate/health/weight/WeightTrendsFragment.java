/*
 * Draws weight trends from the records passed in its arguments, which its parent has already
 * converted to one unit. Each refresh runs three steps in order. populateSummary fills the
 * parent's summary card and sets idealWeight and weightUnit. drawBmiChart draws BMI per record.
 * showSelectedChart then draws either a per-record weight line or monthly average bars, chosen by
 * the spinner. The order matters because the weight line reads idealWeight and the bars read
 * weightUnit. The save button asks for storage permission and then writes the chart selected in
 * the spinner to an image.
 */
package com.solvizo.healthmate.health.weight;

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
import app.prefs.AppPreferences;
import app.core.text.ChartFormatter;
import app.core.text.TextInputUtils;
import app.core.selection.ArrowDropdownView;

import com.android.droidinfinity.commonutilities.permission.PermissionManager;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.MealEntry2;
import com.solvizo.healthmate.model.goal.Session;
import com.solvizo.healthmate.util.UnitConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeightTrendsFragment extends BaseFragment implements ArrowDropdownView.OnItemSelectedListener, View.OnClickListener {

  View rootView;

  /**
   * Read from the arguments in onCreate; in each record calories is the weight, duration the time
   * in milliseconds and sodium the BMI.
   */
  List<MealEntry2> weights;
  /**
   * Set only by populateSummary when records exist; otherwise it stays 0 and the ideal line is
   * drawn at 0.
   */
  float idealWeight;
  /**
   * Used as an index into the weight_unit string array and copied into each monthly session.
   */
  int weightUnit;

  Spinner chartTypeSpinner;
  LineChart dayChart, bmiChart;
  BarChart monthChart;
  View saveButton;

  /**
   * The list is stored under "intent_item", the key onCreate reads back.
   */
  public static WeightTrendsFragment newInstance(int tabNumber, ArrayList<MealEntry2> intakes) {
    WeightTrendsFragment healthDailyGoalFragment = new WeightTrendsFragment();
    Bundle args = new Bundle();
    args.putInt("position", tabNumber);
    args.putParcelableArrayList("intent_item", intakes);
    healthDailyGoalFragment.setArguments(args);
    return healthDailyGoalFragment;
  }

  @Override
  public void onInitialize() {
    super.onInitialize();
    // Runs from onResume, after onLoadData has looked up both views.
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
    bmiChart = (LineChart) rootView.findViewById(R.id.bmi_chart);

    // Spinner position 0 selects the per-record line chart; any other position selects the monthly
    // bars.
    ArrayAdapter adapter = ArrayAdapter.createFromResource(getBaseActivity(), R.array.chart_type, R.layout.row_simple_spinner_item);

    chartTypeSpinner.setAdapter(adapter);
  }

  @Override
  public void onRefreshData() {
    // All charts start hidden; drawBmiChart shows the BMI chart, and showSelectedChart shows one
    // of the other two and sets the unused one to GONE.
    dayChart.setVisibility(View.INVISIBLE);
    monthChart.setVisibility(View.INVISIBLE);
    bmiChart.setVisibility(View.INVISIBLE);
    populateSummary();
    drawBmiChart();
    showSelectedChart();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.layout_weight_trends, container, false);
    onLoadData();
    onRefreshData();
    return rootView;
  }

  @Override
  public void onItemSelected(final View parentView, final int position) {
    // The position argument is ignored; showSelectedChart reads the spinner's own selection, and
    // nothing is redrawn when there are no records.
    if (parentView.getId() == R.id.chart_type && weights.size() > 0) {
      showSelectedChart();
    }
  }

  private void drawBmiChart() {
    ArrayList<Entry> entries = new ArrayList<>();

    ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

    for (int i = 0; i < weights.size(); i++) {
      // The x value is the record's index, which the axis formatter and marker turn back into a
      // date and a value.
      entries.add(new Entry(i, weights.get(i).getSodium()));
    }

    LineDataSet dataSet = new LineDataSet(entries, getString(R.string.label_bmi));

    ChartStyles.styleLineDataSetColors(getContext(), dataSet, ChartStyles.PALETTE_DEFAULT);
    dataSets.add(dataSet);

    LineData lineData = new LineData(dataSets);
    bmiChart.setData(lineData);
    ChartStyles.styleLineChart(bmiChart);

    ChartStyles.styleXAxis(bmiChart);
    ChartStyles.styleYAxes(bmiChart);
    ChartStyles.styleLegend(bmiChart);

    String limitLabels[] = getResources().getStringArray(R.array.bmi_categories);

    // Four horizontal lines at 18.4, 24.9, 29.9 and 45 take their labels in order, so
    // bmi_categories needs at least four entries.
    LimitLine a = ChartStyles.createLimitLine(18.4f, limitLabels[0], R.color.color_less);
    LimitLine b = ChartStyles.createLimitLine(24.9f, limitLabels[1], R.color.color_ideal);
    LimitLine c = ChartStyles.createLimitLine(29.9f, limitLabels[2], R.color.color_high);
    LimitLine d = ChartStyles.createLimitLine(45f, limitLabels[3], R.color.color_very_high);

    bmiChart.getAxisLeft().addLimitLine(a);
    bmiChart.getAxisLeft().addLimitLine(b);
    bmiChart.getAxisLeft().addLimitLine(c);
    bmiChart.getAxisLeft().addLimitLine(d);
    bmiChart.getAxisLeft().setDrawLimitLinesBehindData(false);

    // The fixed range of 5 to 50 keeps all four limit lines inside the chart.
    bmiChart.getAxisLeft().setAxisMinimum(5);
    bmiChart.getAxisLeft().setAxisMaximum(50);

    bmiChart.getXAxis().setValueFormatter(new BaseValueFormatter() {
      @Override
      public String getFormattedValue(float value, AxisBase axis) {

        // Positions outside the record indices, such as axis padding, get no label.
        if (value < 0 || value >= weights.size())
          return "";

        // With two points only the first one gets a label
        if (weights.size() == 2) {
          if (value == 0)
            return ChartFormatter.formatDate(weights.get(0).getDuration());

          return "";
        }

        // The float position is cast to int, so a fractional position shows the date of the record
        // below it.
        return ChartFormatter.formatDate(weights.get((int) value).getDuration());
      }
    });

    ChartMarkerView mv = new ChartMarkerView(getActivity()) {
      @Override
      public void refreshContent(Entry e, Highlight highlight) {
        super.refreshContent(e, highlight);
        // The marker reads the record at the highlighted index, so it shows the stored BMI, not a
        // value taken from the chart.
        TextInputUtils.setFormattedFloat(getMarkerText(), weights.get((int) e.getX()).getSodium());
      }
    };

    bmiChart.setMarker(mv);

    bmiChart.setVisibility(View.VISIBLE);

    // Example: with five records the range is 4, spanning indices 0 through 4; with one record it
    // is 0.
    bmiChart.setVisibleXRangeMaximum(weights.size() - 1);
    ChartStyles.animateChart(bmiChart);

  }

  private void showSelectedChart() {
    com.github.mikephil.charting.charts.BarLineChartBase target;
    int selection = chartTypeSpinner.getSelectedPosition();

    if (selection == 0) {
      monthChart.setVisibility(View.GONE);
      drawDayChart();
      dayChart.setVisibility(View.VISIBLE);
      target = dayChart;
    } else {
      dayChart.setVisibility(View.GONE);
      drawMonthChart();
      monthChart.setVisibility(View.VISIBLE);
      target = monthChart;
    }

    // Only the chart just drawn is animated.
    ChartStyles.animateChart(target);
  }

  private void drawDayChart() {
    ArrayList<Entry> values = new ArrayList<>();
    ArrayList<Entry> idealValues = new ArrayList<>();
    ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

    for (int i = 0; i < weights.size(); i++) {
      values.add(new Entry(i, weights.get(i).getCalories()));
      // The same ideal value at every index produces a horizontal reference line.
      idealValues.add(new Entry(i, idealWeight));
    }

    LineDataSet dataSetVit = new LineDataSet(values, getString(R.string.label_weight));
    LineDataSet dataSetIdeal = new LineDataSet(idealValues, getString(R.string.label_ideal_weight));

    ChartStyles.styleLineDataSetColors(getContext(), dataSetVit, ChartStyles.PALETTE_DEFAULT);
    // The ideal line uses the third palette color in single-color style, so it stands apart from
    // the weight line.
    ChartStyles.styleLineDataSet(getContext(), dataSetIdeal, ChartStyles.PALETTE_DEFAULT[2]);

    dataSets.add(dataSetVit);
    dataSets.add(dataSetIdeal);

    LineData lineData = new LineData(dataSets);
    dayChart.setData(lineData);
    ChartStyles.styleLineChart(dayChart);

    ChartStyles.styleXAxis(dayChart);
    ChartStyles.styleYAxes(dayChart);
    ChartStyles.styleLegend(dayChart);

    // Left-axis labels go through formatDecimal, matching the style of the summary values.
    dayChart.getAxisLeft().setValueFormatter(new BaseValueFormatter() {
      @Override
      public String getFormattedValue(float value, AxisBase axis) {
        return TextInputUtils.formatDecimal(value);
      }
    });

    dayChart.getXAxis().setValueFormatter(new BaseValueFormatter() {
      @Override
      public String getFormattedValue(float value, AxisBase axis) {

        if (value < 0 || value >= weights.size())
          return "";

        if (weights.size() == 2) {
          if (value == 0)
            return ChartFormatter.formatDate(weights.get(0).getDuration());
          return "";
        }

        return ChartFormatter.formatDate(weights.get((int) value).getDuration());
      }
    });

    ChartMarkerView mv = new ChartMarkerView(getActivity()) {
      @Override
      public void refreshContent(Entry e, Highlight highlight) {
        super.refreshContent(e, highlight);
        TextInputUtils.setFormattedFloat(getMarkerText(), weights.get((int) e.getX()).getCalories());
      }
    };

    dayChart.setMarker(mv);

    dayChart.setVisibleXRangeMaximum(weights.size() - 1);
  }

  /**
   * Session objects are reused as monthly accumulators: calories holds the weight sum, steps the
   * record count, duration the first record's time, distance the average and reserved the unit.
   */
  private void drawMonthChart() {
    Calendar calendar = Calendar.getInstance();
    // Starting at month 0 of year 0 makes the first record open a new session instead of joining a
    // nonexistent one.
    int currentMonth = 0, currentYear = 0;

    final List list = new ArrayList<Session>();
    ArrayList<BarEntry> entries = new ArrayList<>();
    ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

    Session session = null;

    // Group consecutive records of the same calendar month
    for (int i = 0; i < weights.size(); i++) {
      calendar.setTimeInMillis(weights.get(i).getDuration());
      // Only consecutive records are merged; if records were out of date order, one month could
      // appear as two bars.
      if (calendar.get(Calendar.MONTH) == currentMonth && calendar.get(Calendar.YEAR) == currentYear) {
        if (session != null) {
          session.setCalories(session.getCalories() + weights.get(i).getCalories());
          session.setSteps(session.getSteps() + 1);
        }
      } else {
        if (session != null)
          list.add(session);
        currentMonth = calendar.get(Calendar.MONTH);
        currentYear = calendar.get(Calendar.YEAR);

        session = new Session();
        // The calendar was just set to this record's time, so the session keeps the time of the
        // first record in its month for the axis label.
        session.setDuration(calendar.getTimeInMillis());
        session.setCalories(weights.get(i).getCalories());
        session.setSteps(1);
      }
    }

    // The loop adds a session only when the month changes, so the last one is added here.
    if (session != null) {
      list.add(session);
    }

    // Monthly average: weight sum divided by record count
    for (int i = 0; i < list.size(); i++) {
      ((Session) list.get(i)).setDistance(((Session) list.get(i)).getCalories() / ((Session) list.get(i)).getSteps());
      ((Session) list.get(i)).setReserved(weightUnit);
      entries.add(new BarEntry(i, ((Session) list.get(i)).getDistance()));
    }

    BarDataSet dataSet = new BarDataSet(entries, getString(R.string.label_average) + " " + getString(R.string.label_weight));

    ChartStyles.styleDataSet(getContext(), dataSet, ChartStyles.PALETTE_DEFAULT[0]);

    dataSet.setDrawValues(true);

    dataSets.add(dataSet);

    BarData barData = new BarData(dataSets);
    monthChart.setData(barData);
    ChartStyles.styleBarChart(monthChart);

    ChartStyles.styleXAxis(monthChart);
    ChartStyles.styleYAxes(monthChart);
    ChartStyles.styleLegend(monthChart);

    monthChart.getAxisLeft().setValueFormatter(new BaseValueFormatter() {
      @Override
      public String getFormattedValue(float value, AxisBase axis) {
        return TextInputUtils.formatDecimal(value);
      }
    });

    monthChart.getXAxis().setValueFormatter(new BaseValueFormatter() {
      @Override
      public String getFormattedValue(float value, AxisBase axis) {

        if (value < 0 || value >= list.size())
          return "";

        // Unlike the line charts, which do this only for exactly two points, one or two bars show
        // just the first month label.
        if (list.size() <= 2) {
          if (value == 0)
            return ChartFormatter.formatMonth(((Session) list.get(0)).getDuration());

          return "";
        }

        return ChartFormatter.formatMonth(((Session) list.get((int) value)).getDuration());
      }
    });

    // The range covers every bar index, from 0 to the last one.
    monthChart.setVisibleXRangeMaximum(list.size() - 1);
  }

  /**
   * Writes into the parent's summary card; without a parent it returns before setting weightUnit
   * or the title.
   */
  private void populateSummary() {
    String unitLabels[] = getResources().getStringArray(R.array.weight_unit);

    WeightTrackerFragment parentFragment = (WeightTrackerFragment) getParentFragment();

    if (parentFragment == null)
      return;

    weightUnit = AppPreferences.getInt("default_weight_unit", 0);

    LabelInputView minView = (LabelInputView) parentFragment.collapsingContainer.findViewById(R.id.minimum);
    LabelInputView maxView = (LabelInputView) parentFragment.collapsingContainer.findViewById(R.id.maximum);
    LabelInputView avgView = (LabelInputView) parentFragment.collapsingContainer.findViewById(R.id.average);
    LabelInputView idealView = (LabelInputView) parentFragment.collapsingContainer.findViewById(R.id.ideal_weight);

    idealView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getBaseActivity().dialog = DialogBuilder.showAlert(getBaseActivity(), getString(R.string.info_ideal_weight_1), getString(R.string.info_ideal_weight_2));
      }
    });

    // The minimum starts at the int maximum and the maximum at 0, so the first record replaces the
    // minimum and any positive weight replaces the maximum.
    float minimum = 2147483647, maximum = 0;

    if (weights.size() > 0) {
      float total = 0;
      for (int i = 0; i < weights.size(); i++) {
        float value = weights.get(i).getCalories();
        if (value < minimum)
          minimum = value;
        if (value > maximum)
          maximum = value;

        total += weights.get(i).getCalories();
      }

      // The profile fields are reused: bodyFat holds the height, and pace 1 marks it as
      // centimetres, which are converted to inches.
      ExerciseStats userProfile = UserDetailsDao.getUserDetails();
      float height = userProfile.bodyFat;
      if (userProfile.pace == 1)
        height = UnitConverter.cmToInches(height);
      float constant, multiplier;

      // reps 0 gives a base of 59 with 1.9 per inch, and any other value gives 49 with 1.7.
      if (userProfile.reps == 0) {
        constant = 59;
        multiplier = 1.9f;
      } else {
        constant = 49;
        multiplier = 1.7f;
      }

      // Ideal weight from a base value plus a step per inch over five feet
      idealWeight = constant + multiplier * UnitConverter.getInchesOverFiveFeet(height);

      float average = total / weights.size();

      // The formula is treated as kilograms and converted only when the preferred unit is pounds,
      // matching the unit the records were converted to.
      if (weightUnit == 1) {
        idealWeight = UnitConverter.kgToLb(idealWeight);
      }
      TextInputUtils.setFormattedFloat(minView, minimum);
      TextInputUtils.setFormattedFloat(maxView, maximum);
      TextInputUtils.setFormattedFloat(idealView, idealWeight);
      TextInputUtils.setFormattedFloat(avgView, average);
    } else {
      // With no records, every summary view shows the placeholder, and the unit is still appended
      // after it below.
      minView.setText(R.string.string_placeholder);
      maxView.setText(R.string.string_placeholder);
      idealView.setText(R.string.string_placeholder);
      avgView.setText(R.string.string_placeholder);
    }

    TitleView titleView = (TitleView) rootView.findViewById(R.id.title_view);
    // The text is set fresh above on each refresh, so the unit is appended once; weightUnit must
    // be a valid index into the array.
    titleView.setText(getString(R.string.label_weight) + " (" + unitLabels[weightUnit] + ") ");
    minView.setText(minView.getText() + " " + unitLabels[weightUnit]);
    maxView.setText(maxView.getText() + " " + unitLabels[weightUnit]);
    idealView.setText(idealView.getText() + " " + unitLabels[weightUnit]);
    avgView.setText(avgView.getText() + " " + unitLabels[weightUnit]);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.initWithParent(savedInstanceState, this);
    if (getArguments() == null)
      return;
    // If there are no arguments, weights stays null.
    weights = getArguments().getParcelableArrayList("intent_item");
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.save_to_gallery) {
      PermissionManager manager = PermissionManager.from(getActivity());
      manager.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      manager.setCallback(new PermissionManager.PermissionCallback() {
        @Override
        public void onGranted(List<String> permissionList) {
          com.github.mikephil.charting.charts.BarLineChartBase target;
          // The BMI chart is never saved; the spinner picks between the line chart and the bar
          // chart, just as showSelectedChart does.
          if (chartTypeSpinner.getSelectedPosition() == 0)
            target = dayChart;
          else
            target = monthChart;

          ChartStyles.saveChartImage(target, getString(R.string.title_health_mate), getString(R.string.label_weight));

          getBaseActivity().showShortSnackbarRes(R.string.info_image_saved_to_gallery);
        }

        @Override
        public void onDenied(List<String> permissionList) {
          getBaseActivity().showShortSnackbarRes(R.string.error_permission_denied);
        }
      });
      manager.request();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Listeners are attached on every resume, once the views found in onCreateView exist.
    onInitialize();
  }
}
