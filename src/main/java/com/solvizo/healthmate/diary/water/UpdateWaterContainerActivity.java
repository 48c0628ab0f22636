/*
 * Lets the user edit four water container sizes and saves each one in both litres and fluid
 * ounces. onCreate sets the layout and toolbar, then calls onInit to find the views and lock the
 * four unit dropdowns to the saved default unit, then calls onLoad to fill the inputs from stored
 * sizes or built-in defaults. The done button saves only while the "app_value_1" flag is true, and
 * then returns RESULT_OK. When the flag is false it shows a pro-feature dialog and saves nothing.
 */
package com.solvizo.healthmate.diary.water;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import app.prefs.AppPreferences;
import app.core.text.TextInputUtils;
import app.core.selection.ArrowDropdownView;
import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.dialog.ProFeatureDialog;
import app.base.BaseActivity;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.util.UnitConverter;

public class UpdateWaterContainerActivity extends BaseActivity {
    /**
     * Read once in onInit from "default_water_unit", with 0 when it is unset. At 0 the inputs are
     * read and written as litre keys; any other value treats them as fluid-ounce keys.
     */
    int defaultUnit;
    /**
     * In order, these map to the half-glass, full-glass, half-bottle and full-bottle preference
     * keys, although the hints only label them as containers 1 to 4.
     */
    InputText halfGlassInput, fullGlassInput, halfBottleInput, fullBottleInput;

