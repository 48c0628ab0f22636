/*
 * Draws a filled circle in a single colour and can put a centred white text or a centred done icon
 * on top of it. The colour starts as the theme accent, the text starts as null and showCheck
 * starts as false, so by default only the circle is drawn. onDraw draws the circle and then picks
 * at most one overlay: text when text is set and showCheck is off, or the icon when showCheck is
 * on and text is null. If both are set, only the circle is drawn.
 */
package app.core.selection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.core.text.AppThemeUtils;
import app.res.Dimen;
import app.res.DrawableResources;

public class ColorCircleView extends View {
    Paint paint = new Paint(4);
    private int color = AppThemeUtils.getAccentColor(getContext());
    private String text = null;
    private boolean showCheck = false;

    public ColorCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorCircleView(Context context) {
        super(context);
    }


    /**
     * Has no children, so there is nothing to position.
     */
    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
    }

    /**
     * The done icon is loaded as a vector drawable and turned into a bitmap on each call. It is
     * then drawn with its top-left corner offset by half the spare width and height, which centres
     * it in the canvas.
     */
    private void drawCheck(Canvas canvas) {
        Paint textPaint = new Paint(1);
        Drawable d = VectorDrawableCompat.create(getResources(), DrawableResources.ic_done, getContext().getTheme());
        Bitmap bmp = AppThemeUtils.toBitmap(d);
        int x = (canvas.getWidth() - bmp.getWidth()) / 2;
        int y = (canvas.getHeight() - bmp.getHeight()) / 2;
        canvas.drawBitmap(bmp, x, y, textPaint);
    }

    /**
     * Centres the text in both directions. For example, a 100×100 canvas, a text width of 40,
     * descent − ascent = 20 and ascent = −15 give left = 30 and top = 40. The baseline is then at
     * top − ascent = 55.
     */
    private void drawText(Canvas canvas) {
        Paint textPaint = new Paint(1);
        textPaint.setTextSize(getResources().getDimension(Dimen.utils_hint_text_size));
        Rect bounds = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        RectF textBounds = new RectF(bounds);
        textBounds.right = textPaint.measureText(text, 0, text.length());
        textBounds.bottom = textPaint.descent() - textPaint.ascent();
        textBounds.left += (bounds.width() - textBounds.right) / 2.0f;
        textBounds.top += (bounds.height() - textBounds.bottom) / 2.0f;
        textPaint.setColor(Color.WHITE);
        // Because ascent is negative, subtracting it moves the baseline down from the top of the
        // text box by the height of the glyphs above it.
        canvas.drawText(text, textBounds.left, textBounds.top - textPaint.ascent(), textPaint);
    }

    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The radius is half the width, so the circle fills the view horizontally. If the view is
        // shorter than it is wide, the top and bottom of the circle fall outside the view.
        canvas.drawCircle((getWidth() / 2),
                (getHeight() / 2), (getWidth() / 2), paint);
        if (text != null && !showCheck) drawText(canvas);
        if (showCheck && text == null)
            drawCheck(canvas);
    }
}
