/*
 * Binds the weight row: the current weight with its unit and, only when the entry carries a goal
 * label, that label with a progress bar. Row taps are forwarded to a ValueListener.
 */
package com.solvizo.healthmate.holder;

import android.content.Context;
import android.view.View;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.progress.LinearDeterminateProgressView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.diary.entry.DiaryItem;
import com.solvizo.healthmate.diary.entry.TagEntry;
import com.solvizo.healthmate.listener.ValueListener;

import app.core.text.TextInputUtils;

public class WeightHolder extends ItemHolder{

  private final Context context;
  private TitleView weightView;
  private LabelView weightUnitView;
  private LabelView weightGoalView;
  private LinearDeterminateProgressView progressView;

  public WeightHolder(Context context, View view, final ValueListener listener) {
    super(view);
    this.context = context;
    weightView = (TitleView) view.findViewById(R.id.weight);
    weightUnitView = (LabelView) view.findViewById(R.id.weight_unit);
    weightGoalView = (LabelView) view.findViewById(R.id.weight_goal_content);
    progressView = (LinearDeterminateProgressView) view.findViewById(R.id.progress_view);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onValueChanged(getAdapterPosition());
      }
    });
  }


  @Override
  public void bindItem(DiaryItem item) {
    TagEntry entryItem = (TagEntry) item;
    TextInputUtils.setFormattedFloat(weightView, entryItem.getSource().getWeight());
    String[] units = context.getResources().getStringArray(R.array.weight_unit);
    // getWeightUnit() indexes R.array.weight_unit directly and must be in range.
    weightUnitView.setText(units[entryItem.getSource().getWeightUnit()]);

    // A null label hides both goal views; both branches set visibility because a recycled holder
    // would otherwise keep a previous row's state.
    if (entryItem.getLabel() != null) {
      weightGoalView.setVisibility(View.VISIBLE);
      progressView.setVisibility(View.VISIBLE);
      weightGoalView.setText(entryItem.getLabel());
      // The bar's maximum is not set here, so getRatio() is read against whatever maximum the view
      // already has.
      progressView.setProgress(entryItem.getRatio());
    } else {
      progressView.setVisibility(View.GONE);
      weightGoalView.setVisibility(View.GONE);
    }
  }
}
