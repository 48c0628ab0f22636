/*
 * Draws a diagonal band across the top-right square of the view, sized to its shorter side, and
 * writes the view's text along the band's centre line. super.onDraw is not called, so the text
 * shows only on the band.
 */
package common.core.base.library.widgets.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.core.text.AppThemeUtils;

/**
 * Corner ribbon: a diagonal band across the top-right corner in the accent colour, with the text
 * written along it.
 */
public class BaseSlantedText extends AppCompatTextView {
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path band = new Path();

    public BaseSlantedText(Context context) {
        super(context);
        init();
    }

    public BaseSlantedText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseSlantedText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bandPaint.setColor(AppThemeUtils.getAccentColor(getContext()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The ribbon fills a square in the top-right corner, the size of the shorter side.
        float size = Math.min(w, h);
        // The band's width is half the view's shorter side.
        float bandWidth = size / 2f;
        band.reset();
        // Example: for a 100 by 80 view, size is 80 and bandWidth is 40, so the band runs through
        // (20,0), (60,0), (100,40) and (100,80).
        band.moveTo(w - size, 0);
        band.lineTo(w - size + bandWidth, 0);
        band.lineTo(w, size - bandWidth);
        band.lineTo(w, size);
        band.close();
        canvas.drawPath(band, bandPaint);

        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        textPaint.setTypeface(getTypeface());
        // This places the text centre on the band's centre line. In the example above, mid is 30,
        // the text is centred at (70,30), and that point lies on the line from (40,0) to (100,60).
        float mid = (size - bandWidth / 2f) / 2f;
        canvas.save();
        canvas.translate(w - mid, mid);
        // Rotating 45 degrees lines the text up with the band, which runs down and to the right.
        canvas.rotate(45);
        // Moves the baseline so that the glyphs are centred vertically on the band's centre line,
        // not sitting above it.
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2f;
        canvas.drawText(getText().toString(), 0, baseline, textPaint);
        canvas.restore();
    }
}
