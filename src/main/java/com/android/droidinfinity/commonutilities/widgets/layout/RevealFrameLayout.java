/*
 * Frame layout that, during a reveal, clips one chosen child to a circle whose radius an animator
 * sets through setRevealRadius. Calls must come in order: reveal() stores the target,
 * onRevealStart() turns clipping on, setRevealRadius() sets the radius and repaints the child's
 * bounds, and onRevealEnd() or onRevealCancel() turns clipping off and repaints those bounds once
 * more.
 */
package com.android.droidinfinity.commonutilities.widgets.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.droidinfinity.commonutilities.animation.reveal.RevealAnimator;

public class RevealFrameLayout extends android.widget.FrameLayout implements RevealAnimator {
    private float revealRadius;

    private RevealAnimator.RevealInfo revealTarget;
    private boolean revealing;
    /**
     * Holds the target child's bounds in this layout's coordinates; it is refreshed on each radius
     * change so that only that area is invalidated.
     */
    private final Rect hitRect = new Rect();
    private Path clipPath = new Path();

    public RevealFrameLayout(Context context) {
        this(context, null);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override public void onRevealEnd() {
        revealing = false;
        invalidate(hitRect);
    }

    @Override public void reveal(RevealAnimator.RevealInfo revealInfo) {
        this.revealTarget = revealInfo;
    }

    @Override public void onRevealStart() {
        revealing = true;
    }

    @Override public void onRevealCancel() {
        onRevealEnd();
    }

    @Override protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (revealing && child == revealTarget.getView()) {
            // Saving before the clip and restoring after it keeps the circle from applying to
            // siblings drawn after this child.
            int checkpoint = canvas.save();

            clipPath.reset();
            // The path is rebuilt on every draw of the target, so the circle always uses the
            // latest revealRadius.
            clipPath.addCircle(revealTarget.layerType, revealTarget.backgroundColor, revealRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);

            boolean result = super.drawChild(canvas, child, drawingTime);

            canvas.restoreToCount(checkpoint);

            return result;
        }

        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public float getRevealRadius() {
        return revealRadius;
    }

    @Override
    public void setRevealRadius(float revealRadius) {
        this.revealRadius = revealRadius;
        // This throws if reveal() has not supplied a target first.
        revealTarget.getView().getHitRect(hitRect);
        invalidate(hitRect);
    }
}
