/*
 * Custom view that draws a bitmap fitted and centred in itself and dims everything outside a crop
 * window that touch gestures move or resize. Two rectangles in view pixels are the shared state:
 * imageRect is where the bitmap is drawn, and window is the crop area. resetWindow recomputes both
 * whenever the bitmap, aspect ratio or view size changes. scaleWindow and moveWindow keep window
 * inside imageRect with its ratio unchanged, and getCroppedImage maps window back into bitmap
 * pixels. onDraw paints everything from these two rectangles.
 */
package com.android.droidinfinity.commonutilities.widgets.pickers.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows an image with a crop window of a fixed aspect ratio (rectangle or oval) that the user
 * moves by dragging and resizes by pinching; getCroppedImage returns the part of the image under
 * the window, masked to an oval for the oval shape.
 */
public class CropImageView extends View {

    public enum CropShape {
        RECTANGLE, OVAL
    }

    public enum GuidelineMode {
        OFF, ON_TOUCH, ON
    }

    /**
     * This is the smallest window side in view pixels that pinching may reach; a scale step that
     * would go below it is ignored completely.
     */
    private static final float MIN_WINDOW_PX = 48f;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF window = new RectF();
    private final Path windowPath = new Path();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    private GuidelineMode guidelineMode = GuidelineMode.ON_TOUCH;
    /**
     * The window's width-to-height ratio. setAspectRatio accepts only positive values, so the
     * divisions in resetWindow are always by a positive number.
     */
    private int aspectX = 1;
    private int aspectY = 1;
    /**
     * touching is true from ACTION_DOWN until UP or CANCEL and decides whether ON_TOUCH guidelines
     * are drawn.
     */
    private boolean touching;
    /**
     * The last pointer position, from which each drag step's delta is taken.
     */
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Alpha 140 of 255 dims the image outside the window without hiding it.
        dimPaint.setColor(Color.argb(140, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3f);
        guidelinePaint.setColor(Color.argb(170, 255, 255, 255));
        guidelinePaint.setStrokeWidth(1f);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleWindow(detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new bitmap discards any moved or resized window and starts over with the centred
        // maximum one.
        resetWindow();
    }

    public void setCropShape(CropShape cropShape) {
        // Null falls back to the default shape.
        this.cropShape = cropShape == null ? CropShape.RECTANGLE : cropShape;
        invalidate();
    }

    public void setGuidelines(GuidelineMode guidelineMode) {
        // Null falls back to the default mode.
        this.guidelineMode = guidelineMode == null ? GuidelineMode.ON_TOUCH : guidelineMode;
        invalidate();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        // Zero or negative sides are ignored and the previous ratio stays.
        if (aspectX <= 0 || aspectY <= 0) return;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        // A new ratio also replaces the current window with the centred maximum one.
        resetWindow();
    }

    /**
     * The part of the image under the crop window at the image's own resolution, with the corners
     * outside the oval made transparent for the oval shape; null without an image.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) return null;
        // One scale serves both axes because resetWindow keeps the image's proportions. For
        // example, a 2000 px wide bitmap drawn 500 px wide gives scale 4, so a window starting 100
        // px right of the image's left edge starts at bitmap x 400.
        float scale = bitmap.getWidth() / imageRect.width();
        // Clamping stops rounding from reaching outside the bitmap. Width and height are at least
        // 1 and no larger than what remains right of left and below top, which keeps createBitmap
        // within bounds.
        int left = clamp(Math.round((window.left - imageRect.left) * scale), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round((window.top - imageRect.top) * scale), 0, bitmap.getHeight() - 1);
        int width = clamp(Math.round(window.width() * scale), 1, bitmap.getWidth() - left);
        int height = clamp(Math.round(window.height() * scale), 1, bitmap.getHeight() - top);
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
        if (cropShape != CropShape.OVAL) return cropped;
        // ARGB_8888 is used so that the area outside the oval can be transparent.
        Bitmap oval = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(oval);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        // The oval is drawn first, and SRC_IN then keeps cropped pixels only where the oval is,
        // leaving the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return oval;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view's size, so any resize re-fits the image and re-centres the
        // window.
        resetWindow();
    }

    /**
     * Fits the image in the view and centres the largest window of the aspect ratio inside it.
     */
    private void resetWindow() {
        // Without a bitmap, or before the view has a size, there is nothing to fit, so the view
        // only redraws.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            invalidate();
            return;
        }
        // The fit-centre scale is the smaller of the two ratios. For example, a 1000×800 view and
        // a 2000×1000 bitmap give min(0.5, 0.8) = 0.5, so the image is drawn 1000×500 starting 150
        // px from the top.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        // The window starts at the full image width and, if the ratio makes it taller than the
        // image, switches to the full height. For example, a 1000×500 image at 1:1 gives windowH
        // 1000 > 500, so the window becomes 500×500.
        float windowW = w, windowH = w * aspectY / aspectX;
        if (windowH > h) {
            windowH = h;
            windowW = h * aspectX / aspectY;
        }
        window.set(imageRect.centerX() - windowW / 2f, imageRect.centerY() - windowH / 2f,
                imageRect.centerX() + windowW / 2f, imageRect.centerY() + windowH / 2f);
        invalidate();
    }

