/*
 * Static helpers that give chart data sets, charts, legends and axes one common look, plus a
 * limit-line factory, an X animation and an image export. Each data-set styler stores its context
 * in a shared static weak reference. The chart, legend, axis, limit-line and export helpers take
 * no context and read it from that reference instead. So a data-set styler must run before them;
 * until then the reference is null and those helpers throw. A typical order is: style the data
 * set, then the chart, then the legend and axes, and only then add limit lines.
 */
package app.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.core.text.AppThemeUtils;
import app.res.ColorRes;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class ChartStyles {
    /**
     * Both palettes hold four colors, and they differ only in the first.
     */
    public static final int[] PALETTE_DEFAULT = {
            Color.parseColor("#5d478d"),
            Color.parseColor("#f1c40f"),

            Color.parseColor("#3eba84"),
            Color.parseColor("#2980b9"),
    };
    public static final int[] PALETTE_ALT = {
            Color.parseColor("#e74c3c"),
            Color.parseColor("#f1c40f"),
            Color.parseColor("#3eba84"),
            Color.parseColor("#2980b9"),
    };
    /**
     * Written by every style*DataSet method and read by the other helpers. Because the reference
     * is weak, it does not keep the context from being collected; once the context is collected,
     * get() returns null.
     */
    @SuppressLint("StaticFieldLeak")
    private static WeakReference<Context> contextRef;

    /**
     * Upper bound for the visible x-range used by the bar and line chart styles: 10 values in
     * portrait, and 20 in any other orientation.
     */
    public static int getOffsetForOrientation(Context context) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 10;
        } else {
            return 20;
        }
    }

    /**
     * Reads its context from the shared reference, so a data-set styler must have run first. The
     * line and its label both use colorResource passed through withAlpha with 50, and the label
     * sits at the right bottom in 8-point text.
     */
    public static LimitLine createLimitLine(float val, String label, int colorResource) {
        Context context = contextRef.get();
        LimitLine limitLine = new LimitLine(val, label);
        limitLine.setLineColor(AppThemeUtils.withAlpha(AppThemeUtils.getResourceColor(context, colorResource), 50f));
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        limitLine.setTypeface(AppThemeUtils.getRegularTypeface(context));
        limitLine.setTextColor(AppThemeUtils.withAlpha(AppThemeUtils.getResourceColor(context, colorResource), 50f));
        limitLine.setTextSize(8f);
        return limitLine;
    }

    /**
     * Hides values and disables highlighting, but still sets their size, bold typeface and primary
     * color. If a caller later turns values on, they appear in that style.
     */
    public static com.github.mikephil.charting.data.BarDataSet styleDataSet(Context context,
                                                     com.github.mikephil.charting.data.BarDataSet dataSet,
                                                     int color) {
        contextRef = new WeakReference<>(context);
        // This is the same object that was just passed in, since the caller still holds it
        // strongly.
        context = contextRef.get();
        dataSet.setColor(color);
        dataSet.setDrawValues(false);
        dataSet.setValueTextSize(10f);
        dataSet.setValueTypeface(AppThemeUtils.getBoldTypeface(context));
        dataSet.setValueTextColor(AppThemeUtils.getPrimaryTextColor(context));
        dataSet.setHighlightEnabled(false);
        return dataSet;
    }

    /**
     * Stores the context only for later helpers and uses none of it here. The line is dashed with
     * 10-unit dashes, 2-unit gaps and phase 0, and has no circles, fill, values or highlight.
     */
    public static LineDataSet styleLineDataSet(Context context,
                                             LineDataSet dataSet,
                                             int color) {
        contextRef = new WeakReference<>(context);
        dataSet.setLineWidth(2f);
        dataSet.setColor(color);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(false);
        dataSet.enableDashedLine(10f, 2f, 0f);
        dataSet.setHighlightEnabled(false);
        return dataSet;
    }

    /**
     * The color array needs at least three entries, or an ArrayIndexOutOfBoundsException is
     * thrown. Index 0 colors the line and the fill, index 1 the circles, and index 2 the circle
     * holes.
     */
    public static LineDataSet styleLineDataSetColors(Context context,
                                              LineDataSet dataSet,
                                              int color[]) {
        contextRef = new WeakReference<>(context);
        context = contextRef.get();

        dataSet.setLineWidth(2f);
        dataSet.setColor(color[0]);
        dataSet.setDrawValues(false);

        dataSet.setDrawCircles(true);
        dataSet.setCircleRadius(6f);
        dataSet.setDrawCircleHole(true);
        dataSet.setValueTextSize(10f);
        dataSet.setValueTypeface(AppThemeUtils.getBoldTypeface(context));
        dataSet.setValueTextColor(AppThemeUtils.getPrimaryTextColor(context));
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(color[0]);
        dataSet.setCircleColorHole(color[2]);
        dataSet.setCircleColor(color[1]);
        // Entries can still be highlighted on touch, but the vertical highlight line is drawn in
        // the transparent color and the horizontal one is off, so no indicator line is visible.
        dataSet.setHighlightEnabled(true);
        dataSet.setHighLightColor(AppThemeUtils.getResourceColor(context, ColorRes.transparent));
        dataSet.setDrawHorizontalHighlightIndicator(false);

        return dataSet;
    }

    /**
     * Builds a new pie data set from the entries with an empty label. Values are shown in bold
     * primary text, and the colors are assigned to the slices in order.
     */
    public static PieDataSet stylePieDataSet(Context context,
                                       ArrayList<PieEntry> yVals,
                                       int[] colors) {
        contextRef = new WeakReference<>(context);
        context = contextRef.get();

        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setDrawValues(true);
        dataSet.setHighlightEnabled(false);
        dataSet.setValueTextSize(12f);
        dataSet.setValueTextColor(AppThemeUtils.getPrimaryTextColor(context));
        dataSet.setValueTypeface(AppThemeUtils.getBoldTypeface(context));
        dataSet.setColors(colors);
        return dataSet;
    }

    public static BarChart styleBarChart(BarChart mChart) {
        // Replacing the description with an empty one stops the chart from drawing its default
        // description text.
        com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
        description.setText("");
        // Gets the orientation through the shared context. Allows zooming out to at most 10 or 20
        // x-values, and zooming in to as few as 1.
        mChart.setVisibleXRange(1f, getOffsetForOrientation(contextRef.get()));
        mChart.setHighlightPerDragEnabled(true);
        mChart.setDragEnabled(true);
        // Only the x-axis can be scaled; drag and the scale flags together allow horizontal pan
        // and zoom.
        mChart.setScaleYEnabled(false);
        mChart.setScaleXEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBorders(false);
        mChart.setDescription(description);
        mChart.setNoDataText("");
        mChart.setLogEnabled(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        return mChart;
    }

    /**
     * Same interaction and frame setup as styleBarChart, without the bar-specific shadow and
     * value-position settings.
     */
    public static LineChart styleLineChart(LineChart mChart) {
        com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
        description.setText("");
        mChart.setVisibleXRange(1f, getOffsetForOrientation(contextRef.get()));
        mChart.setHighlightPerDragEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleYEnabled(false);
        mChart.setScaleXEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBorders(false);
        mChart.setDescription(description);
        mChart.setNoDataText("");
        mChart.setLogEnabled(false);
        return mChart;
    }

    /**
     * Draws a donut with a transparent hole of 58% of the radius. Rotation, tap highlighting and
     * slice labels are off, so the legend and the styled center text carry the labels.
     */
    public static PieChart stylePieChart(PieChart mChart) {
        Context context = contextRef.get();

        com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
        description.setText("");
        mChart.setUsePercentValues(false);
        mChart.setDescription(description);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(AppThemeUtils.getResourceColor(context, ColorRes.transparent));
        mChart.setHoleRadius(58f);
        mChart.setRotationEnabled(false);
        mChart.setDragDecelerationEnabled(false);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setDrawEntryLabels(false);
        mChart.setLogEnabled(false);
        mChart.setCenterTextColor(AppThemeUtils.getPrimaryTextColor(context));
        mChart.setCenterTextTypeface(AppThemeUtils.getRegularTypeface(context));
        mChart.setDrawCenterText(true);
        mChart.setCenterTextSize(12f);
        return mChart;
    }

    public static void clearChartJobs() {
        // The chart library keeps no pending jobs here to release.
    }

    /**
     * Animates along x for 2000 ms; the method is synchronized on the class.
     */
    public static synchronized void animateChart(Chart chart) {
        chart.animateX(2000);
    }

    /**
     * Writes a full-quality PNG into the given gallery folder with an empty description. The file
     * name is fileName, a space and a random number from 0 to 999, so repeated saves seldom
     * overwrite each other; for example, "weight" may become "weight 417".
     */
    public static void saveChartImage(Chart chart,
                                      String folder,
                                      String fileName) {
        Context context = contextRef.get();
        chart.saveToGallery(fileName + " " + new Random().nextInt(1000),
                folder,
                "",
                Bitmap.CompressFormat.PNG,
                100);
    }

    public static void styleLegend(Chart chart) {
        Context context = contextRef.get();
        Legend legend = chart.getLegend();
        // A line chart gets line forms and a bar chart gets square forms; any other chart, such as
        // a pie, gets circles.
        if ( chart instanceof LineChart ) {
            legend.setForm(Legend.LegendForm.LINE);
        } else if ( chart instanceof BarChart ) {
            legend.setForm(Legend.LegendForm.SQUARE);
        } else {
            legend.setForm(Legend.LegendForm.CIRCLE);
        }
        legend.setEnabled(true);
        // Draws the legend outside the chart area and wraps its entries onto more lines when they
        // do not fit.
        legend.setDrawInside(false);
        legend.setFormSize(12f);
        legend.setFormToTextSpace(4f);
        legend.setTextSize(12f);
        legend.setTextColor(AppThemeUtils.getPrimaryTextColor(context));
        legend.setXEntrySpace(16f);
        legend.setYEntrySpace(8f);
        legend.setWordWrapEnabled(true);
        legend.setTypeface(AppThemeUtils.getRegularTypeface(context));
        // Line and bar charts get a horizontal legend at the bottom left; other charts get a
        // vertical legend centered on the right.
        if ( chart instanceof LineChart || chart instanceof BarChart ) {
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        } else {
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        }
    }

    /**
     * Puts the x-axis labels at the bottom with a 2-wide axis line and no vertical grid lines.
     */
    public static void styleXAxis(Chart chart) {
        Context context = contextRef.get();

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineWidth(2f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTypeface(AppThemeUtils.getRegularTypeface(context));
        xAxis.setTextColor(AppThemeUtils.getSecondaryTextColor(context));
    }

    /**
     * Only line and bar charts are changed; any other chart returns untouched before the shared
     * context is used.
     */
    public static void styleYAxes(Chart chart) {
        Context context = contextRef.get();
        BarLineChartBase lineChart;
        if ( chart instanceof LineChart ) {
            lineChart = ((LineChart) chart);
        } else if ( chart instanceof BarChart ) {
            lineChart = (BarChart) chart;
        } else {
            return;
        }

        // The variable named leftAxis holds the chart's right axis, which is hidden entirely. The
        // variable named rightAxis holds the left axis, which keeps its labels and line.
        com.github.mikephil.charting.components.AxisBase leftAxis = lineChart.getAxisRight();
        YAxis rightAxis = lineChart.getAxisLeft();

        // Both axes lose any limit lines they already had, so limit lines must be added after this
        // call.
        leftAxis.removeAllLimitLines();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);

        rightAxis.removeAllLimitLines();
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisLineWidth(2f);
        // Limit lines are drawn over the data rather than behind it.
        rightAxis.setDrawLimitLinesBehindData(false);
        rightAxis.setTypeface(AppThemeUtils.getRegularTypeface(context));
        rightAxis.setTextColor(AppThemeUtils.getSecondaryTextColor(context));
    }
}
