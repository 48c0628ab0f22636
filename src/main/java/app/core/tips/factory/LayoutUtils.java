/*
 * Defers a Runnable until a view is laid out with nonzero width and height. If that already holds,
 * it runs at once; otherwise a one-shot global layout listener removes itself and then runs it.
 */
package app.core.tips.factory;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

public class LayoutUtils {
  /**
   * Run the provided Runnable when the view is fully laid out.
   */
  static void runWhenLaidOut(final View view, final Runnable runnable) {
    // With a null view or runnable nothing runs and no listener is registered.
    if (view == null || runnable == null) {
      return;
    }
    if (isLaidOut(view)) {
      runnable.run();
      return;
    }
    final ViewTreeObserver observer = view.getViewTreeObserver();
    observer.addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // The captured observer can die, and removing from a dead observer throws
            // IllegalStateException, so the view's current one is used.
            ViewTreeObserver viewTreeObserver =
                observer.isAlive()
                    ? observer : view.getViewTreeObserver();
            removeLayoutListener(viewTreeObserver, this);
            runnable.run();
          }
        });
  }

  public static void removeLayoutListener(
      ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener listener) {
    viewTreeObserver.removeOnGlobalLayoutListener(listener);
  }

  private static boolean isLaidOut(View view) {
    return ViewCompat.isLaidOut(view) && view.getWidth() > 0
        && view.getHeight() > 0;
  }


}
