/*
 * Binds one water-log row from a WeightEntry: the logged amount with its unit label, the amount
 * left, an achievement marker shown once nothing is left, and a button whose visibility depends on
 * the entry's name. Two separate click targets report to one SelectionListener, each with the
 * row's current adapter position.
 */
package com.solvizo.healthmate.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.diary.entry.DiaryEntry;
import com.solvizo.healthmate.diary.entry.WeightEntry;
import com.solvizo.healthmate.listener.SelectionListener;

import app.core.text.TextInputUtils;

public class WaterLogHolder extends WaterItemHolder {

  private final Context context;
  private TitleView waterLoggedView;
  private LabelView waterUnitView;
  private LabelView waterLeftView;
  private View achievementView;
  private ImageView shareButton;

  public WaterLogHolder(Context context, View rootView, final SelectionListener listener) {
    super(rootView);
    this.context = context;
    waterLoggedView = (TitleView) rootView.findViewById(R.id.water_logged);
    waterUnitView = (LabelView) rootView.findViewById(R.id.water_unit);
    waterLeftView = (LabelView) rootView.findViewById(R.id.water_left);
    achievementView = rootView.findViewById(R.id.achievement_view);
    shareButton = (ImageView) rootView.findViewById(R.id.share);
    // The button's own listener consumes its clicks, so they reach onItemRemoved and not the row's
    // onItemSelected.
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onItemRemoved(getAdapterPosition());
      }
    });
    rootView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onItemSelected(getAdapterPosition());
      }
    });
  }


  @Override
  public void bindWaterItem(DiaryEntry entry) {
    WeightEntry entryItem = (WeightEntry) entry;
    TextInputUtils.setFormattedFloat(waterLoggedView, entryItem.getWeight(), true);
    String[] units = context.getResources().getStringArray(R.array.water_unit);
    // getReps() is used as the index into R.array.water_unit and must be within its bounds.
    waterUnitView.setText(units[entryItem.getReps()]);
    TextInputUtils.setFormattedFloat(waterLeftView, entryItem.getDistance(), true);
    // The marker appears only when getDistance() is exactly 0.0f; a remaining amount of 0.001
    // keeps it hidden.
    achievementView.setVisibility((entryItem.getDistance() == 0.0f) ? View.VISIBLE : View.GONE);
    // The button is hidden for entries without a name and shown otherwise.
    if (entry.getName() == null) {
      // INVISIBLE, not GONE, so the button still takes up its space and the row layout does not
      // shift.
      shareButton.setVisibility(View.INVISIBLE);
    } else {
      shareButton.setVisibility(View.VISIBLE);
    }

  }
}
