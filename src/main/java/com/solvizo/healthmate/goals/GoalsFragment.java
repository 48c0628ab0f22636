/*
 * Shows the user's nutrition, weight and water goals on one screen and opens the matching editor
 * activities from a floating menu and from the goal cards. onCreateView inflates the layout, then
 * onLoadData caches views, onInitialize attaches listeners, updateFabMenu sets which menu items
 * show, and onRefreshData runs the three loaders; onActivityResult repeats the menu update and
 * refresh whenever an editor returns. Each goal is a GoalDao record fetched by a numeric key and
 * the current time, and its label is JSON parsed with Gson. The preference flags "weight_goal_set"
 * and "water_goal_set" decide which cards and menu items appear.
 */
package com.solvizo.healthmate.goals;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseFragment;
import app.dialog.ShareDialogs;
import app.ui.menu.NoOpMenuListener;
import app.prefs.AppPreferences;
import app.core.text.AppThemeUtils;
import app.core.text.RandomUtils;
import app.core.text.TextInputUtils;
import app.ui.text.BoldTypefaceSpan;
import app.ui.exception.UiException;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.RaisedButton;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.selection.FloatingActionMenu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.goals.targets.DailyGoals;
import com.solvizo.healthmate.model2.MealEntry2;
import com.solvizo.healthmate.model2.SessionRecord;
import com.solvizo.healthmate.model.goal.Nutrition;
import com.solvizo.healthmate.model.goal.WaterLog;
import com.solvizo.healthmate.model.goal.WeightGoal;
import com.solvizo.healthmate.util.UnitConverter;

import java.lang.reflect.Type;

/**
 * Screen fragment driven by BaseFragment's load, initialize and refresh hooks, all called in order
 * from onCreateView.
 */
public class GoalsFragment extends BaseFragment {

    /**
     * Set in onCreateView and onLoadData; null until then, so every loader and listener setup must
     * run after both.
     */
    View rootView, weightGoalCard, waterGoalCard;
    FloatingActionMenu fabMenu;
    View achievementView;

