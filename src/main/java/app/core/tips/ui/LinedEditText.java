/*
 * Draws evenly spaced horizontal rules under the text of an editable field, starting at the first
 * line's baseline and repeating every line height, then lets the normal text drawing run on top.
 */
package app.core.tips.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.core.text.AppThemeUtils;

/**
 * Subclass of {@link k} that draws lines in between the text lines.
 */
public class LinedEditText extends AppCompatEditText {

    /**
     * Static, so every instance shares one paint, and the color set by the most recently
     * constructed instance applies to all of them.
     */
    private static Paint linePaint;

    static {
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
    }

    private Rect bounds = null;

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new Rect();
        linePaint.setColor(AppThemeUtils.getSecondaryTextColor(context));
        setTypeface(AppThemeUtils.getRegularTypeface(context));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int baseline = getLineBounds(0, bounds);
        int lineHeight = getLineHeight();
        // Draws at least enough rules to fill the view: with height 400 and line height 50 that is
        // 8, even when the text has only 3 lines.
        int lineCount = Math.max(getLineCount(), getHeight() / lineHeight);
        for (int i = 0; i < lineCount; ++i) {
            canvas.drawLine(bounds.left, baseline + i * lineHeight, bounds.right, baseline + i * lineHeight, linePaint);
        }
        super.onDraw(canvas);
    }
}