    private void scaleWindow(float factor) {
        // Both sides are scaled by the same factor, so the aspect ratio is kept.
        float w = window.width() * factor, h = window.height() * factor;
        // If the scaled window would exceed the image on either axis, both sides shrink by the
        // same factor until the tighter axis fits exactly.
        float maxScale = Math.min(imageRect.width() / w, imageRect.height() / h);
        if (maxScale < 1f) {
            w *= maxScale;
            h *= maxScale;
        }
        // When the window would be too small, the whole step is dropped and the window stays as it
        // was.
        if (Math.min(w, h) < MIN_WINDOW_PX) return;
        float cx = window.centerX(), cy = window.centerY();
        window.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
        // Growing about the centre can push an edge past the image, and a zero move runs
        // moveWindow's clamping to pull the window back inside.
        moveWindow(0, 0);
    }

    /**
     * Moves the window by (dx, dy), keeping it inside the image.
     */
    private void moveWindow(float dx, float dy) {
        // Each delta is clamped between the distance to the near edge (zero or less) and the
        // distance to the far edge (zero or more). For example, a window 20 px from the image's
        // right edge moves only 20 px for dx 50.
        dx = Math.max(imageRect.left - window.left, Math.min(imageRect.right - window.right, dx));
        dy = Math.max(imageRect.top - window.top, Math.min(imageRect.bottom - window.bottom, dy));
        window.offset(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap, the touch is not consumed, so it can go to views behind this one.
        if (bitmap == null) return false;
        // Every event goes to the scale detector first, so a pinch is tracked even while the
        // switch below handles the same events.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag moves the window only with one pointer and no pinch in progress, so a
                // pinch does not also pan the window.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    moveWindow(event.getX() - lastX, event.getY() - lastY);
                }
                // The last position is updated even when nothing moved, so a drag that continues
                // after a pinch does not jump.
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // When a pointer lifts, tracking moves to another pointer: index 1 if index 0
                // lifted, otherwise index 0. This keeps the next move from jumping.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                return true;
            default:
                // Other actions are consumed too, so the view keeps receiving the rest of the
                // gesture.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        // The bitmap is stretched into imageRect, which already has the bitmap's proportions.
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        windowPath.reset();
        if (cropShape == CropShape.OVAL) {
            windowPath.addOval(window, Path.Direction.CW);
        } else {
            windowPath.addRect(window, Path.Direction.CW);
        }
        canvas.save();
        // DIFFERENCE removes the window shape from the clip, so the dim covers only the image
        // outside it. The restore drops that clip before the border is drawn.
        canvas.clipPath(windowPath, Region.Op.DIFFERENCE);
        canvas.drawRect(imageRect, dimPaint);
        canvas.restore();
        canvas.drawPath(windowPath, borderPaint);
        if (guidelineMode == GuidelineMode.ON || (guidelineMode == GuidelineMode.ON_TOUCH && touching)) {
            // Passes 1 and 2 draw two vertical and two horizontal lines at the thirds of the
            // window.
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3f;
                float y = window.top + window.height() * i / 3f;
                canvas.drawLine(x, window.top, x, window.bottom, guidelinePaint);
                canvas.drawLine(window.left, y, window.right, y, guidelinePaint);
            }
        }
    }
}
