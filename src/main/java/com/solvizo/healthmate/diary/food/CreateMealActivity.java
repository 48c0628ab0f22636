/*
 * Builds a named meal from food items picked in a search screen, shows their summed calories and
 * macros plus the time a chosen activity needs to burn those calories, and saves the meal.
 * onCreate restores the item and tag lists, then runs onInit to bind views and the adapter and
 * onLoad to fill them from the launching intent. onStart attaches the click handlers through
 * onRefresh. Results from the food search (request 1) and the activity search (request 3) change
 * selectedItems or activityEntry, and each change goes through updateTotals. The create button
 * stores the meal and, when the diary box is checked, also writes each item to the food diary.
 */
package com.solvizo.healthmate.diary.food;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.core.common.base.model.ChipItem;
import app.dialog.ProFeatureDialog;
import app.prefs.AppPreferences;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;
import app.ui.decoration.SpacingDecoration;
import app.core.tips.factory.OverlayTarget;
import app.ui.badge.BadgeIcon;
import common.android.utils.core.views.overlay.HintOverlay;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.layout.ChipLayout;
import com.android.droidinfinity.commonutilities.widgets.layout.DateTimeLayout;
import com.android.droidinfinity.commonutilities.widgets.layout.EmptyStateLayout;
import com.android.droidinfinity.commonutilities.widgets.selection.CheckBox;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.adapter.FoodAdapter;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.dao2.MealDao;
import com.solvizo.healthmate.diary.activity.SearchActivityActivity;
import com.solvizo.healthmate.google_fit.sync.GoogleFitWriter;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model2.ExerciseRecord;
import com.solvizo.healthmate.model2.ItemRecord;
import com.solvizo.healthmate.ui.tags.TagDialogs;
import com.solvizo.healthmate.util.DateFormatter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Row delete clicks from FoodAdapter arrive through FoodActionListener; this is the only path by
 * which items leave selectedItems.
 */
public class CreateMealActivity extends BaseActivity implements FoodAdapter.FoodActionListener {
    InputText mealName;
    LabelInputView calories;
    LabelInputView fat;
    LabelInputView carbs;
    LabelInputView protein;
    FloatingActionButton createButton;
    EmptyStateLayout emptyState;
    DrawerLayout drawerLayout;
    LabelInputView timeTaken;
    LabelInputView activityName;
    Spinner foodTypeSpinner;
    CheckBox saveToMealCheck;
    DateTimeLayout dateTimeLayout;
    ChipLayout chipLayout;
    ImageView searchIcon;

    /**
     * Items picked for the meal, added to and removed from in place so the adapter built on this
     * list sees the changes once it is notified.
     */
    ArrayList<DetailedRecord> selectedItems;
    FoodAdapter itemAdapter;
    HintOverlay tipGuide;
    BadgeIcon badgeHelper;
    /**
     * Chips chosen in the tag dialog, or null when none are chosen; saved with the instance state
     * and replayed into chipLayout by onLoad.
     */
    ArrayList<ChipItem> tags;
    /**
     * Activity used for the burn-time estimate; starts as the default from SearchActivityActivity
     * and is replaced by a request-3 result.
     */
    ExerciseRecord activityEntry;

    /**
     * Sum of item calories from the last updateTotals call. The create button stores it as the
     * meal's calories, so every change to selectedItems must be followed by updateTotals.
     */
    float totalCalories = 0.0f;

    /**
     * Recomputes the badge count, the four nutrient fields and the burn time from selectedItems
     * and activityEntry. An empty list shows the empty state and placeholder text instead of sums.
     * Each item's getDuration value is added into totalCalories, which is the figure the create
     * button stores.
     */
    private void updateTotals() {
        badgeHelper.setText(selectedItems.size());
        if (selectedItems.size() <= 0) {
            emptyState.show();
            calories.setText(R.string.string_placeholder);
            fat.setText(R.string.string_placeholder);
            carbs.setText(R.string.string_placeholder);
            protein.setText(R.string.string_placeholder);
        } else {
            float totalFat = 0, totalCarb = 0, totalProtein = 0;
            totalCalories = 0;
            for (DetailedRecord dr : selectedItems) {
                totalCalories += dr.getDuration();
                totalFat += dr.getFat();
                totalCarb += dr.getCarbs();
                totalProtein += dr.getProtein();
            }
            TextInputUtils.setFormattedFloat(calories, totalCalories);
            TextInputUtils.setFormattedFloat(fat, totalFat);
            TextInputUtils.setFormattedFloat(carbs, totalCarb);
            TextInputUtils.setFormattedFloat(protein, totalProtein);
            emptyState.hide();
        }
        activityName.setText(activityEntry.getName());
        // time the chosen activity needs to burn the meal's calories, shown as "hh : mm"
        float timeTakenFloat = ((totalCalories * 100f) / activityEntry.getCaloriesPerHundredMinutes());
        // Whole hours and leftover minutes, each cut to an integer: 300 calories with 200 per
        // hundred minutes gives 150 minutes, shown as "02 : 30".
        String hour = String.format(Locale.getDefault(), "%02d", (int) (timeTakenFloat / 60f));
        String min = String.format(Locale.getDefault(), "%02d", (int) (timeTakenFloat % 60f));
        timeTaken.setText(hour + " : " + min);
    }

