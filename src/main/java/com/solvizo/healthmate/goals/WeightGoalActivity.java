/*
 * Screen that creates a weight loss or gain goal, or shows and deletes the saved one, and turns it
 * into a daily calorie target for the macro goal. onCreate picks add mode (1) or view mode (2)
 * from a preference and the intent extra, then runs onInit to bind views and onRefresh to wire
 * listeners; onStart later runs onLoad, which fills the form from the last weight entry and user
 * details, or from the stored goal JSON. Changes of goal weight or date go through
 * showCalculatedValues or checkGoalAchievable, which keep the shared maintenanceCalories and
 * calorieDelta fields current. Saving validates, asks for confirmation, writes a macro goal record
 * sized to calorieDelta plus a new weight goal record, and finishes with RESULT_OK.
 */
package com.solvizo.healthmate.goals;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatEditText;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.core.text.ChartFormatter;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;
import app.dialog.DialogBuilder;
import app.prefs.AppPreferences;
import app.core.tips.ui.ScaleView2;

import com.android.droidinfinity.commonutilities.widgets.advanced.ScaleView;
import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.basic.NoKeyboardInputText;
import com.android.droidinfinity.commonutilities.widgets.layout.NestedScrollLayout;
import com.android.droidinfinity.commonutilities.widgets.pickers.date.DatePickerDialog;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.goals.targets.DailyGoals;
import com.solvizo.healthmate.health_tools.calculator.formulas.HealthFormulas;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.MealEntry2;
import com.solvizo.healthmate.model2.SessionRecord;
import com.solvizo.healthmate.model.goal.Interval;
import com.solvizo.healthmate.model.goal.Nutrition;
import com.solvizo.healthmate.model.goal.WeightGoal;
import com.solvizo.healthmate.util.InputRangeValidator;
import com.solvizo.healthmate.util.UnitConverter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

