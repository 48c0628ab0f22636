/*
 * Shows a list of health calculator results, where each Interval's getEnd value picks the result
 * type and getWeight holds the number. Every bind first resets the row to a plain value with no
 * unit and no progress bar. A chain of checks on the type index then adds a segmented bar (types 0
 * and 5), a unit label (types 1, 2, 4, 9, 10 and 11) or a unit conversion (types 1, 4 and 10).
 * Labels, descriptions, unit names and unit preferences are read once in the constructor, so a
 * later change to the stored unit preference only shows in a newly built adapter.
 */
package com.solvizo.healthmate.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.text.AppThemeUtils;
import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.layout.ExpandableTextLayout;
import com.android.droidinfinity.commonutilities.widgets.progress.SegmentedProgressBarView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.model.goal.Interval;
import com.solvizo.healthmate.util.UnitConverter;
import app.core.common.base.model.ColorRange;
import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class HealthCalculatorResultAdapter extends RecyclerView.Adapter<HealthCalculatorResultAdapter.ResultViewHolder> {

    private Context context;
    private ArrayList<Interval> results;
    private String[] resultTypes;
    private String[] resultDescs;
    private String[] bmiCategories;
    /**
     * Index 0 shows values as stored (kilograms for weight, litres for water), and any other index
     * converts them. Both indexes also pick from the matching unit name array.
     */
    private int weightUnitIndex;
    private int waterUnitIndex;
    private String[] weightUnits;
    private String[] waterUnits;
    /**
     * Keyed by adapter position and passed to each description layout, so expansion state can be
     * kept per position rather than per recycled holder.
     */
    private final SparseBooleanArray expandedStates;
    /**
     * The calculator input from the caller; used only to pick the split point of the type 5 bar.
     */
    private int inputValue;
    private String idealLabel;
    private String criticalLabel;

    public HealthCalculatorResultAdapter(Context context, ArrayList<Interval> results, int value)
    {
        this.context = context;
        this.results = results;
        this.inputValue = value;
        resultTypes = context.getResources().getStringArray(R.array.health_calculator_result_type);
        resultTypes = context.getResources().getStringArray(R.array.health_calculator_result_type);
        resultDescs = this.context.getResources().getStringArray(R.array.health_calculator_result_desc);
        bmiCategories = this.context.getResources().getStringArray(R.array.bmi_categories);
        weightUnits = this.context.getResources().getStringArray(R.array.weight_unit);
        waterUnits = this.context.getResources().getStringArray(R.array.water_unit);
        weightUnitIndex = AppPreferences.getInt("default_weight_unit", 0);
        waterUnitIndex = AppPreferences.getInt("default_water_unit", 0);
        expandedStates = new SparseBooleanArray();
        this.idealLabel = this.context.getString(R.string.label_ideal);
        this.criticalLabel = this.context.getString(R.string.label_critical);

    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position)
    {
        Interval interval = results.get(position);
        // getEnd must be a valid index into both the type array and the description array.
        holder.typeView.setText(resultTypes[interval.getEnd()]);
        holder.valueView.setText(TextInputUtils.formatDecimalOptional(interval.getWeight()));
        holder.descLayout.bindText(resultDescs[interval.getEnd()], expandedStates, position);
        // Unit and progress views are reset on every bind, because a recycled holder may still
        // show the unit or bar of a different result type.
        TextInputUtils.clearText(holder.unitView);
        holder.unitView.setVisibility(View.INVISIBLE);
        holder.progressView.setVisibility(View.GONE);

        if (interval.getEnd() == 0)
        {
            holder.progressView.setVisibility(View.VISIBLE);
            List<ColorRange> ranges = new ArrayList<>();
            // BMI bands run 0–18.4, 18.5–24.9, 25–29.9 and 30–45, each labelled from the
            // bmi_categories array in order.
            ranges.add(new ColorRange(0f, 18.4f, bmiCategories[0], AppThemeUtils.getResourceColor(context, R.color.color_less)));
            ranges.add(new ColorRange(18.5f, 24.9f, bmiCategories[1], AppThemeUtils.getResourceColor(context, R.color.color_ideal)));
            ranges.add(new ColorRange(25f, 29.9f, bmiCategories[2], AppThemeUtils.getResourceColor(context, R.color.color_high)));
            ranges.add(new ColorRange(30f, 45f, bmiCategories[3], AppThemeUtils.getResourceColor(context, R.color.color_very_high)));
            // The bar value is parsed back from the text just set on valueView, so it uses the
            // displayed, formatted number; that setText must stay before this line.
            holder.progressView.setValue(TextInputUtils.getFloatValue(holder.valueView));
            holder.progressView.setSegments(ranges);
        }

        if (interval.getEnd() == 5)
        {
            // 0.6 for an input of exactly 40 or of 50 and above, otherwise 0.5
            float maxValueFatRatio = (inputValue >= 40 && (inputValue <= 40 || inputValue >= 50)) ? 0.6f : 0.5f;
            holder.progressView.setVisibility(View.VISIBLE);
            List<ColorRange> ranges = new ArrayList<>();
            // There are two bands: ideal from 0 to the ratio, and critical from the ratio to 0.7.
            // For example, an input of 45 gives a split at 0.5.
            ranges.add(new ColorRange(0f, maxValueFatRatio, idealLabel, AppThemeUtils.getResourceColor(context, R.color.color_ideal)));
            ranges.add(new ColorRange(maxValueFatRatio, 0.7f, criticalLabel, AppThemeUtils.getResourceColor(context, R.color.color_high)));
            holder.progressView.setValue(TextInputUtils.getFloatValue(holder.valueView));
            holder.progressView.setSegments(ranges);
        }

        if (interval.getEnd() == 1)
        {
            holder.unitView.setVisibility(View.VISIBLE);
            // Types 1 and 4 replace the value text using formatDecimal rather than the optional
            // format set above. With a non-zero weight unit index, the stored kilogram value is
            // first passed through kgToLbs.
            holder.valueView.setText(TextInputUtils.formatDecimal((weightUnitIndex == 0) ? interval.getWeight() : UnitConverter
                    .kgToLbs(interval.getWeight())));
            holder.unitView.setText(weightUnits[weightUnitIndex]);
        }

        if (interval.getEnd() == 2)
        {
            holder.unitView.setVisibility(View.VISIBLE);
            holder.unitView.setText("%");

        }

        if (interval.getEnd() == 4)
        {
            holder.unitView.setVisibility(View.VISIBLE);
            holder.valueView.setText(TextInputUtils.formatDecimal((weightUnitIndex == 0) ? interval.getWeight() : UnitConverter
                    .kgToLbs(interval.getWeight())));
            holder.unitView.setText(weightUnits[weightUnitIndex]);
        }

        if (interval.getEnd() == 9)
        {
            holder.unitView.setVisibility(View.VISIBLE);
            holder.unitView.setText(R.string.label_calorie_unit);
        }

        if (interval.getEnd() == 10)
        {
            holder.unitView.setVisibility(View.VISIBLE);
            // Water keeps the optional decimal format; index 0 shows litres as stored, and any
            // other index converts with litresToFlOz.
            holder.valueView.setText(TextInputUtils.formatDecimalOptional((waterUnitIndex == 0) ? interval.getWeight() : UnitConverter
                    .litresToFlOz(interval.getWeight())));
            holder.unitView.setText(waterUnits[waterUnitIndex]);
        }

        if (interval.getEnd() == 11)
        {
            holder.unitView.setVisibility(View.VISIBLE);
            // The heart rate is truncated toward zero to a whole number, e.g. 72.8 shows as 72
            // bpm.
            TextInputUtils.setIntText(holder.valueView, (int) interval.getWeight());
            holder.unitView.setText(R.string.label_bpm);
        }

    }

    @Override
    public int getItemCount()
    {
        return results.size();
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_health_calculator_result_item, parent, false);
        return new ResultViewHolder(view);
    }

    static class ResultViewHolder extends RecyclerView.ViewHolder {

        TitleView typeView;
        TitleView valueView;
        LabelView unitView;
        ExpandableTextLayout descLayout;
        SegmentedProgressBarView progressView;

        ResultViewHolder(View itemView)
        {
            super(itemView);
            typeView = (TitleView) itemView.findViewById(R.id.calculation_type);
            valueView = (TitleView) itemView.findViewById(R.id.result_value);
            unitView = (LabelView) itemView.findViewById(R.id.result_unit);
            descLayout = (ExpandableTextLayout) itemView.findViewById(R.id.result_desc);
            progressView = (SegmentedProgressBarView) itemView.findViewById(R.id.segmented_result_view);
        }
    }
}
