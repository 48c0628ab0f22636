/*
 * Shows nutrition facts for one BodyStats item passed in the fragment arguments. onCreate reads
 * the item; onCreateView tracks the screen, binds the progress and empty-state views, and starts
 * LoadFoodTask when an item is present. The task runs FoodDetailScraper.fillFood on a background
 * thread, replaces foodItem with its result, then on the UI thread hides the progress view and
 * either fills the views through onRefreshData or shows the empty state. foodItem is shared: the
 * background thread writes it and the UI thread reads it after onPostExecute. The
 * DialogHelper.ItemActionListener callbacks do nothing.
 */
package com.solvizo.healthmate.diary.food;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;
import app.core.text.TextInputUtils;
import app.dialog.DialogHelper;
import app.progress.view.SmoothProgressBar;

import app.prefs.AppPreferences;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.layout.EmptyStateLayout;
import com.android.droidinfinity.commonutilities.widgets.progress.ArcProgressView;
import com.android.droidinfinity.commonutilities.widgets.progress.ProgressView;
import com.crashlytics.android.Crashlytics;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.diary.food.fetch.FoodDetailScraper;
import com.solvizo.healthmate.model.goal.BodyStats;

public class NutritionFactsFragment extends BaseFragment implements DialogHelper.ItemActionListener {

    BodyStats foodItem;
    View rootView;
    ProgressView progressView;
    EmptyStateLayout emptyStateLayout;

    @Override
    protected void onLoadData() {
        super.onLoadData();
        emptyStateLayout = (EmptyStateLayout) rootView.findViewById(R.id.empty_state);
        progressView = (ProgressView) rootView.findViewById(R.id.progress_view);
        // The hide is posted to the view's message queue, so it runs on the UI thread after the
        // current work finishes.
        if (foodItem == null || foodItem.isActive()) {
            progressView.post(new Runnable() {
                public void run() {
                    progressView.hide();
                }
            });
        }
    }

