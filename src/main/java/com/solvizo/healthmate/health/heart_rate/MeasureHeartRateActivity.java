/*
 * Measures heart rate from the back camera and saves or returns the result. Tapping the root view
 * turns on the torch, picks a small preview size and a frame-rate range, and starts a preview
 * whose frames go to a HeartRateMonitor. The monitor's callbacks drive the live screen: state
 * changes set the status text and progress, beat counts update the displayed bpm and feed a
 * scrolling graph, and each non-zero sample is also kept with its timing in readings. On the final
 * bpm the camera is released and the readings are checked for implausible timing. A passing result
 * is then either returned to the caller or revealed with a range bar and a four-row readings
 * graph, from which the add button stores a WorkoutRecord. The camera's lifetime follows the
 * preview surface: created opens it, changed reapplies parameters, destroyed releases it.
 */
package com.solvizo.healthmate.health.heart_rate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import app.ads.interstitial.InterstitialAds;
import app.animation.view.ViewAnimator;
import app.base.App;
import app.base.BaseActivity;
import app.dialog.DialogBuilder;
import app.dialog.ProFeatureDialog;
import app.core.common.base.model.ChipItem;
import app.core.common.base.model.ColorRange;
import app.prefs.AppPreferences;
import app.common.android.kit.screen.ScreenKeeper;
import app.core.text.AppThemeUtils;
import app.core.text.ChartFormatter;
import app.core.text.TextInputUtils;
import com.android.droidinfinity.commonutilities.utils.ViewAnimations;
import app.core.selection.ArrowDropdownView;

import com.android.droidinfinity.commonutilities.widgets.advanced.PulseView;
import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.charts.DataPoint2;
import com.android.droidinfinity.commonutilities.widgets.charts.DataSeries;
import com.android.droidinfinity.commonutilities.widgets.charts.LineGraph;
import com.android.droidinfinity.commonutilities.widgets.layout.ChipLayout;
import com.android.droidinfinity.commonutilities.widgets.progress.LinearDeterminateProgressView;
import com.android.droidinfinity.commonutilities.widgets.progress.SegmentedProgressBarView;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.HeartRateDao;
import com.solvizo.healthmate.google_fit.sync.GoogleFitWriter;
import com.solvizo.healthmate.health.heart_rate.monitor.HeartRateMonitor;
import com.solvizo.healthmate.model2.WorkoutRecord;
import com.solvizo.healthmate.model.goal.TimedPoint;
import com.solvizo.healthmate.tutorial.TutorialDialog;
import com.solvizo.healthmate.ui.tags.TagDialogs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own surface callback, click listener and dropdown listener; onRefresh attaches these
 * to the views and replaces the monitor's listener on every onStart.
 */
public class MeasureHeartRateActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, ArrowDropdownView.OnItemSelectedListener {

    /**
     * Static, so it is shared by every instance and outlives recreate(); it is set on the first
     * tap and cleared by onFinalBpm or state 4. While it is true, onResume keeps the screen on
     * again and the add button ignores taps.
     */
    public static boolean isMeasuring = false;
    /**
     * Last rounded average from onBeatCountChanged once its bpm argument exceeds 4. This value,
     * not the final bpm shown in the title, is what gets saved and returned to a caller.
     */
    static int lastHeartRate;
    /**
     * Guards the tap handler so the camera is configured and started only once per instance;
     * recreate() builds a new instance that starts at false again.
     */
    boolean previewStarted = false;
    SurfaceView previewSurface;
    Camera camera;
    TitleView heartRateTitle;
    TitleView resultHeartRateView;
    LabelView statusLabel;
    LinearDeterminateProgressView progressView;
    HeartRateMonitor pulseProcessor;
    PulseView pulseView;
    FloatingActionButton addButton;
    LineGraph graph;
    Spinner measuringTypeSpinner;
    InputText notesInput;
    SegmentedProgressBarView segmentedResultBar;
    ChipLayout chipLayout;
    MenuItem helpItem;
    MenuItem toggleVoiceItem;
    ArrayList<ChipItem> tags;
    LineGraph firstGraph, secondGraph, thirdGraph, fourthGraph;
    View expandCollapseView;
    View shareGraphView;
    /**
     * The expand/collapse handler reads this to choose a direction and flips it after starting its
     * animation; onInit and showResult leave graph_container collapsed to match false.
     */
    boolean graphExpanded = false;
    /**
     * Live series drawn on graph during measurement; setupChart seeds it with a point at (0,0) and
     * addSample appends and trims it.
     */
    private DataSeries graphData;
    private DataPoint2 currentPoint;
    /**
     * Running x position for live samples; the same x goes into each recorded TimedPoint, and
     * drawReadingsGraph uses the gaps between those x values to insert zeros.
     */
    private int sampleCount;
    /**
     * Null until the first tap starts a session, so samples that arrive before then are graphed
     * but not recorded.
     */
    private ArrayList<TimedPoint> readings;
    /**
     * Wall-clock time of the previous beat-count callback; each recorded TimedPoint stores the
     * time elapsed since it. Zero means no beat has arrived yet.
     */
    private long startTime;

