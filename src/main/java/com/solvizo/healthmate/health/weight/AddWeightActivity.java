/*
 * Records a new body weight entry. onCreate restores saved tags, then onInit binds the views and
 * unit spinners. onLoad then seeds the weight from an intent extra or the last earlier entry,
 * loads the goal in force at the selected time, and fills the derived fields. Dragging the scale,
 * changing the unit or changing the date rewrites newWeight and reruns updateCalculations, which
 * shares goal and goalRatio with updateGoalVariation. The save button validates the input and
 * stores the entry through WeightTrackerDao. It then passes the entry to UserDetailsDao and
 * GoogleFitWriter and checks it against the goal.
 */
package com.solvizo.healthmate.health.weight;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import app.core.tips.factory.OverlayTarget;
import app.core.text.RandomUtils;
import app.core.text.TextInputUtils;
import app.core.tips.ui.ScaleView2;
import app.core.selection.ArrowDropdownView;
import app.base.App;
import app.base.BaseActivity;
import app.dialog.DialogBuilder;
import app.ads.interstitial.InterstitialAds;
import app.core.common.base.model.ChipItem;
import app.prefs.AppPreferences;
import common.android.utils.core.views.overlay.HintOverlay;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.android.droidinfinity.commonutilities.widgets.advanced.ScaleView;
import app.core.tips.ui.TipDialog;
import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.layout.ChipLayout;
import com.android.droidinfinity.commonutilities.widgets.layout.DateTimeLayout;
import com.android.droidinfinity.commonutilities.widgets.layout.NestedScrollLayout;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.google_fit.sync.GoogleFitWriter;
import com.solvizo.healthmate.health_tools.calculator.formulas.HealthFormulas;
import com.solvizo.healthmate.model2.SessionRecord;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.MealEntry2;
import com.solvizo.healthmate.model.goal.Interval;
import com.solvizo.healthmate.ui.tags.TagDialogs;
import com.solvizo.healthmate.util.InputRangeValidator;
import com.solvizo.healthmate.util.UnitConverter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddWeightActivity extends BaseActivity implements View.OnClickListener, ArrowDropdownView.OnItemSelectedListener{
	ScaleView weightScale;
	InputText
		       newWeight,
		       previousWeight;
	Spinner     newWeightUnit,
		       previousWeightUnit;
	DateTimeLayout dateTime;
	// Tracks which unit the unit spinner currently shows (true while on the first unit)
	private static boolean unitFlag=true;
	LabelInputView       bmi,
		       fatMass,
		       muscle,
		       idealWeight,
		       percentageChange,
		       variationFromGoal;

	InputText notes;

	ChipLayout chipLayout;

	FloatingActionButton addWeight;
	HintOverlay swipeTip;

	/**
	 * User details fetched once by getWeightInput; updateCalculations overwrites their weight and
	 * unit before each formula run.
	 */
	ExerciseStats weightInput;
	ArrayList<ChipItem> chipItems;
	/**
	 * Goal of the preferred goal type that is in force at the selected date, parsed from JSON. It
	 * is null when no such goal exists.
	 */
	com.solvizo.healthmate.model.goal.WeightGoal goal;
	/**
	 * Percentage by which the new weight misses the goal. It is 0 whenever no goal applies, and
	 * its last value is saved with the entry.
	 */
	float goalRatio = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initialize(savedInstanceState, this);
		setContentView(R.layout.layout_add_weight);
		setupToolbar(R.id.app_toolbar, R.string.title_add_weight, true);
		getActivity().trackScreen("Add Weight");
		// Tags are restored before onLoad, which is what shows them as chips.
		if (savedInstanceState != null && savedInstanceState.containsKey("ss.key.tags")) {
			chipItems = savedInstanceState.getParcelableArrayList("ss.key.tags");
		}
		// onLoad reads every view bound in onInit, so this order is required.
		onInit();
		onLoad();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		InterstitialAds.showInterstitial(true);
	}

	@Override
	public void onInit() {
		super.onInit();
		weightScale = (ScaleView) findViewById(R.id.weight_scale);
		// The default unit preference indexes the weight_unit array, so the scale label matches
		// the spinner's starting unit.
		weightScale.setUnitText(getResources().getStringArray(R.array.weight_unit)[
				        (AppPreferences.getInt("default_weight_unit", 0))]);
		newWeight = (InputText) findViewById(R.id.new_weight);
		previousWeight = (InputText) findViewById(R.id.previous_weight);
		newWeightUnit = (Spinner) findViewById(R.id.new_weight_unit);
		previousWeightUnit = (Spinner) findViewById(R.id.previous_weight_unit);
		dateTime = (DateTimeLayout) findViewById(R.id.date_time);
		dateTime.setPickerLauncher(this);
		bmi = (LabelInputView) findViewById(R.id.bmi);
		fatMass = (LabelInputView) findViewById(R.id.fat_mass);
		muscle = (LabelInputView) findViewById(R.id.muscle);
		idealWeight = (LabelInputView) findViewById(R.id.ideal_weight);
		percentageChange = (LabelInputView) findViewById(R.id.percentage_change);
		variationFromGoal = (LabelInputView) findViewById(R.id.variation_from_goal);
		chipLayout = (ChipLayout) findViewById(R.id.chip_view);
		notes = (InputText) findViewById(R.id.notes);
		addWeight = (FloatingActionButton) findViewById(R.id.add_weight);

		// Both spinners share one adapter, so an index means the same unit in each. The
		// previous-weight spinner only mirrors the new one.
		ArrayAdapter adapter = ArrayAdapter.createFromResource(this, R.array.weight_unit_2, R.layout.row_simple_spinner_item);
		newWeightUnit.setAdapter(adapter);
		previousWeightUnit.setAdapter(adapter);
		previousWeightUnit.setEnabled(false);
		chipLayout.setVisibility(View.INVISIBLE);
		fatMass.setLabel(getString(R.string.label_body_fat) + " " + getString(R.string.label_percentage_1));
	}

	@Override
	public void onLoad() {
		super.onLoad();
		int defaultUnit = AppPreferences.getInt("default_weight_unit", 0);
		float valueIntent = 0;
		try {
			// A missing extra yields 0, which later makes the scale start at the previous weight.
			// A value in the other unit is converted to the default: 154 in unit 1 with default 0
			// becomes about 69.9.
			valueIntent = getIntent().getFloatExtra("weight_data", 0);
			int unitIntent = getIntent().getIntExtra("weight_unit", 0);
			if (unitIntent != defaultUnit) {
				if (defaultUnit == 0) {
					valueIntent = UnitConverter.toKilograms(valueIntent);
				} else {
					valueIntent = UnitConverter.toPounds(valueIntent);
				}
			}
		}
		catch (Exception e) {}
		newWeightUnit.setSelectedIndex(defaultUnit);
		previousWeightUnit.setSelectedIndex(defaultUnit);
		// true means the spinner currently shows index 0.
		unitFlag = defaultUnit == 0;
		// Must run before the scale and newWeight are seeded, since both read previousWeight. With
		// no earlier entry, both start from empty text.
		loadPreviousWeight(defaultUnit);

		if (valueIntent > 0) {
			weightScale.setValue(valueIntent);
		} else {
			weightScale.setValue(TextInputUtils.getFloatValue(previousWeight));
		}
		newWeight.setText(TextInputUtils.getText(previousWeight));
		// The goal type preference defaults to 1, and the goal's fields are stored as JSON in the
		// record's data.
		SessionRecord mealGoal = GoalDao.getLatestGoal(
				AppPreferences.getInt("weight_goal_type", 1), dateTime.getCalendar().getTimeInMillis());
		if (mealGoal != null) {
			Type type = new TypeToken<com.solvizo.healthmate.model.goal.WeightGoal>() {}.getType();
			goal = new Gson().fromJson(mealGoal.getData(), type);
		}
		updateCalculations();
		if (chipItems != null && chipItems.size() > 0) {
			chipLayout.clearChips();
			for (ChipItem item: chipItems) {
				chipLayout.addChip(item);
			}
			chipLayout.layoutChips();
			chipLayout.setVisibility(View.VISIBLE);
		} else {
			chipLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Writes the current weight and unit into the cached user details and asks HealthFormulas for
	 * a list of results. From that list it uses index 0 for BMI, 1 for ideal weight, 2 for body
	 * fat and 4 for muscle. Any exception ends the method quietly, which can leave fields partly
	 * refreshed.
	 */
	private void updateCalculations() {
		try {
			float weight = TextInputUtils.getFloatValue(newWeight);
			int unit = newWeightUnit.getSelectedIndex();
			ExerciseStats stats = getWeightInput();
			stats.setWeight(weight);
			stats.setWeightUnit(unit);
			ArrayList<Interval> results = HealthFormulas.calculateResults(this, stats);
			// With no results every derived field, including the goal variation, keeps its old
			// text.
			if (results == null) {
				return;
			}
			TextInputUtils.setFormattedFloat(bmi, results.get(0).getValue());
			TextInputUtils.setFormattedFloat(fatMass, results.get(2).getValue());
			TextInputUtils.setFormattedFloat(percentageChange, HealthFormulas.percentChange(
					weight,
					TextInputUtils.getFloatValue(previousWeight)));

			String weightUnit[] = getResources().getStringArray(R.array.weight_unit);
			// Muscle and ideal weight come back in unit 0 and are converted to pounds only when
			// unit 1 is selected.
			if (unit == 0) {
				TextInputUtils.setFormattedFloat(
						muscle, results.get(4).getValue());
				TextInputUtils.setFormattedFloat(
						idealWeight, results.get(1).getValue());
			} else {
				TextInputUtils.setFormattedFloat(
						muscle, UnitConverter.toPounds(results.get(4).getValue()));
				TextInputUtils.setFormattedFloat(
						idealWeight, UnitConverter.toPounds(results.get(1).getValue()));
			}

			muscle.setText(muscle.getText().toString() +      " " + weightUnit[unit]);
			idealWeight.setText(idealWeight.getText().toString() +   " " + weightUnit[unit]);
			fatMass.setText(fatMass.getText().toString() + " %");
			percentageChange.setText(percentageChange.getText().toString() + " %");

			// A variation is shown only when a goal exists, the weight_goal_set preference is true
			// and the selected time is not after the target date. Otherwise the ratio is reset so
			// the saved entry records 0.
			if (goal == null || !AppPreferences.getBoolean("weight_goal_set", false)
					|| dateTime.getCalendar().getTimeInMillis() > goal.getTargetDate()) {
				goalRatio = 0;
				variationFromGoal.setText(R.string.error_goal_not_set);
				return;
			}
			updateGoalVariation();
		}
		catch (Exception e) {}
	}

	/**
	 * Shows the last entry before the selected date and time in the given unit. With no earlier
	 * entry both fields are hidden, and the new weight starts from empty text.
	 */
	private void loadPreviousWeight(int unit) {
		MealEntry2 previous = WeightTrackerDao.getLastBefore(dateTime.getCalendar().getTimeInMillis());
		if (previous != null) {
			float value = previous.getWeight();
			// The earlier entry keeps its own unit and is converted only when it differs from the
			// requested one.
			if (unit != previous.getUnit()) {
				value = (unit == 0) ? UnitConverter.toKilograms(value) : UnitConverter.toPounds(value);
			}
			TextInputUtils.setFormattedFloat(previousWeight, value);
			previousWeight.setVisibility(View.VISIBLE);
			previousWeightUnit.setVisibility(View.VISIBLE);
		} else {
			previousWeight.setText("");
			previousWeight.setVisibility(View.GONE);
			previousWeightUnit.setVisibility(View.GONE);
		}
	}

	/**
	 * Brings the target into the spinner's unit, then turns the ratio of weight to target into a
	 * percentage beyond the goal.
	 */
	public void updateGoalVariation() {
		if (goal == null) return;
		float value = goal.getTargetWeight();
		float weight = TextInputUtils.getFloatValue(newWeight);
		int weightUnit = newWeightUnit.getSelectedIndex();
		int goalUnit = goal.getUnit();
		if (newWeightUnit.getSelectedIndex() == 0) {
			if (goalUnit == 1) {
				value = UnitConverter.toKilograms(value);
			}
			if (weightUnit == 1) {
				weight = UnitConverter.toKilograms(weight);
			}
		} else {
			if (goalUnit == 0) {
				value = UnitConverter.toPounds(value);
			}
			if (weightUnit == 0) {
				weight = UnitConverter.toPounds(weight);
			}
		}
		// Worked example for type 1: weight 80 against target 75 gives 80/75 = 1.0667, so 6.67 %,
		// and any weight at or below target gives 0 %. For other types the ratio is inverted:
		// weight 60 against target 66 gives 66/60 = 1.1, so 10 %.
		if (AppPreferences.getInt("weight_goal_type", 1) == 1) {
			if (weight > value) {
				goalRatio = weight / value;
			} else {
				goalRatio = 1;
			}
		} else {
			if (weight >= value) {
				goalRatio = 1;
			} else {
				goalRatio = value / weight;
			}
		}
		goalRatio = (goalRatio * 100) - 100;
		TextInputUtils.setFormattedFloat(variationFromGoal, goalRatio);
		variationFromGoal.setText(variationFromGoal.getText() + " %");
	}

	@Override
	public void onItemSelected(View v, int position) {
		switch (v.getId()) {
			case R.id.new_weight_unit:
				float weightValueCurr = TextInputUtils.getFloatValue(newWeight);
				// Runs before the guard, so even re-selecting the same unit resyncs the scale with
				// the typed text.
				weightScale.setValue(weightValueCurr);
				// Tracing the two conditions, the method returns only when the chosen position is
				// the unit already shown: index 0 while unitFlag is true, or index 1 while it is
				// false.
				if ((!unitFlag) || (unitFlag) && position == 0) {
					if (!(!unitFlag) || (!unitFlag) && position == 1) {
						return;
					}
				}
				String weightUnit[] = getResources().getStringArray(R.array.weight_unit);
				previousWeightUnit.setSelectedIndex(position);
				float valueNew, valuePrev;
				// Example: 70 in unit 0 switched to unit 1 becomes toPounds(70), about 154.3, and
				// the previous weight converts the same way.
				if (position == 0) {
					valueNew = UnitConverter.toKilograms(TextInputUtils.getFloatValue(newWeight));
					TextInputUtils.setFormattedFloat(newWeight, valueNew);
					valuePrev = UnitConverter.toKilograms(TextInputUtils.getFloatValue(previousWeight));
					TextInputUtils.setFormattedFloat(previousWeight, valuePrev);
				} else {
					valueNew = UnitConverter.toPounds(TextInputUtils.getFloatValue(newWeight));
					TextInputUtils.setFormattedFloat(newWeight, valueNew);
					valuePrev = UnitConverter.toPounds(TextInputUtils.getFloatValue(previousWeight));
					TextInputUtils.setFormattedFloat(previousWeight, valuePrev);
				}
				weightValueCurr = TextInputUtils.getFloatValue(newWeight);
				weightScale.setValue(weightValueCurr);
				weightScale.setUnitText(weightUnit[position]);
				updateCalculations();
				// Flipped only after a conversion, so the next pick of the same unit hits the
				// early return.
				unitFlag = !unitFlag;
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// A visible swipe hint takes the first back press. Otherwise the normal back behaviour is
		// handed to the discard dialog as its listener.
		if (swipeTip != null && swipeTip.isShowing()) {
			swipeTip.hide(false);
		} else {
			showDiscardDialog(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AddWeightActivity.super.onBackPressed();
				}
			});
		}
	}


	/**
	 * The dialog opens with the current chips. Whatever it returns replaces them all, and an empty
	 * selection hides the layout again.
	 */
	private void loadChips() {
		TagDialogs.showSelectTagDialog(getActivity(), R.id.navigation_weight_tracker, chipLayout.getChips(),
				new TagDialogs.TagSelectionListener() {
					@Override
					public void onTagsSelected(ArrayList<ChipItem> items) {
						chipLayout.setVisibility((items.size() > 0) ? View.VISIBLE : View.INVISIBLE);
						chipLayout.clearChips();
						for (ChipItem item: items) {
							chipLayout.addChip(item);
						}
						chipLayout.layoutChips();
					}
				});
	}


	@Override
	public void onStart() {
		super.onStart();
		// Listeners are re-attached on every start through onRefresh.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();

		// Each scale move scrolls to the top, writes the value into newWeight and recomputes, so
		// the scale is the main input path.
		weightScale.setScaleListener(new ScaleView2.ValueListener() {
			@Override
			public void onValueChanged(float value) {
				((NestedScrollLayout) findViewById(R.id.root_scroll_view)).smoothScrollTo(0, 0);
				TextInputUtils.setFormattedFloat(newWeight, value);
				updateCalculations();
			}
		});

		newWeightUnit.setItemSelectedListener(this);
		findViewById(R.id.placeholder).setOnClickListener(this);
		chipLayout.setOnClickListener(this);
		addWeight.setOnClickListener(this);

		// A new date can change both the earlier entry and the goal in force, so both are reloaded
		// before recomputing. With no goal, the stale goal and ratio are cleared.
		dateTime.setOnDateTimeChangedListener(new app.core.picker.DateTimeLayout.OnDateTimeChangedListener() {
			@Override
			public void onDateTimeChanged() {
				loadPreviousWeight(newWeightUnit.getSelectedIndex());
				SessionRecord mealGoal = GoalDao.getLatestGoal(
						AppPreferences.getInt("weight_goal_type", 1),
						dateTime.getCalendar().getTimeInMillis());
				if (mealGoal != null) {
					Type type = new TypeToken<com.solvizo.healthmate.model.goal.WeightGoal>() {}.getType();
					goal = new Gson().fromJson(mealGoal.getData(), type);
				} else {
					goal = null;
					goalRatio = 0;
					variationFromGoal.setText(R.string.error_goal_not_set);
				}
				updateCalculations();
			}
		});

		bmi.setOnClickListener(this);
		fatMass.setOnClickListener(this);
		idealWeight.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId()) {
			case R.id.bmi: {
				dialog = DialogBuilder.showAlert(getActivity(), getString(R.string.info_bmi_1),
						getString(R.string.info_bmi_2)
				);
			}
			break;

			case R.id.fat_mass: {
				dialog = DialogBuilder.showAlert(getActivity(), getString(R.string.info_body_fat_1),
						getString(R.string.info_body_fat_2)
				);
			}
			break;

			case R.id.ideal_weight: {
				dialog = DialogBuilder.showAlert(getActivity(), getString(R.string.info_ideal_weight_1),
						getString(R.string.info_ideal_weight_2));
			}
			break;

			case R.id.chip_view:
			case R.id.placeholder:
				loadChips();
				break;
			case R.id.add_weight:
				// The value is checked together with its unit, so the allowed range follows the
				// selected unit.
				boolean correctInput = InputRangeValidator.isValidTarget(newWeight, newWeightUnit);
				if (!correctInput) {
					newWeight.setError(getString(R.string.error_enter_valid_value));
					return;
				}
				boolean timeValid = dateTime.isValid();
				if (!timeValid) return;
				// A weight typed into new_weight, not picked on the scale, gets its BMI and fat here.
				updateCalculations();

				MealEntry2 weight = new MealEntry2();
				String chips = null;
				// Tags are saved as a JSON list, or null when no chip is set.
				if (chipLayout.getChips().size() > 0) {
					Type type = new TypeToken<List<ChipItem>>() {}.getType();
					chips = new Gson().toJson(chipLayout.getChips(), type);
				}
				weight.setWeight(TextInputUtils.getFloatValue(newWeight));
				weight.setUnit(newWeightUnit.getSelectedIndex());
				weight.setPreviousWeight(TextInputUtils.getFloatValue(previousWeight));
				weight.setDate(dateTime.getCalendar().getTimeInMillis());
				weight.setGoalVariation(goalRatio);
				weight.setBmi(TextInputUtils.getFloatValue(bmi));
				weight.setBodyFat(TextInputUtils.getFloatValue(fatMass));
				weight.setNotes(TextInputUtils.getText(notes));
				weight.setTags(chips);
				// The id returned by the insert is narrowed to int and set on the entry before it
				// is passed on to UserDetailsDao and GoogleFitWriter.
				int id = (int) WeightTrackerDao.insert10(weight);
				weight.setId(id);
				UserDetailsDao.updateWeight(weight);
				GoogleFitWriter.insertWeight(this, weight);
				// Runs after the insert, so the achievement check uses the saved entry's date and
				// unit. A shown achievement closes the screen when it is dismissed.
				boolean achieved = showGoalAchieved(weight);
				App.sendEvent("Add_Item", "Weight", "");
				// The result is set before either finishing now or waiting for the achievement
				// dialog to close.
				setResult(RESULT_OK);
				if (!achieved) finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under the same key that onCreate reads back.
		chipItems = chipLayout.getChips();
		outState.putParcelableArrayList("ss.key.tags", chipItems);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns the same cached object on every call after the first, and updateCalculations mutates
	 * that object.
	 */
	private ExerciseStats getWeightInput() {
		if (weightInput != null) return weightInput;
		weightInput = UserDetailsDao.getUserDetails();
		return weightInput;
	}

	/**
	 * Looks up the goal in force at the entry's date. It returns false when there is none, when
	 * the target date is earlier or when the goal is already achieved. The target is converted
	 * into the entry's unit before comparing. Type 1 is met at or below the target and type 2 at
	 * or above it; any other type is never met. Example: a 75 kg target becomes about 165.3 in
	 * unit 1, so an entry of 165 meets a type 1 goal.
	 */
	private boolean showGoalAchieved(MealEntry2 weightTracker ) {
		int type = AppPreferences.getInt("weight_goal_type", 1);
		SessionRecord sessionRecord = GoalDao.getLatestGoal(type, weightTracker.getDate());
		if (sessionRecord == null) return false;
		Type typeToken = new TypeToken<com.solvizo.healthmate.model.goal.WeightGoal>() {}.getType();
		com.solvizo.healthmate.model.goal.WeightGoal weightGoal = new Gson().fromJson(sessionRecord.getData(), typeToken);
		if (weightGoal.getTargetDate() < weightTracker.getDate()) return false;
		if (sessionRecord.isAchieved()) return false;
		if (weightTracker.getUnit() != weightGoal.getUnit()) {
			if (weightTracker.getUnit() == 0) {
				weightGoal.setTargetWeight(UnitConverter.toKilograms(weightGoal.getTargetWeight()));
			} else {
				weightGoal.setTargetWeight(UnitConverter.toPounds(weightGoal.getTargetWeight()));
			}
		}
		boolean achieved = false;
		if (type == 1) {
			if (weightGoal.getTargetWeight()  >= weightTracker.getWeight()) {
				achieved = true;
			}
		}
		if (type == 2) {
			if (weightGoal.getTargetWeight()  <= weightTracker.getWeight()) {
				achieved = true;
			}
		}

		if (achieved) {
			// Marking the goal achieved makes later saves return early on isAchieved.
			GoalDao.markAchieved(sessionRecord.getId());
			TipDialog tipDialog = new TipDialog(this);
			tipDialog.setTitle(RandomUtils.getRandomString(this, R.string.tip_you_rock,
					R.string.tip_great, R.string.tip_that_was_awesome, R.string.tip_wow));
			tipDialog.setMessage(RandomUtils.getRandomString(this,
					R.string.tip_goal_achieved_1, R.string.tip_goal_achieved_2, R.string.tip_goal_achieved_3));
			tipDialog.setIcon(R.drawable.ic_trophy);
			tipDialog.setDimAmount(0.4f);
			tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					finish();
				}
			});
			tipDialog.show();
			App.sendEvent("Weight", "Achievement", "");
		}
		return achieved;
	}

	@Override
	public void onDelayed() {
		super.onDelayed();
		try {
			// The hint is registered under the key tap_swipe_weight, and tapping its target hides
			// it. Any exception while showing it is ignored, so the screen works without it.
			swipeTip = HintOverlay.show(this,
					OverlayTarget.forView(findViewById(R.id.weight_scale),
					getString(R.string.label_swipe),
					getString(R.string.tip_swipe_weight)),
					"tap_swipe_weight",
					new HintOverlay.ShowcaseListener() {
						@Override
						public void onTargetClicked(HintOverlay showcaseView) {
							if (swipeTip != null) {
								swipeTip.hide(true);
							}
						}
					});
		}
		catch (Exception e) {}
	}
}
