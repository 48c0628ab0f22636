/*
 * Collects one manual heart-rate entry and saves it once the value passes validation. Selected
 * tags live in the ChipLayout; across recreation they travel through the saved-state bundle into
 * selectedTags, which onCreate restores before onLoad redraws the chips. On save, the form values
 * are packed into a WorkoutRecord and handed first to GoogleFitWriter and then to HeartRateDao.
 * The activity then finishes with RESULT_OK. Click listeners are attached in onRefresh, which runs
 * on every onStart.
 */
package com.solvizo.healthmate.health.heart_rate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.core.common.base.model.ChipItem;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.layout.ChipLayout;
import com.android.droidinfinity.commonutilities.widgets.layout.DateTimeLayout;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.HeartRateDao;
import com.solvizo.healthmate.google_fit.sync.GoogleFitWriter;
import com.solvizo.healthmate.model2.WorkoutRecord;
import com.solvizo.healthmate.ui.tags.TagDialogs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ManualHeartRateActivity extends BaseActivity implements View.OnClickListener {
    InputText heartRateInput, notesInput;
    Spinner measuringTypeSpinner;
    ChipLayout chipLayout;
    DateTimeLayout dateTimeLayout;
    FloatingActionButton addButton;
    ArrayList<ChipItem> selectedTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_manual_heart_rate);
        setupToolbar(R.id.app_toolbar, R.string.title_add_heart_rate, true);
        getActivity().trackScreen("Measure Heart Rate");

        // On a fresh start selectedTags stays null, so onLoad hides the chip area; after
        // recreation it holds the chips saved in onSaveInstanceState under the same key.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ss.key.tags")) {
                selectedTags = savedInstanceState.getParcelableArrayList("ss.key.tags");
            }
        }

        // onInit must run before onLoad, because onLoad uses chipLayout, which is only looked up
        // in onInit.
        onInit();
        onLoad();
    }

    @Override
    public void onInit() {
        super.onInit();
        heartRateInput = (InputText) findViewById(R.id.heart_rate);
        measuringTypeSpinner = (Spinner) findViewById(R.id.measuring_type);
        dateTimeLayout = (DateTimeLayout) findViewById(R.id.date_time);
        notesInput = (InputText) findViewById(R.id.notes);
        chipLayout = (ChipLayout) findViewById(R.id.chip_view);
        addButton = (FloatingActionButton) findViewById(R.id.add_heart_rate);

        ArrayAdapter<CharSequence>
                adapter = ArrayAdapter.createFromResource(this, R.array.pulse_measuring_type, R.layout.row_simple_spinner_item);
        measuringTypeSpinner.setAdapter(adapter);
        dateTimeLayout.setPickerLauncher(this);
        // INVISIBLE rather than GONE keeps the chip area's space in the layout while no tags are
        // chosen.
        chipLayout.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onLoad() {
        super.onLoad();
        // For example, two restored chips clear the layout, add both, lay them out and show the
        // area, while an empty or null list leaves it hidden.
        if (selectedTags != null && selectedTags.size() > 0) {
            chipLayout.clearChips();
            for (ChipItem chipItem : selectedTags) {
                chipLayout.addChip(chipItem);
            }
            chipLayout.layoutChips();
            chipLayout.setVisibility(View.VISIBLE);
        } else {
            chipLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // setOnClickListener replaces any earlier listener, so re-attaching on every start does
        // not stack handlers.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        addButton.setOnClickListener(this);
        findViewById(R.id.placeholder).setOnClickListener(this);
        chipLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chip_view:
            case R.id.placeholder:
                // The current chips are passed in so the dialog can show them as selected, and the
                // callback replaces every chip with the returned list.
                TagDialogs.showSelectTagDialog(this, R.id.navigation_heart_rate,
                        chipLayout.getChips(), new TagDialogs.TagSelectionListener() {
                            @Override
                            public void onTagsSelected(ArrayList<ChipItem> selectedTags) {
                                // An empty selection hides the area but still clears the old chips
                                // below.
                                if (selectedTags.size() > 0) {
                                    chipLayout.setVisibility(View.VISIBLE);
                                } else {
                                    chipLayout.setVisibility(View.INVISIBLE);
                                }
                                chipLayout.clearChips();
                                for (ChipItem chipItem : selectedTags) {
                                    chipLayout.addChip(chipItem);
                                }
                                chipLayout.layoutChips();
                            }
                        });
                break;
            case R.id.add_heart_rate:
                // Checks run in order (required, numeric, then range), and each returns early, so
                // only the first failure is reported.
                if (!FormValidator.checkRequiredFields(getActivity(), new TextView[]{heartRateInput})) {
                    return;
                }

                if (!FormValidator.checkValidNumbers(getActivity(), heartRateInput)) {
                    return;
                }
                // The accepted range is inclusive: 40 and 180 pass, while 39 and 181 set an error
                // on the field and stop the save.
                if (TextInputUtils.getIntValue(heartRateInput) < 40 || TextInputUtils.getIntValue(heartRateInput) > 180) {
                    heartRateInput.setError(getString(R.string.error_enter_valid_value));
                    return;
                }

                // With no chips, jsonTags stays null and the record is saved with a null code.
                String jsonTags = null;
                if (chipLayout.getChips().size() > 0) {
                    // The anonymous TypeToken subclass keeps the generic type List<ChipItem>, so
                    // Gson serializes each element as a ChipItem.
                    Type listType = new TypeToken<List<ChipItem>>() {
                    }.getType();
                    Gson gson = new Gson();
                    jsonTags = gson.toJson(chipLayout.getChips(), listType);
                }

                // Field mapping on the record: difficulty holds the bpm, rounds the measuring
                // type, code the tags JSON, uri the notes.
                WorkoutRecord pulseRate = new WorkoutRecord();
                pulseRate.setDifficulty(TextInputUtils.getIntValue(heartRateInput));
                // This stores the spinner's selected position, not its label, so reordering the
                // pulse_measuring_type array changes the meaning of saved values.
                pulseRate.setRounds(measuringTypeSpinner.getSelectedIndex());
                // The timestamp comes from the chosen date and time, not from the moment of
                // saving.
                pulseRate.setCreatedAt(dateTimeLayout.getCalendar().getTimeInMillis());
                pulseRate.setCode(jsonTags);
                pulseRate.setUri(TextInputUtils.getText(notesInput));
                GoogleFitWriter.insertHeartRate(this, pulseRate);
                HeartRateDao.insert2(pulseRate);
                App.sendEvent("Add_Item", "Heart_Rate", "Manual");
                // RESULT_OK tells the launching screen that an entry was added.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only the two text fields are checked; chosen tags, spinner and date alone do not trigger
        // the discard prompt.
        if (TextInputUtils.allEmpty(new AppCompatEditText[]{heartRateInput, notesInput})) {
            super.onBackPressed();
        } else {
            showDiscardDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This calls the superclass directly so it skips this override; calling
                    // onBackPressed() here would show the dialog again.
                    ManualHeartRateActivity.super.onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        InterstitialAds.showInterstitial(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The chips are snapshotted into selectedTags and saved under the key that onCreate reads
        // back.
        selectedTags = chipLayout.getChips();
        outState.putParcelableArrayList("ss.key.tags", selectedTags);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        TextInputUtils.hideKeyboard(this);
        super.onStop();
    }
}
