/*
 * Fills a circle with liquid up to a level set by progress (clamped to 0-100), with a sine-wave
 * surface. An animator created on attach cycles a phase from 0 to 2π every 1500ms, repeating
 * without end. Each update stores the phase and invalidates, so onDraw shifts the wave and it
 * appears to roll. Detaching cancels the animator, and each new attach creates a fresh one.
 */
package app.core.ui.common.widgets.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.core.text.AppThemeUtils;

/**
 * Circle filled with liquid up to the progress level (0-100); the surface is a sine wave that
 * rolls while the view is attached.
 */
public class LiquidProgressBase extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    private float progress;
    private float phase;
    private ValueAnimator waveAnimator;

    public LiquidProgressBase(Context context) {
        this(context, null);
    }

    public LiquidProgressBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiquidProgressBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int color = AppThemeUtils.getAccentColor(context);
        wavePaint.setColor(color);
        borderPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);
    }

    public void setProgress(float progress) {
        // The clamp keeps the computed level between the circle's bottom and top.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        waveAnimator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        waveAnimator.setDuration(1500);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        waveAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (waveAnimator != null) waveAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) return;
        // The radius is reduced by the border stroke so the circle and its outline fit inside the
        // smaller side.
        float radius = size / 2f - borderPaint.getStrokeWidth();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // This is the y of the surface. Progress 0 gives cy + radius (the bottom), 100 gives cy -
        // radius (the top), and 50 gives cy. With radius 100, progress 25 puts the surface 50px
        // below the centre.
        float level = cy + radius - 2 * radius * progress / 100f;
        // The wave is flattened at exactly empty or full, so nothing ripples at the bottom or top
        // edge. Otherwise the amplitude is radius / 12, about 8.3px for radius 100.
        float amplitude = progress > 0 && progress < 100 ? radius / 12f : 0f;
        wavePath.reset();
        // The shape starts at bottom left, follows the wave across, drops to bottom right and
        // closes. It is a rectangle with a wavy top, which the circle clip then trims.
        wavePath.moveTo(cx - radius, cy + radius);
        // The path is sampled every 4px. The angle runs from 0 to 2π across the diameter, plus the
        // phase, so exactly one wave period spans the circle. The last sample can fall short of
        // the right edge, and the lineTo after the loop covers that.
        for (float x = cx - radius; x <= cx + radius; x += 4f) {
            double angle = (x - cx + radius) / (2 * radius) * 2 * Math.PI + phase;
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        wavePath.lineTo(cx + radius, cy + radius);
        wavePath.close();
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // save and restore limit the circle clip to the liquid, so the border drawn afterwards is
        // not clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, borderPaint);
    }
}