    /**
     * Decides menu item visibility from the two preference flags: items 0 and 1 follow the weight
     * flag, item 2 follows the water flag. The counter starts at 1, gains one when no weight goal
     * is set and loses one when a water goal is set. So weight set and water set gives 0 and hides
     * the menu, while weight unset and water set gives 2 - 1 = 1 and keeps it visible. The menu is
     * hidden only when both flags are true.
     */
    private void updateFabMenu() {
        boolean isWeightGoalSet = AppPreferences.getBoolean("weight_goal_set", false);
        int itemCount = 1;
        if(!isWeightGoalSet) {
            itemCount++;
            fabMenu.showItem(0);
            fabMenu.showItem(1);
        } else {
            fabMenu.hideItem(0);
            fabMenu.hideItem(1);
        }
        boolean isWaterSet = AppPreferences.getBoolean("water_goal_set", false);
        if(!isWaterSet) {
            fabMenu.showItem(2);
        } else {
            itemCount--;
            fabMenu.hideItem(2);
        }
        if(itemCount == 0) {
            fabMenu.setVisibility(View.GONE);
        } else {
            fabMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the four macro fields from the goal stored under key 4, or from DailyGoals defaults
     * for today when no record exists.
     */
    private void loadNutritionGoals() {
        SessionRecord nutritionGoal = GoalDao.getGoal(4, System.currentTimeMillis());
        LabelInputView calLabelInputView, carbLabelInputView, fatLabelInputView, proteinLabelInputView;
        calLabelInputView = (LabelInputView) rootView.findViewById(R.id.calories);
        carbLabelInputView = (LabelInputView) rootView.findViewById(R.id.carb);
        fatLabelInputView = (LabelInputView) rootView.findViewById(R.id.fat);
        proteinLabelInputView = (LabelInputView) rootView.findViewById(R.id.protein);
        Nutrition nutrition;
        if (nutritionGoal == null) {
            nutrition = DailyGoals.getDefaultNutrition(System.currentTimeMillis());
        } else {
            Type type = new TypeToken<Nutrition>() {}.getType();
            nutrition = new Gson().fromJson(nutritionGoal.getLabel(), type);
        }
        // The formatter writes the number into each field first, and the unit lines below read
        // that text back and append to it, so this order must hold.
        TextInputUtils.setFormattedFloat(calLabelInputView, nutrition.getCalories());
        TextInputUtils.setFormattedFloat(fatLabelInputView, nutrition.getFatGm());
        TextInputUtils.setFormattedFloat(carbLabelInputView, nutrition.getCarbGm());
        TextInputUtils.setFormattedFloat(proteinLabelInputView, nutrition.getProteinGm());
        calLabelInputView.setText(calLabelInputView.getText() + " " + getString(R.string.label_calorie_unit));

        fatLabelInputView.setText(fatLabelInputView.getText() + " " + getString(R.string.label_macro_unit));
        carbLabelInputView.setText(carbLabelInputView.getText() + " " + getString(R.string.label_macro_unit));
        proteinLabelInputView.setText(proteinLabelInputView.getText() + " " + getString(R.string.label_macro_unit));
    }

    private void loadWaterGoal() {
        boolean isWaterSet = AppPreferences.getBoolean("water_goal_set", false);
        // Hidden up front so that a cleared flag, a missing record or a null parse result all
        // leave the card hidden; only the fully successful path shows it.
        waterGoalCard.setVisibility(View.GONE);
        if(isWaterSet) {
            LabelInputView targetLabelInputView = (LabelInputView) rootView.findViewById(R.id.goal_water_intake);
            SessionRecord waterSession = GoalDao.getGoal(3, System.currentTimeMillis());
            if(waterSession != null) {
                Type type = new TypeToken<WaterLog>() {}.getType();
                WaterLog waterLog = new Gson().fromJson(waterSession.getLabel(), type);
                if(waterLog != null) {
                    // The preference is both the target unit and the index into the water_unit
                    // array used for the suffix.
                    int currentWaterUnit = AppPreferences.getInt("default_water_unit", 0);
                    String waterUnits[] = getBaseActivity().getResources().getStringArray(R.array.water_unit);
                    int savedUnit = waterLog.getUnit();
                    float fAmount = waterLog.getAmount();
                    // Only two units are handled. When the saved unit differs, preference 0
                    // converts fl oz to litres and any other preference converts litres to fl oz.
                    // For example, a goal saved in unit 1 viewed with preference 0 has its amount
                    // converted by flOzToLitres before display.
                    if(currentWaterUnit != savedUnit) {
                        if(currentWaterUnit == 0) {
                            fAmount = UnitConverter.flOzToLitres(fAmount);
                        } else {
                            fAmount = UnitConverter.litresToFlOz(fAmount);
                        }
                    }
                    TextInputUtils.setFormattedFloat(targetLabelInputView, fAmount, true);
                    targetLabelInputView.setText(targetLabelInputView.getText() + " " + waterUnits[currentWaterUnit]);
                    waterGoalCard.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Shows the active weight goal card, or the achievement panel when the goal has expired or
     * been reached. The goal type preference, default 1, is used both as the GoalDao key and as
     * the loss (1) or gain (any other value) switch.
     */
    private void loadWeightGoal() {
        boolean isWeightSet = AppPreferences.getBoolean("weight_goal_set", false);
        achievementView.setVisibility(View.GONE);
        weightGoalCard.setVisibility(View.GONE);
        if(isWeightSet) {
            int weightGoalType = AppPreferences.getInt("weight_goal_type", 1);
            LabelInputView currentWeightSetLabelInputView;
            LabelInputView goalWeightLabelInputView;
            currentWeightSetLabelInputView = (LabelInputView) rootView.findViewById(R.id.current_weight);
            goalWeightLabelInputView = (LabelInputView) rootView.findViewById(R.id.goal_weight);
            SessionRecord weightGoalSession = GoalDao.getGoal(weightGoalType, System.currentTimeMillis());
            if(weightGoalSession != null) {
                Type workoutLogType = new TypeToken<WeightGoal>() {}.getType();
                Gson workoutGson = new Gson();
                WeightGoal weightGoal = workoutGson.fromJson(weightGoalSession.getLabel(), workoutLogType);

                // A null entry or a null parsed goal throws here, and the catch in onRefreshData
                // absorbs it.
                MealEntry2 weightTracker = WeightTrackerDao.getEntry(System.currentTimeMillis());
                // The goal counts as expired once the current time passes its stored goal date.
                boolean weightGoalLimitReached = false;
                if(System.currentTimeMillis() > weightGoal.getGoalDate()) {
                    weightGoalLimitReached = true;
                }
                // The tracker entry holds the weight unit in its servings field and the weight in
                // its calories field. The weight is converted into the goal's unit before
                // comparing: goal unit 0 converts pounds to kilograms, otherwise kilograms to
                // pounds.
                if(weightTracker.getServings() != weightGoal.getWeightUnit()) {
                    if(weightGoal.getWeightUnit() == 0) {
                        weightTracker.setCalories(UnitConverter.lbToKg(weightTracker.getCalories()));
                    } else {
                        weightTracker.setCalories(UnitConverter.kgToLb(weightTracker.getCalories()));
                    }
                }
                boolean goalAchieved = false;
                // A loss goal is reached when the current weight is at or below the target (target
                // 70, current 69.5 counts as achieved). A gain goal is reached when the current
                // weight is at or above the target.
                if(weightGoalType == 1) {
                    if(weightGoal.getGoalWeight() >= weightTracker.getCalories()) {
                        goalAchieved = true;
                    }
                } else {
                    if(weightTracker.getCalories() >= weightGoal.getGoalWeight()) {
                        goalAchieved = true;
                    }
                }
                // Still running: show the card with starting and target weights converted to the
                // display unit from the "default_weight_unit" preference.
                if(!weightGoalLimitReached && !goalAchieved) {
                    achievementView.setVisibility(View.GONE);
                    TextView titleTextView = (TitleView) rootView.findViewById(R.id.goal_type);
                    float fStartingWeight;
                    float fGoalWeight;
                    int selectedUnit = AppPreferences.getInt("default_weight_unit", 0);
                    String weightUnits[] = getBaseActivity().getResources().getStringArray(R.array.weight_unit);
                    // The stored weights are used as they are when the display unit matches the
                    // goal unit; otherwise both go through the same converter so they stay
                    // comparable.
                    if(selectedUnit == weightGoal.getWeightUnit()) {
                        fStartingWeight = weightGoal.getStartingWeight();
                        fGoalWeight = weightGoal.getGoalWeight();
                    } else {
                        float startingWeight = weightGoal.getStartingWeight();
                        if(selectedUnit == 0) {
                            fStartingWeight = UnitConverter.lbToKg(startingWeight);
                            fGoalWeight = UnitConverter.lbToKg(weightGoal.getGoalWeight());
                        } else {
                            fStartingWeight = UnitConverter.kgToLb(startingWeight);
                            fGoalWeight = UnitConverter.kgToLb(weightGoal.getGoalWeight());
                        }
                    }

                    if(weightGoalType == 1) {
                        titleTextView.setText(R.string.title_weight_loss);
                    } else {
                        titleTextView.setText(R.string.title_weight_gain);
                    }
                    TextInputUtils.setFormattedFloat(currentWeightSetLabelInputView, fStartingWeight);
                    TextInputUtils.setFormattedFloat(goalWeightLabelInputView, fGoalWeight);
                    currentWeightSetLabelInputView.setText(currentWeightSetLabelInputView.getText() + " " + weightUnits[selectedUnit]);
                    goalWeightLabelInputView.setText(goalWeightLabelInputView.getText() + " " + weightUnits[selectedUnit]);
                    weightGoalCard.setVisibility(View.VISIBLE);
                } else {
                    weightGoalCard.setVisibility(View.GONE);
                    TitleView titleView = (TitleView) rootView.findViewById(R.id.title);
                    LabelView quoteView = (LabelView) rootView.findViewById(R.id.quote);
                    RaisedButton addGoalRaisedButton = (RaisedButton) rootView.findViewById(R.id.add_goal);
                    if (weightGoalType == 1) {
                        titleView.setText(R.string.title_weight_loss);
                    } else {
                        titleView.setText(R.string.title_weight_gain);
                    }
                    String title, quote;
                    int buttonTitle;
                    if (goalAchieved) {
                        title = getString(R.string.label_goal_achieved);
                        quote = RandomUtils.getRandomString(getActivity(), R.string.tip_goal_achieved_1, R.string.tip_goal_achieved_2, R.string.tip_goal_achieved_3);
                        buttonTitle = R.string.label_do_it_again;
                    } else {
                        title = getString(R.string.label_goal_not_achieved);
                        quote = RandomUtils.getRandomString(getActivity(), R.string.tip_goal_not_achieved_1, R.string.tip_goal_not_achieved_2, R.string.tip_goal_not_achieved_3);
                        buttonTitle = R.string.label_retry;
                    }
                    addGoalRaisedButton.setText(buttonTitle);
                    // The title is joined to the quote by the three characters " - ", which is why
                    // the second span starts at title.length() + 3. With a 13-character title, the
                    // bold span covers 0 to 13 and the regular span starts at 16.
                    String finalQuote = title + " - " + quote;
                    Spannable spannable = new SpannableString(finalQuote);
                    spannable.setSpan(
                            new BoldTypefaceSpan(AppThemeUtils.getBoldTypeface(getActivity())),
                            0,
                            title.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannable.setSpan(
                            new BoldTypefaceSpan(AppThemeUtils.getRegularTypeface(getActivity())),
                            title.length() + 3,
                            finalQuote.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    quoteView.setText(spannable);
                    // The button relaunches the editor with the same goal type under request code
                    // 1. The view below opens it without a type under code 2. onActivityResult
                    // treats both codes the same way.
                    addGoalRaisedButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent goalsIntent = new Intent(getActivity(), WeightGoalActivity.class);
                            goalsIntent.putExtra("intent_type", weightGoalType);
                            startActivityForResult(goalsIntent, 1);
                        }
                    });
                    rootView.findViewById(R.id.view1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), WeightGoalActivity.class);
                            startActivityForResult(intent, 2);
                        }
                    });
                    achievementView.setVisibility(View.VISIBLE);
                    // Clear the flag only while the menu is refreshed so the weight options are offered again
                    AppPreferences.setBoolean("weight_goal_set", false);
                    updateFabMenu();
                    // Restoring the flag keeps the stored goal counted as set, so the next refresh
                    // loads the same goal again and rebuilds this panel.
                    AppPreferences.setBoolean("weight_goal_set", true);
                }
            }
        }
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        // Each handled item launches its editor with request code 1, and weight loss or gain is
        // passed as intent_type 1 or 2. Unknown items return false without launching anything. The
        // handled items also return false after launching.
        fabMenu.setOnMenuItemClickListener(new NoOpMenuListener() {
            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                Intent intent = null;
                switch (item.getItemId()) {
                    case R.id.water_intake: {
                        intent = new Intent(getActivity(), WaterGoalActivity.class);
                        break;
                    }
                    case R.id.weight_loss: {
                        intent = new Intent(getActivity(), WeightGoalActivity.class);
                        intent.putExtra("intent_type", 1);
                        break;
                    }
                    case R.id.weight_gain: {
                        intent = new Intent(getActivity(), WeightGoalActivity.class);
                        intent.putExtra("intent_type", 2);
                        break;
                    }
                    default: return false;
                }
                startActivityForResult(intent, 1);
                return false;
            }
        });
        // Tapping any goal card opens its editor under request code 2 for editing the current
        // goal.
        rootView.findViewById(R.id.macro_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MacroGoalActivity.class);
                startActivityForResult(intent, 2);
            }
        });
        rootView.findViewById(R.id.weight_goal_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WeightGoalActivity.class);
                startActivityForResult(intent, 2);
            }
        });
        rootView.findViewById(R.id.water_goal_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WaterGoalActivity.class);
                startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * Must run before onInitialize, because the listener setup there dereferences fabMenu.
     */
    @Override
    public void onLoadData() {
        super.onLoadData();
        fabMenu = (FloatingActionMenu) rootView.findViewById(R.id.fab_menu);
        weightGoalCard = rootView.findViewById(R.id.weight_goal_card);
        achievementView = rootView.findViewById(R.id.achievement_view);
        waterGoalCard = rootView.findViewById(R.id.water_goal_card);
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        try {
            loadNutritionGoals();
            loadWeightGoal();
            loadWaterGoal();
        } catch (Exception e) {
            App.logException(new UiException("Goals failed loading"));
        }
    }

    @Override
    protected void onSetupViews() {}

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The view is inflated first, because onLoadData, the listeners and the loaders all look up
        // children of rootView.
        rootView = layoutInflater.inflate(R.layout.layout_goals, viewGroup, false);
        getBaseActivity().setToolbarTitleRes(R.string.title_goals);
        // Order matters: the views are cached, then listeners are attached, then the menu is set
        // from the flags before the refresh. Running updateFabMenu first lets loadWeightGoal's
        // temporary flag change override the weight items when a goal has expired or been met.
        onLoadData();
        onInitialize();
        updateFabMenu();
        onRefreshData();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(!ShareDialogs.maybeShowRatePrompt(getBaseActivity(), getString(R.string.info_share_health_mate))) {
            InterstitialAds.showInterstitial(true);
        }
        updateFabMenu();
        onRefreshData();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.initWithParent(bundle, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        InterstitialAds.showInterstitial(true);
    }
}
