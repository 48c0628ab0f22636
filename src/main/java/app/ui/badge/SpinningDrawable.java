/*
 * Paints a filled circle or rectangle whose colour follows the android state_checked flag.
 * onStateChange picks the checked or unchecked colour as a target and either animates currentColor
 * toward it with an ArgbEvaluator or sets it directly; draw paints currentColor combined with the
 * alpha from setAlpha. Duration and interpolators apply to the next state change.
 */
package app.ui.badge;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

/**
 * Background of the checkable views: a filled circle (or rectangle) in the checked or unchecked
 * colour, cross-fading between them when the checked state changes.
 */
public class SpinningDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean circle;
    private int checkedColor;
    private int uncheckedColor;
    /**
     * Off by default, so state changes switch colour at once until setAnimEnabled(true) is called.
     */
    private boolean animEnabled;
    private int animDuration = 300;
    private Interpolator inInterpolator;
    private Interpolator outInterpolator;
    private boolean checked;
    /**
     * The colour draw paints; it lags the target while an animation runs.
     */
    private int currentColor;
    private int drawableAlpha = 255;
    private ValueAnimator animator;

    public SpinningDrawable(Context context, boolean circle) {
        this.circle = circle;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setCheckedColor(int color) {
        checkedColor = color;
        // Only the colour of the current state is shown immediately; changing the other one waits
        // for the next state change.
        if (checked) currentColor = color;
        invalidateSelf();
    }

    public void setUncheckedColor(int color) {
        uncheckedColor = color;
        if (!checked) currentColor = color;
        invalidateSelf();
    }

    public void setAnimEnabled(boolean enabled) {
        animEnabled = enabled;
    }

    public void setAnimDuration(int duration) {
        animDuration = duration;
    }

    /**
     * Interpolators of the change to checked and of the change to unchecked.
     */
    public void setInterpolators(Interpolator in, Interpolator out) {
        inInterpolator = in;
        outInterpolator = out;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean nowChecked = false;
        for (int s : state) {
            if (s == android.R.attr.state_checked) {
                nowChecked = true;
                break;
            }
        }
        if (nowChecked == checked)
            return false;
        checked = nowChecked;
        int target = checked ? checkedColor : uncheckedColor;
        if (animator != null)
            animator.cancel();
        // A duration of 0 or less also takes the direct path.
        if (animEnabled && animDuration > 0) {
            // Starting from currentColor rather than the old target means an interrupted fade
            // continues from the colour on screen.
            animator = ValueAnimator.ofObject(new ArgbEvaluator(), currentColor, target);
            animator.setDuration(animDuration);
            // When the chosen interpolator is null, the animator keeps its default timing.
            Interpolator interpolator = checked ? inInterpolator : outInterpolator;
            if (interpolator != null)
                animator.setInterpolator(interpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentColor = (Integer) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
            animator.start();
        } else {
            currentColor = target;
            invalidateSelf();
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setColor(currentColor);
        // The colour's own alpha is scaled by the drawable alpha: colour alpha 128 with
        // setAlpha(128) draws at 64.
        paint.setAlpha(Color.alpha(currentColor) * drawableAlpha / 255);
        if (circle) {
            // The circle uses the shorter side, so 100 by 60 bounds get a radius of 30 centred in
            // them.
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
        } else {
            canvas.drawRect(bounds, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        drawableAlpha = alpha;
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
