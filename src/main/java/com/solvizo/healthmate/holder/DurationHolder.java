/*
 * Shows a reminder's duration split into two zero-padded fields, hours and minutes, and passes row
 * taps to a ValueListener.
 */
package com.solvizo.healthmate.holder;

import android.view.View;

import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.diary.entry.DiaryItem;
import com.solvizo.healthmate.diary.entry.ReminderEntry;
import com.solvizo.healthmate.listener.ValueListener;

import java.util.Locale;

public class DurationHolder extends ItemHolder {
  private TitleView hoursView;
  private TitleView minutesView;

  public DurationHolder(View view, final ValueListener listener) {
    super(view);
    hoursView = (TitleView) view.findViewById(R.id.hours);
    minutesView = (TitleView) view.findViewById(R.id.minutes);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onValueChanged(getAdapterPosition());
      }
    });
  }


  @Override
  public void bindItem(DiaryItem item) {
    ReminderEntry entry =  (ReminderEntry) item;

    long duration = entry.getItem().getDuration();
    // Duration is in milliseconds: 5,400,000 ms is 90 whole minutes, so minutes = 30 and hours =
    // 1, shown as 01 and 30. Seconds are dropped, and hours wrap at 24, so 25 hours shows as 01.
    int minutes = (int) ((duration / (1000 * 60)) % 60);
    int hours   = (int) ((duration / (1000 * 60 * 60)) % 24);

    hoursView.setText(String.format(Locale.getDefault(), "%02d",hours));
    minutesView.setText(String.format(Locale.getDefault(), "%02d",minutes));
  }
}
