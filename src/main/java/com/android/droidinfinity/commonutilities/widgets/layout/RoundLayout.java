/*
 * Frame layout that paints itself and its children into an offscreen bitmap, draws a corner mask
 * over it with the CLEAR transfer mode, and then copies the result to the real canvas. The corner
 * radius is read once at construction from the CardView cardCornerRadius attribute. The mask is
 * built lazily in draw and rebuilt only when the canvas size changes.
 */
package com.android.droidinfinity.commonutilities.widgets.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.core.text.DensityUtils;
import app.res.Styleable;

public class RoundLayout extends android.widget.FrameLayout {

    private Paint maskPaint;
    private Paint framePaint;
    private Bitmap maskBitmap;
    private float cornerRadius;

    public RoundLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RoundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Fills an alpha-only bitmap fully opaque, then clears a rounded rectangle of the full size,
     * so only the four corner regions stay opaque; at 200x100 with radius 40, each 40x40 corner
     * keeps the part outside its arc.
     */
    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);

        return mask;
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, Styleable.CardView);
        // The default is 40 dp converted by DensityUtils.dpToPx, and the value is read as whole
        // pixels.
        cornerRadius = typedArray.getDimensionPixelSize(Styleable.CardView_cardCornerRadius, DensityUtils.dpToPx(40.0F, getResources()));
        typedArray.recycle();

        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Without this, the view group can skip its own draw pass, and the draw override below
        // would not run.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // A new bitmap the size of the canvas is allocated on every draw.
        Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);
        super.draw(offscreenCanvas);

        if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth() || maskBitmap.getHeight() != canvas.getHeight())
            maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());

        offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
        canvas.drawBitmap(offscreenBitmap, 0f, 0f, framePaint);
    }
}