    /**
     * Builds the three colored bands for the segmented result bar from the spinner's current
     * index: index 3 uses 80 and 120 as boundaries, every other index uses 60 and 100, and all top
     * out at 150. At index 0 a result of 72 lies in the 60–100 band.
     */
    private List<ColorRange> getRanges() {
        List<ColorRange> rangeItems = new ArrayList<>();
        ColorRange range1, range2, range3;
        if (measuringTypeSpinner.getSelectedIndex() == 3) {
            range1 = new ColorRange(0, 80, "< 80", AppThemeUtils.getResourceColor(this, R.color.color_less));
            range2 = new ColorRange(80, 120, "80 - 120", AppThemeUtils.getResourceColor(this, R.color.color_ideal));
            range3 = new ColorRange(120, 150, "120 >", AppThemeUtils.getResourceColor(this, R.color.color_very_high));
        } else {
            range1 = new ColorRange(0, 60, "< 60", AppThemeUtils.getResourceColor(this, R.color.color_less));
            range2 = new ColorRange(60, 100, "60 - 100", AppThemeUtils.getResourceColor(this, R.color.color_ideal));
            range3 = new ColorRange(100, 150, "100 >", AppThemeUtils.getResourceColor(this, R.color.color_very_high));
        }

        rangeItems.add(range1);
        rangeItems.add(range2);
        rangeItems.add(range3);
        return rangeItems;
    }


    /**
     * Resets the live graph to one series holding a single point at (0,0) and zeroes sampleCount,
     * so the first addSample lands at x 1. Called once from onInit; readings are not touched.
     */
    private void setupChart() {
        graphData = new DataSeries();
        currentPoint = new DataPoint2();
        currentPoint.setX(0);
        currentPoint.setY(0);
        graphData.addPoint(currentPoint);
        graphData.setColor(AppThemeUtils.getPrimaryColor(this));
        graphData.setDrawLine(false);
        graphData.setMarkPeak(false);
        graphData.setMarkLast(true);
        sampleCount = 0;

        graph.clearSeries();
        graph.setScale(1.2f);
        graph.addSeries(graphData);
        graph.setFocusSeries(1);
        graph.setThreshold(-200);
        graph.setMarkedIndex(0);
        graph.setReferenceValue(-200);
        graph.hideReferenceLine();
    }


    /**
     * Opens the back camera after releasing any held one. A failed open is retried once after
     * another release; if the retry also fails, the activity finishes with RESULT_FIRST_USER and
     * camera stays null, so surfaceCreated's next use of it throws into its own catch.
     */
    private void openCamera() {
        releaseCamera();
        try {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        } catch (Exception e) {
            releaseCamera();
            try {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } catch (Exception e1) {
                e.printStackTrace();
                setResult(Activity.RESULT_FIRST_USER, new Intent());
                finish();
            }
        }
    }

