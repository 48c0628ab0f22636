/*
 * Binds a diary row that shows a calorie amount against a reference value, as text and as a
 * horizontal progress bar, and forwards row taps to a ValueListener. Each bind sets every widget
 * the holder keeps, so a recycled view carries nothing over from its previous item.
 */
package com.solvizo.healthmate.holder;

import android.view.View;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.progress.LinearDeterminateProgressView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.diary.entry.DiaryItem;
import com.solvizo.healthmate.diary.entry.MeasureEntry;
import com.solvizo.healthmate.listener.ValueListener;

import app.core.text.TextInputUtils;

public class CaloriesRdiHolder extends ItemHolder {
  private TitleView caloriesView;
  private LabelView rdiView;
  private LinearDeterminateProgressView progressView;

  public CaloriesRdiHolder(View view, final ValueListener listener) {
    super(view);
    caloriesView = (TitleView) view.findViewById(R.id.calories);
    rdiView = (LabelView) view.findViewById(R.id.rdi);
    progressView = (LinearDeterminateProgressView) view.findViewById(R.id.progress_view);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // getAdapterPosition() is read at click time, not bind time, so it follows moves; it can
        // be RecyclerView.NO_POSITION while the row is being removed.
        listener.onValueChanged(getAdapterPosition());
      }
    });
  }


  @Override
  public void bindItem(DiaryItem item) {
    // Requires a MeasureEntry whose getRecord() is non-null.
    MeasureEntry entry =  (MeasureEntry) item;
    TextInputUtils.setIntText(caloriesView, entry.getDuration());
    // The same record value feeds both the reference label and progressView.setMax(), so the two always
    // agree.
    TextInputUtils.setIntText(rdiView, entry.getRecord().getCalories());
    progressView.setMax(entry.getRecord().getCalories());
    // getDuration() is used as the calorie figure, both as text and in progressView.setProgress().
    progressView.setProgress(entry.getDuration());
  }
}
