/*
 * Shows a food entry passed in the launching intent, lets the user change its serving amount and
 * notes, and returns the edited record as the activity result. onCreate restores any saved record
 * and rank, then runs onInit to bind and style the views and onLoad to fill them. onStart then
 * wires the listeners through onRefresh. The serving watcher rescales calories and the three macro
 * fields in place. The add button copies those values into the record, with the rank serialized as
 * JSON into its device field. The rank comes from that JSON or, when it is not active, from a
 * background load that reports back through showFoodRank.
 */
package com.solvizo.healthmate.diary.food;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.App;
import app.base.BaseActivity;
import app.ads.interstitial.InterstitialAds;
import common.android.utils.core.views.overlay.HintOverlay;
import app.core.text.BillingHelper;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;
import app.core.tips.factory.OverlayTarget;
import app.dialog.DialogHelper;
import app.dialog.ProFeatureDialog;
import app.prefs.AppPreferences;

import androidx.core.content.res.ResourcesCompat;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.layout.DateTimeLayout;
import com.android.droidinfinity.commonutilities.widgets.progress.ProgressStackValueView;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.diary.food.fetch.FoodRankHelper;
import com.solvizo.healthmate.model.goal.Account;
import com.solvizo.healthmate.model.goal.BodyStats;
import com.solvizo.healthmate.model2.DetailedRecord;

import java.lang.reflect.Type;
import java.util.Calendar;

/**
 * Implements the rank listener so that the background rank load can update the icon through
 * showFoodRank.
 */
