/*
 * Logs a previously created meal into the food diary, after the user edits it. The meal and the
 * date arrive through the intent. onCreate restores any saved foods and tags, onInit binds the
 * views, and onLoad parses the meal's JSON food and tag lists, picks a meal type and fills in the
 * totals. Deleting a food, adding one from the food search screen, or picking an activity from the
 * activity search screen reruns updateTotals. The create button can write the edited list back to
 * the meal, then inserts or merges each food into the diary, sends the list to GoogleFitWriter and
 * finishes with RESULT_OK.
 */
package com.solvizo.healthmate.diary.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.core.common.base.model.ChipItem;
import app.dialog.ProFeatureDialog;
import app.prefs.AppPreferences;
import app.core.text.TextInputUtils;
import app.ui.decoration.SpacingDecoration;
import app.ui.badge.BadgeIcon;
import common.android.utils.core.views.overlay.HintOverlay;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelInputView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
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

public class AddCreatedMealActivity extends BaseActivity implements FoodAdapter.FoodActionListener {

    RecyclerView foodList;
    LabelInputView calories, fat, carb, protein;
    FloatingActionButton createMealButton;
    EmptyStateLayout emptyState;
    DrawerLayout drawerLayout;
    LabelInputView timeTaken;
    LabelInputView activityName;
    Spinner mealTypeSpinner;
    CheckBox saveToMealCheckBox;
    DateTimeLayout dateTime;
    TitleView mealTitle;
    ChipLayout chipLayout;
    ImageView searchResults;

    /**
     * Working copy of the meal's foods. It is shared by the adapter, the totals, the save logic
     * and the saved instance state, so it must be mutated in place for the adapter to see changes.
     */
    ArrayList<DetailedRecord> foodItems;
    FoodAdapter foodAdapter;

    HintOverlay sidePanel;
    BadgeIcon notificationBadge;
    /**
     * Recomputed by every updateTotals call and read later by the create button, so the value
     * written to the meal always matches the list as last totalled.
     */
    float totalCalories = 0.0f;
    /**
     * Null until it is restored from saved state or parsed from the meal. onLoad relies on that
     * null to decide whether to parse the meal's tag JSON.
     */
    ArrayList<ChipItem> tags;


    /**
     * Replaced by onLoad with a default and by a request-code-3 result. updateTotals reads it
     * without a null check.
     */
    ExerciseRecord activityItem;
    /**
     * Read from the intent only when still null, so a repeated onLoad keeps the instance already
     * held.
     */
    ItemRecord mealItem;

    /**
     * Only the foods and tags are saved. After recreation, mealItem is read from the intent again,
     * and the restored lists take priority over the meal's stored JSON.
     */
    @Override
    public void onSaveInstanceState(Bundle stateToSave) {
        stateToSave.putParcelableArrayList("ss.key.content_items", foodItems);
        stateToSave.putParcelableArrayList("ss.key.tags", tags);
        super.onSaveInstanceState(stateToSave);
    }

    /**
     * Rebuilds the badge count, the four macro totals and the burn-time text from foodItems and
     * activityItem. It must be called after any change to either of them.
     */
    private void updateTotals() {
        notificationBadge.setText(foodItems.size());
        // An empty list resets totalCalories to zero and shows placeholders instead of formatted
        // zeros.
        if (foodItems.size() <= 0) {
            totalCalories = 0.0f;
            emptyState.show();
            calories.setText(R.string.string_placeholder);
            fat.setText(R.string.string_placeholder);
            carb.setText(R.string.string_placeholder);
            protein.setText(R.string.string_placeholder);
        } else {
            totalCalories = 0.0f;
            float totalFat = 0.0f;
            float totalCarb = 0.0f;
            float totalProtein = 0.0f;

            for (DetailedRecord foodItem : foodItems) {
                // The calorie total sums each record's getDuration value, which is the same field
                // the diary merge adds together when saving.
                totalCalories += foodItem.getDuration();
                totalFat += foodItem.getFat();
                totalCarb += foodItem.getCarb();
                totalProtein += foodItem.getProtein();
            }

            TextInputUtils.setFormattedFloat(calories, totalCalories);
            TextInputUtils.setFormattedFloat(fat, totalFat);
            TextInputUtils.setFormattedFloat(carb, totalCarb);
            TextInputUtils.setFormattedFloat(protein, totalProtein);

            emptyState.hide();
        }

        activityName.setText(activityItem.getName());
        float calPerHour = activityItem.getCaloriesPerHundredMinutes();
        // The total is scaled by 100 and divided by the activity's calories per hundred minutes.
        // The result is then split by 60 into two two-digit fields. Example: 500 and 250 give 200,
        // so 200 / 60 = 3 and 200 % 60 = 20, which displays "03 : 20".
        float totalHours = (100f * totalCalories) / calPerHour;
        int minutes = (int) (totalHours / 60.0f);
        int seconds = (int) (totalHours % 60.0f);
        timeTaken.setText(String.format(Locale.getDefault(), "%02d", minutes) + " : " + String.format(Locale.getDefault(), "%02d", seconds));
    }

