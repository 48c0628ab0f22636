/*
 * Static helpers that animate showing and hiding views, with no state shared between calls. The
 * circular reveals are centred on the view's right edge halfway down, with the view's diagonal as
 * the full radius. Fades and the slide drive alpha or translationY through ViewPropertyAnimator.
 * expand and collapse drive the layout height through heightAnimator and restore WRAP_CONTENT when
 * they finish. Most helpers read the view's current size, so they expect a view that has already
 * been laid out.
 */
package com.android.droidinfinity.commonutilities.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.droidinfinity.commonutilities.animation.reveal.RevealAnimator;
import com.android.droidinfinity.commonutilities.animation.reveal.RevealAnimatorBase;
import com.android.droidinfinity.commonutilities.animation.reveal.WrappedRevealAnimator;

/**
 * Small view animations: the search bar's reveal from its right edge, the suggestion list's
 * entrance, and fading a view in or out.
 */
public class ViewAnimations {

    /**
     * Reveals the bar as a circle growing from its right edge, at half its height.
     */
    public static void animateOpen(LinearLayout view, int duration) {
        // Width and height are read here, so a view that has not been laid out gets a zero radius
        // and no visible reveal.
        int cx = view.getWidth();
        int cy = view.getHeight() / 2;
        // The diagonal reaches the farthest corners from the centre point; for example, a 300×60
        // bar gives about 305.9, which covers (0,0) from (300,30).
        float radius = (float) Math.hypot(view.getWidth(), view.getHeight());
        Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, radius);
        view.setVisibility(View.VISIBLE);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * Hides the bar into its right edge; the listener hears the end.
     */
    public static void animateClose(LinearLayout view, AnimatorListenerAdapter listener) {
        int cx = view.getWidth();
        int cy = view.getHeight() / 2;
        float radius = (float) Math.hypot(view.getWidth(), view.getHeight());
        // The radius runs from the diagonal down to 0. Visibility is not changed here, so hiding
        // the bar at the end is left to the listener's onAnimationEnd.
        Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, radius, 0);
        // The duration is fixed at 300 ms, whereas animateOpen takes it from the caller.
        animator.setDuration(300);
        if (listener != null)
            animator.addListener(listener);
        animator.start();
    }

    public static RevealAnimatorBase createReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        // Only a view that implements RevealAnimator is passed as the target; any other view gets
        // null.
        RevealAnimator target = view instanceof RevealAnimator ? (RevealAnimator) view : null;
        return new WrappedRevealAnimator(animator, target);
    }

    public static void hideView(CoordinatorLayout view) {
        // INVISIBLE keeps the view's layout space, unlike the GONE set by hide.
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Fades the list in.
     */
    public static void showList(ListView list, int duration) {
        // Alpha is zeroed before the list becomes visible, so it never shows at full opacity
        // before the fade starts.
        list.setAlpha(0f);
        list.setVisibility(View.VISIBLE);
        list.animate().alpha(1f).setDuration(duration).start();
    }

    /**
     * Slides the list down from above its place.
     */
    public static void slideIn(ListView list, int duration) {
        list.setVisibility(View.VISIBLE);
        // The start offset is minus the current height; for example, a 400 px list starts at -400,
        // fully above its place. A height of 0 before layout gives no slide.
        list.setTranslationY(-list.getHeight());
        list.animate().translationY(0f).setDuration(duration).start();
    }

    public static void show(View view, int duration) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // Clearing the listener removes one that an earlier hide may have left on the view's
        // animator, which would otherwise set GONE when this fade-in ends.
        view.animate().alpha(1f).setDuration(duration).setListener(null).start();
    }

    public static void hide(final View view, int duration) {
        // GONE is set only when the fade finishes, so the surrounding layout closes up after the
        // view is invisible.
        view.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * Grows the view from no height to its measured height.
     */
    public static void expand(final View view, int duration) {
        // The view is measured at its parent's exact width with unbounded height to find its full
        // wrapped height, so the parent must exist and already have a width.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        ValueAnimator animator = heightAnimator(view, 0, targetHeight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The fixed pixel height is swapped back to WRAP_CONTENT at the end, so later
                // content changes can resize the view.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        // The height is forced to 0 before the view becomes visible, so the first frame shows
        // nothing.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Shrinks the view from its height to nothing, then hides it.
     */
    public static void collapse(final View view, int duration) {
        // The start value is the height from the view's last measure pass.
        ValueAnimator animator = heightAnimator(view, view.getMeasuredHeight(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                // The height goes back to WRAP_CONTENT after hiding, so a later expand or plain
                // show gets the full height.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    /** Animates the view's layout height from one value to another. */
    private static ValueAnimator heightAnimator(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer values, so the cast holds. Each frame writes the height
                // into the layout params and requests a new layout to apply it.
                view.getLayoutParams().height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        return animator;
    }
}
