/*
 * Animates a view moving toward a target view and then reveals the target with a growing circle.
 * animateTransition first sets the shared startDuration and endDuration from the geometry, so the
 * duration getters are only meaningful after it runs. animateToTarget then scales and shifts the
 * view over startDuration. When that ends, revealView starts a circular reveal on the target,
 * centred where the shifted view sits, over endDuration. RevealListener hides the moving view when
 * the reveal starts and reports completion; a colour task may repaint the target afterwards.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import app.animation.view.ViewAnimator;
import app.core.text.AppThemeUtils;

import com.android.droidinfinity.commonutilities.animation.reveal.RevealAnimatorBase;
import com.android.droidinfinity.commonutilities.utils.ViewAnimations;

public class CircleRevealHelper {
    /**
     * These interpolators are static, so every instance shares them.
     */
    final static Interpolator decelerateInterpolator = new DecelerateInterpolator();
    final static Interpolator accelerateInterpolator = new AccelerateInterpolator();
    final static Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

    private long startDuration, endDuration;

    /**
     * Adds each ancestor's left edge, recursing up until the parent is the root view, to get a
     * left position in root coordinates.
     */
    public static int getAbsoluteLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getAbsoluteLeft((View) myView.getParent());
    }

    public static int getAbsoluteTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getAbsoluteTop((View) myView.getParent());
    }

    /**
     * Splits the total duration between the move and the reveal, in proportion to 1.5 × the larger
     * offset and the larger target side. Example: offsets 40 and 10 with a 200×100 target and a
     * duration of 1000 give 60 and 200, so start = 60/260 × 1000 = 230 ms and end = 769 ms.
     * Truncation can make the two parts sum to slightly less than the duration. If both terms are
     * 0, NaN casts to 0, so both durations are 0.
     */
    private void computeDurations(View view, View target, long duration) {
        int offsetX = getOffsetX(view, target);
        int offsetY = getOffsetY(view, target);
        int rXOffset = Math.abs(offsetX);
        int rYOffset = Math.abs(offsetY);
        float revealXRatio = 1.5f * Math.max(rXOffset, rYOffset);
        float sizeRatio = 1.0f * Math.max(Math.abs(target.getWidth()), Math.abs(target.getHeight()));
        startDuration = (long) ((revealXRatio / (revealXRatio + sizeRatio)) * duration);
        endDuration = (long) ((sizeRatio / (revealXRatio + sizeRatio)) * duration);
    }

    /**
     * The fade runs over endDuration and makes the view visible as soon as the fade starts, so the
     * view can have alpha 0 while hidden.
     */
    void fadeIn(final View view) {
        view.animate()
                .alpha(1.0f)
                .setDuration(getEndDuration())
                .setInterpolator(accelerateDecelerateInterpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) { }
                }).start();
    }

    long getStartDuration() {
        return startDuration;
    }

    long getEndDuration() {
        return endDuration;
    }

    /**
     * Moves the view's centre toward the target's centre, limited by two clamps; equal centres
     * give 0.
     */
    int getOffsetX(View view, View target) {
        int viewWidth = view.getWidth();
        int viewX1 = getAbsoluteLeft(view);
        int viewX2 = viewX1 + viewWidth;
        int viewX = viewX1 + (viewWidth / 2);
        int targetWidth = target.getWidth();
        int targetX1 = getAbsoluteLeft(target);
        int targetX2 = targetX1 + targetWidth;
        int targetX = targetX1 + (targetWidth / 2);
        // Example: a view at x 300–400 (centre 350) and a target at x 0–200 (centre 100) give
        // -250, clamped to -100. The right edges differ by 200, which exceeds 100, so the result
        // becomes -(200 + 50) = -250.
        if (viewX > targetX) {
            int offset = (targetX - viewX);
            if ((-offset) >= viewWidth)
                offset = -viewWidth;

            int diff = viewX2 - targetX2;
            if (-offset < diff)
                offset = -(diff + (viewWidth / 2));

            return offset;
        } else if (viewX < targetX) {
            int offset = targetX - viewX;
            if (offset > viewWidth)
                offset = viewWidth;

            // If the offset overshoots the gap between the left edges, it becomes that gap plus
            // half the view width.
            if (offset > targetX1 - viewX1)
                offset = targetX1 - viewX1 + (viewWidth / 2);

            return offset;
        }
        return 0;
    }

    /**
     * Gives the shifted view's centre in the target's own coordinates, which the reveal uses as
     * its centre.
     */
    int getRevealX(View view, View target) {
        int offsetX = getOffsetX(view, target);
        return (getAbsoluteLeft(view) - getAbsoluteLeft(target)) + (view.getWidth() / 2) + offsetX;
    }

    int getOffsetY(View view, View target) {
        int viewHeight = view.getHeight();
        int viewY1 = getAbsoluteTop(view);
        int viewY2 = viewY1 + viewHeight;
        int viewY = viewY1 + (viewHeight / 2);
        int targetHeight = target.getHeight();
        int targetY1 = getAbsoluteTop(target);
        int targetY2 = targetY1 + targetHeight;
        int targetY = targetY1 + (targetHeight / 2);
        // Vertical shifts are limited to one eighth of the view height before the edge rule is
        // applied. Unlike the horizontal rule, it adds no half-size term.
        if (viewY > targetY) {
            int offset = (targetY - viewY);

            if ((-offset) >= viewHeight / 8)
                offset = -viewHeight / 8;

            int diff = viewY2 - targetY2;
            if (-offset < diff)
                offset = -diff;

            return offset;
        } else if (viewY < targetY) {
            int offset = targetY - viewY;

            // Example: a view at y 0–80 (centre 40) and a target at y 200–300 (centre 250) give
            // 210, cut to 10. 10 is below the 200 gap between the top edges, so the result is 200.
            if (offset >= viewHeight / 8)
                offset = viewHeight / 8;

            if (offset < targetY1 - viewY1)
                offset = targetY1 - viewY1;

            return offset;
        }
        return 0;
    }

    int getRevealY(View view, View target) {
        int offsetY = getOffsetY(view, target);
        return (getAbsoluteTop(view) - getAbsoluteTop(target)) + (view.getHeight() / 2) + offsetY;
    }

    /**
     * Needs computeDurations to have run, because the reveal length is endDuration.
     */
    final void revealView(View view, final View target, final int backgroundColor, final RevealCallback callback) {
        // -1 means: keep the target's background as it is
        if (backgroundColor != -1)
            target.setBackgroundColor(AppThemeUtils.getAccentColor(target.getContext()));
        // The circle starts at half the view's width, matching the view's size, and grows to half
        // the target's diagonal.
        RevealAnimatorBase revealAnimator = ViewAnimations.createReveal(target,
                getRevealX(view, target),
                getRevealY(view, target),
                view.getWidth() / 2,
                (float) Math.hypot(target.getWidth(), target.getHeight()) / 2);
        target.setVisibility(View.VISIBLE);
        revealAnimator.setInterpolator(accelerateInterpolator);
        // The listener keeps backgroundColor and the target so it can schedule the later repaint.
        RevealListener listener = new RevealListener(this, callback, backgroundColor, target);
        revealAnimator.setCallback(listener);
        if (target.getVisibility() == View.VISIBLE) {
            revealAnimator.setDuration((int) getEndDuration());
            revealAnimator.start();
            target.setEnabled(true);
        }
    }

    /**
     * Both bringTarget and animationListener may be null; each is checked before use.
     */
    public void animateTransition(final View view, final View target, long duration, int backgroundColor, final View bringTarget, final ViewAnimator.AnimationListener animationListener) {
        computeDurations(view, target, duration);
        animateToTarget(view, target, new TransitionCallbacks() {
            @Override
            public void onStart() {
                if (bringTarget != null)
                    fadeIn(bringTarget);
                if (animationListener != null)
                    animationListener.onStart();
            }

            @Override
            public void onEnd() {
                // The reveal starts only after the move has ended, so the two phases run one after
                // the other.
                revealView(view, target, backgroundColor, new RevealCallback() {
                    @Override
                    public void onHidden() {
                        // Hides the moving view at the start of the reveal, so the circle replaces
                        // it.
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onComplete() {
                        if (animationListener != null)
                            animationListener.onEnd();
                    }
                });
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRepeat() {

            }
        });
    }

    /**
     * Offsets are recomputed from the current layout and applied as absolute translations, scaled
     * by 1.2 over startDuration.
     */
    final void animateToTarget(View view, View target, final TransitionCallbacks callbacks) {
        view.animate()
                .scaleX(1.2f)
                .scaleY(1.2f)
                .translationX(getOffsetX(view, target))
                .translationY(getOffsetY(view, target))
                .setInterpolator(accelerateInterpolator)
                .setDuration(getStartDuration())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        callbacks.onStart();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        callbacks.onEnd();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        callbacks.onCancel();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        callbacks.onRepeat();
                    }
                })
                .start();
    }

    /**
     * onHidden is called when the reveal starts, and onComplete when it ends.
     */
    interface RevealCallback {
        void onHidden();

        void onComplete();
    }

    interface TransitionCallbacks {
        void onStart();

        void onEnd();

        void onCancel();

        void onRepeat();
    }

    /**
     * Bridges the reveal animator's callbacks to a RevealCallback and handles the delayed colour
     * change.
     */
    private static class RevealListener implements RevealAnimatorBase.AnimatorCallback {
        private final View view;
        private final RevealCallback callback;
        private final CircleRevealHelper helper;
        private final int color;

        RevealListener(CircleRevealHelper helperObject, RevealCallback callbackObject, int backgroundColor, View target) {
            helper = helperObject;
            callback = callbackObject;
            color = backgroundColor;
            view = target;
        }

        @Override
        public void onStart() {
            callback.onHidden();
            if (color != -1)
                view.postDelayed(new RevealColorTask(this), (long) (1.25 * helper.getEndDuration()));
        }

        @Override
        public void onEnd() {
            callback.onComplete();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onRepeat() {

        }

        /**
         * Holds the listener so that, when run, it can read the target view and colour.
         */
        private static class RevealColorTask implements Runnable {
            private final RevealListener listener;

            RevealColorTask(RevealListener listenerObj) {
                listener = listenerObj;
            }

            @Override
            public void run() {
                listener.view.setBackgroundColor(listener.color);
            }
        }
    }
}