public class AddFoodForMealActivity extends BaseActivity
        implements FoodRankHelper.FoodRankListener {
    TitleView foodTitleView;
    LabelView brandLabelView;


    ProgressStackValueView caloriesProgress;
    ImageView foodRankIcon;
    LabelInputView fatInput;
    LabelInputView carbInput;
    LabelInputView proteinInput;
    Spinner foodTypeSpinner;
    InputText servingsInput;
    InputText servingsTypeInput;
    DateTimeLayout dateTimeLayout;
    InputText notesInput;
    FloatingActionButton addUpdateButton;
    /**
     * Record being edited. It is filled from the intent or from saved state, and current values
     * are written back into it both when state is saved and when the user submits.
     */
    DetailedRecord foodItem;
    /**
     * Current calorie value. It starts from the record's duration and is multiplied by each
     * serving ratio.
     */
    float calories;
    /**
     * Last accepted serving amount, used as the divisor for the next rescale. It starts from the
     * record's weight.
     */
    float servingsAmount;
    /**
     * Set only when the rank tip is shown, so that back can close the tip before leaving.
     */
    HintOverlay tutorialOverlay;
    /**
     * Rank parsed from the record's device JSON or restored from saved state. It stays null when
     * neither exists.
     */
    Account foodRank;

    public AddFoodForMealActivity() {
    }

    @Override
    public void onInit() {
        super.onInit();
        foodTitleView = (TitleView) findViewById(R.id.food_name);
        brandLabelView = (LabelView) findViewById(R.id.brand_name);
        caloriesProgress = (ProgressStackValueView) findViewById(R.id.calories);
        foodRankIcon = (ImageView) findViewById(R.id.food_rank);
        fatInput = (LabelInputView) findViewById(R.id.fat);
        carbInput = (LabelInputView) findViewById(R.id.carb);
        proteinInput = (LabelInputView) findViewById(R.id.protein);
        foodTypeSpinner = (Spinner) findViewById(R.id.food_type);
        servingsInput = (InputText) findViewById(R.id.servings);
        servingsTypeInput = (InputText) findViewById(R.id.servings_type);
        dateTimeLayout = (DateTimeLayout) findViewById(R.id.date_time);
        notesInput = (InputText) findViewById(R.id.notes);
        addUpdateButton = (FloatingActionButton) findViewById(R.id.add_update_food);

        // The meal positions chosen in onLoad and by the meal_type extra index into this array.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(this, R.array.food_type, R.layout.row_simple_spinner_item);
        foodTypeSpinner.setAdapter(adapter);

        dateTimeLayout.setPickerLauncher(this);
        // The three colours line up with the protein, carb and fat order of the stack values set
        // in onLoad.
        caloriesProgress.setFirstColor(ResourcesCompat.getColor(getResources(), R.color.color_protein, getTheme()))
                .setSecondColor(ResourcesCompat.getColor(getResources(), R.color.color_carb, getTheme()))
                .setThirdColor(ResourcesCompat.getColor(getResources(), R.color.color_fat, getTheme()));
        // Labels carry the macro unit, for example "Fat (g)" if the unit string is "g".
        fatInput.setLabel(getString(R.string.label_fat) + " (" + getString(R.string.label_macro_unit) + ")");
        carbInput.setLabel(getString(R.string.label_carb) + " (" + getString(R.string.label_macro_unit) + ")");
        proteinInput.setLabel(getString(R.string.label_protein) + " (" + getString(R.string.label_macro_unit) + ")");
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // These are hidden before the early return, so they stay hidden after a restore as well.
        foodTypeSpinner.setVisibility(View.GONE);
        dateTimeLayout.setVisibility(View.GONE);
        // A record restored in onCreate skips the refill, so the values the user edited are not
        // overwritten by the intent.
        if (foodItem != null)
            return;
        foodItem = getIntent().getParcelableExtra("intent_item");
        // -1 means the caller gave no meal type, so one is derived from the record's time further
        // down.
        int type = getIntent().getIntExtra("meal_type", -1);
        foodTitleView.setText(foodItem.getTitle());
        // The brand is hidden when it is blank or when it matches the title after trimming and
        // ignoring case. For example, "Oats" and " oats " hide it.
        if (TextInputUtils.isBlank(foodItem.getSubtitle())
                || foodItem.getTitle().trim().equalsIgnoreCase(foodItem.getSubtitle().trim())) {
            brandLabelView.setVisibility(View.GONE);
        } else {
            brandLabelView.setVisibility(View.VISIBLE);
            brandLabelView.setText(foodItem.getSubtitle());
        }

        // The total is the sum of the three macro values, truncated to int. For example, 10.4 +
        // 20.3 + 5.5 = 36.2 gives 36. The stack is ordered protein, carb, fat to match the first,
        // second and third colours set in onInit.
        float cal = foodItem.getCalories() + foodItem.getSpeed() + foodItem.getPace();
        // The bar shows the record's duration as its value, while its total comes from the macro
        // sum above.
        caloriesProgress.setValue(foodItem.getDuration());
        calories = foodItem.getDuration();
        caloriesProgress.setTotal((float) ((int) cal));
        caloriesProgress.setStackValues(foodItem.getPace(), foodItem.getSpeed(), foodItem.getCalories());

        dateTimeLayout.setCalendar(foodItem.getCreatedAt());
        TextInputUtils.setFormattedFloat(fatInput, foodItem.getCalories());
        TextInputUtils.setFormattedFloat(carbInput, foodItem.getSpeed());
        TextInputUtils.setFormattedFloat(proteinInput, foodItem.getPace());
        // The unit is appended to the formatted numbers, so the fields read like "12.5 g".
        fatInput.setText(fatInput.getText().toString() + " " + getString(R.string.label_macro_unit));
        carbInput.setText(carbInput.getText().toString() + " " + getString(R.string.label_macro_unit));
        proteinInput.setText(proteinInput.getText().toString() + " " + getString(R.string.label_macro_unit));

        // The rank JSON is parsed only once. When the "app_value_1" preference is off, the icon is
        // the go-pro drawable. With no rank, the icon comes from the record. With an active rank,
        // it comes from the rank's gender. Otherwise a load task is started and a question mark is
        // shown until showFoodRank replaces it.
        if (foodRank == null && foodItem.getDevice() != null) {
            Gson gson = new Gson();
            Type type1 = new TypeToken<Account>() {
            }.getType();
            foodRank = gson.fromJson(foodItem.getDevice(), type1);
        }
        // When the rank is not known yet, a placeholder is shown while it is loaded in the background
        foodRankIcon.setImageResource(
                AppPreferences.getBoolean("app_value_1", false) ?
                        foodRank == null ? FoodRankHelper.getRankDrawable(foodItem)
                                : foodRank.isActive() ? FoodRankHelper.getRankDrawable(foodRank.getGender())
                                : new FoodRankHelper.FoodRankLoadTask(foodRank, this).execute() instanceof Object ?
                                R.drawable.ic_question_mark : R.drawable.ic_question_mark
                        : R.drawable.ic_go_pro);

        // Meal is picked by hour. Before 11 gives 0, 11 to 15 gives 1, and after that 14 to 18
        // gives 2, which in practice means 16 to 18. Anything else gives 3. For example, 17:30
        // gives 2 and 20:00 gives 3.
        if (type == -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(foodItem.getCreatedAt());
            if (calendar.get(Calendar.HOUR_OF_DAY) < 11) {
                foodTypeSpinner.setSelectedPosition(0);
            } else {
                foodTypeSpinner.setSelectedPosition(calendar.get(Calendar.HOUR_OF_DAY) >= 11 && calendar.get(Calendar.HOUR_OF_DAY) < 16 ? 1 : calendar.get(Calendar.HOUR_OF_DAY) >= 14 && calendar.get(Calendar.HOUR_OF_DAY) < 19 ? 2 : 3);
            }
        } else {
            foodTypeSpinner.setSelectedPosition(type);
        }
        // Seeds the divisor the serving watcher uses, so the first edit scales relative to the
        // stored weight.
        servingsAmount = foodItem.getWeight();
        TextInputUtils.setFormattedFloat(servingsInput, foodItem.getWeight());
        // The servings-type field shows the record's notes, and the notes field shows its uri. On
        // submit only the uri is written back.
        servingsTypeInput.setText(foodItem.getNotes());
        notesInput.setText(foodItem.getUri());
    }

    /**
     * Callback from the rank load task. It replaces the placeholder icon with the drawable for the
     * loaded rank's gender.
     */
    @Override
    public void showFoodRank(Account user) {
        foodRankIcon.setImageResource(FoodRankHelper.getRankDrawable(user.getGender()));
        // The tip is offered only when the gender char is set and the feature preference is on.
        if (user.getGender() != '\0'
                && AppPreferences.getBoolean("app_value_1", false))
            try {
                // The "tap_food_rank" key is passed to HintOverlay together with the rank icon as
                // the target. Any failure while showing the tip is ignored, so the icon update
                // above still stands.
                tutorialOverlay = HintOverlay.show(this, OverlayTarget.createTarget(
                        findViewById(R.id.food_rank), getString(R.string.label_food_rank),
                        getString(R.string.tip_food_rank)), "tap_food_rank", new HintOverlay.ShowcaseListener() {
                    @Override
                    public void onShown(HintOverlay detailedRecordOverlay) {
                        super.onShown(detailedRecordOverlay);
                        // Once the tip appears, the rank info is opened straight away.
                        FoodRankHelper.showRankInfo(AddFoodForMealActivity.this.getActivity());
                    }
                });
            } catch (Exception e) {

            }
    }

    @Override
    public void onBackPressed() {
        // An open tip absorbs the first back press and is dismissed without leaving the screen.
        if (tutorialOverlay != null && tutorialOverlay.isShowing()) {
            tutorialOverlay.dismiss(false);
            return;
        }
        // An empty notes field leaves at once; otherwise the user must confirm discarding through
        // the dialog.
        if (TextInputUtils.isEmpty(notesInput)) {
            super.onBackPressed();
            return;
        }
        showDiscardDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddFoodForMealActivity.super.onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved record must be restored before onLoad runs so that its early return keeps it.
        // The layout has to be set before onInit looks up the views.
        super.initialize(savedInstanceState, this);

        setContentView(R.layout.layout_add_meal_food);
        setupToolbar(R.id.app_toolbar, R.string.title_add_food, true);
        // Records the screen view under the name "Add Food".
        getActivity().trackScreen("Add Food");
        // Restores the record and rank written by onSaveInstanceState, if present.
        if (savedInstanceState != null && savedInstanceState.containsKey("ss.key.content_item"))
            foodItem = (DetailedRecord) savedInstanceState.get("ss.key.content_item");
        if (savedInstanceState != null && savedInstanceState.containsKey("ss.key.food_rank"))
            foodRank = (Account) savedInstanceState.get("ss.key.food_rank");

        onInit();
        onLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tutorial, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item is gated by purchase. Non-buyers are sent to the purchase flow, and buyers
        // get a full-screen nutrition facts dialog.
        if (item.getItemId() == R.id.action_help)
            if (!BillingHelper.isPurchased()) {
                BillingHelper.launchPurchase(this);
            } else {
                try {
                    BodyStats stats = null;
                    // Copies the rank's id, name and email into BodyStats name, country and city
                    // for the fragment. With no rank, a null item is passed.
                    if (foodRank != null) {
                        stats = new BodyStats();
                        stats.setName(foodRank.getId());
                        stats.setCountry(foodRank.getName());
                        stats.setCity(foodRank.getEmail());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_type", TextInputUtils.getText(foodTitleView));
                    bundle.putParcelable("intent_item", stats);
                    BaseActivity activity = getActivity();
                    DialogHelper.FragmentBuilder builder = new DialogHelper.FragmentBuilder(getActivity());
                    builder.setTitle(R.string.title_nutritional_facts);
                    builder.setFragment(NutritionFactsFragment.class, bundle);
                    // The dialog is kept on the activity's dialogHelper before being shown under
                    // the "FullScreen" tag.
                    activity.dialogHelper = builder.build();
                    getActivity().dialogHelper.show(getActivity().getSupportFragmentManager(), "FullScreen");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        // The super call runs for every item, including help.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Requests an interstitial ad once creation has finished.
        InterstitialAds.showInterstitial(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the visible date, scaled serving, calories, macros and notes into the record, so
        // that a restore brings back the edited values and not the originals.
        foodItem.setCreatedAt(dateTimeLayout.getCalendar().getTimeInMillis());
        foodItem.setWeight(servingsAmount);
        foodItem.setDuration(calories);
        foodItem.setCalories(TextInputUtils.getFloatValue(fatInput));
        foodItem.setSpeed(TextInputUtils.getFloatValue(carbInput));
        foodItem.setPace(TextInputUtils.getFloatValue(proteinInput));
        foodItem.setUri(TextInputUtils.getText(notesInput));
        outState.putParcelable("ss.key.content_item", foodItem);
        outState.putParcelable("ss.key.food_rank", foodRank);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are attached on every start through onRefresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        addUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission needs a non-empty servings field.
                if (!FormValidator.checkRequiredFields(getActivity(), new TextView[]{servingsInput}))
                    return;
                // Calories become NaN or infinite when a rescale divides by a zero stored serving.
                // Such a value is reported on the servings field and not submitted.
                if (Float.isNaN(calories) || calories == Float.POSITIVE_INFINITY) {
                    servingsInput.setError(getString(R.string.error_enter_valid_value));
                    return;
                }

                // The rank is serialized back into the device field, so that a later onLoad can
                // parse it again. With no rank, the field is cleared to null.
                String device = null;
                if (foodRank != null) {
                    Type type = new TypeToken<Account>() {
                    }.getType();
                    Gson gson = new Gson();
                    device = gson.toJson(foodRank, type);
                }

                foodItem.setWeight(servingsAmount);
                foodItem.setDuration(calories);
                foodItem.setCalories(TextInputUtils.getFloatValue(fatInput));
                foodItem.setSpeed(TextInputUtils.getFloatValue(carbInput));
                foodItem.setPace(TextInputUtils.getFloatValue(proteinInput));
                foodItem.setDevice(device);
                foodItem.setUri(TextInputUtils.getText(notesInput));
                // An "intent_type" extra of 0, or a missing one, marks the record not completed;
                // any other value marks it completed.
                if (getIntent().getIntExtra("intent_type", 0) == 0)
                    foodItem.setCompleted(false);
                else
                    foodItem.setCompleted(true);

                // The caller receives the edited record under the same "intent_item" key it used
                // to send it.
                Intent intent = new Intent();
                intent.putExtra("intent_item", foodItem);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        servingsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    float newServing = TextInputUtils.getFloatValue(servingsInput);
                    // A zero serving is ignored, so it never becomes the divisor. Text that is
                    // being typed, such as "0.", leaves the values unchanged until it parses to a
                    // non-zero number.
                    if (newServing == 0)
                        return;
                    float previousServing = servingsAmount;
                    float previousFat = TextInputUtils.getFloatValue(fatInput);
                    float previousCarbs = TextInputUtils.getFloatValue(carbInput);
                    float previousProtein = TextInputUtils.getFloatValue(proteinInput);
                    // Everything scales by new over previous serving. For example, going from 1 to
                    // 2 servings turns 150 calories into 300 and 5 g of fat into 10 g.
                    float servingRatio = newServing / previousServing;
                    calories = calories * servingRatio;
                    // The new amount becomes the base for the next edit, so consecutive edits
                    // compound correctly: 1 to 2, then 2 to 3, gives an overall factor of 3.
                    servingsAmount = TextInputUtils.getFloatValue(servingsInput);
                    caloriesProgress.setValue(calories);
                    TextInputUtils.setFormattedFloat(fatInput, previousFat * servingRatio);
                    TextInputUtils.setFormattedFloat(carbInput, previousCarbs * servingRatio);
                    TextInputUtils.setFormattedFloat(proteinInput, previousProtein * servingRatio);
                } catch (NumberFormatException e) {
                    App.logException(e);
                } catch (Exception ex) {
                }
            }
        });
        findViewById(R.id.food_rank_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the feature preference off, tapping the rank always shows the pro feature
                // dialog.
                if (AppPreferences.getBoolean("app_value_1", false)) {
                    // Only a known, inactive rank for a non-buyer leads to the purchase flow. In
                    // every other case the rank info opens and an event is logged.
                    if (foodRank != null && !foodRank.isActive() && !BillingHelper.isPurchased()) {
                        BillingHelper.launchPurchase(getActivity());
                    } else {
                        FoodRankHelper.showRankInfo(getActivity());
                        App.sendEvent("Food_Rank", "Tutorial", "Add_Food");
                    }
                } else {
                    ProFeatureDialog.showProFeatureDialog(getActivity(), getString(R.string.info_pro_food_rank));
                }
            }
        });
    }
}
