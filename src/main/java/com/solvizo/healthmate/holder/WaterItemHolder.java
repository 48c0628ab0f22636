/*
 * Base for water-log row holders, which bind a DiaryEntry rather than a DiaryItem and so sit
 * outside the ItemHolder family.
 */
package com.solvizo.healthmate.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvizo.healthmate.diary.entry.DiaryEntry;

public abstract class WaterItemHolder extends RecyclerView.ViewHolder {
  WaterItemHolder(View view) {
    super(view);
  }

  public abstract void bindWaterItem(DiaryEntry entryItem);
}