public class WeightGoalActivity extends BaseActivity implements
    View.OnClickListener {

  /**
   * 1 for the add form, 2 for viewing a saved goal; set in onCreate and read by most lifecycle
   * methods.
   */
  int screenMode;
  /**
   * 1 means weight loss; any other value is handled as gain.
   */
  int goalType;
  float currentWeight;
  float height;
  /**
   * 0 is treated as kilograms and any other value as pounds, as the lbToKg and kgToLb calls show.
   */
  int weightUnit;
  /**
   * In add mode a height of unit 1 is converted with cmToInches and this is set to 0, so the saved
   * starting height is in unit 0 form; view mode never assigns this field and keeps the default 0.
   */
  int heightUnit;

  /**
   * Null until onCreate restores it from saved state or onLoad sets a default or the stored date.
   */
  Calendar goalDate = null;
  /**
   * Comes from the goal-weight run in showCalculatedValues, not the current weight.
   */
  float maintenanceCalories;
  /**
   * Daily calorie target, maintenance minus or plus the daily change; shown in goalRdiView and
   * saved as the macro goal's calories.
   */
  float calorieDelta;
  /**
   * Day counts start here: the current time in add mode, the saved goal's timestamp in view mode.
   */
  long startTimeMillis;
  /**
   * In view mode the loaded goal that delete removes; the save handler reuses it for the macro
   * record and then the new weight goal record.
   */
  SessionRecord goalEntity;

  ScaleView weightScale;
  InputText currentWeightInput;
  InputText goalWeightInput;
  Spinner currentWeightUnitSpinner;
  Spinner goalWeightUnitSpinner;
  LabelInputView bmiView;
  LabelInputView goalBmiView;
  LabelInputView idealWeightView;
  LabelInputView goalRdiView;
  AppCompatEditText goalDateInput;
  View dateView;
  FloatingActionButton addGoalButton;

  /**
   * Checks run in order and stop at the first failure. A loss goal must be below the current
   * weight and a gain goal above it, so an equal value fails either way. The date must be filled,
   * not past, and span at least 7 days counting the start day: 6 days after start gives 6 + 1 = 7
   * and passes, 5 days fails. Feasibility is checked last.
   */
  private boolean validateGoal() {
    // The range check reads the current weight's unit spinner; both spinners are set to
    // weightUnit.
    if (!InputRangeValidator.isValidTarget(goalWeightInput, currentWeightUnitSpinner)) {
      goalWeightInput.setError(getString(R.string.error_enter_valid_value));
      return false;
    }
    float goalWeight = TextInputUtils.getFloatValue(goalWeightInput);
    if (goalType == 1) {
      if (goalWeight >= currentWeight) {
        goalWeightInput.setError(getString(R.string.error_weight_loss_goal));
        return false;
      }
    } else {
      if (goalWeight <= currentWeight) {
        goalWeightInput.setError(getString(R.string.error_weight_gain_goal));
        return false;
      }
    }
    if (!FormValidator.checkRequiredFields(this, goalDateInput)) {
      FormValidator.scrollToView(findViewById(R.id.root_scroll_view), goalDateInput);
      return false;
    } else if (goalDate != null && ChartFormatter.isPastDate(goalDate.getTimeInMillis())) {
      goalDateInput.setError(getString(R.string.error_past_date_selected));
      FormValidator.scrollToView(findViewById(R.id.root_scroll_view), goalDateInput);
      return false;
    } else if (goalDate != null && getDaysFromStart(goalDate.getTimeInMillis()) + 1 < 7) {
      FormValidator.scrollToView(findViewById(R.id.root_scroll_view), goalDateInput);
      goalDateInput.setError(getString(R.string.error_weight_goal_date));
      return false;
    }
    return checkGoalAchievable(TextInputUtils.getFloatValue(goalWeightInput));
  }

  /**
   * Runs HealthFormulas.basicResults twice on the stored user details, passing current weight,
   * weightUnit, height and heightUnit through setWeightKg, setIntensity, setBodyFat and setPace.
   * The first run, at current weight, fills BMI from index 0 and ideal weight from index 1; the
   * second, at goal weight, fills goal BMI and takes index 2 as maintenanceCalories.
   */
  private void showCalculatedValues(float goal) {
    ExerciseStats user = UserDetailsDao.getUserDetails();
    user.setWeightKg(currentWeight);
    user.setIntensity(weightUnit);
    user.setBodyFat(height);
    user.setPace(heightUnit);
    ArrayList<Interval> results = HealthFormulas.basicResults(user);
    TextInputUtils.setFormattedFloat(bmiView, results.get(0).getWeight(), true);
    TextInputUtils.setFormattedFloat(idealWeightView, results.get(1).getWeight());
    user.setWeightKg(goal);
    results = HealthFormulas.basicResults(user);
    TextInputUtils.setFormattedFloat(goalBmiView, results.get(0).getWeight(), true);
    maintenanceCalories = results.get(2).getWeight();
    // Appends the weight unit label, indexed by weightUnit, after the formatted number.
    idealWeightView.setText(idealWeightView.getText().toString() + " " + getResources()
        .getStringArray(R.array.weight_unit)[weightUnit]);

    // The return value is ignored; the call refreshes goalRdiView and the goal weight error.
    checkGoalAchievable(goal);
  }

  /**
   * Needs goalDate set. Example: with dayCount 15, 3850 / 15 is 256; losing from 80 to 77 kg gives
   * remaining 768, and with maintenanceCalories 2000 the target is 1232 and 768 is under the 1000
   * limit, so it returns true.
   */
  private boolean checkGoalAchievable(float goal) {
    int dayCount = getDaysFromStart(goalDate.getTimeInMillis()) + 1;
    // dayCount is 0 only when the goal date is one day before start; forcing 1 avoids dividing by
    // zero.
    if (dayCount == 0) {
      dayCount = 1;
    }
    float current = currentWeight;
    // Weights go to kilograms so the per-kilogram constant applies; maintenanceCalories is used
    // unchanged.
    if (weightUnit != 0) {
      current = UnitConverter.lbToKg(current);
      goal = UnitConverter.lbToKg(goal);
    }
    // Daily calorie change; 3850 / dayCount is an integer division
    float remaining;
    if (goalType == 1) {
      remaining = 3850 / dayCount * (current - goal);
      // When the daily cut reaches maintenance, a placeholder is shown and calorieDelta keeps its
      // previous value; with positive maintenance the half-maintenance check below then returns
      // false too.
      if (!(maintenanceCalories > remaining)) {
        goalRdiView.setText(R.string.string_placeholder);
      } else {
        calorieDelta = maintenanceCalories - remaining;
        TextInputUtils.setIntText(goalRdiView, (int) calorieDelta);
      }
    } else {
      remaining = (goal - current) * (3850 / dayCount);
      calorieDelta = maintenanceCalories + remaining;
      TextInputUtils.setIntText(goalRdiView, (int) calorieDelta);
    }
    // The unit is appended in every branch, placeholder included.
    goalRdiView.setText(goalRdiView.getText().toString() + " " + getString(R.string
        .label_calorie_unit));
    // A daily change above half of maintenance counts as not achievable; an error already on the
    // field is kept rather than replaced.
    if (remaining > maintenanceCalories * 0.5f) {
      if (goalWeightInput.getError() == null || TextInputUtils.isBlank(goalWeightInput.getError()
          .toString())) {
        goalWeightInput.setError(getString(R.string.error_weight_goal_not_achievable));
      }
      return false;
    }
    // Success clears any error on the goal weight field, including one set earlier by the range
    // check in validateGoal.
    goalWeightInput.setError(null);
    return true;
  }

  /**
   * Only the add layout has the scale, save button and date row, so they are bound in mode 1 only.
   * Both spinners share one adapter, and current weight plus both units are disabled because the
   * unit follows the default_weight_unit preference.
   */
  @Override
  public void onInit() {
    super.onInit();
    if (screenMode == 1) {
      weightScale = (ScaleView) findViewById(R.id.weight_scale);
      weightScale.setUnitText(getResources().getStringArray(R.array
          .weight_unit)[AppPreferences.getInt("default_weight_unit", 0)]);
      addGoalButton = (FloatingActionButton) findViewById(R.id.add_goal);
      dateView = findViewById(R.id.goal_date_view);
      goalDateInput = (NoKeyboardInputText) findViewById(R.id.goal_date);
    } else {
      goalDateInput = (InputText) findViewById(R.id.goal_date);
    }
    currentWeightInput = (InputText) findViewById(R.id.current_weight);
    currentWeightUnitSpinner = (Spinner) findViewById(R.id.current_weight_unit);
    goalWeightInput = (InputText) findViewById(R.id.goal_weight);
    goalWeightUnitSpinner = (Spinner) findViewById(R.id.goal_weight_unit);
    bmiView = (LabelInputView) findViewById(R.id.bmi);
    goalBmiView = (LabelInputView) findViewById(R.id.goal_bmi);
    idealWeightView = (LabelInputView) findViewById(R.id.ideal_weight);
    goalRdiView = (LabelInputView) findViewById(R.id.goal_rdi);
    ArrayAdapter adapter = ArrayAdapter.createFromResource(this,
        R.array.weight_unit_2, R.layout.row_simple_spinner_item);
    currentWeightUnitSpinner.setAdapter(adapter);
    goalWeightUnitSpinner.setAdapter(adapter);
    currentWeightInput.setEnabled(false);
    currentWeightUnitSpinner.setEnabled(false);
    goalWeightUnitSpinner.setEnabled(false);
  }

  @Override
  public void onLoad() {
    super.onLoad();
    weightUnit = AppPreferences.getInt("default_weight_unit", 0);
    if (screenMode == 2) {
      // Latest goal of this goalType at the current time; its label holds WeightGoal JSON.
      goalEntity = GoalDao.getLatestGoal(goalType, System.currentTimeMillis());
      Type typeToken = new TypeToken<WeightGoal>() {
      }.getType();
      Gson gson = new Gson();
      WeightGoal weightGoal = gson.fromJson(goalEntity.getLabel(), typeToken);
      currentWeight = weightGoal.getStartingWeight();
      height = weightGoal.getStartingHeight();
      int unit = weightGoal.getWeightUnit();
      float goal = weightGoal.getGoalWeight();
      long goalTime = weightGoal.getGoalDate();
      // Stored weights are converted into the current preference unit, so a goal saved in pounds
      // shows in kilograms after the setting changes.
      if (unit != weightUnit) {
        if (weightUnit == 0) {
          currentWeight = UnitConverter.lbToKg(currentWeight);
          goal = UnitConverter.lbToKg(goal);
        }else {
          currentWeight = UnitConverter.kgToLb(currentWeight);
          goal = UnitConverter.kgToLb(goal);
        }
      }
      TextInputUtils.setFormattedFloat(currentWeightInput, currentWeight);
      TextInputUtils.setFormattedFloat(goalWeightInput, goal);
      currentWeightUnitSpinner.setSelectedItem(weightUnit);
      goalWeightUnitSpinner.setSelectedItem(weightUnit);
      goalDate = Calendar.getInstance();
      goalDate.setTimeInMillis(goalTime);
      String text = ChartFormatter.formatDate(goalDate);
      goalDateInput.setText(text);
      // Days in view mode count from when the goal was saved.
      startTimeMillis = goalEntity.getTimestamp();
      goalWeightInput.setEnabled(false);
      showCalculatedValues(goal);
    } else {
      startTimeMillis = System.currentTimeMillis();
      // Current weight comes from the latest tracker entry before now.
      MealEntry2 weightTracker = WeightTrackerDao.getLastBefore(System.currentTimeMillis());
      currentWeight = weightTracker.getWeight();
      int unit = weightTracker.getWeightUnit();
      ExerciseStats user = UserDetailsDao.getUserDetails();
      height = user.getHeight();
      heightUnit = user.getHeightUnit();
      if (heightUnit == 1) {
        height = UnitConverter.cmToInches(height);
        heightUnit = 0;
      }
      if (unit != weightUnit) {
        if (weightUnit == 0) {
          currentWeight = UnitConverter.lbToKg(currentWeight);
        }else {
          currentWeight = UnitConverter.kgToLb(currentWeight);
        }
      }
      float goal;
      // The default goal is 3 kg from the current weight, expressed in pounds when weightUnit is
      // not 0.
      if (goalType == 1) {
        if (weightUnit == 0) {
          goal = currentWeight - 3.0f;
        }else {
          goal = currentWeight - UnitConverter.kgToLb(3.0f);
        }
      } else {
        if (weightUnit == 0) {
          goal = currentWeight + 3.0f;
        }else {
          goal = currentWeight + UnitConverter.kgToLb(3.0f);
        }
      }
      if (!TextInputUtils.isBlank(goalWeightInput.getText().toString())) {
        goal = TextInputUtils.getFloatValue(goalWeightInput);
      }
      TextInputUtils.setFormattedFloat(currentWeightInput, currentWeight);
      TextInputUtils.setFormattedFloat(goalWeightInput, goal);
      currentWeightUnitSpinner.setSelectedItem(weightUnit);
      goalWeightUnitSpinner.setSelectedItem(weightUnit);
      if (goalDate == null) {
        goalDate = Calendar.getInstance();
        // The default goal date is 14 days ahead, well past the minimum span checked in
        // validateGoal.
        goalDate.add(Calendar.DAY_OF_MONTH, 14);
      }
      String text = ChartFormatter.formatDate(goalDate);
      goalDateInput.setText(text);
      // Positions the scale at the goal weight.
      weightScale.setValue(goal);
    }
  }

  /**
   * Whole days from start, truncated toward zero by integer division: 14 days and 5 hours gives
   * 14. Times before start give 0 or negative values.
   */
  public int getDaysFromStart(long goalTimeMillis) {
    return (int) ((goalTimeMillis - startTimeMillis) / (24 * 60 * 60 * 1000));
  }

  @Override
  public void onBackPressed() {
    // View mode leaves directly; the add form asks through the discard dialog first.
    if (screenMode == 2) {
      super.onBackPressed();
    } else {
      showDiscardDialog(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          WeightGoalActivity.super.onBackPressed();
        }
      });
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.add_goal:
        if(validateGoal()) {
          // Confirmation is asked because accepting replaces the macro goal's calories and grams.
          final DialogBuilder builder = new DialogBuilder();
          builder.setTitle(getString(R.string.info_are_you_sure));
          builder.setMessage(getString(R.string.info_macro_goal_updated));
          builder.setOkOnly(false);
          builder.setShowCancel(true);
          builder.setAcceptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Macro goals are records whose count is 4, matching what the insert below writes.
              goalEntity = GoalDao.getLatestGoal(4, System.currentTimeMillis());
              Type typeToken = new TypeToken<Nutrition>() {
              }.getType();
              Nutrition macroGoal;
              if (goalEntity == null) {
                // With no macro goal yet, defaults for the current time are computed.
                macroGoal = DailyGoals.computeMacroGoals(System.currentTimeMillis());
              } else {
                macroGoal = new Gson().fromJson(goalEntity.getLabel(), typeToken);
              }
              macroGoal.setCalories((int) calorieDelta);
              // Divisors are 100 times 9 and 4 kcal per gram, so calorieDelta 1800 with fat 30
              // gives 60 g of fat.
              macroGoal.setFatGm(calorieDelta * macroGoal.getFat() / 900.0f);
              macroGoal.setCarbGm(calorieDelta * macroGoal.getCarb() / 400.0f);
              macroGoal.setProteinGm(calorieDelta * macroGoal.getProtein() / 400.0f);
              String jsonString = new Gson().toJson(macroGoal, typeToken);
              // Insert into database
              if (goalEntity != null && ChartFormatter.isToday(goalEntity.getTimestamp()) &&
                  !goalEntity.isLocked()) {
                // Today's unlocked macro goal is edited in place; otherwise a new record is
                // inserted with the current time.
                goalEntity.setLabel(jsonString);
                GoalDao.updateGoal(goalEntity);
                App.sendEvent("Update_Item", "Goal", "Macro");
              } else {
                goalEntity = new SessionRecord();
                goalEntity.setCount(4);
                goalEntity.setTimestamp(System.currentTimeMillis());
                goalEntity.setLabel(jsonString);
                GoalDao.insertGoal(goalEntity);
                App.sendEvent("Add_Item", "Goal", "Macro");
              }
              // Save weight goal
              WeightGoal weightGoal = new WeightGoal();
              // Weights are saved in weightUnit with that unit recorded, so view mode can convert
              // them.
              weightGoal.setStartingWeight(currentWeight);
              weightGoal.setWeightUnit(weightUnit);
              weightGoal.setStartingHeight(height);
              weightGoal.setReserved(0);
              weightGoal.setGoalWeight(TextInputUtils.getFloatValue(goalWeightInput));
              weightGoal.setGoalDate(goalDate.getTimeInMillis());
              typeToken = new TypeToken<WeightGoal>() {
              }.getType();
              jsonString = new Gson().toJson(weightGoal, typeToken);
              // Insert into database
              goalEntity = new SessionRecord();
              // The count holds the goal type, which is what getLatestGoal(goalType, ...) looks up
              // in view mode.
              goalEntity.setCount(goalType);
              goalEntity.setLabel(jsonString);
              goalEntity.setTimestamp(System.currentTimeMillis());
              // With this flag set, the next opening without intent_type shows the view screen.
              AppPreferences.putBoolean("weight_goal_set", true);
              AppPreferences.putInt("weight_goal_type", goalType);
              App.sendEvent("Add_Item", "Goal", goalType == 1 ? "Weight_Loss" : "Weight_Gain");
              GoalDao.insertGoal(goalEntity);
              // Set result
              setResult(RESULT_OK);
              finish();
            }
          });
          builder.build(getActivity());
          dialog = builder.show();
          dialog.setCancelable(true);
        }
        break;
      case R.id.goal_date_view:
        BaseActivity.showDatePicker(getActivity(), goalDate, new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePickerDialog picker, int year, int monthOfYear, int dayOfMonth) {
            // toCalendar may return null, in which case the field and target are left as they
            // were.
            goalDate = ChartFormatter.toCalendar(year, monthOfYear, dayOfMonth);
            if (goalDate != null) {
              String text = ChartFormatter.formatDate(goalDate);
              goalDateInput.setText(text);
              // Recomputes the target for the new date using the maintenanceCalories already held.
              checkGoalAchievable(TextInputUtils.getFloatValue(goalWeightInput));
            }
          }
        });
        break;
      case R.id.bmi:
        dialog = DialogBuilder.showAlert(getActivity(), getString(R.string.info_bmi_1),
            getString(R.string.info_bmi_2));
        break;
      case R.id.ideal_weight:
        dialog = DialogBuilder.showAlert(getActivity(), getString(R.string.info_ideal_weight_1),
            getString(R.string.info_ideal_weight_2));
        break;
    }
  }

  /**
   * View mode is used only when a goal is saved and no intent_type extra is given; otherwise the
   * extra, default 1, picks loss or gain.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.initialize(savedInstanceState, this);
    // Check weight goal
    if (AppPreferences.getBoolean("weight_goal_set", false) && getIntent()
        .getIntExtra("intent_type", -1) == -1) {
      // View weight goal
      screenMode = 2;
      setContentView(R.layout.layout_view_weight_goal);
      setupToolbar(R.id.app_toolbar, -1, true);
      goalType = AppPreferences.getInt("weight_goal_type", 1);
    } else {
      // Add weight goal
      screenMode = 1;
      setContentView(R.layout.layout_add_weight_goal);
      setupToolbar(R.id.app_toolbar, -1, true);
      goalType = getIntent().getIntExtra("intent_type", 1);
    }
    if (goalType == 1) {
      setToolbarTitleRes(R.string.title_weight_loss);
      getActivity().trackScreen("Weight Loss Goal");
    } else {
      setToolbarTitleRes(R.string.title_weight_gain);
      getActivity().trackScreen("Weight Gain Goal");
    }
    // goalDate is restored before onStart runs onLoad, so onLoad's null check keeps a picked date
    // on the add form; view mode overwrites it with the stored date.
    if (savedInstanceState != null && savedInstanceState.containsKey("ss.key.selected_date")) {
      goalDate = (Calendar) savedInstanceState.getSerializable("ss.key.selected_date");
    }
    // onInit must precede onRefresh, which uses the scale and views it binds.
    onInit();
    onRefresh();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The delete action exists only when viewing a saved goal.
    if (screenMode == 2) {
      getMenuInflater().inflate(R.menu.menu_delete, menu);
      return true;
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_delete) {
      dialog = DialogBuilder
          .showDeleteConfirm(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Deletes the goalEntity loaded in onLoad and clears the flag so the next opening
              // shows the add form.
              AppPreferences.putBoolean("weight_goal_set", false);
              // Delete weight goal
              GoalDao.deleteById(goalEntity.getId());
              App.sendEvent("Delete_Item", "Goal", goalType == 1 ? "Weight_Loss" : "Weight_Gain");
              setResult(RESULT_OK);
              finish();
            }
          });
    }
    // Every item, delete included, is also passed to the base class.
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    InterstitialAds.showInterstitial(true);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // goalDate may still be null here; saving it lets a picked date survive recreation.
    outState.putSerializable("ss.key.selected_date", goalDate);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // onLoad runs on every start, so the form is rebuilt from storage each time; on the add form a
    // goal date or goal weight already chosen is kept instead of the defaults.
    onLoad();
  }

  @Override
  public void onRefresh() {
    super.onRefresh();
    if (screenMode == 1) {
      // The listener scrolls to the top, writes the value, then reads the field back, so the
      // calculations use the formatted value.
      weightScale.setScaleListener(new ScaleView2.ValueListener() {
        @Override
        public void onValueChanged(float value) {
          ((NestedScrollLayout) findViewById(R.id.root_scroll_view)).smoothScrollTo(0, 0);
          TextInputUtils.setFormattedFloat(goalWeightInput, value);
          showCalculatedValues(TextInputUtils.getFloatValue(goalWeightInput));
        }
      });
      // View mode sets none of these click listeners here.
      addGoalButton.setOnClickListener(this);
      dateView.setOnClickListener(this);
      bmiView.setOnClickListener(this);
      idealWeightView.setOnClickListener(this);
    }
  }
}