    /**
     * Binds every view and sets the static labels. onCreate calls it after setContentView, so
     * findViewById can resolve the layout, and before onLoad, which fills these views.
     */
    @Override
    public void onInit() {
        super.onInit();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        InputText inputText = (InputText) findViewById(R.id.meal_name);
        mealTitle = (TitleView) findViewById(R.id.meal_name_1);
        mealTypeSpinner = (Spinner) findViewById(R.id.food_type);
        calories = (LabelInputView) findViewById(R.id.calories);
        fat = (LabelInputView) findViewById(R.id.fat);
        carb = (LabelInputView) findViewById(R.id.carb);
        protein = (LabelInputView) findViewById(R.id.protein);
        saveToMealCheckBox = (CheckBox) findViewById(R.id.save_to_meal);
        dateTime = (DateTimeLayout) findViewById(R.id.date_time);
        dateTime.setPickerLauncher(getActivity());
        foodList = (RecyclerView) findViewById(R.id.food_list);
        emptyState = (EmptyStateLayout) findViewById(R.id.empty_state);
        timeTaken = (LabelInputView) findViewById(R.id.time_taken);
        activityName = (LabelInputView) findViewById(R.id.activity_name);
        searchResults = (ImageView) findViewById(R.id.search_results);
        chipLayout = (ChipLayout) findViewById(R.id.chip_view);
        createMealButton = (FloatingActionButton) findViewById(R.id.create_meal);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.food_type, R.layout.row_simple_spinner_item);
        mealTypeSpinner.setAdapter(adapter);
        foodList.setLayoutManager(new LinearLayoutManager(this));
        foodList.addItemDecoration(new SpacingDecoration(getActivity(), R.dimen.utils_layout_recycler_view_margin));
        BadgeIcon icon = BadgeIcon.create(this);
        icon.setText(0);
        icon.attachTo(findViewById(R.id.notification_icon));
        notificationBadge = icon;
        // Saving back to the meal is on by default. The create button writes the meal only while
        // this box stays checked.
        saveToMealCheckBox.setText(getString(R.string.label_save_data_to_meal));
        saveToMealCheckBox.setChecked(true);

        calories.setLabel(getString(R.string.label_calories) + " (" + getString(R.string.label_calorie_unit) + ")");
        fat.setLabel(getString(R.string.label_fat) + " (" + getString(R.string.label_macro_unit) + ")");
        carb.setLabel(getString(R.string.label_carb) + " (" + getString(R.string.label_macro_unit) + ")");
        protein.setLabel(getString(R.string.label_protein) + " (" + getString(R.string.label_macro_unit) + ")");
        findViewById(R.id.container1).setVisibility(View.VISIBLE);
        chipLayout.setVisibility(View.INVISIBLE);
        mealTypeSpinner.setVisibility(View.VISIBLE);
        dateTime.setVisibility(View.VISIBLE);
        // The editable name input is disabled and hidden, and the meal name is shown read-only
        // through mealTitle instead.
        inputText.setEnabled(false);
        inputText.setVisibility(View.GONE);

