/*
 * Draws an indeterminate progress bar as a row of coloured line sections that slide along the
 * bounds. Starting the drawable schedules the updater runnable about every 16 ms; each run
 * advances currentOffset and, once the offset passes one section's width, wraps it and rotates
 * colorsIndex, then invalidates so draw recomputes the section boundaries through the
 * interpolator. draw hands each section to drawLine, which maps it onto the bar according to
 * mirrorMode and reversed. Instances come from SmoothProgressDrawableBuilder, which can also build
 * a striped background from the colours.
 */
package app.ui.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Indeterminate horizontal progress: coloured sections, separated by gaps, sliding along the bar
 * at a speed shaped by the interpolator. Mirror mode runs them out from the centre; reversed runs
 * them the other way.
 */
public class SmoothProgressDrawable extends Drawable implements Animatable {

    /**
     * Integer division makes this 16 ms, roughly 60 updates a second.
     */
    private static final long FRAME_DURATION = 1000 / 60;
    /**
     * At speed 1 the offset grows by 0.01 per frame; with 4 sections it crosses 0.25 after 25
     * frames, about 400 ms, which is when the colours shift by one.
     */
    private static final float OFFSET_PER_FRAME = 0.01f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Interpolator interpolator;
    private int[] colors;
    /**
     * Index of the colour given to the first section; it advances by one each time the offset
     * wraps.
     */
    private int colorsIndex;
    private int sectionsCount;
    private int separatorLength;
    private float speed;
    private float progressiveStartSpeed;
    private float progressiveStopSpeed;
    private boolean reversed;
    private boolean mirrorMode;
    private boolean progressiveStartActivated;
    private Drawable background;
    private boolean running;
    /**
     * Kept in the range 0 to 1/sectionsCount by the updater's wrap-around.
     */
    private float currentOffset;
    private ProgressStateListener listener;

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            currentOffset += OFFSET_PER_FRAME * speed;
            if (currentOffset >= 1f / sectionsCount) {
                currentOffset -= 1f / sectionsCount;
                colorsIndex = (colorsIndex + 1) % colors.length;
            }
            // The runnable reschedules itself only while running, so stop ends the loop once it
            // has unscheduled any pending run.
            if (running)
                scheduleSelf(updater, SystemClock.uptimeMillis() + FRAME_DURATION);
            invalidateSelf();
        }
    };

    private SmoothProgressDrawable(Interpolator interpolator, int sectionsCount, int separatorLength, int[] colors,
                                   float strokeWidth, float speed, float progressiveStartSpeed,
                                   float progressiveStopSpeed, boolean reversed, boolean mirrorMode,
                                   boolean progressiveStartActivated, Drawable background) {
        this.interpolator = interpolator;
        // At least one section is kept, since both the updater and draw divide by sectionsCount.
        this.sectionsCount = Math.max(1, sectionsCount);
        this.separatorLength = separatorLength;
        this.colors = colors;
        this.speed = speed;
        this.progressiveStartSpeed = progressiveStartSpeed;
        this.progressiveStopSpeed = progressiveStopSpeed;
        this.reversed = reversed;
        this.mirrorMode = mirrorMode;
        this.progressiveStartActivated = progressiveStartActivated;
        this.background = background;
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setInterpolator(Interpolator interpolator) {
        // Null is rejected because draw calls the interpolator for every section boundary on every
        // frame.
        if (interpolator == null)
            throw new IllegalArgumentException("Interpolator cannot be null");
        this.interpolator = interpolator;
        invalidateSelf();
    }

    public void setProgressStateListener(ProgressStateListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the animation; with progressive start the sections start from the first offset.
     */
    public void startProgress() {
        // Without progressive start the animation resumes from wherever the offset was left when
        // it last stopped.
        if (progressiveStartActivated)
            currentOffset = 0f;
        start();
    }

    public void stopProgress() {
        stop();
    }

    @Override
    public void start() {
        // Repeated start calls are ignored, so the listener hears onStart once per run and only
        // one updater chain is scheduled.
        if (running)
            return;
        running = true;
        if (listener != null)
            listener.onStart();
        scheduleSelf(updater, SystemClock.uptimeMillis() + FRAME_DURATION);
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!running)
            return;
        running = false;
        unscheduleSelf(updater);
        if (listener != null)
            listener.onStop();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (background != null) {
            background.setBounds(bounds);
            background.draw(canvas);
        }
        // In mirror mode the sections only span half the width, and drawLine copies them to both
        // halves.
        float width = mirrorMode ? bounds.width() / 2f : bounds.width();
        float centerY = bounds.exactCenterY();
        float sectionFraction = 1f / sectionsCount;
        float previous = 0f;
        // Boundaries run from i = 0 to sectionsCount inclusive, one more than there are sections,
        // so the leftover stretch past the last full section is drawn too. Example with 4
        // sections, offset 0.1, a linear interpolator, width 400 and separator 8: fractions 0.1,
        // 0.35, 0.6, 0.85, 1.0 give x 40, 140, 240, 340, 400, and the drawn spans are 0–40,
        // 40–132, 140–232, 240–332 and 340–392.
        for (int i = 0; i <= sectionsCount; i++) {
            float fraction = Math.min(1f, currentOffset + i * sectionFraction);
            float x = interpolator.getInterpolation(fraction) * width;
            float start = previous;
            // Each span ends a separator length short of its boundary, except the first, and
            // Math.max keeps end from falling before start when boundaries bunch together where
            // the interpolator is flat; such empty spans are skipped.
            float end = Math.max(start, x - (i == 0 ? 0 : separatorLength));
            if (end > start) {
                // Java's % can be negative, so adding the length and taking % again keeps the
                // index in range: with colorsIndex 0, i 1 and three colours this gives 2. The
                // colours array must have at least one entry.
                paint.setColor(colors[((colorsIndex - i) % colors.length + colors.length) % colors.length]);
                drawLine(canvas, bounds, width, start, end, centerY);
            }
            previous = x;
        }
    }

    private void drawLine(Canvas canvas, Rect bounds, float width, float start, float end, float y) {
        if (mirrorMode) {
            // center is the bar's midpoint, since width is half the bounds here. Normal mirror
            // mode draws each span outward from the centre to both edges; reversed mirror mode
            // draws it inward from both edges.
            float center = bounds.left + width;
            if (reversed) {
                canvas.drawLine(bounds.left + start, y, bounds.left + end, y, paint);
                canvas.drawLine(bounds.right - start, y, bounds.right - end, y, paint);
            } else {
                canvas.drawLine(center - start, y, center - end, y, paint);
                canvas.drawLine(center + start, y, center + end, y, paint);
            }
        } else if (reversed) {
            // Without mirroring, reversed measures spans from the right edge instead of the left.
            canvas.drawLine(bounds.right - start, y, bounds.right - end, y, paint);
        } else {
            canvas.drawLine(bounds.left + start, y, bounds.left + end, y, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public interface ProgressStateListener {
        void onStart();

        void onStop();
    }

    public static class SmoothProgressDrawableBuilder {
        private Interpolator interpolator = new AccelerateInterpolator();
        private int sectionsCount = 4;
        private int[] colors = {0xFF33B5E5};
        private float speed = 1f;
        private float progressiveStartSpeed = 1f;
        private float progressiveStopSpeed = 1f;
        private boolean reversed;
        private boolean mirrorMode;
        private float strokeWidth;
        private int strokeSeparatorLength;
        private boolean progressiveStartActivated;
        private boolean generateBackgroundUsingColors;
        private Drawable background;

        public SmoothProgressDrawableBuilder(Context context) {
            this(context, false);
        }

        public SmoothProgressDrawableBuilder(Context context, boolean editMode) {
            float density = context.getResources().getDisplayMetrics().density;
            // At density 2 the default stroke is 8 px and the gap between sections 8 px.
            strokeWidth = 4 * density;
            strokeSeparatorLength = Math.round(4 * density);
        }

        public SmoothProgressDrawable build() {
            // A generated background replaces any drawable passed to background().
            if (generateBackgroundUsingColors)
                background = new ColorsBackground(colors, strokeWidth);
            return new SmoothProgressDrawable(interpolator, sectionsCount, strokeSeparatorLength, colors,
                    strokeWidth, speed, progressiveStartSpeed, progressiveStopSpeed, reversed, mirrorMode,
                    progressiveStartActivated, background);
        }

        public SmoothProgressDrawableBuilder interpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public SmoothProgressDrawableBuilder sectionsCount(int sectionsCount) {
            this.sectionsCount = sectionsCount;
            return this;
        }

        public SmoothProgressDrawableBuilder separatorLength(int separatorLength) {
            this.strokeSeparatorLength = separatorLength;
            return this;
        }

        public SmoothProgressDrawableBuilder color(int color) {
            this.colors = new int[]{color};
            return this;
        }

        public SmoothProgressDrawableBuilder colors(int[] colors) {
            this.colors = colors;
            return this;
        }

        public SmoothProgressDrawableBuilder strokeWidth(float width) {
            this.strokeWidth = width;
            return this;
        }

        public SmoothProgressDrawableBuilder speed(float speed) {
            this.speed = speed;
            return this;
        }

        public SmoothProgressDrawableBuilder progressiveStartSpeed(float speed) {
            this.progressiveStartSpeed = speed;
            return this;
        }

        public SmoothProgressDrawableBuilder progressiveStopSpeed(float speed) {
            this.progressiveStopSpeed = speed;
            return this;
        }

        public SmoothProgressDrawableBuilder reversed(boolean reversed) {
            this.reversed = reversed;
            return this;
        }

        public SmoothProgressDrawableBuilder mirrorMode(boolean mirrorMode) {
            this.mirrorMode = mirrorMode;
            return this;
        }

        public SmoothProgressDrawableBuilder progressiveStart(boolean progressiveStart) {
            this.progressiveStartActivated = progressiveStart;
            return this;
        }

        public SmoothProgressDrawableBuilder background(Drawable background) {
            this.background = background;
            return this;
        }

        public SmoothProgressDrawableBuilder generateBackgroundUsingColors() {
            this.generateBackgroundUsingColors = true;
            return this;
        }
    }

    /**
     * Background made of the colours in equal stripes.
     */
    private static class ColorsBackground extends Drawable {
        private final int[] colors;
        private final Paint paint = new Paint();

        ColorsBackground(int[] colors, float strokeWidth) {
            this.colors = colors;
            paint.setStrokeWidth(strokeWidth);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // Each colour gets an equal share of the width; three colours over 300 px give 100 px
            // stripes.
            float part = bounds.width() / (float) colors.length;
            for (int i = 0; i < colors.length; i++) {
                paint.setColor(colors[i]);
                // Alpha 64 of 255 draws the stripes at about a quarter opacity, applied after
                // setColor has taken the colour's own alpha.
                paint.setAlpha(64);
                canvas.drawLine(bounds.left + i * part, bounds.exactCenterY(), bounds.left + (i + 1) * part, bounds.exactCenterY(), paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
