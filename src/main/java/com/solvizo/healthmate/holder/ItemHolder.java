/*
 * Base for diary row holders: subclasses look up their views once when built, then bindItem fills
 * them for each item.
 */
package com.solvizo.healthmate.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvizo.healthmate.diary.entry.DiaryItem;

public abstract class ItemHolder extends RecyclerView.ViewHolder {
  ItemHolder(View view) {
    super(view);
  }

  public abstract void bindItem(DiaryItem item);
}
