/*
 * Spreads the range from the first segment's start to the last segment's end across the view
 * width. Each ColorRange is drawn as a rectangle in the middle third of the height, with its label
 * centred below it, and a 4px marker is drawn at the clamped value. Only the first and last
 * segments set the range, so the list is expected in ascending order.
 */
package app.core.ui.common.widgets.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.core.common.base.model.ColorRange;

/**
 * Bar of coloured, labelled segments (one per ColorRange, widths proportional to their spans)
 * with a marker at the current value.
 */
public class SegmentedProgressBase extends View {
    private final List<ColorRange> segments = new ArrayList<>();
    private final Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value;

    public SegmentedProgressBase(Context context) {
        this(context, null);
    }

    public SegmentedProgressBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        markerPaint.setColor(Color.DKGRAY);
    }

    public void setSegments(List<ColorRange> segments) {
        this.segments.clear();
        // The ranges are copied into the view's own list, so later changes to the caller's list do
        // not affect drawing; null simply clears it.
        if (segments != null) this.segments.addAll(segments);
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (segments.isEmpty()) return;
        float min = segments.get(0).getStart();
        float max = segments.get(segments.size() - 1).getEnd();
        // Returns when the span is zero or negative, which also avoids dividing by zero below.
        if (max <= min) return;
        float width = getWidth();
        float barTop = getHeight() / 3f, barBottom = getHeight() * 2f / 3f;
        for (ColorRange range : segments) {
            // Example: ranges 0-18.5, 18.5-25 and 25-40 on a 300px view map to 0-138.75,
            // 138.75-187.5 and 187.5-300px.
            float left = (range.getStart() - min) / (max - min) * width;
            float right = (range.getEnd() - min) / (max - min) * width;
            segmentPaint.setColor(range.getColor());
            canvas.drawRect(left, barTop, right, barBottom, segmentPaint);
            if (range.getLabel() != null) {
                // Subtracting descent places the text so its descenders end at the view's bottom
                // edge.
                canvas.drawText(range.getLabel(), (left + right) / 2f, getHeight() - textPaint.descent(), textPaint);
            }
        }
        // The value is clamped to the range so the marker stays on the bar. For example, 50 with a
        // max of 40 lands at the right edge.
        float x = (Math.max(min, Math.min(max, value)) - min) / (max - min) * width;
        canvas.drawRect(x - 2f, 0, x + 2f, barBottom, markerPaint);
    }
}
