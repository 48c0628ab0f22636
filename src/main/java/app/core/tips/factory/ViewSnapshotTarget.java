package app.core.tips.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import app.core.text.AppThemeUtils;
import app.res.Color2;

/**
 * OverlayTarget that renders a snapshot of an arbitrary view. The snapshot is taken once the
 * view has been laid out, so later changes to the view are not reflected on the overlay until a
 * new snapshot is prepared.
 */
public class ViewSnapshotTarget extends OverlayTarget {
  private final View view;

  /**
   * @param view  The view to snapshot.
   * @param title Overlay title
   * @param description Overlay description
   */
  protected ViewSnapshotTarget(View view, CharSequence title,
      CharSequence description) {
    super(title, description);
    this.view = view;
    // With a null view, no styling is applied and prepare never calls back, because runWhenLaidOut
    // returns early.
    if (this.view == null) {
      return;
    }
    Context context = view.getContext();
    setShowOverlay(true);
    setBackgroundColor(AppThemeUtils.getBackgroundColor(context));
    setColorRes(Color2.transparent);
    setPrimaryColor(AppThemeUtils.getPrimaryColor(context));
    setHideUntilViewShown(false);
  }


  @Override public void prepare(final Runnable afterLoadRunnable) {
    LayoutUtils.runWhenLaidOut(view, new Runnable() {
      @Override public void run() {
        if (view == null || afterLoadRunnable == null) {
          return;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Bounds are in screen coordinates and are set even when the view has zero size.
        bounds =
            new Rect(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());

        // Bitmap.createBitmap throws for a zero width or height, so no snapshot is taken then and
        // the drawable keeps its earlier value.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
          // ARGB_8888 keeps transparency at 4 bytes per pixel: a 200x100 view takes 80,000 bytes.
          Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
              Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          view.draw(canvas);
          drawable = new BitmapDrawable(view.getContext().getResources(), bitmap);
          drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // The callback runs whether or not a snapshot was taken.
        afterLoadRunnable.run();
      }
    });
  }
}
