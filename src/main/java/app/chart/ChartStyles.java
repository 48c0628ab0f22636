package app.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.core.text.AppThemeUtils;
import app.res.ColorRes;
import c.d.a.a.b.e_2;
import c.d.a.a.b.g_2;
import c.d.a.a.b.i;
import c.d.a.a.b.j;
import c.d.a.a.c.l;
import c.d.a.a.c.p;
import c.d.a.a.c.q;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

/**
 * Static styling helpers. Most of them read the context from contextRef, which only the data-set
 * methods set. Call one of those first, or contextRef is null and get() throws
 * NullPointerException.
 */
public class ChartStyles {
    /**
     * Both palettes hold four colours and differ only in their first entry.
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
     * A weak reference keeps this static field from holding an Activity alive. get() may return
     * null once that context is collected.
     */
    @SuppressLint("StaticFieldLeak")
    private static WeakReference<Context> contextRef;

    /**
     * Returns 10 in portrait and 20 for every other orientation, including landscape and
     * undefined.
     */
    public static int getOffsetForOrientation(Context context) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 10;
        } else {
            return 20;
        }
    }

    /**
     * Reads contextRef, so a data-set styling method must have run first. The same colour
     * resource, alpha-adjusted with 50f, is passed to two separate setters.
     */
    public static g_2 createLimitLine(float val, String label, int colorResource) {
        Context context = contextRef.get();
        g_2 limitLine = new g_2(val, label);
        limitLine.b(AppThemeUtils.adjustAlpha(AppThemeUtils.getColor(context, colorResource), 50f));
        limitLine.a(g_2.a_2.RIGHT_BOTTOM);
        limitLine.a(AppThemeUtils.getLabelTypeface(context));
        limitLine.a(AppThemeUtils.adjustAlpha(AppThemeUtils.getColor(context, colorResource), 50f));
        limitLine.a(8f);
        return limitLine;
    }

    /**
     * Stores context in contextRef for the chart, legend, axis and limit-line helpers that follow.
     */
    public static c.d.a.a.c.b_2 styleDataSet(Context context,
                                                     c.d.a.a.c.b_2 dataSet,
                                                     int color) {
        contextRef = new WeakReference<>(context);
        context = contextRef.get();
        dataSet.e(color);
        dataSet.a(false);
        dataSet.b(10f);
        dataSet.a(AppThemeUtils.getValueTypeface(context));
        dataSet.f(AppThemeUtils.getPrimaryTextColor(context));
        dataSet.b(false);
        return dataSet;
    }

    /**
     * Sets contextRef but does not otherwise use the context.
     */
    public static l styleLineDataSet(Context context,
                                             l dataSet,
                                             int color) {
        contextRef = new WeakReference<>(context);
        dataSet.c(2f);
        dataSet.e(color);
        dataSet.f(false);
        dataSet.a(false);
        dataSet.d(false);
        dataSet.a(10f, 2f, 0f);
        dataSet.b(false);
        return dataSet;
    }

    /**
     * The colour array needs at least three entries. Indexes 0, 1 and 2 are read, so a shorter
     * array throws ArrayIndexOutOfBoundsException.
     */
    public static l styleLineDataSetColors(Context context,
                                              l dataSet,
                                              int color[]) {
        contextRef = new WeakReference<>(context);
        context = contextRef.get();

        dataSet.c(2f);
        dataSet.e(color[0]);
        dataSet.a(false);

        dataSet.f(true);
        dataSet.d(6f);
        dataSet.e(true);
        dataSet.b(10f);
        dataSet.a(AppThemeUtils.getValueTypeface(context));
        dataSet.f(AppThemeUtils.getPrimaryTextColor(context));
        dataSet.d(true);
        // The indexes are passed in the order 0, 2, 1; keep this order when reordering the
        // palette.
        dataSet.h(color[0]);
        dataSet.j(color[2]);
        dataSet.i(color[1]);
        dataSet.b(true);
        dataSet.g(AppThemeUtils.getColor(context, ColorRes.transparent));
        dataSet.c(false);

        return dataSet;
    }

    /**
     * Builds a new data set over yVals with an empty label and uses the colours as given.
     */
    public static p stylePieDataSet(Context context,
                                       ArrayList<q> yVals,
                                       int[] colors) {
        contextRef = new WeakReference<>(context);
        context = contextRef.get();

        p dataSet = new p(yVals, "");
        dataSet.a(true);
        dataSet.b(false);
        dataSet.b(12f);
        dataSet.f(AppThemeUtils.getValueTextColor(context));
        dataSet.a(AppThemeUtils.getValueTypeface(context));
        dataSet.a(colors);
        return dataSet;
    }

    /**
     * Reads contextRef for the orientation offset. Matches styleLineChart except for the last
     * three calls.
     */
    public static BarChart styleBarChart(BarChart mChart) {
        c.d.a.a.b.c_2 description = new c.d.a.a.b.c_2();
        description.a("");
        mChart.d(1f, getOffsetForOrientation(contextRef.get()));
        mChart.g(true);
        mChart.d(true);
        mChart.i(false);
        mChart.h(true);
        mChart.f(false);
        mChart.e(false);
        mChart.a(description);
        mChart.a("");
        mChart.c(false);
        mChart.j(false);
        mChart.k(true);
        return mChart;
    }

    /**
     * Reads contextRef for the orientation offset, so it needs a prior data-set styling call.
     */
    public static LineChart styleLineChart(LineChart mChart) {
        c.d.a.a.b.c_2 description = new c.d.a.a.b.c_2();
        description.a("");
        mChart.d(1f, getOffsetForOrientation(contextRef.get()));
        mChart.g(true);
        mChart.d(true);
        mChart.i(false);
        mChart.h(true);
        mChart.f(false);
        mChart.e(false);
        mChart.a(description);
        mChart.a("");
        mChart.c(false);
        return mChart;
    }

    /**
     * Reads contextRef for colours and typeface, so it fails if no data-set method has run yet.
     */
    public static PieChart stylePieChart(PieChart mChart) {
        Context context = contextRef.get();

        c.d.a.a.b.c_2 description = new c.d.a.a.b.c_2();
        description.a("");
        mChart.h(false);
        mChart.a(description);
        mChart.g(true);
        mChart.d(AppThemeUtils.getColor(context, ColorRes.transparent));
        mChart.d(58f);
        mChart.d(false);
        mChart.a(false);
        mChart.b(false);
        mChart.f(false);
        mChart.c(false);
        mChart.c(AppThemeUtils.getPrimaryTextColor(context));
        mChart.a(AppThemeUtils.getLabelTypeface(context));
        mChart.e(true);
        mChart.c(12f);
        return mChart;
    }

    public static void clearChartJobs() {
        com.github.mikephil.charting.jobs.a_2.b();
    }

    /**
     * Synchronized on ChartStyles.class, so concurrent calls run one at a time.
     */
    public static synchronized void animateChart(Chart chart) {
        chart.a(2000);
    }

    /**
     * Appends a space and a random 0–999 to the name, so "weight" may become "weight 417". Two
     * saves with the same name collide one time in a thousand.
     */
    public static void saveChartImage(Chart chart,
                                      String folder,
                                      String fileName) {
        Context context = contextRef.get();
        chart.a(fileName + " " + new Random().nextInt(1000),
                "",
                folder,
                Bitmap.CompressFormat.PNG,
                100);
    }

    /**
     * Line charts get LINE, bar charts SQUARE, and any other chart type CIRCLE. The placement at
     * 232 follows the same split.
     */
    public static void styleLegend(Chart chart) {
        Context context = contextRef.get();
        e_2 legend = chart.z();
        if ( chart instanceof LineChart ) {
            legend.a(e_2.c_2.LINE);
        } else if ( chart instanceof BarChart ) {
            legend.a(e_2.c_2.SQUARE);
        } else {
            legend.a(e_2.c_2.CIRCLE);
        }
        legend.a(true);
        legend.b(false);
        legend.b(12f);
        legend.c(4f);
        legend.a(12f);
        legend.a(AppThemeUtils.getPrimaryTextColor(context));
        legend.d(16f);
        legend.e(8f);
        legend.c(true);
        legend.a(AppThemeUtils.getLabelTypeface(context));
        if ( chart instanceof LineChart || chart instanceof BarChart ) {
            legend.a(e_2.g_2.BOTTOM);
            legend.a(e_2.d_2.LEFT);
            legend.a(e_2.e_3.HORIZONTAL);
        } else {
            legend.a(e_2.g_2.CENTER);
            legend.a(e_2.d_2.RIGHT);
            legend.a(e_2.e_3.VERTICAL);
        }
    }

    /**
     * Applies to any Chart type, and reads contextRef.
     */
    public static void styleXAxis(Chart chart) {
        Context context = contextRef.get();

        i xAxis = chart.C();
        xAxis.b(true);
        xAxis.b(2f);
        xAxis.a(i.a_2.BOTTOM);
        xAxis.d(true);
        xAxis.c(false);
        xAxis.a(AppThemeUtils.getLabelTypeface(context));
        xAxis.a(AppThemeUtils.getSecondaryTextColor(context));
    }

    /**
     * Only line and bar charts are changed. contextRef is still read first, so a pie chart also
     * needs it set.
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

        c.d.a.a.b.a_2 leftAxis = lineChart.N();
        j rightAxis = lineChart.M();

        leftAxis.y();
        leftAxis.c(false);
        leftAxis.b(false);
        leftAxis.d(false);

        rightAxis.y();
        rightAxis.c(false);
        rightAxis.b(2f);
        rightAxis.e(false);
        rightAxis.a(AppThemeUtils.getLabelTypeface(context));
        rightAxis.a(AppThemeUtils.getAxisTextColor(context));
    }
}