    /**
     * Opens the tag picker seeded with the current chips; on confirm the chip row is rebuilt from
     * the returned list, and tags is set to that list, or to null when it is empty so the saved
     * state and onLoad treat it as no tags.
     */
    private void refreshChipList() {
        TagDialogs.showSelectTagDialog(CreateMealActivity.this, R.id.navigation_foods, chipLayout.getChips(), new TagDialogs.TagSelectionListener() {
            @Override
            public void onTagsSelected(ArrayList<ChipItem> selectedChips) {
                chipLayout.setVisibility(selectedChips.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                tags = selectedChips.size() > 0 ? selectedChips : null;
                // Clearing first makes the returned list replace, rather than add to, the chips
                // already shown.
                chipLayout.clearChips();
                for (ChipItem item : selectedChips) {
                    chipLayout.addChip(item);
                }
                chipLayout.layoutChips();
            }
        });
    }

    @Override
    public void onInit() {
        super.onInit();
        drawerLayout = findViewById(R.id.drawer_layout);
        mealName = findViewById(R.id.meal_name);
        foodTypeSpinner = findViewById(R.id.food_type);
        calories = findViewById(R.id.calories);
        fat = findViewById(R.id.fat);
        carbs = findViewById(R.id.carb);
        protein = findViewById(R.id.protein);
        RecyclerView foodList = findViewById(R.id.food_list);
        emptyState = findViewById(R.id.empty_state);
        saveToMealCheck = findViewById(R.id.save_to_meal);
        dateTimeLayout = findViewById(R.id.date_time);
        dateTimeLayout.setPickerLauncher(getActivity());
        timeTaken = findViewById(R.id.time_taken);
        activityName = findViewById(R.id.activity_name);
        searchIcon = findViewById(R.id.search_results);
        chipLayout = findViewById(R.id.chip_view);
        chipLayout.setVisibility(View.INVISIBLE);

        saveToMealCheck.setText(getString(R.string.label_add_meal_to_diary));
        saveToMealCheck.setChecked(true);
        createButton = findViewById(R.id.create_meal);
        // selectedItems may already hold the list restored in onCreate; only a fresh start gets a
        // new empty list.
        if (selectedItems == null) selectedItems = new ArrayList<>();
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(CreateMealActivity.this, R.array.food_type, R.layout.row_simple_spinner_item);
        foodTypeSpinner.setAdapter(adapter);
        foodList.setLayoutManager(new LinearLayoutManager(CreateMealActivity.this));
        foodList.addItemDecoration(new SpacingDecoration(getActivity(), R.dimen.utils_layout_recycler_view_margin));
        // The adapter gets the same list object, so add and remove calls on selectedItems show up
        // in the rows once it is notified.
        itemAdapter = new FoodAdapter(CreateMealActivity.this, selectedItems, true, CreateMealActivity.this);
        foodList.setAdapter(itemAdapter);
        // The badge on the notification icon shows the item count; updateTotals keeps it current.
        badgeHelper = BadgeIcon.create(CreateMealActivity.this);
        badgeHelper.setText(0);
        badgeHelper.attachTo(findViewById(R.id.notification_icon));
        calories.setLabel(getString(R.string.label_calories) + " (" + getString(R.string.label_calorie_unit) + ")");
        fat.setLabel(getString(R.string.label_fat) + " (" + getString(R.string.label_macro_unit) + ")");
        carbs.setLabel(getString(R.string.label_carb) + " (" + getString(R.string.label_macro_unit) + ")");
        protein.setLabel(getString(R.string.label_protein) + " (" + getString(R.string.label_macro_unit) + ")");
        // The burn-activity icon shows search when the app_value_1 preference is true and the pro
        // prompt otherwise, matching what its click handler does.
        searchIcon.setImageResource(AppPreferences.getBoolean("app_value_1", false) ? R.drawable.ic_search : R.drawable.ic_go_pro);
        // Visible at start because the diary checkbox starts checked; the checkbox listener hides
        // them when it is unchecked.
        foodTypeSpinner.setVisibility(View.VISIBLE);
        dateTimeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Set before updateTotals, which reads it for the burn time.
        activityEntry = SearchActivityActivity.createDefaultActivity(getActivity());
        updateTotals();
        // The caller must put a Calendar under intent_date; it sets the date and time the diary
        // entries will carry.
        Calendar date = (Calendar) getIntent().getSerializableExtra("intent_date");
        dateTimeLayout.setCalendar(date.getTimeInMillis());
        // meal_type is optional; the default -1 leaves the spinner at its own starting choice.
        int selectedFoodType = getIntent().getIntExtra("meal_type", -1);
        if (selectedFoodType > -1)
            foodTypeSpinner.selectIndex(selectedFoodType);
        // tags holds the chosen chips and is kept in saved state, so this brings chips back after recreation.
        if (tags != null) {
            for (ChipItem item : tags) {
                chipLayout.addChip(item);
            }
            chipLayout.layoutChips();
            chipLayout.setVisibility(View.VISIBLE);
        } else {
            chipLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDeleteClick(View view, int position) {
        // Removal, notify and updateTotals go together so the list, the rows and the totals agree.
        selectedItems.remove(position);
        itemAdapter.notifyItemRemoved(position);
        updateTotals();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without data, change nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                // Request 1 is the food search, started from the add button or the hint overlay;
                // it returns one DetailedRecord under intent_item.
                DetailedRecord selectedFood = (DetailedRecord) data.getParcelableExtra("intent_item");
                selectedItems.add(selectedFood);
                itemAdapter.notifyDataSetChanged();
                // When the first item arrives the end-edge drawer is opened to show it; post
                // queues the open on the UI thread so it runs after this callback returns.
                if (selectedItems.size() == 1) {
                    drawerLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            drawerLayout.openDrawer(Gravity.END, true);
                        }
                    });
                }
            } else if (requestCode == 3) {
                // Request 3 is the activity search; its ExerciseRecord replaces the one used for
                // the burn time.
                activityEntry = (ExerciseRecord) data.getParcelableExtra("intent_item");
            }
            // Runs for both request codes, since either one changes the totals or the burn time.
            updateTotals();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open hint first, then an open end drawer, before leaving the screen.
        if (tipGuide != null && tipGuide.isShowing()) {
            tipGuide.dismiss(false);
        } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        } else if (TextInputUtils.isEmpty(mealName) && selectedItems.size() == 0 && chipLayout.getChildCount() == 0) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved items and tags are restored before onInit so the adapter is built on the restored
        // list. onInit must run before onLoad, which fills the views it binds.
        super.initialize(savedInstanceState, CreateMealActivity.this);
        setContentView(R.layout.layout_create_add_meal);
        setupToolbar(R.id.app_toolbar, R.string.title_create_meal, true);
        getActivity().trackScreen("Create Meal");
        // Restored before onInit, which only creates an empty list when none was restored, and
        // before onLoad, which replays tags into the chips.
        if (savedInstanceState != null && savedInstanceState.containsKey("ss.key.content_items"))
            selectedItems = savedInstanceState.getParcelableArrayList("ss.key.content_items");
        if (savedInstanceState != null && savedInstanceState.containsKey("ss.key.tags"))
            tags = savedInstanceState.getParcelableArrayList("ss.key.tags");
        onInit();
        onLoad();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        InterstitialAds.showInterstitial(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // tags may be null here; onLoad then leaves the chip row hidden.
        outState.putParcelableArrayList("ss.key.content_items", selectedItems);
        outState.putParcelableArrayList("ss.key.tags", tags);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Click handlers are attached each time the screen starts.
        onRefresh();
        // After a one-second delay a hint, keyed tap_add_food_list, points at the add-food button;
        // any exception while showing it is caught and ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    tipGuide = HintOverlay.show(getActivity(),
                            OverlayTarget
                                    .forView(findViewById(R.id.action_add_list), getString(R.string.title_add_food), getString(R.string.tip_add_food)),
                            "tap_add_food_list",
                            new HintOverlay.ShowcaseListener() {
                                @Override
                                public void onDismiss(HintOverlay overlay) {
                                    super.onDismiss(overlay);
                                    // Cleared so onBackPressed stops treating the hint as open.
                                    tipGuide = null;
                                }

                                @Override
                                public void onTargetClick(HintOverlay overlay) {
                                    super.onTargetClick(overlay);
                                    // Tapping the highlighted button starts the same food search
                                    // as the button itself, with request code 1.
                                    Intent intent = new Intent(getActivity(), SearchFoodForMealActivity.class);
                                    startActivityForResult(intent, 1);
                                }
                            });
                } catch (Exception ignored) {
                }
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Creating a meal needs a name, at least one item and a name no stored meal already has;
        // each failed check shows its error and stops.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FormValidator.checkRequiredFields(getActivity(), new TextView[]{mealName}))
                    return;
                if (selectedItems.size() <= 0) {
                    showShortSnackbarRes(R.string.error_min_one_food);
                    return;
                } else if (MealDao.hasMeal(TextInputUtils.getText(mealName))) {
                    mealName.setError(getString(R.string.error_meal_exists));
                    return;
                }
                // Chips are stored as a JSON array of ChipItem, or null when there are none; the
                // TypeToken gives Gson the generic list type.
                String tag = null;
                if (chipLayout.getChips().size() > 0) {
                    Type chipListType = new TypeToken<List<ChipItem>>() {
                    }.getType();
                    Gson gson = new Gson();
                    tag = gson.toJson(chipLayout.getChips(), chipListType);
                }
                // The meal keeps totalCalories from the last updateTotals and its items as a JSON
                // list of DetailedRecord.
                ItemRecord newMeal = new ItemRecord();
                newMeal.setName(TextInputUtils.getText(mealName));
                newMeal.setCalories(totalCalories);
                newMeal.setTags(tag);
                Type itemsType = new TypeToken<List<DetailedRecord>>() {
                }.getType();
                GsonBuilder gson_ = new GsonBuilder();
                newMeal.setItems(gson_.create().toJson(selectedItems, itemsType));
                MealDao.insertMeal(newMeal);

                // When checked, each item also goes into the food diary at the picked date, time
                // and meal type, taking the meal's tags. These setters change the objects in
                // selectedItems, so the records sent to Google Fit below carry the same date and
                // meal type.
                if (saveToMealCheck.isChecked()) {
                    for (DetailedRecord dr : selectedItems) {
                        dr.setTags(tag);
                        dr.setDateTime(dateTimeLayout.getCalendar().getTimeInMillis());
                        dr.setMealType(foodTypeSpinner.getSelectedIndex());
                        // An existing diary entry with the same name, time, serving size, unit and
                        // source is merged into instead of adding a second row: quantity,
                        // getDuration value and macros are summed, so quantity 2 with 120 added to
                        // quantity 1 with 60 gives quantity 3 with 180. Tags and notes are
                        // overwritten only when the new ones are non-empty.
                        DetailedRecord prev = FoodDiaryDao.findMatching(dr.getName(), dr.getDateTime(), dr.getServingSize(), dr.getServingUnit(), dr.getSourceId());
                        if (prev == null) {
                            FoodDiaryDao.insertFood(dr);
                        } else {
                            prev.setQuantity(prev.getQuantity() + dr.getQuantity());
                            prev.setDuration(prev.getDuration() + dr.getDuration());
                            prev.setCarbs(prev.getCarbs() + dr.getCarbs());
                            prev.setFat(prev.getFat() + dr.getFat());
                            prev.setProtein(prev.getProtein() + dr.getProtein());
                            prev.setMealType(prev.getMealType());
                            if (tag != null && tag.length() > 0)
                                prev.setTags(tag);
                            if (dr.getNotes() != null && dr.getNotes().length() > 0)
                                prev.setNotes(dr.getNotes());
                            FoodDiaryDao.updateFood(prev);
                        }
                    }
                    GoogleFitWriter.insertFoodList(getActivity(), selectedItems);
                    App.sendEvent("Add_Item", "Food_Meal", DateFormatter.getMealTypeName(foodTypeSpinner.getSelectedIndex()));
                }
                App.sendEvent("Create_Item", "Meal", "");
                App.sendEvent("Add_Item", "Meal", DateFormatter.getMealTypeName(foodTypeSpinner.getSelectedIndex()));
                // RESULT_OK tells the caller diary entries were written; RESULT_FIRST_USER tells
                // it only the meal was saved.
                setResult(saveToMealCheck.isChecked() ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER);
                finish();
            }
        });
        // Request code 1 marks the result as a food pick in onActivityResult.
        findViewById(R.id.action_add_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchFoodForMealActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        // Opens the end-edge drawer, the same one opened when the first item arrives.
        findViewById(R.id.notification_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.END);
            }
        });
        // With the app_value_1 preference set this opens the activity search (request code 3,
        // intent_type 1); otherwise a pro-feature dialog about burning calories is shown.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPreferences.getBoolean("app_value_1", false)) {
                    Intent intentS = new Intent(getActivity(), SearchActivityActivity.class);
                    intentS.putExtra("intent_type", 1);
                    startActivityForResult(intentS, 3);
                } else {
                    ProFeatureDialog.showProFeatureDialog(getActivity(), getString(R.string.info_pro_burn_calories));
                }
            }
        });
        // The placeholder and the chip row both open the tag picker, so tags can be edited whether
        // or not any are shown.
        findViewById(R.id.placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshChipList();
            }
        });
        chipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshChipList();
            }
        });
        // Date, time and meal type are only used for diary entries, so they are hidden while the
        // meal is not being added to the diary.
        saveToMealCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                foodTypeSpinner.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                dateTimeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }
}
