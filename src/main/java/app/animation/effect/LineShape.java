/*
 * Draws a horizontal line across the shape's vertical centre, split into equal-width segments, one
 * per colour in order.
 */
package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

public class LineShape extends Shape {

    private float strokeWidth;
    private int[] colors;

    public LineShape(float strokeWidth, int[] colors) {
        this.strokeWidth = strokeWidth;
        this.colors = colors;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // With 4 colours and a width of 200, each segment is 50 px wide; an empty array draws
        // nothing, since the loop never runs.
        float mult = (1f / (float) colors.length);
        paint.setStrokeWidth(strokeWidth);
        int ctr = 0;
        for (int i : colors) {
            paint.setColor(i);
            // The pre-increment makes each segment end exactly where the next one starts.
            canvas.drawLine(ctr * mult * getWidth(), (float) getHeight() / 2, ++ctr * mult * getWidth(), (float) getHeight() / 2, paint);
        }
    }
}