    /**
     * Content is hidden when the reveal starts. After 100 ms, the containers come back with
     * graph_container collapsed, which matches graphExpanded being false. drawReadingsGraph may then
     * hide graph_card again when there are no readings.
     */
    private void showResult() {
        // Runs 500 ms after onFinalBpm: the progress bar is dropped and the reveal view, hidden in
        // onInit, is shown.
        findViewById(R.id.progress_view).setVisibility(View.GONE);
        findViewById(R.id.reveal_view).setVisibility(View.VISIBLE);

        findViewById(R.id.info).setVisibility(View.VISIBLE);
        // The animation starts from the info view and plays onto result_view; the listener below
        // decides what is visible at its start and end.
        ViewAnimator.Builder builder = ViewAnimator.animate(findViewById(R.id.info));
        builder.setListener(new ViewAnimator.AnimationListener() {
            @Override
            public void onStart() {
                findViewById(R.id.info).setVisibility(View.GONE);
                findViewById(R.id.container).setVisibility(View.INVISIBLE);
                findViewById(R.id.container1).setVisibility(View.INVISIBLE);
                findViewById(R.id.graph_card).setVisibility(View.INVISIBLE);
                findViewById(R.id.tags_container).setVisibility(View.INVISIBLE);
                findViewById(R.id.container2).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onEnd() {
                // Removing root_view takes away the tap target, so the measuring branch of onClick
                // can no longer be reached, and the save button appears.
                findViewById(R.id.root_view).setVisibility(View.GONE);
                addButton.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.container).setVisibility(View.VISIBLE);
                        findViewById(R.id.container1).setVisibility(View.VISIBLE);
                        findViewById(R.id.tags_container).setVisibility(View.VISIBLE);
                        findViewById(R.id.container2).setVisibility(View.VISIBLE);

                        findViewById(R.id.graph_card).setVisibility(View.VISIBLE);
                        findViewById(R.id.graph_container).setVisibility(View.GONE);
                        drawReadingsGraph();

                    }
                }, 100);
                // Both menu items, set in onCreateOptionsMenu, are hidden on the result screen.
                helpItem.setVisible(false);
                toggleVoiceItem.setVisible(false);
                InterstitialAds.showInterstitial(false);
            }
        });
        builder.setVisibility(ResourcesCompat.getColor(getResources(), R.color.utils_background, getTheme()));
        builder.start(findViewById(R.id.result_view));
    }

    /**
     * Detaches the preview callback before stopping, so no more frames reach the monitor, then
     * releases the camera and nulls the field. The null check makes repeated calls from onDestroy,
     * surfaceDestroyed, the final bpm and back a no-op, and any camera exception is swallowed.
     */
    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picks the supported preview size with the smallest area that fits within maxWidth by
     * maxHeight; on equal areas the earlier size is kept. With 1920x1080, 640x480 and 320x240 and
     * limits of 1000 by 1000, 1920x1080 is skipped and 320x240 wins with 76,800 pixels. If nothing
     * fits, the first supported size is returned, so the result is non-null whenever any size is
     * listed.
     */
    private static Camera.Size chooseOptimalPreviewSize(int maxWidth, int maxHeight, Camera.Parameters camParams) {
        Camera.Size selectedSize = null;
        for (Camera.Size currentSize : camParams.getSupportedPreviewSizes()) {
            if (currentSize.width <= maxWidth && currentSize.height <= maxHeight) {
                if (selectedSize == null || currentSize.width * currentSize.height < selectedSize.width * selectedSize.height) {
                    selectedSize = currentSize;
                }
            }
        }
        if (selectedSize == null) selectedSize = camParams.getSupportedPreviewSizes().get(0);
        return selectedSize;
    }

    /**
     * Applies the same styling as setupChart to one of the four result rows and also hides points
     * and the title. The graph's old series are cleared before data is added, so a second call
     * replaces the row instead of stacking series.
     */
    private void setupGraph(DataSeries data, LineGraph graph) {
        data.setColor(AppThemeUtils.getPrimaryColor(this));
        data.setDrawLine(false);
        data.setMarkPeak(false);
        data.setMarkLast(true);
        graph.clearSeries();
        graph.setScale(1.2f);
        graph.addSeries(data);
        graph.setFocusSeries(1);
        graph.setThreshold(-200);
        graph.setMarkedIndex(0);
        graph.setReferenceValue(-200);
        graph.hideReferenceLine();
        graph.setShowPoints(false);
        graph.setTitle("");
    }


    /**
     * Looks up every view, registers this activity as the preview surface callback and creates the
     * monitor; onCreate calls it once, right after the layout is set.
     */
    @Override
    public void onInit() {
        super.onInit();

        heartRateTitle = (TitleView) findViewById(R.id.heart_rate);
        statusLabel = (LabelView) findViewById(R.id.status);
        previewSurface = (SurfaceView) findViewById(R.id.preview);
        progressView = (LinearDeterminateProgressView) findViewById(R.id.progress_view);
        pulseView = (PulseView) findViewById(R.id.pulse_view);
        graph = (LineGraph) findViewById(R.id.graph);
        measuringTypeSpinner = (Spinner) findViewById(R.id.measuring_type);
        notesInput = (InputText) findViewById(R.id.notes);
        SurfaceHolder previewHolder = previewSurface.getHolder();
        resultHeartRateView = (TitleView) findViewById(R.id.result_heart_rate);
        segmentedResultBar = (SegmentedProgressBarView) findViewById(R.id.segmented_result_view);
        chipLayout = (ChipLayout) findViewById(R.id.chip_view);
        addButton = (FloatingActionButton) findViewById(R.id.add_heart_rate);
        try {
            // Once registered, surfaceCreated opens the camera as soon as the preview surface
            // exists, before the user taps.
            previewHolder.addCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One monitor serves the whole activity: surfaceCreated hands it to the camera as the
        // preview callback and onRefresh gives it its listener.
        pulseProcessor = new HeartRateMonitor();

        firstGraph = (LineGraph) findViewById(R.id.graph1);
        secondGraph = (LineGraph) findViewById(R.id.graph2);
        thirdGraph = (LineGraph) findViewById(R.id.graph3);
        fourthGraph = (LineGraph) findViewById(R.id.graph4);

        expandCollapseView = findViewById(R.id.expand_collapse);
        shareGraphView = findViewById(R.id.share_graph);

        ArrayAdapter<CharSequence> measuringTypeAdapter = ArrayAdapter.createFromResource(this, R.array.pulse_measuring_type, R.layout.row_simple_spinner_item);
        measuringTypeSpinner.setAdapter(measuringTypeAdapter);

        // Result-only and live-only views start hidden; the first tap shows graph, and showResult
        // reveals the rest.
        addButton.setVisibility(View.GONE);
        graph.setVisibility(View.INVISIBLE);
        findViewById(R.id.reveal_view).setVisibility(View.INVISIBLE);
        chipLayout.setVisibility(View.INVISIBLE);

        setupChart();
        // Starts collapsed with the share button hidden, so the first tap on the expand control
        // expands.
        graphExpanded = false;
        findViewById(R.id.graph_container).setVisibility(View.GONE);
        shareGraphView.setVisibility(View.GONE);

    }

    @Override
    public void onLoad() {
        super.onLoad();
        statusLabel.setText(R.string.info_status_tap_to_start);
        // The title always shows three digits, so 0 appears as 000 and 72 as 072.
        heartRateTitle.setText(String.format(Locale.getDefault(), "%03d", 0));
    }

    /**
     * Fills the result card from readings and hides the card when there are none. When the boolean
     * preference app_value_1 is true, readings become an evenly spaced point list with zeros in
     * the gaps, split across the four row graphs. Otherwise pro_graph is shown with a placeholder
     * pattern on the first row only. Any exception hides the card and is logged.
     */
    public void drawReadingsGraph() {
        try {
            if (readings == null || readings.size() == 0) {
                findViewById(R.id.graph_card).setVisibility(View.GONE);
                return;
            }
            if (AppPreferences.getBoolean("app_value_1", false)) {
                findViewById(R.id.pro_graph).setVisibility(View.GONE);
                expandCollapseView.setVisibility(View.VISIBLE);
                ArrayList<DataPoint2> finalList = new ArrayList<>();
                int index = 0;
                for (TimedPoint point : readings) {
                    // Each beat is recorded as a pair at consecutive x, so a point one past index
                    // is added directly and index skips past it. Readings at x 5 and 6 with index
                    // 0 give zeros at x 0–4, then x 5 with index 5, then x 6 through this branch,
                    // leaving index 7.
                    if (index == point.getX() - 1) {
                        DataPoint2 p = new DataPoint2();
                        p.setX(point.x);
                        p.setY(point.y);
                        index += 2;
                        finalList.add(p);
                        continue;
                    }
                    // Otherwise zeros fill every x from index up to the point's x: with index 7
                    // and a next reading at x 12, zeros go at x 7–11, x 12 is added and index
                    // becomes 12.
                    while (index < point.getX()) {
                        DataPoint2 p = new DataPoint2();
                        p.setX(index);
                        p.setY(0);
                        index += 1;
                        finalList.add(p);
                    }
                    DataPoint2 p = new DataPoint2();
                    p.setX(point.x);
                    p.setY(point.y);
                    index = (int) point.x;
                    finalList.add(p);
                }

                // Pads ten x past the last reading: with the last at x 13 and index 14, zeros are
                // added at x 14–22.
                while (index < readings.get(readings.size() - 1).getX() + 10) {
                    DataPoint2 p = new DataPoint2();
                    p.setX(index);
                    p.setY(0);
                    index += 1;
                    finalList.add(p);
                }
                // Splits the list into rows of 75 points: x 0–74, 75–149, 150–224 and 225 onward.
                // With fewer than 75 points, the first row holds them all.
                List<DataPoint2> subList1 = null, subList2 = null, subList3 = null, subList4 = null;
                try {
                    subList1 = finalList.subList(0, finalList.size() > 75 ? 75 : finalList.size());
                    if (finalList.size() > 75) {
                        subList2 = finalList.subList(75, finalList.size() > 150 ? 150 : finalList.size());
                    }
                    if (finalList.size() > 150) {
                        subList3 = finalList.subList(150, finalList.size() > 225 ? 225 : finalList.size());
                    }
                    if (finalList.size() > 225) {
                        subList4 = finalList.subList(225, finalList.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The first row is drawn whenever its slice exists; each later row is drawn only
                // when its slice has points and is hidden otherwise.
                if (subList1 != null) {
                    DataSeries data1 = new DataSeries();
                    setupGraph(data1, firstGraph);
                    for (DataPoint2 point : subList1) {
                        data1.addPoint(point);
                    }
                    firstGraph.requestRedraw();
                    firstGraph.resetRange();
                }
                if (subList2 != null && subList2.size() > 0) {
                    DataSeries data2 = new DataSeries();
                    setupGraph(data2, secondGraph);
                    for (DataPoint2 point : subList2) {
                        data2.addPoint(point);
                    }
                    secondGraph.requestRedraw();
                    secondGraph.resetRange();
                    secondGraph.setVisibility(View.VISIBLE);
                } else {
                    secondGraph.setVisibility(View.GONE);
                }
                if (subList3 != null && subList3.size() > 0) {
                    DataSeries data3 = new DataSeries();
                    setupGraph(data3, thirdGraph);
                    for (DataPoint2 point : subList3) {
                        data3.addPoint(point);
                    }
                    // A short third row is padded with zeros from its last x through x 224, giving
                    // it the same span as a full row; a slice ending at x 180 gets zeros at x
                    // 180–224.
                    if (subList3.size() < 75) {
                        for (int i = (int) subList3.get(subList3.size() - 1).getX(); i < 225; i++) {
                            DataPoint2 p = new DataPoint2();
                            p.setX(i);
                            p.setY(0);
                            data3.addPoint(p);
                        }
                    }
                    thirdGraph.requestRedraw();
                    thirdGraph.resetRange();
                    thirdGraph.setVisibility(View.VISIBLE);
                } else {
                    thirdGraph.setVisibility(View.GONE);
                }
                if (subList4 != null && subList4.size() > 0) {
                    DataSeries data4 = new DataSeries();
                    setupGraph(data4, fourthGraph);
                    for (DataPoint2 point : subList4) {
                        data4.addPoint(point);
                    }
                    // Same padding for the fourth row, up to x 299.
                    if (subList4.size() < 75) {
                        for (int i = (int) subList4.get(subList4.size() - 1).getX(); i < 300; i++) {
                            DataPoint2 p = new DataPoint2();
                            p.setX(i);
                            p.setY(0);
                            data4.addPoint(p);
                        }
                    }
                    fourthGraph.requestRedraw();
                    fourthGraph.resetRange();
                    fourthGraph.setVisibility(View.VISIBLE);
                } else {
                    fourthGraph.setVisibility(View.GONE);
                }
            } else {
                // The real readings are not drawn on this path; pro_graph is shown and the expand
                // control is hidden, so graph_container stays closed.
                findViewById(R.id.pro_graph).setVisibility(View.VISIBLE);
                expandCollapseView.setVisibility(View.GONE);
                DataSeries data1 = new DataSeries();
                setupGraph(data1, firstGraph);
                // placeholder zigzag shown in place of the real graph
                int index = 0, lastIndex = 25, value = 0, scale = 4;
                // Each of the 8 rounds adds a 25-point rise then a 25-point fall: y climbs 0, 4,
                // …, 96 and then falls 100, 96, …, 4, leaving value at 0 again; all eight rounds
                // run, covering x 0–399.
                for (int i = 0; i < 8; i++) {
                    while (index < lastIndex) {
                        DataPoint2 p = new DataPoint2();
                        p.setX(index);
                        p.setY(scale * value);
                        index += 1;
                        value += 1;
                        data1.addPoint(p);
                    }
                    lastIndex += 25;
                    if (lastIndex == 175) {
                        break;
                    }
                    while (index < lastIndex) {
                        DataPoint2 p = new DataPoint2();
                        p.setX(index);
                        p.setY(scale * value);
                        index += 1;
                        value -= 1;
                        data1.addPoint(p);
                    }
                    lastIndex += 25;
                }
                // Recolored after setupGraph applied the primary color, so the placeholder draws
                // in the shadow color.
                data1.setColor(AppThemeUtils.getResourceColor(getActivity(), R.color.utils_background_shadow));
                firstGraph.requestRedraw();
                firstGraph.resetRange();
            }
        } catch (Exception e) {
            findViewById(R.id.graph_card).setVisibility(View.GONE);
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Appends one sample to the live graph at the next x. After 40 samples each new point drops
     * the oldest, so the series holds 41 points (the seed plus 40) and scrolls. Non-zero values
     * are also kept in readings, once a session has created it, with the time since startTime;
     * zero samples only widen the x gaps that drawReadingsGraph later fills.
     */
    public void addSample(float value) {
        try {
            sampleCount++;
            currentPoint = new DataPoint2();
            currentPoint.setX(sampleCount);
            currentPoint.setY(value);
            graphData.addPoint(currentPoint);
            if (sampleCount > 40) {
                graphData.removeFirst();
                // Once trimming starts, the range is set from the graph's current min and max Y
                // before redrawing.
                graph.setRange(graph.getMinY(), graph.getMaxY());
            } else {
                graphData.resetPeak();
            }

            graph.setTitle("");
            graph.requestRedraw();
            graph.resetRange();
            if (value != 0 && readings != null) {
                TimedPoint p = new TimedPoint();
                p.setX(currentPoint.getX());
                p.setY(currentPoint.getY());
                p.setTime(System.currentTimeMillis() - startTime);
                readings.add(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Changing the measuring type rebuilds the result bar's bands, because getRanges reads the
     * spinner index.
     */
    @Override
    public void onItemSelected(View view, int position) {
        switch (view.getId()) {
            case R.id.measuring_type:
                segmentedResultBar.setSegments(getRanges());
                break;

        }

    }

    /**
     * Back first asks for confirmation; only accepting releases the camera and runs the normal
     * back handling. Cancelling leaves any running measurement untouched.
     */
    @Override
    public void onBackPressed() {
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(getString(R.string.info_are_you_sure));
        builder.setMessage(getString(R.string.error_discard_session));
        builder.setOkOnly(false);
        builder.setShowCancel(true);
        builder.setAcceptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseCamera();
                MeasureHeartRateActivity.super.onBackPressed();
            }
        });
        dialog = builder.build(this).show();
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        String notes;
        switch (v.getId()) {
            case R.id.root_view:

                if (!previewStarted) {
                    // Any exception in this block, including a null camera after a failed open,
                    // ends in an error dialog whose button finishes the activity.
                    try {
                        previewStarted = true;
                        isMeasuring = true;
                        // Keeps the screen on while measuring; onFinalBpm and onPause release it,
                        // and onResume takes it again while isMeasuring holds.
                        ScreenKeeper.from(getActivity()).acquire();
                        previewSurface.setVisibility(View.VISIBLE);


                        Camera.Parameters camParams = camera.getParameters();
                        // Torch mode is requested only when the device reports a flash; without
                        // one the preview runs with no light.
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                            camParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        }
                        // The chosen size goes to the camera as width by height, and to the
                        // monitor with height passed first and width second.
                        Camera.Size bestPreviewSize = chooseOptimalPreviewSize(1000, 1000, camParams);

                        if (bestPreviewSize != null) {


                            camParams.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
                            pulseProcessor.setFrameSize(bestPreviewSize.height, bestPreviewSize.width);

                            List<int[]> fpsRanges = camParams.getSupportedPreviewFpsRange();
                            List<Integer> fpsFixed = new ArrayList<Integer>();
                            List<Integer> fpsMin = new ArrayList<Integer>();
                            List<Integer> fpsMax = new ArrayList<Integer>();

                            // Splits the supported ranges into fixed ones, where min equals max,
                            // and variable ones, keeping fpsMin and fpsMax index-aligned.
                            for (int i = 0; i < fpsRanges.size(); i++) {
                                if (fpsRanges.get(i)[0] == fpsRanges.get(i)[1]) {
                                    fpsFixed.add(fpsRanges.get(i)[0]);
                                } else {
                                    fpsMax.add(fpsRanges.get(i)[1]);
                                    fpsMin.add(fpsRanges.get(i)[0]);
                                }
                            }

                            // A fixed range is preferred: 15000 (15 fps, as the legacy Camera API
                            // scales fps by 1000) if listed, else the first fixed one. Without
                            // fixed ranges the narrowest variable range wins, earliest on a tie;
                            // for [7000, 30000] and [15000, 30000] the widths are 23000 and 15000,
                            // so 15000–30000 is chosen. The monitor is given the same range
                            // through adjustMinPeriod.
                            if (fpsFixed.size() > 0) {
                                boolean found = false;
                                for (int fps : fpsFixed) if (fps == 15000) found = true;

                                if (found) {
                                    camParams.setPreviewFpsRange(15000, 15000);
                                    pulseProcessor.adjustMinPeriod(15000, 15000);
                                } else {
                                    int fps = fpsFixed.get(0);
                                    camParams.setPreviewFpsRange(fps, fps);
                                    pulseProcessor.adjustMinPeriod(fps, fps);
                                }
                            } else if (fpsMin.size() > 0) {
                                int minDiff = 100000000;
                                int bestIndex = 0;
                                for (int i = 0; i < fpsMin.size(); i++) {
                                    int diff = fpsMax.get(i) - fpsMin.get(i);
                                    if (diff < minDiff) {
                                        minDiff = diff;
                                        bestIndex = i;
                                    }
                                }
                                camParams.setPreviewFpsRange(fpsMin.get(bestIndex), fpsMax.get(bestIndex));
                                pulseProcessor.adjustMinPeriod(fpsMin.get(bestIndex), fpsMax.get(bestIndex));
                            }
                        }

                        // Parameters are applied before the preview starts; frames then flow to
                        // the monitor registered as callback in surfaceCreated.
                        camera.setParameters(camParams);
                        camera.startPreview();

                        // A new readings list starts each session, so drawReadingsGraph and the result
                        // check see only this run.
                        readings = new ArrayList<TimedPoint>();
                        // Resets the live display: title to 000, progress to zero and the status
                        // to the place-finger prompt.
                        heartRateTitle.setText(String.format(Locale.getDefault(), "%03d", 0));
                        graph.setVisibility(View.VISIBLE);
                        pulseView.stop();
                        progressView.setProgress(0f);
                        statusLabel.setText(R.string.info_status_place_finger);
                    } catch (Exception e) {
                        Crashlytics.log("Camera Initialization Failed");
                        dialog = DialogBuilder.showOk(getActivity(), getString(R.string.error_general), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().finish();
                            }
                        });
                    }
                }
                break;
            case R.id.placeholder:
            case R.id.chip_view:
                // Opens the tag picker with the current chips; the chosen list replaces all chips,
                // and an empty choice hides the chip layout.
                TagDialogs.showSelectTagDialog(this, R.id.navigation_heart_rate, chipLayout.getChips(), new TagDialogs.TagSelectionListener() {
                    @Override
                    public void onTagsSelected(ArrayList<ChipItem> tags) {
                        chipLayout.setVisibility(tags.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                        chipLayout.clearChips();
                        for (ChipItem tag : tags) {
                            chipLayout.addChip(tag);
                        }
                        chipLayout.layoutChips();
                    }
                });
                break;

            case R.id.add_heart_rate:
                // Saving is ignored while measuring and allowed only when the monitor's static
                // state is 3; in any other state the button is hidden instead.
                if (isMeasuring) {
                    return;
                }
                if (HeartRateMonitor.state != 3) {
                    addButton.hide();
                    return;
                }
                // Tags and readings are each stored as JSON, and each stays null when its list is
                // empty; the tag JSON goes through setCode and the readings JSON through
                // setInstructions.
                notes = null;
                String instructions = null;
                if (chipLayout.getChips().size() > 0) {
                    Type listType = new TypeToken<List<ChipItem>>() {
                    }.getType();
                    Gson gson = new Gson();
                    notes = gson.toJson(chipLayout.getChips(), listType);
                }
                if (readings != null && readings.size() > 0) {
                    Type listType = new TypeToken<List<TimedPoint>>() {
                    }.getType();
                    Gson gson = new Gson();
                    instructions = gson.toJson(readings, listType);
                }

                // The value is lastHeartRate, rounds is the spinner index and the typed notes go
                // through setUri. The record is written through GoogleFitWriter, then
                // HeartRateDao.insert2, before the activity returns RESULT_OK.
                WorkoutRecord record = new WorkoutRecord();
                record.setValue(lastHeartRate);
                record.setRounds(measuringTypeSpinner.getSelectedIndex());
                record.setCreatedAt(System.currentTimeMillis());
                record.setCode(notes);
                record.setInstructions(instructions);
                record.setUri(TextInputUtils.getText(notesInput));

                GoogleFitWriter.insertHeartRate(this, record);

                HeartRateDao.insert2(record);

                App.sendEvent("Add_Item", "Heart_Rate", "Camera");

                setResult(Activity.RESULT_OK);
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before onInit, because onInit looks up every view by id.
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_measure_heart_rate);
        setupToolbar(R.id.app_toolbar, R.string.title_add_heart_rate, true);


        getActivity().trackScreen("Measure Heart Rate");

        // Chips saved by onSaveInstanceState are read back into tags before onInit runs.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ss.key.tags")) {
                tags = savedInstanceState.getParcelableArrayList("ss.key.tags");
            }
        }
        // onStart later calls onRefresh, which attaches every listener, so all views are looked up
        // before any handler can run.
        onInit();
        onLoad();


    }

    /**
     * Loads enable_beep_sound into the monitor's static flag and shows the matching icon: unmute
     * when beeps are on, mute when off. The two items are kept so showResult can hide them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tutorial, menu);
        getMenuInflater().inflate(R.menu.menu_toggle_voice, menu);
        helpItem = menu.findItem(R.id.action_help);
        toggleVoiceItem = menu.findItem(R.id.action_toggle_voice);

        HeartRateMonitor.beepEnabled = AppPreferences.getBoolean("enable_beep_sound", true);

        if (HeartRateMonitor.beepEnabled) {
            toggleVoiceItem.setIcon(R.drawable.ic_unmute);
        } else {
            toggleVoiceItem.setIcon(R.drawable.ic_mute);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_help:
                dialog = TutorialDialog.show(getActivity(), R.drawable.ic_tutorial_pulse, 0, R.string.tutorial_pulse_title_1, R.string.tutorial_pulse_content_1, R.string.tutorial_pulse_title_2, R.string.tutorial_pulse_content_2);
                break;
            // Sets the icon for the new state and then flips the static flag; the flip is not
            // written back to enable_beep_sound, so the next menu creation reloads the stored
            // value.
            case R.id.action_toggle_voice:
                if (HeartRateMonitor.beepEnabled) {
                    toggleVoiceItem.setIcon(R.drawable.ic_mute);
                } else {
                    toggleVoiceItem.setIcon(R.drawable.ic_unmute);
                }
                HeartRateMonitor.beepEnabled = !HeartRateMonitor.beepEnabled;
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Lets the screen turn off while paused; onResume takes it again only during a
        // measurement.
        ScreenKeeper.from(this).release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isMeasuring) ScreenKeeper.from(this).acquire();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current chips so a recreated activity can read them back in onCreate.
        tags = chipLayout.getChips();
        outState.putParcelableArrayList("ss.key.tags", tags);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onRefresh runs on every start, so all listeners, including the monitor's BeatListener,
        // are attached again each time.
        onRefresh();
    }

    /**
     * Reapplies the same preview size and fps choice as the first tap whenever the surface
     * changes, but without calling adjustMinPeriod. It does nothing until a camera is open, and
     * errors are only logged.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) return;
        try {
            Camera.Parameters camParams = camera.getParameters();
            Camera.Size bestPreviewSize = chooseOptimalPreviewSize(1000, 1000, camParams);
            if (bestPreviewSize != null) {
                camParams.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
                pulseProcessor.setFrameSize(bestPreviewSize.height, bestPreviewSize.width);

                List<int[]> fpsRanges = camParams.getSupportedPreviewFpsRange();
                List<Integer> fpsFixed = new ArrayList<Integer>();
                List<Integer> fpsMin = new ArrayList<Integer>();
                List<Integer> fpsMax = new ArrayList<Integer>();

                for (int i = 0; i < fpsRanges.size(); i++) {
                    if (fpsRanges.get(i)[0] == fpsRanges.get(i)[1]) {
                        fpsFixed.add(fpsRanges.get(i)[0]);
                    } else {
                        fpsMax.add(fpsRanges.get(i)[1]);
                        fpsMin.add(fpsRanges.get(i)[0]);
                    }
                }

                if (fpsFixed.size() > 0) {

                    boolean found = false;
                    for (int fps : fpsFixed) if (fps == 15000) found = true;
                    if (found) {
                        camParams.setPreviewFpsRange(15000, 15000);
                    } else {
                        int fps = fpsFixed.get(0);
                        camParams.setPreviewFpsRange(fps, fps);
                    }

                } else if (fpsMin.size() > 0) {
                    int minDiff = 100000000;
                    int bestIndex = 0;
                    for (int i = 0; i < fpsMin.size(); i++) {
                        int diff = fpsMax.get(i) - fpsMin.get(i);
                        if (diff < minDiff) {
                            minDiff = diff;
                            bestIndex = i;
                        }
                    }

                    camParams.setPreviewFpsRange(fpsMin.get(bestIndex), fpsMax.get(bestIndex));

                }
                camera.setParameters(camParams);

            }

        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Opens the camera as soon as the surface exists and attaches both the preview display and the
     * monitor as frame callback; the preview itself starts only on the first tap. A failure shows
     * an error dialog that finishes the activity.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            openCamera();
            // A null holder falls back to the preview surface's own holder.
            camera.setPreviewDisplay(holder == null ? previewSurface.getHolder() : holder);
            camera.setPreviewCallback(pulseProcessor);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(e.getMessage());
            dialog = DialogBuilder.showOk(getActivity(), getString(R.string.error_general), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * The camera is released whenever the surface goes away; surfaceCreated opens a fresh one when
     * it returns.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Attaches the click and selection listeners and replaces the monitor's BeatListener, whose
     * methods drive the whole measurement screen.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        measuringTypeSpinner.setItemSelectedListener(this);
        findViewById(R.id.root_view).setOnClickListener(this);
        addButton.setOnClickListener(this);
        findViewById(R.id.placeholder).setOnClickListener(this);
        chipLayout.setOnClickListener(this);
        pulseProcessor.setListener(new HeartRateMonitor.BeatListener() {
            @Override
            public void onFinalBpm(float bpm) {
                progressView.setProgress(100);
                ScreenKeeper.from(MeasureHeartRateActivity.this).release();
                graph.setVisibility(View.INVISIBLE);
                pulseView.stop();
                isMeasuring = false;
                releaseCamera();
                heartRateTitle.setText(String.format(Locale.getDefault(), "%03d", Math.round(bpm)));
                resultHeartRateView.setText(heartRateTitle.getText());
                segmentedResultBar.setSegments(getRanges());
                if (readings != null) {
                    // a gap over 8 s, or too many implausible beat intervals, rejects the measurement
                    boolean error = false;
                    int count = 0;
                    // Each beat adds two readings with nearly the same time, the interval since
                    // the previous beat, so one short interval counts twice. At 60 bpm every
                    // interval is about 1000 ms and count stays 0; three beats 300 ms apart give
                    // count 6 and reject the run. The first pair's time is near 0 and is not
                    // counted.
                    for (TimedPoint point : readings) {
                        if (point.time <= 8000) {
                            if (point.time > 10 && point.time < 350) {
                                count++;
                            }
                            if (point.time > 5000) {
                                count++;
                            }
                        } else {
                            error = true;
                            break;
                        }
                    }
                    if (count >= 5) {
                        error = true;
                    }
                    // On rejection the monitor is not released; the dialog's button recreates the
                    // activity for a fresh start.
                    if (error) {
                        dialog = DialogBuilder.showOk(getActivity(), getString(R.string.error_no_pulse_measured), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                recreate();
                            }
                        });
                        return;
                    }
                }
                pulseProcessor.release();
                // Callers that pass intent_type 1 get lastHeartRate as intent_item and the
                // readings as intent_items, and the screen closes; otherwise the result is
                // revealed after 500 ms.
                if (getIntent().getIntExtra("intent_type", 0) == 1) {
                    Intent data = new Intent();
                    data.putExtra("intent_item", lastHeartRate);
                    data.putParcelableArrayListExtra("intent_items", readings);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showResult();
                        }
                    }, 500);
                }
            }

            @Override
            public void onBeatCountChanged(float bpm, float avg) {
                if (bpm > 4) {
                    lastHeartRate = Math.round(avg);
                    heartRateTitle.setText(String.format(Locale.getDefault(), "%03d", Math.round(avg)));
                }
                try {
                    if (startTime == 0) {
                        startTime = System.currentTimeMillis();
                    }
                    addSample(3 * avg);
                    addSample(-avg);
                    startTime = System.currentTimeMillis();
                } catch (Exception ex) {

                }

            }

            @Override
            public void onBeatTracked(float bpm, float derivative) {
                if (bpm > 3) {
                    heartRateTitle.setText(String.format(Locale.getDefault(), "%03d", Math.round(derivative)));
                }
            }

            @Override
            public void onDerivativeChanged(float der) {
                if (HeartRateMonitor.state == 0) return;
                try {
                    addSample(0);
                } catch (Exception e) {
                }
            }

            @Override
            public void onStateChanged(int state, float progress) {
                float fraction = progress / 15.0f;
                switch (state) {
                    case 0:
                        graph.setVisibility(View.VISIBLE);
                        pulseView.stop();
                        statusLabel.setText(R.string.info_status_place_finger);
                        break;
                    case 1:
                        progressView.setProgress(fraction * 100);
                        graph.setVisibility(View.VISIBLE);
                        pulseView.stop();
                        statusLabel.setText(R.string.info_status_searching);
                        break;
                    case 2:
                        progressView.setProgress(fraction * 100);
                        graph.setVisibility(View.VISIBLE);
                        if (!pulseView.isRunning()) {
                            pulseView.start();
                        }
                        statusLabel.setText(getString(R.string.info_status_measuring) + ". " + getString(R.string.info_place_finger_gently));
                        break;
                    case 4:
                        // State 4 shuts down like onFinalBpm but with no result; the dialog's
                        // button records the error event and recreates the activity.
                        dialog = DialogBuilder.showOk(getActivity(), getString(R.string.error_no_pulse_measured), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                App.sendEvent("Error", "Heart_Rate", "Incorrect_Measurement");
                                recreate();
                            }
                        });
                        progressView.setProgress(0f);
                        graph.setVisibility(View.INVISIBLE);
                        pulseView.stop();
                        isMeasuring = false;
                        releaseCamera();
                        statusLabel.setText(R.string.error_no_measurement);
                        pulseProcessor.release();
                        break;
                }
            }
        });

        // Rotates the arrow to 180 degrees and expands graph_container over 400 ms, or reverses
        // both, showing the share button only while expanded; graphExpanded flips only when no
        // exception was thrown.
        expandCollapseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (graphExpanded) {
                        ViewCompat.animate(expandCollapseView).rotation(0f).start();
                        ViewAnimations.collapse(findViewById(R.id.graph_container), 400);
                        shareGraphView.setVisibility(View.GONE);
                    } else {
                        ViewCompat.animate(expandCollapseView).rotation(180f).start();
                        ViewAnimations.expand(findViewById(R.id.graph_container), 400);
                        shareGraphView.setVisibility(View.VISIBLE);
                    }
                    graphExpanded = !graphExpanded;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Does nothing when the boolean preference app_value_1 is true; otherwise opens the
        // pro-feature dialog with the pro-graph message.
        findViewById(R.id.go_pro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPreferences.getBoolean("app_value_1", false)) {
                    return;
                }
                ProFeatureDialog.showProFeatureDialog(getActivity(), getString(R.string.error_pro_graph));
            }
        });

        // Renders share_container to a bitmap through the drawing cache and writes it as a PNG
        // with a timestamped name under the app cache's images folder. It is then shared through a
        // FileProvider content URI together with a text line. A null bitmap or any I/O failure
        // shows a general error snackbar.
        shareGraphView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    View obj = findViewById(R.id.share_container);
                    obj.setDrawingCacheEnabled(true);
                    obj.buildDrawingCache();
                    Bitmap bmp = obj.getDrawingCache();
                    if (bmp == null) {
                        throw new Exception();
                    }
                    File imagePath = new File(getCacheDir(), "images");
                    imagePath.mkdirs();
                    String filename = ChartFormatter.currentTimestamp() + "_HRGraph.png";
                    FileOutputStream out = new FileOutputStream(imagePath + "/" + filename);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();

                    File newFile = new File(imagePath, filename);
                    // The authority has to match a FileProvider declared for the app, or
                    // getUriForFile throws and the snackbar appears.
                    Uri contentUri = FileProvider.getUriForFile(MeasureHeartRateActivity.this, "com.android.droidinfinity.commonutilities.healthmate.provider", newFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
                    shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);

                    // The text is the result value, the bpm label, the current date and time and
                    // the app URL string; for a non-English locale &hl= plus the language code is
                    // appended, for example &hl=de.
                    String sharingText = TextInputUtils.getText(resultHeartRateView) + " " + getString(R.string.label_bpm) + " - " + ChartFormatter.formatDateTime(System.currentTimeMillis()) + " \n" + getString(R.string.app_url);
                    if (!Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                        sharingText += "&hl=" + Locale.getDefault().getLanguage();
                    }

                    shareIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.label_share)));

                } catch (Exception e) {
                    showSnackbarText(getString(R.string.error_general));
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });

    }
}
