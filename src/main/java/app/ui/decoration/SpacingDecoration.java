/*
 * Gives every RecyclerView item the same left and right inset, read once in pixels from a
 * dimension resource. Top and bottom are set from verticalSpacing, which stays 0.
 */
package app.ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A decoration that adds horizontal space on both sides of each item.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

  private int horizontalSpacing;
  private int verticalSpacing;

  public SpacingDecoration(Context ctx, int horizontalSpacingResId) {
    horizontalSpacing = ctx.getResources().getDimensionPixelSize(horizontalSpacingResId);
    verticalSpacing = 0;
  }

  @Override
  public void getItemOffsets(
      Rect outR, View view, RecyclerView parent, RecyclerView.State state) {
    outR.bottom = outR.top = verticalSpacing;
    outR.right = outR.left = horizontalSpacing;
  }

}
