/*
 * Draws a gauge inside a square whose side is the smaller of the view's width and height. A light
 * grey track covers 270 degrees, and a second arc over it sweeps the same way for progress / max.
 * The value and its label are drawn in the centre. Setters only store the value and invalidate,
 * and onDraw recomputes all geometry from the current size, so no layout state is cached.
 */
package app.core.ui.common.widgets.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Gauge drawn as a 270 degree arc: a grey track, an arc coloured for progress / max, and the
 * progress value with its label in the middle.
 */
public class ArcProgressBase extends View {
    /**
     * Canvas angles run clockwise from 3 o'clock. Starting at 135 (lower left) and sweeping 270
     * ends at 405, which is 45 (lower right), leaving the gap at the bottom.
     */
    private static final float SWEEP = 270f;
    private static final float START = 135f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float max = 100f;
    private int progress;
    private String label = "";

    public ArcProgressBase(Context context) {
        this(context, null);
    }

    public ArcProgressBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        // Copies style, round cap and stroke width so the progress arc lies exactly on the track;
        // only the colour differs.
        arcPaint.set(trackPaint);
        arcPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setArcColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public float getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by a full stroke width keeps the half-stroke and the round caps inside the
        // view.
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(bounds, START, SWEEP, false, trackPaint);
        // Progress is clamped to 0..1 and a max of zero or less gives 0, which avoids a division
        // by zero. For example, 50 of 200 gives 0.25, a 67.5 degree sweep, and 150 of 100 gives a
        // full 270.
        float fraction = max > 0 ? Math.min(1f, Math.max(0f, progress / max)) : 0f;
        canvas.drawArc(bounds, START, SWEEP * fraction, false, arcPaint);
        // Text scales with the square: a 200px view draws the value at 40px on the centre baseline
        // and the label at 20px, about 33px lower.
        textPaint.setTextSize(size / 5f);
        canvas.drawText(String.valueOf(progress), bounds.centerX(), bounds.centerY(), textPaint);
        textPaint.setTextSize(size / 10f);
        canvas.drawText(label, bounds.centerX(), bounds.centerY() + size / 6f, textPaint);
    }
}