    @Override
    public void onInit() {
        super.onInit();
        this.defaultUnit = AppPreferences.getInt("default_water_unit", 0);
        halfGlassInput = (InputText) findViewById(R.id.container1);
        fullGlassInput = (InputText) findViewById(R.id.container2);
        halfBottleInput = (InputText) findViewById(R.id.container3);
        fullBottleInput = (InputText) findViewById(R.id.container4);
        ImageButton button = (FloatingActionButton) findViewById(R.id.done);
        ArrowDropdownView apSpinner = (Spinner) findViewById(R.id.unit1);
        ArrowDropdownView apSpinner2 = (Spinner) findViewById(R.id.unit2);
        ArrowDropdownView apSpinner3 = (Spinner) findViewById(R.id.unit3);
        ArrowDropdownView apSpinner4 = (Spinner) findViewById(R.id.unit4);
        // One adapter is shared by all four dropdowns, so they list the same water_unit entries.
        ArrayAdapter adapter = ArrayAdapter.createFromResource(this, R.array.water_unit, R.layout.row_simple_spinner_item);
        apSpinner.setAdapter(adapter);
        apSpinner2.setAdapter(adapter);
        apSpinner3.setAdapter(adapter);
        apSpinner4.setAdapter(adapter);
        // The stored unit value is used directly as the list position, so the order of the
        // water_unit array decides which label each dropdown shows.
        apSpinner.setSelectedPosition(defaultUnit);
        apSpinner2.setSelectedPosition(defaultUnit);
        apSpinner3.setSelectedPosition(defaultUnit);
        apSpinner4.setSelectedPosition(defaultUnit);
        // The dropdowns only show the unit. Values are always entered in defaultUnit, which is why
        // the save branches depend on it and not on any dropdown.
        apSpinner.setEnabled(false);
        apSpinner2.setEnabled(false);
        apSpinner3.setEnabled(false);
        apSpinner4.setEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Custom container sizes are only saved in the pro version
                if (AppPreferences.getBoolean("app_value_1", false)) {
                    // Only the first field's value is held in a variable. The other fields, and
                    // the converted copies, are read from the inputs again.
                    float floatValue = TextInputUtils.getFloatValue(UpdateWaterContainerActivity.this.halfGlassInput);
                    if (UpdateWaterContainerActivity.this.defaultUnit == 0) {
                        // Both the litre key and the ounce key are written, so later readers can
                        // use either unit without converting. For example, entering 0.5 in the
                        // third field stores water_half_bottle_litre = 0.5 and
                        // water_half_bottle_oz = litresToFlOz(0.5).
                        AppPreferences.putFloat("water_half_glass_litre", floatValue);
                        AppPreferences.putFloat("water_full_glass_litre", TextInputUtils.getFloatValue(UpdateWaterContainerActivity.this.fullGlassInput));
                        AppPreferences.putFloat("water_half_bottle_litre", TextInputUtils.getFloatValue(UpdateWaterContainerActivity.this.halfBottleInput));
                        AppPreferences.putFloat("water_full_bottle_litre", TextInputUtils.getFloatValue(UpdateWaterContainerActivity.this.fullBottleInput));
                        AppPreferences.putFloat("water_half_glass_oz", UnitConverter.litresToFlOz(TextInputUtils.getFloatValue(UpdateWaterContainerActivity.this.halfGlassInput)));
                        AppPreferences.putFloat("water_full_glass_oz", UnitConverter.litresToFlOz(TextInputUtils.getFloatValue(UpdateWaterContainerActivity.this.fullGlassInput)));
                        AppPreferences.putFloat("water_half_bottle_oz", UnitConverter.litresToFlOz(TextInputUtils.getFloatValue(UpdateWaterContainerActivity.this.halfBottleInput)));
                        AppPreferences.putFloat("water_full_bottle_oz", UnitConverter.litresToFlOz(TextInputUtils.getFloatValue(UpdateWaterContainerActivity.this.fullBottleInput)));
                    } else {
                        // This mirrors the litre branch: the entered values go to the ounce keys,
                        // and flOzToLitres fills the litre keys.
                        AppPreferences.putFloat("water_half_glass_oz", floatValue);
                        AppPreferences.putFloat("water_full_glass_oz", TextInputUtils.getFloatValue(UpdateWaterContainerActivity.this.fullGlassInput));
                        AppPreferences.putFloat("water_half_bottle_oz", TextInputUtils.getFloatValue(UpdateWaterContainerActivity.this.halfBottleInput));
                        AppPreferences.putFloat("water_full_bottle_oz", TextInputUtils.getFloatValue(UpdateWaterContainerActivity.this.fullBottleInput));
                        AppPreferences.putFloat("water_half_glass_litre", UnitConverter.flOzToLitres(TextInputUtils.getFloatValue(UpdateWaterContainerActivity.this.halfGlassInput)));
                        AppPreferences.putFloat("water_full_glass_litre", UnitConverter.flOzToLitres(TextInputUtils.getFloatValue(UpdateWaterContainerActivity.this.fullGlassInput)));
                        AppPreferences.putFloat("water_half_bottle_litre", UnitConverter.flOzToLitres(TextInputUtils.getFloatValue(UpdateWaterContainerActivity.this.halfBottleInput)));
                        AppPreferences.putFloat("water_full_bottle_litre", UnitConverter.flOzToLitres(TextInputUtils.getFloatValue(UpdateWaterContainerActivity.this.fullBottleInput)));
                    }
                    // Any failure while hiding the keyboard is ignored, so the save still reports
                    // its result and closes the screen.
                    try {
                        TextInputUtils.hideKeyboard(UpdateWaterContainerActivity.this.getActivity());
                    } catch (Exception ignored) {
                    }
                    App.sendEvent("Update_Item", "Water_Container", "");
                    // RESULT_OK tells the caller the container sizes changed.
                    UpdateWaterContainerActivity.this.setResult(RESULT_OK);
                    UpdateWaterContainerActivity.this.finish();
                    return;
                }
                // Reached only when the flag is false. No preference is written and the activity
                // stays open.
                ProFeatureDialog.showProFeatureDialog(UpdateWaterContainerActivity.this.getActivity(), UpdateWaterContainerActivity.this.getString(R.string.info_pro_container));
            }
        });
    }

    @Override
    public void onLoad() {
        super.onLoad();
        halfGlassInput.setHint(getString(R.string.label_container) + " 1");
        fullGlassInput.setHint(getString(R.string.label_container) + " 2");
        halfBottleInput.setHint(getString(R.string.label_container) + " 3");
        fullBottleInput.setHint(getString(R.string.label_container) + " 4");
        if (this.defaultUnit == 0) {
            // With no saved value, the litre defaults are 0.18, 0.35, 0.5 and 1.0. The return
            // skips the ounce defaults below.
            TextInputUtils.setFormattedFloat(halfGlassInput, AppPreferences.getFloat("water_half_glass_litre", 0.18f), true);
            TextInputUtils.setFormattedFloat(fullGlassInput, AppPreferences.getFloat("water_full_glass_litre", 0.35f), true);
            TextInputUtils.setFormattedFloat(halfBottleInput, AppPreferences.getFloat("water_half_bottle_litre", 0.5f), true);
            TextInputUtils.setFormattedFloat(fullBottleInput, AppPreferences.getFloat("water_full_bottle_litre", 1.0f), true);
            return;
        }
        // The ounce defaults are 6, 12, 16.9 and 33.8 when nothing is saved.
        TextInputUtils.setFormattedFloat(halfGlassInput, AppPreferences.getFloat("water_half_glass_oz", 6.0f), true);
        TextInputUtils.setFormattedFloat(fullGlassInput, AppPreferences.getFloat("water_full_glass_oz", 12.0f), true);
        TextInputUtils.setFormattedFloat(halfBottleInput, AppPreferences.getFloat("water_half_bottle_oz", 16.9f), true);
        TextInputUtils.setFormattedFloat(fullBottleInput, AppPreferences.getFloat("water_full_bottle_oz", 33.8f), true);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The layout must be set before onInit looks up views, and onInit must run before onLoad
        // because onLoad uses the input fields and defaultUnit that it sets.
        super.initialize(bundle, this);
        setContentView(R.layout.layout_update_containers);
        setupToolbar(R.id.app_toolbar, R.string.title_update_container, true);
        // Records this screen for analytics under "Update Water Container".
        getActivity().trackScreen("Update Water Container");
        onInit();
        onLoad();
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Asks for an interstitial ad once creation has finished.
        InterstitialAds.showInterstitial(true);
    }
}