        // The same preference is checked again in the search button's click handler, so the icon
        // and the behaviour stay consistent.
        if (AppPreferences.getBoolean("app_value_1", false)) {
            searchResults.setImageResource(R.drawable.ic_search);
        } else {
            searchResults.setImageResource(R.drawable.ic_go_pro);
        }

    }

    /**
     * Needs the "intent_date" Calendar and the "intent_item" meal in the intent; both are
     * dereferenced without a null check.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        Calendar selectedCal = (Calendar) getIntent().getSerializableExtra("intent_date");
        if (mealItem == null) {

            mealItem = getIntent().getParcelableExtra("intent_item");
            Gson gson = new Gson();
            Type listType = new TypeToken<List<DetailedRecord>>() {
            }.getType();
            // Restored foods from onCreate win over the meal's stored JSON, so edits survive
            // recreation.
            if (foodItems == null)
                foodItems = gson.fromJson(mealItem.getFoods(), listType);
            foodAdapter = new FoodAdapter(this, foodItems, true, this);
            foodList.setAdapter(foodAdapter);
            // A meal_type extra of -1, or no extra at all, means the type is chosen from the hour
            // of the date.
            int position = getIntent().getIntExtra("meal_type", -1);

            // Hours 14 and 15 already match the second branch, so the third branch only takes 16
            // to 18. Example: 17:30 selects position 2, 09:00 selects 0, and 20:00 selects 3.
            if (position == -1) {
                if (selectedCal.get(Calendar.HOUR_OF_DAY) < 11)
                    mealTypeSpinner.setSelectedPosition(0);
                else if (selectedCal.get(Calendar.HOUR_OF_DAY) >= 11 && selectedCal.get(Calendar.HOUR_OF_DAY) < 16)
                    mealTypeSpinner.setSelectedPosition(1);
                else if (selectedCal.get(Calendar.HOUR_OF_DAY) >= 14 && selectedCal.get(Calendar.HOUR_OF_DAY) < 19)
                    mealTypeSpinner.setSelectedPosition(2);
                else
                    mealTypeSpinner.setSelectedPosition(3);
            } else {
                mealTypeSpinner.setSelectedPosition(position);
            }

        }


        mealTitle.setText(mealItem.getName());
        dateTime.setCalendar(selectedCal.getTimeInMillis());
        // A default activity is always set before updateTotals(), because the burn time reads
        // activityItem unconditionally.
        activityItem = SearchActivityActivity.createDefaultActivity(getActivity());

        updateTotals();


        // Tags are parsed from the meal only when nothing was restored. An empty or absent JSON
        // can leave tags null, which the check below handles.
        if (tags == null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<ChipItem>>() {
            }.getType();
            tags = gson.fromJson(mealItem.getTags(), listType);
        }
        if (tags != null && tags.size() > 0) {
            chipLayout.clearChips();
            for (ChipItem chipItem : tags) {
                chipLayout.addChip(chipItem);
            }
            chipLayout.layoutChips();
            chipLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the chip area's space in the layout.
            chipLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The position comes from the adapter. Removing it here and notifying only that row keeps the
     * list and the adapter in step before the totals are recomputed.
     */
    @Override
    public void onDeleteClick(View view, int position) {
        foodItems.remove(position);
        foodAdapter.notifyItemRemoved(position);
        updateTotals();
    }

    /**
     * Request 1 returns a food to add and request 3 returns the chosen activity. Either result
     * reruns updateTotals, and cancelled or data-less results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {
                DetailedRecord foodItem = data.getParcelableExtra("intent_item");
                foodItems.add(foodItem);
                foodAdapter.notifyDataSetChanged();
            } else if (requestCode == 3) {
                activityItem = data.getParcelableExtra("intent_item");
            }

            updateTotals();
        }
    }

    /**
     * Back first closes the side panel, then the end drawer. It leaves at once only when no foods
     * remain; otherwise it asks before discarding the edited list.
     */
    @Override
    public void onBackPressed() {
        if (sidePanel != null && sidePanel.isShowing()) {
            sidePanel.hide(false);
        } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        } else if (foodItems == null || foodItems.size() == 0) {
            super.onBackPressed();
        } else {
            showDiscardDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the superclass directly so that confirming does not rerun this
                    // override and its checks.
                    AddCreatedMealActivity.super.onBackPressed();
                }
            });
        }
    }

    /**
     * setContentView must come before onInit, because onInit looks up views from this layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_create_add_meal);
        setupToolbar(R.id.app_toolbar, R.string.title_add_meal, true);
        getActivity().trackScreen("Add Created Meal");
        // Restored before onInit() and onLoad(), because onLoad() checks tags for null to decide
        // whether to reparse them.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ss.key.content_items"))
                foodItems = savedInstanceState.getParcelableArrayList("ss.key.content_items");
            if (savedInstanceState.containsKey("ss.key.tags"))
                tags = savedInstanceState.getParcelableArrayList("ss.key.tags");
        }
        onInit();
        onLoad();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        InterstitialAds.showInterstitial(true);
    }

    /**
     * onRefresh runs on every start. setOnClickListener replaces any earlier listener, so repeated
     * starts do not stack handlers.
     */
    @Override
    public void onStart() {
        super.onStart();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        createMealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one food is required. Otherwise only a snackbar is shown and nothing is
                // saved.
                if (foodItems.size() <= 0) {
                    showShortSnackbarRes(R.string.error_min_one_food);
                } else {
                    // Tags are stored as JSON of the chips currently shown, or null when there are
                    // none. That null leaves an existing diary entry's tags untouched below.
                    String tag = null;
                    if (chipLayout.getChips().size() > 0) {
                        Type listType = new TypeToken<List<ChipItem>>() {
                        }.getType();
                        tag = new Gson().toJson(chipLayout.getChips(), listType);
                    }

                    // The meal is serialized before the loop below sets meal type, date and tags
                    // on each item, so those diary fields are not written into the meal's food
                    // JSON.
                    if (saveToMealCheckBox.isChecked()) {
                        mealItem.setCalories(totalCalories);
                        mealItem.setTags(tag);
                        Type listType = new TypeToken<List<DetailedRecord>>() {
                        }.getType();
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        mealItem.setFoods(gson.toJson(foodItems, listType));
                        MealDao.updateMeal(mealItem);
                        App.sendEvent("Update_Item", "Meal", "");
                    }

                    for (DetailedRecord item : foodItems) {
                        item.setMealType(mealTypeSpinner.getSelectedPosition());
                        item.setDateTime(dateTime.getCalendar().getTimeInMillis());
                        item.setTags(tag);
                        // Merge into an existing diary entry for the same food, if there is one
                        DetailedRecord exisitingItem = FoodDiaryDao.findMatching(item.getName(), item.getDateTime(), item.getServingSize(), item.getServingUnit(), item.getFoodId());
                        if (exisitingItem == null) {
                            FoodDiaryDao.insertFood(item);
                        } else {
                            // Quantity, the duration field used as calories, carb, fat and protein
                            // are all added to the existing entry. The existing meal type is kept,
                            // and tags and description are replaced only when the new values are
                            // non-empty.
                            exisitingItem.setQuantity(exisitingItem.getQuantity() + item.getQuantity());
                            exisitingItem.setDuration(exisitingItem.getDuration() + item.getDuration());
                            exisitingItem.setCarb(exisitingItem.getCarb() + item.getCarb());
                            exisitingItem.setFat(exisitingItem.getFat() + item.getFat());
                            exisitingItem.setProtein(exisitingItem.getProtein() + item.getProtein());
                            exisitingItem.setMealType(exisitingItem.getMealType());
                            if (tag!=null && tag.length() > 0)
                                exisitingItem.setTags(tag);
                            if (item.getDescription()!=null && item.getDescription().length() > 0)
                                exisitingItem.setDescription(item.getDescription());
                            FoodDiaryDao.updateFood(exisitingItem);
                        }
                        App.sendEvent("Add_Item", "Food_Meal", DateFormatter.getMealTypeName(mealTypeSpinner.getSelectedPosition()));
                    }
                    // The full edited list is sent, including items that were merged into existing
                    // diary entries rather than inserted.
                    GoogleFitWriter.insertFoodList(getActivity(), foodItems);
                    App.sendEvent("Add_Item", "Meal", DateFormatter.getMealTypeName(mealTypeSpinner.getSelectedPosition()));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        // Request code 1 must match the food branch in onActivityResult.
        findViewById(R.id.action_add_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchFoodForMealActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        findViewById(R.id.notification_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.END);
            }
        });

        searchResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same preference decides the icon set in onInit(). Without it, a tap shows
                // the pro dialog instead of opening the activity search.
                if (AppPreferences.getBoolean("app_value_1", false)) {
                    Intent intent = new Intent(getActivity(), SearchActivityActivity.class);
                    intent.putExtra("intent_type", 1);
                    // Request code 3 must match the activity branch in onActivityResult. The
                    // intent_type extra of 1 is passed unchanged to the search screen.
                    startActivityForResult(intent, 3);
                } else {
                    ProFeatureDialog.showProFeatureDialog(getActivity(), getString(R.string.info_pro_burn_calories));
                }
            }
        });

        findViewById(R.id.placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChipSelector();
            }
        });
        chipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChipSelector();
            }
        });
    }

    /**
     * Opens the tag dialog with the chips now shown. The returned list replaces both the tags
     * field, which is kept across recreation, and the displayed chips, which the create button
     * serializes.
     */
    private void openChipSelector() {
        TagDialogs.showSelectTagDialog(this, R.id.navigation_foods, chipLayout.getChips(), new TagDialogs.TagSelectionListener() {
            @Override
            public void onTagsSelected(ArrayList<ChipItem> list) {
                tags = list;
                // An empty selection hides the chip area but keeps its space, matching how onLoad
                // treats a meal with no tags.
                if (list.size() > 0) {
                    chipLayout.setVisibility(View.VISIBLE);
                } else {
                    chipLayout.setVisibility(View.INVISIBLE);
                }
                chipLayout.clearChips();
                for (ChipItem chipItem : list) {
                    chipLayout.addChip(chipItem);
                }
                chipLayout.layoutChips();
            }
        });
    }
}
