/*
 * Binds the water-goal row: the goal amount, the logged amount with its unit label, and a progress
 * bar that runs from zero to the goal. getDetail() supplies the goal and the unit, and getTarget()
 * supplies the logged amount when there is one. Row taps go to a ValueListener.
 */
package com.solvizo.healthmate.holder;

import android.content.Context;
import android.view.View;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.progress.LinearDeterminateProgressView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.diary.entry.DiaryItem;
import com.solvizo.healthmate.diary.entry.GoalEntry;
import com.solvizo.healthmate.listener.ValueListener;

import app.core.text.TextInputUtils;

public class WaterGoalHolder extends ItemHolder {

  /**
   * Kept only to load the R.array.water_unit strings during binding.
   */
  private final Context context;
  private TitleView waterLoggedView;
  private LabelView waterUnitView;
  private LabelView goalWaterIntakeView;
  private LinearDeterminateProgressView progressView;

  public WaterGoalHolder(Context context, View view, final ValueListener listener) {
    super(view);
    this.context = context;
    waterLoggedView = (TitleView) view.findViewById(R.id.water_logged);
    waterUnitView = (LabelView) view.findViewById(R.id.water_unit);
    goalWaterIntakeView = (LabelView) view.findViewById(R.id.goal_water_intake);
    progressView = (LinearDeterminateProgressView) view.findViewById(R.id.progress_view);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onValueChanged(getAdapterPosition());
      }
    });
  }


  @Override
  public void bindItem(DiaryItem diaryItem) {
    GoalEntry entryItem = (GoalEntry) diaryItem;
    // The goal text and progressView.setMax() both take getDetail().a(), whether or not a target
    // exists.
    TextInputUtils.setFormattedFloat(goalWaterIntakeView, entryItem.getDetail().getAmount(), true);
    progressView.setMax(entryItem.getDetail().getAmount());
    // With no target, the row reads as nothing logged yet: text 0 and progress 0, while the goal
    // still sets the bar's maximum. For a goal of 2000, the bar's max is 2000 and its progress is
    // 0.
    if (entryItem.getTarget() == null) {
      TextInputUtils.setIntText(waterLoggedView, 0);
      String[] units = context.getResources().getStringArray(R.array.water_unit);
      // getUnit() indexes the string array directly, so it must lie within the array's bounds or
      // this throws ArrayIndexOutOfBoundsException.
      waterUnitView.setText(units[entryItem.getDetail().getUnit()]);
      progressView.setProgress(0.0f);
    } else {
      TextInputUtils.setFormattedFloat(waterLoggedView, entryItem.getTarget().getAmount(), true);
      String[] units = context.getResources().getStringArray(R.array.water_unit);
      waterUnitView.setText(units[entryItem.getDetail().getUnit()]);
      progressView.setProgress(entryItem.getTarget().getAmount());
    }

  }
}
