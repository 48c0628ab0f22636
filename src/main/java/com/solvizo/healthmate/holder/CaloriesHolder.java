/*
 * Binds a diary row that shows a single integer calorie count, and reports taps on the whole row
 * to a ValueListener with the row's adapter position.
 */
package com.solvizo.healthmate.holder;

import android.view.View;

import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.diary.entry.DiaryItem;
import com.solvizo.healthmate.diary.entry.NoteEntry;
import com.solvizo.healthmate.listener.ValueListener;

import app.core.text.TextInputUtils;

public class CaloriesHolder extends ItemHolder {
  private TitleView caloriesView;

  public CaloriesHolder(View view, final ValueListener listener) {
    super(view);
    caloriesView = (TitleView) view.findViewById(R.id.calories);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onValueChanged(getAdapterPosition());
      }
    });
  }


  @Override
  public void bindItem(DiaryItem item) {
    // The adapter must pass a NoteEntry here; any other DiaryItem type throws ClassCastException
    // at this cast.
    NoteEntry noteEntry =  (NoteEntry) item;
    TextInputUtils.setIntText(caloriesView, noteEntry.getCount());
  }
}
