/*
 * Draws a pill-shaped track across the whole view in the accent colour at low alpha. It then
 * overdraws the part from the left edge to width × progress / max in the full accent colour.
 * Progress is held as a float, and the int setter converts it.
 */
package app.core.ui.common.widgets.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.core.text.AppThemeUtils;

/**
 * Horizontal determinate progress bar: a faint track filled from the left by progress / max in the
 * accent colour.
 */
public class LinearDeterminateProgressBase extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float max = 100f;
    private float progress;

    public LinearDeterminateProgressBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearDeterminateProgressBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int color = AppThemeUtils.getAccentColor(context);
        progressPaint.setColor(color);
        // Alpha 60 of 255 (about 24%) in the same hue, so the unfilled track reads as a faint
        // version of the fill.
        trackPaint.setColor(Color.argb(60, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress((float) progress);
    }

    public float getMax() {
        return max;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the height makes both ends fully round.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // The same clamping as the arc gauge applies. For example, 30 of 120 on a 400px view gives
        // 0.25, so the fill's right edge is at 100px. The rect is reused, so only its right edge
        // changes from the track's.
        float fraction = max > 0 ? Math.min(1f, Math.max(0f, progress / max)) : 0f;
        rect.right = getWidth() * fraction;
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }
}
