/*
 * Draws a checkbox-style mark that follows the android state_checked flag. onStateChange sets a
 * target of 0 or 1 and either animates the shared progress field toward it or sets it at once.
 * draw reads progress to choose between a plain outline and a filled box with a tick whose fill
 * alpha scales with progress. Size and colours are fixed by Builder, which reads the display
 * density and theme and calls the private constructor from build.
 */
package app.ui.badge;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Check-box button: a rounded box outline that fills with the accent colour and shows a tick when
 * checked, animating between the two.
 */
public class RingDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private final float strokeSize;
    private final float cornerRadius;
    private final int checkedColor;
    private final int uncheckedColor;
    private boolean animEnabled = true;
    private boolean inEditMode;
    private boolean checked;
    /**
     * Ranges from 0 (outline only) to 1 (fully filled); values in between exist only while an
     * animation runs.
     */
    private float progress;
    private ValueAnimator animator;

    private RingDrawable(int size, float strokeSize, float cornerRadius, int checkedColor, int uncheckedColor) {
        this.size = size;
        this.strokeSize = strokeSize;
        this.cornerRadius = cornerRadius;
        this.checkedColor = checkedColor;
        this.uncheckedColor = uncheckedColor;
    }

    public void setAnimEnabled(boolean animEnabled) {
        this.animEnabled = animEnabled;
    }

    public void setInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * Returning false when the checked flag has not changed tells the framework nothing needs
     * redrawing, and avoids restarting the animation on unrelated state changes such as pressed or
     * focused.
     */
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
        float target = checked ? 1f : 0f;
        // Cancelling first stops an older animator from writing progress alongside the new one.
        if (animator != null)
            animator.cancel();
        if (animEnabled && !inEditMode) {
            // Animating from the current progress rather than from 0 or 1 lets a reversal resume
            // smoothly: unchecking at progress 0.4 runs 0.4 to 0 over the 200 ms.
            animator = ValueAnimator.ofFloat(progress, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
            animator.start();
        } else {
            // In edit mode, or with animation disabled, the final state is applied in one step.
            progress = target;
            invalidateSelf();
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float half = strokeSize / 2f;
        // The box is inset by half the stroke on every side so the stroke stays inside a size by
        // size square centred in the bounds; with size 36 and stroke 4, the box is 32 wide and
        // starts 16 px left of centre.
        float left = bounds.exactCenterX() - size / 2f + half;
        float top = bounds.exactCenterY() - size / 2f + half;
        RectF box = new RectF(left, top, left + size - strokeSize, top + size - strokeSize);
        paint.setStrokeWidth(strokeSize);
        if (progress <= 0f) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(uncheckedColor);
            canvas.drawRoundRect(box, cornerRadius, cornerRadius, paint);
            return;
        }
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(checkedColor);
        // At progress 0.5 the fill is drawn with alpha 127; the alpha is set back to 255 right
        // after so the white tick stays opaque.
        paint.setAlpha((int) (255 * progress));
        canvas.drawRoundRect(box, cornerRadius, cornerRadius, paint);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        Path tick = new Path();
        // The tick is three points given as fractions of the box, so it scales with size.
        tick.moveTo(box.left + box.width() * 0.2f, box.top + box.height() * 0.5f);
        tick.lineTo(box.left + box.width() * 0.42f, box.top + box.height() * 0.72f);
        tick.lineTo(box.left + box.width() * 0.8f, box.top + box.height() * 0.3f);
        canvas.drawPath(tick, paint);
    }

    @Override
    public void setAlpha(int alpha) {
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

    public static class Builder {
        private final int size;
        private final float strokeSize;
        private final float cornerRadius;
        private final int checkedColor;
        private final int uncheckedColor;

        /**
         * Colours come from the theme: colorAccent when checked, the secondary text colour
         * (colorControlNormal) when not.
         */
        public Builder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            float density = context.getResources().getDisplayMetrics().density;
            // At density 2 this gives a 36 px box with a 4 px stroke and a 4 px corner radius.
            size = Math.round(18 * density);
            strokeSize = 2 * density;
            cornerRadius = 2 * density;
            // The two attributes are read from the context theme; the fallback colours apply when
            // the theme does not define them.
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent, android.R.attr.colorControlNormal});
            checkedColor = a.getColor(0, 0xFF009688);
            uncheckedColor = a.getColor(1, 0x8A000000);
            a.recycle();
        }

        public RingDrawable build() {
            return new RingDrawable(size, strokeSize, cornerRadius, checkedColor, uncheckedColor);
        }
    }
}
