/*
 * Shows one stored heart-rate record as a WorkoutRecord, lets the user edit its measuring type,
 * notes and tags, and saves or deletes it through HeartRateDao. onCreate restores any saved record
 * and tags, then calls onInit to bind views and onLoad to fill them, so onLoad keeps restored
 * values and reads the intent extra only when nothing was restored. loadGraph parses the record's
 * getInstructions JSON into samples, fills the gaps with zeros and splits them across four line
 * graphs in chunks of 75 points. When the boolean preference app_value_1 is false, a placeholder
 * zig-zag is drawn instead. onRefresh, run from onStart, wires all click handlers, including the
 * one that exports the graph area as a shared PNG.
 */
package com.solvizo.healthmate.health.heart_rate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.dialog.DialogBuilder;
import app.dialog.ProFeatureDialog;
import app.core.common.base.model.ChipItem;
import app.core.common.base.model.ColorRange;
import app.prefs.AppPreferences;
import app.core.text.AppThemeUtils;
import app.core.text.ChartFormatter;
import app.core.text.TextInputUtils;
import com.android.droidinfinity.commonutilities.utils.ViewAnimations;
import app.core.selection.ArrowDropdownView;
import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.charts.DataPoint2;
import com.android.droidinfinity.commonutilities.widgets.charts.DataSeries;
import com.android.droidinfinity.commonutilities.widgets.charts.LineGraph;
import com.android.droidinfinity.commonutilities.widgets.layout.ChipLayout;
import com.android.droidinfinity.commonutilities.widgets.layout.DateTimeLayout;
import com.android.droidinfinity.commonutilities.widgets.progress.SegmentedProgressBarView;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.HeartRateDao;
import com.solvizo.healthmate.model2.WorkoutRecord;
import com.solvizo.healthmate.model.goal.TimedPoint;
import com.solvizo.healthmate.ui.tags.TagDialogs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UpdateHeartRateActivity extends BaseActivity
        implements View.OnClickListener, ArrowDropdownView.OnItemSelectedListener {

    //View Objects
    TitleView titleView;
    Spinner measuringTypeSpinner;
    DateTimeLayout dateTimeLayout;
    InputText activityNameInput;
    InputText notesInput;
    ChipLayout chipLayout;
    FloatingActionButton updateButton;
    SegmentedProgressBarView progressBar;

    //Data Objects
    WorkoutRecord heartRateItem;
    /**
     * Tags restored from saved state or parsed from the record; onLoad parses JSON only while this
     * is still null.
     */
    ArrayList<ChipItem> selectedTags;


    LineGraph firstGraph;
    LineGraph secondGraph;
    LineGraph thirdGraph;
    LineGraph fourthGraph;
    View expandCollapseView;
    View shareGraphView;

    /**
     * Mirrors whether graph_container is shown; onInit hides the container and resets this to
     * false so the two start in step.
     */
    boolean graphExpanded = false;

    /**
     * Builds the three coloured bands for the segmented bar from the spinner position; position 3
     * shifts the bounds to 80/120 instead of 60/100, while the top band ends at 150 in both cases.
     */
    private List<ColorRange> getHeartRateRanges() {
        List<ColorRange> heartRateRanges = new ArrayList<>();
        if (measuringTypeSpinner.getSelectedPosition() == 3) {
            heartRateRanges.add(new ColorRange(0, 80, "< 80", AppThemeUtils.getResourceColor(this, R.color.color_less)));
            heartRateRanges.add(new ColorRange(80, 120, "80 - 120", AppThemeUtils.getResourceColor(this, R.color.color_ideal)));
            heartRateRanges.add(new ColorRange(120, 150, "120 >", AppThemeUtils.getResourceColor(this, R.color.color_very_high)));
        } else {
            heartRateRanges.add(new ColorRange(0, 60, "< 60", AppThemeUtils.getResourceColor(this, R.color.color_less)));
            heartRateRanges.add(new ColorRange(60, 100, "60 - 100", AppThemeUtils.getResourceColor(this, R.color.color_ideal)));
            heartRateRanges.add(new ColorRange(100, 150, "100 >", AppThemeUtils.getResourceColor(this, R.color.color_very_high)));
        }
        return heartRateRanges;
    }

    /**
     * Opens the tag dialog seeded with the current chips and rebuilds the chip layout from
     * whatever the user returns; an empty selection leaves the layout invisible but still
     * occupying space.
     */
    private void showTagPicker() {
        TagDialogs.showSelectTagDialog(this, R.id.navigation_heart_rate, chipLayout.getChips(), new TagDialogs.TagSelectionListener() {
            @Override
            public void onTagsSelected(ArrayList<ChipItem> chips) {
                chipLayout.setVisibility(chips.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                chipLayout.clearChips();
                for (ChipItem chip : chips)
                    chipLayout.addChip(chip);
                chipLayout.layoutChips();
            }
        });
    }


    /**
     * Applies the shared look to a series and makes it the only series on the graph; clearing
     * first means calling loadGraph again replaces the plot instead of stacking series.
     */
    private void styleGraph(DataSeries series, LineGraph graph) {
        series.setColor(AppThemeUtils.getPrimaryColor(UpdateHeartRateActivity.this));
        series.setDrawLine(false);
        series.setFillEnabled(false);
        series.setMarkLast(true);
        graph.clearSeries();
        graph.setScale(1.2f);
        graph.addSeries(series);
        graph.setFocusSeries(1);
        // Threshold and reference value are both set to -200, below any plotted value, and the
        // reference line is hidden.
        graph.setThreshold(-200f);
        graph.setMarkedIndex(0);
        graph.setReferenceValue(-200f);
        graph.hideReferenceLine();
        graph.setShowPoints(false);
        graph.setTitle("");
    }

    @Override
    public void onInit() {
        super.onInit();
        titleView = findViewById(R.id.heart_rate);
        measuringTypeSpinner = findViewById(R.id.measuring_type);
        activityNameInput = findViewById(R.id.activity_name);
        notesInput = findViewById(R.id.notes);
        progressBar = findViewById(R.id.segmented_result_view);
        dateTimeLayout = findViewById(R.id.date_time);
        chipLayout = findViewById(R.id.chip_view);
        updateButton = findViewById(R.id.update_heart_rate);

        firstGraph = findViewById(R.id.graph1);
        secondGraph = findViewById(R.id.graph2);
        thirdGraph = findViewById(R.id.graph3);
        fourthGraph = findViewById(R.id.graph4);
        expandCollapseView = findViewById(R.id.expand_collapse);
        shareGraphView = findViewById(R.id.share_graph);

        // Spinner entries come from the pulse_measuring_type array, so each stored position refers
        // to an index in that array.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.pulse_measuring_type, R.layout.row_simple_spinner_item);
        measuringTypeSpinner.setAdapter(adapter);
        dateTimeLayout.setPickerLauncher(this);

        // The date is display-only here; the update path never writes it back.
        dateTimeLayout.setEnabled(false);
        chipLayout.setVisibility(View.INVISIBLE);
        graphExpanded = false;
        // The graph container starts collapsed; the expand arrow wired in onRefresh toggles it.
        findViewById(R.id.graph_container).setVisibility(View.GONE);
        shareGraphView.setVisibility(View.GONE);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only falls back to the intent extra when onCreate did not restore a record, so an
        // in-progress edit survives recreation.
        if (heartRateItem == null)
            heartRateItem = getIntent().getParcelableExtra("intent_item");
        // The getDifficulty value is shown zero-padded to three digits, e.g. 72 becomes "072".
        titleView.setText(String.format(Locale.getDefault(), "%03d", heartRateItem.getDifficulty()));
        dateTimeLayout.setCalendar(heartRateItem.getCreatedAt());
        activityNameInput.setText(heartRateItem.getExerciseName());
        if (TextInputUtils.isBlank(heartRateItem.getExerciseName()))
            activityNameInput.setVisibility(View.GONE);
        // The notes field is stored in the record's uri property; the update path writes it back
        // there.
        notesInput.setText(heartRateItem.getUri());
        // getRounds holds the measuring-type spinner index; it is set before getHeartRateRanges
        // runs so the bands match the stored type.
        measuringTypeSpinner.setSelectedPosition(heartRateItem.getRounds());
        progressBar.setSegments(getHeartRateRanges());
        if (selectedTags == null) {
            {
                Gson gson = new Gson();
                Type genericType = new TypeToken<List<ChipItem>>() {
                }.getType();
                // Tags are kept in getCode as a JSON list of ChipItem; when that value is null,
                // Gson yields null and the chips are hidden below.
                selectedTags = gson.fromJson(heartRateItem.getCode(), genericType);
            }
        }
        if (selectedTags != null) {
            for (ChipItem chip : selectedTags)
                chipLayout.addChip(chip);
            chipLayout.layoutChips();
            chipLayout.setVisibility(View.VISIBLE);
        } else
            chipLayout.setVisibility(View.INVISIBLE);

        loadGraph();
    }

    /**
     * Any exception while parsing or plotting hides the whole graph card and is reported to
     * Crashlytics, so a malformed samples string never stops the screen from opening.
     */
    public void loadGraph() {
        try {
            if (TextInputUtils.isBlank(heartRateItem.getInstructions())) {
                findViewById(R.id.graph_card).setVisibility(View.GONE);
                return;
            }
            ArrayList<TimedPoint> plotPoints;
            Gson gson = new Gson();
            Type genericType = new TypeToken<List<TimedPoint>>() {
            }.getType();
            plotPoints = gson.fromJson(heartRateItem.getInstructions(), genericType);
            if (plotPoints == null || plotPoints.size() == 0) {
                findViewById(R.id.graph_card).setVisibility(View.GONE);
                return;
            }

            // When this preference is true the real samples are plotted and the expand arrow is
            // shown; otherwise the pro overlay covers a placeholder graph.
            if (AppPreferences.getBoolean("app_value_1", false)) {

                findViewById(R.id.pro_graph).setVisibility(View.GONE);
                expandCollapseView.setVisibility(View.VISIBLE);
                // Fill gaps between recorded samples with zero values
                List<DataPoint2> sampleData = new ArrayList<>();
                // x tracks the next position to fill. Example: samples at x=3 and x=4 give zeros
                // at 0, 1 and 2, then 3; sample 4 equals x+1, so it is added and x moves to 5; the
                // tail loop then adds zeros 5 to 13.
                int x = 0;
                for (TimedPoint point : plotPoints) {
                    if (x == point.getX() - 1) {
                        DataPoint2 dataPoint = new DataPoint2();
                        dataPoint.setX(point.x);
                        dataPoint.setY(point.y);
                        sampleData.add(dataPoint);
                        x += 2;
                    } else {
                        while (x < point.getX()) {
                            DataPoint2 dataPoint = new DataPoint2();
                            dataPoint.setX(x);
                            dataPoint.setY(0f);
                            sampleData.add(dataPoint);
                            x++;
                        }
                        DataPoint2 dataPoint = new DataPoint2();
                        dataPoint.setX(point.x);
                        dataPoint.setY(point.y);
                        // Resyncs x to the sample just added so the next comparison measures the
                        // gap from that sample.
                        x = (int) point.x;
                        sampleData.add(dataPoint);

                    }
                }
                // Pads ten positions past the last sample's x with zeros so the trace ends at a
                // baseline.
                while (x < (plotPoints.get(plotPoints.size() - 1).getX() + 10)) {
                    DataPoint2 dataPoint = new DataPoint2();
                    dataPoint.setX(x);
                    dataPoint.setY(0f);
                    sampleData.add(dataPoint);
                    x++;
                }
                // Split the samples into chunks of 75 points, one per graph
                List<DataPoint2> sampleData1 = null;
                List<DataPoint2> sampleData2 = null;
                List<DataPoint2> sampleData3 = null;
                List<DataPoint2> sampleData4 = null;
                try {
                    // Each chunk is a subList view over sampleData, so sampleData must not be
                    // changed while the series are built.
                    sampleData1 = sampleData.subList(0, sampleData.size() > 75 ? 75 : sampleData.size());
                    sampleData2 = null;
                    sampleData3 = null;
                    if (sampleData.size() > 75)
                        sampleData2 = sampleData.subList(75, sampleData.size() > 150 ? 150 : sampleData.size());
                    if (sampleData.size() > 150)
                        sampleData3 = sampleData.subList(150, sampleData.size() > 225 ? 225 : sampleData.size());
                    if (sampleData.size() > 225)
                        sampleData4 = sampleData.subList(225, sampleData.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The first graph is always shown; the others are hidden whenever their chunk is
                // null or empty, which clears graphs left from an earlier, longer load.
                if (sampleData1 != null) {
                    DataSeries series1 = new DataSeries();
                    styleGraph(series1, firstGraph);
                    for (DataPoint2 point : sampleData1)
                        series1.addPoint(point);

                    firstGraph.requestRedraw();
                    firstGraph.resetRange();
                }
                if (sampleData2 != null && sampleData2.size() > 0) {
                    DataSeries series2 = new DataSeries();
                    styleGraph(series2, secondGraph);
                    for (DataPoint2 point : sampleData2)
                        series2.addPoint(point);
                    secondGraph.requestRedraw();
                    secondGraph.resetRange();
                    secondGraph.setVisibility(View.VISIBLE);
                } else
                    secondGraph.setVisibility(View.GONE);
                if (sampleData3 != null && sampleData3.size() > 0) {
                    DataSeries series3 = new DataSeries();
                    styleGraph(series3, thirdGraph);
                    for (DataPoint2 point : sampleData3)
                        series3.addPoint(point);
                    // A short third chunk is padded with zero points from its last sample's x up
                    // to 224, so its graph spans a full width like the first two.
                    if (sampleData3.size() < 75) {
                        int point = (int) sampleData3.get(sampleData3.size() - 1).getX();
                        while (point < 225) {
                            DataPoint2 dataPoint = new DataPoint2();
                            dataPoint.setX(point);
                            dataPoint.setY(0f);
                            series3.addPoint(dataPoint);
                            point++;
                        }
                    }
                    thirdGraph.requestRedraw();
                    thirdGraph.resetRange();
                    thirdGraph.setVisibility(View.VISIBLE);
                } else
                    thirdGraph.setVisibility(View.GONE);
                if (sampleData4 != null && sampleData4.size() > 0) {
                    DataSeries series4 = new DataSeries();
                    styleGraph(series4, fourthGraph);
                    for (DataPoint2 point : sampleData4)
                        series4.addPoint(point);
                    // Same padding for the fourth graph, this time up to x 299.
                    if (sampleData4.size() < 75) {
                        int point = (int) sampleData4.get(sampleData4.size() - 1).getX();
                        while (point < 300) {
                            DataPoint2 dataPoint = new DataPoint2();
                            dataPoint.setX(point);
                            dataPoint.setY(0f);
                            series4.addPoint(dataPoint);
                            point++;
                        }
                    }
                    fourthGraph.requestRedraw();
                    fourthGraph.resetRange();
                    fourthGraph.setVisibility(View.VISIBLE);
                } else
                    fourthGraph.setVisibility(View.GONE);

            } else {
                findViewById(R.id.pro_graph).setVisibility(View.VISIBLE);
                expandCollapseView.setVisibility(View.GONE);

                // Placeholder zig-zag graph shown behind the pro overlay
                DataSeries sampleSeries = new DataSeries();
                styleGraph(sampleSeries, firstGraph);
                // index rises by one for 25 points, then falls for 25. y is index times 4, so each
                // cycle climbs from 0 to 96 and falls back from 100 to 4. Eight cycles cover x
                // from 0 to 399.
                int index = 0;
                int start = 0;
                int end = 25;
                for (int i = 0; i < 8; i++) {
                    while (start < end) {
                        DataPoint2 dataPoint = new DataPoint2();
                        dataPoint.setX(start);
                        dataPoint.setY(index * 4);
                        sampleSeries.addPoint(dataPoint);
                        index++;
                        start++;
                    }
                    end += 25;
                    if (end == 175) {
                        break;
                    }

                    while (start < end) {
                        DataPoint2 dataPoint = new DataPoint2();
                        dataPoint.setX(start);
                        dataPoint.setY(index * 4);
                        sampleSeries.addPoint(dataPoint);
                        index--;
                        start++;
                    }
                    end += 25;
                }
                // Overrides the primary colour set by styleGraph so the placeholder reads as a
                // muted shape behind the overlay.
                sampleSeries.setColor(AppThemeUtils.getResourceColor(getActivity(), R.color.utils_background_shadow));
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
     * Changing the measuring type only recolours the bands; the record is not touched until the
     * update button is pressed.
     */
    @Override
    public void onItemSelected(View parent, int position) {
        switch (parent.getId()) {
            case R.id.measuring_type:
                progressBar.setSegments(getHeartRateRanges());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chip_view:
            case R.id.placeholder:
                showTagPicker();
                break;
            case R.id.update_heart_rate:
                // Stays null when no chips remain, which clears the stored tags rather than
                // keeping the old JSON.
                String codeText = null;
                if (chipLayout.getChips().size() > 0) {
                    Gson gson = new Gson();
                    Type genericType = new TypeToken<List<ChipItem>>() {
                    }.getType();
                    codeText = gson.toJson(chipLayout.getChips(), genericType);
                }
                // Only the measuring type, tags and notes are copied back; every other field keeps
                // the value it was loaded with.
                heartRateItem.setRounds(measuringTypeSpinner.getSelectedPosition());
                heartRateItem.setCode(codeText);
                heartRateItem.setUri(TextInputUtils.getText(notesInput));
                HeartRateDao.update(heartRateItem);
                App.sendEvent("Update_Item", "Heart_Rate", "");
                // RESULT_OK lets the calling screen know the record changed and reload.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored values are read before onInit and onLoad run, so onLoad's null checks skip
        // re-reading the intent and tag JSON.
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_update_heart_rate);
        setupToolbar(R.id.app_toolbar, R.string.title_update_heart_rate, true);
        getActivity().trackScreen("Update Heart Rate");
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ss.key_intent_item")) {
                heartRateItem = savedInstanceState.getParcelable("ss.key_intent_item");
            }
            if (savedInstanceState.containsKey("ss.key.tags"))
                selectedTags = savedInstanceState.getParcelableArrayList("ss.key.tags");
        }
        onInit();
        onLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // The row is deleted only when the confirm dialog's button is pressed; the dialog is
            // kept in the base class's dialog field.
            dialog = DialogBuilder.showDeleteConfirm(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HeartRateDao.deleteById(heartRateItem.getIndex());
                    App.sendEvent("Delete_Item", "Heart_Rate", "");
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        InterstitialAds.showInterstitial(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Captures the chips currently shown, including unsaved edits, so onLoad restores them
        // instead of reparsing the record's JSON.
        selectedTags = chipLayout.getChips();
        outState.putParcelable("ss.key_intent_item", heartRateItem);
        outState.putParcelableArrayList("ss.key.tags", selectedTags);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are re-registered on every start; each setter replaces the previous listener,
        // so repeated starts do not stack handlers.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        measuringTypeSpinner.setOnItemSelectedListener(this);
        updateButton.setOnClickListener(this);
        findViewById(R.id.placeholder).setOnClickListener(this);
        chipLayout.setOnClickListener(this);

        expandCollapseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The arrow rotates to 180 when expanded and back to 0 when collapsed, and the
                    // share button is only visible while expanded.
                    if (graphExpanded) {
                        ViewCompat.animate(expandCollapseView)
                                .rotation(0).start();
                        ViewAnimations.hide(findViewById(R.id.graph_container), 400);
                        shareGraphView.setVisibility(View.GONE);
                    } else {
                        ViewCompat.animate(expandCollapseView)
                                .rotation(180).start();
                        ViewAnimations.show(findViewById(R.id.graph_container), 400);
                        shareGraphView.setVisibility(View.VISIBLE);
                    }
                    // The flag flips only after the animations start without error; if they throw,
                    // the flag keeps matching the unchanged view.
                    graphExpanded = !graphExpanded;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.go_pro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The go_pro view does nothing once the preference is true, since the real graph
                // is already shown.
                if (AppPreferences.getBoolean("app_value_1", false))
                    return;
                ProFeatureDialog.showProFeatureDialog(getActivity(), getString(R.string.error_pro_graph));
            }
        });

        shareGraphView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Renders share_container through its drawing cache; a null bitmap is turned
                    // into an exception so it takes the same snackbar and logging path as a write
                    // failure.
                    View rv = findViewById(R.id.share_container);
                    rv.setDrawingCacheEnabled(true);
                    rv.buildDrawingCache();
                    Bitmap bitmap = rv.getDrawingCache();
                    if (bitmap != null) {
                        File file = new File(getCacheDir(), "images");
                        file.mkdirs();
                        // A timestamp prefix gives each export a new file name in cache/images
                        // instead of overwriting the last one.
                        String name = ChartFormatter.fileTimestamp() + "_" + "HRGraph" + ".png";
                        FileOutputStream fileOutputStream = new FileOutputStream(file + "/" + name);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.close();
                        File image = new File(file, name);
                        // The file is exposed through a FileProvider content URI, and the
                        // read-grant flag lets the receiving app open it.
                        Uri uri = FileProvider.getUriForFile(UpdateHeartRateActivity.this, "com.android.droidinfinity.commonutilities.healthmate.provider", image);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, getContentResolver().getType(uri));
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        String playStoreString = getString(R.string.app_url);
                        String currentLanguage = Locale.getDefault().getLanguage();
                        // The share text is the displayed value, the bpm label, the current time
                        // and the app_url string, on a separate line.
                        String text = TextInputUtils.getText(titleView) + " " + getString(R.string.label_bpm) + " - " + ChartFormatter.formatDateTime(System.currentTimeMillis()) + " \n" + playStoreString;
                        // For languages other than English, an hl parameter with the device
                        // language is appended to the link.
                        if (!currentLanguage.equalsIgnoreCase("en"))
                            text += "&hl=" + Locale.getDefault().getLanguage();
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.label_share)));
                    } else
                        throw new Exception();
                } catch (Exception e) {
                    showSnackbarText(getString(R.string.error_general));
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });
    }
}