    @Override
    protected void onRefreshData() {

        // The container is only made visible once there is data to fill it.
        rootView.findViewById(R.id.container).setVisibility(View.VISIBLE);
        TitleView foodTitle = (TitleView) rootView.findViewById(R.id.food_name);
        LabelView servingsLabel = (LabelView) rootView.findViewById(R.id.servings);
        TitleView protein = (TitleView) rootView.findViewById(R.id.protein_gm);
        TitleView carb = (TitleView) rootView.findViewById(R.id.carb_gm);
        TitleView fat = (TitleView) rootView.findViewById(R.id.fat_gm);

        LabelView fiber = (LabelView) rootView.findViewById(R.id.fiber_gm);
        LabelView sugar = (LabelView) rootView.findViewById(R.id.sugar_gm);

        LabelView saturatedFat = (LabelView) rootView.findViewById(R.id.saturated_fat_gm);
        LabelView monounsaturatedFat = (LabelView) rootView.findViewById(R.id.monounsaturated_fat_gm);
        LabelView polyunsaturedFat = (LabelView) rootView.findViewById(R.id.polyunsaturated_fat_gm);
        LabelView transfat = (LabelView) rootView.findViewById(R.id.trans_fat_gm);

        LabelView cholesterol = (LabelView) rootView.findViewById(R.id.cholesterol_gm);
        LabelView sodium = (LabelView) rootView.findViewById(R.id.sodium_gm);
        LabelView potassium = (LabelView) rootView.findViewById(R.id.potassium_gm);

        LabelView vitaminA = (LabelView) rootView.findViewById(R.id.vitaminA);
        LabelView vitaminC = (LabelView) rootView.findViewById(R.id.vitaminC);
        LabelView iron = (LabelView) rootView.findViewById(R.id.iron);
        LabelView calcium = (LabelView) rootView.findViewById(R.id.calcium);

        ArcProgressView proteinProgress = (ArcProgressView) rootView.findViewById(R.id.protein);
        ArcProgressView carbProgress = (ArcProgressView) rootView.findViewById(R.id.carb);
        ArcProgressView fatProgress = (ArcProgressView) rootView.findViewById(R.id.fat);

        // All three arcs share this sum as their max, so each shows its macro's share. Example:
        // getHeight 10, getWeight 30, getChest 10 give a total of 50, so the carb arc shows 30 of
        // 50. A total of 0 gives every arc a max of 0.
        float total = (foodItem.getHeight() + foodItem.getWeight() + foodItem.getChest());

        // The title comes from the "intent_type" argument, not from foodItem.
        foodTitle.setText(getArguments().getString("intent_type"));
        // The two values are joined with no separator.
        servingsLabel.setText(foodItem.getCountry() + foodItem.getCity());

        proteinProgress.setMax(total);
        // The int cast truncates, so 2.7 is drawn as 2 while the label below still shows the
        // formatted float.
        proteinProgress.setProgress((int) foodItem.getHeight());
        carbProgress.setMax(total);
        carbProgress.setProgress((int) foodItem.getWeight());
        fatProgress.setMax(total);
        fatProgress.setProgress((int) foodItem.getChest());
        TextInputUtils.setFormattedFloat(protein, foodItem.getHeight());
        TextInputUtils.setFormattedFloat(carb, foodItem.getWeight());
        TextInputUtils.setFormattedFloat(fat, foodItem.getChest());
        // setFormattedFloat writes the number first; the unit is then appended to that text, so
        // these lines must stay after the formatting calls.
        protein.setText(protein.getText() + " " + getString(R.string.label_macro_unit));
        carb.setText(carb.getText() + " " + getString(R.string.label_macro_unit));
        fat.setText(fat.getText() + " " + getString(R.string.label_macro_unit));

        // The secondary nutrients are filled only when the "app_value_1" preference is true. That
        // branch also hides the go_pro_1 to go_pro_13 views; otherwise those labels keep their
        // layout text.
        if (AppPreferences.getBoolean("app_value_1", false)) {
            rootView.findViewById(R.id.go_pro_1).setVisibility(View.GONE);
            rootView.findViewById(R.id.go_pro_2).setVisibility(View.GONE);
            rootView.findViewById(R.id.go_pro_3).setVisibility(View.GONE);
            rootView.findViewById(R.id.go_pro_4).setVisibility(View.GONE);
            rootView.findViewById(R.id.go_pro_5).setVisibility(View.GONE);
            rootView.findViewById(R.id.go_pro_6).setVisibility(View.GONE);
            rootView.findViewById(R.id.go_pro_7).setVisibility(View.GONE);
            rootView.findViewById(R.id.go_pro_8).setVisibility(View.GONE);
            rootView.findViewById(R.id.go_pro_9).setVisibility(View.GONE);
            rootView.findViewById(R.id.go_pro_10).setVisibility(View.GONE);
            rootView.findViewById(R.id.go_pro_11).setVisibility(View.GONE);
            rootView.findViewById(R.id.go_pro_12).setVisibility(View.GONE);
            rootView.findViewById(R.id.go_pro_13).setVisibility(View.GONE);

            TextInputUtils.setFormattedFloat(fiber, foodItem.getArm());
            TextInputUtils.setFormattedFloat(sugar, foodItem.getCalf());

            TextInputUtils.setFormattedFloat(saturatedFat, foodItem.getForearm());
            TextInputUtils.setFormattedFloat(monounsaturatedFat, foodItem.getAnkle());
            TextInputUtils.setFormattedFloat(polyunsaturedFat, foodItem.getWrist());
            TextInputUtils.setFormattedFloat(transfat, foodItem.getShoulder());

            TextInputUtils.setFormattedFloat(cholesterol, foodItem.getThigh());
            TextInputUtils.setFormattedFloat(sodium, foodItem.getHips());
            TextInputUtils.setFormattedFloat(potassium, foodItem.getNeck());

            TextInputUtils.setFormattedFloat(vitaminA, foodItem.getBodyFat());
            TextInputUtils.setFormattedFloat(vitaminC, foodItem.getLeanMass());
            TextInputUtils.setFormattedFloat(iron, foodItem.getBodyAge());
            TextInputUtils.setFormattedFloat(calcium, foodItem.getBmi());

            // The first six values get the macro unit, the next three label_mg and the last four
            // label_percentage_1.
            fiber.setText(fiber.getText() + " " + getString(R.string.label_macro_unit));
            sugar.setText(sugar.getText() + " " + getString(R.string.label_macro_unit));
            saturatedFat.setText(saturatedFat.getText() + " " + getString(R.string.label_macro_unit));
            monounsaturatedFat.setText(monounsaturatedFat.getText() + " " + getString(R.string.label_macro_unit));
            polyunsaturedFat.setText(polyunsaturedFat.getText() + " " + getString(R.string.label_macro_unit));
            transfat.setText(transfat.getText() + " " + getString(R.string.label_macro_unit));
            cholesterol.setText(cholesterol.getText() + " " + getString(R.string.label_mg));
            sodium.setText(sodium.getText() + " " + getString(R.string.label_mg));
            potassium.setText(potassium.getText() + " " + getString(R.string.label_mg));
            vitaminA.setText(vitaminA.getText() + " " + getString(R.string.label_percentage_1));
            vitaminC.setText(vitaminC.getText() + " " + getString(R.string.label_percentage_1));
            iron.setText(iron.getText() + " " + getString(R.string.label_percentage_1));
            calcium.setText(calcium.getText() + " " + getString(R.string.label_percentage_1));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_nutritional_facts, container, false);

        // Runs before onLoadData, so the screen is tracked even when no item was passed.
        getBaseActivity().trackScreen("Nutritional Facts");

        onLoadData();
        // emptyStateLayout is bound by onLoadData just above; without an item, no task starts and
        // the empty state shows at once.
        if (foodItem != null) {
            new LoadFoodTask().execute();
            emptyStateLayout.hide();
        } else {
            emptyStateLayout.show();
        }
        return rootView;
    }

    /**
     * A non-static inner task that uses the fragment's fields directly; the annotation silences
     * lint's StaticFieldLeak check for it.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadFoodTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            FoodDetailScraper scraper = new FoodDetailScraper(foodItem);
            // fillFood's return value replaces foodItem, so a null result leaves the fragment with
            // no item and leads to the empty state below.
            foodItem = scraper.fillFood();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Any exception while updating the views is caught and logged to Crashlytics with a
            // fixed message instead of propagating.
            try {
                progressView.hide();
                // The views are filled only when the scraped item is active; a null or inactive
                // item shows the empty state.
                if (foodItem != null && foodItem.isActive()) {
                    emptyStateLayout.hide();
                    onRefreshData();
                } else {
                    emptyStateLayout.show();
                }
            } catch (Exception e) {
                Crashlytics.log("Exception Handled");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the spinner shows for the whole
            // fetch.
            progressView.show();
        }
    }


    @Override
    public void onItemChanged(DialogHelper.ListItem item) {

    }

    /**
     * Returns false, so the click is not reported as handled.
     */
    @Override
    public boolean onItemClick(DialogHelper.ListItem item) {
        return false;
    }

    @Override
    public boolean onItemLongClick(DialogHelper.ListItem item) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initWithParent(savedInstanceState, this);
        if (getArguments() != null) {
            // Read once here. Without arguments, foodItem stays null and onCreateView shows the
            // empty state.
            foodItem = getArguments().getParcelable("intent_item");
        }

    }
}
