/*
 * Draws a bitmap icon at the center of the view and, while running, draws scaled-up, fading copies
 * of it behind the icon so they look like expanding pulses. The constructor reads the icon, its
 * size, count, spawn period, alpha, color, axis and interpolator from attributes. Each onDraw
 * spawns a pulse every spawnPeriod ms while fewer than count exist. It then turns each pulse's age
 * over duration into a scale and an alpha, drops the oldest pulse once it is finished, and
 * re-posts itself while the window has focus. stop lets live pulses finish before onStop fires;
 * pulse start times survive saved state and are rebased whenever focus returns.
 */
package app.core.tips.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.core.text.AppThemeUtils;
import app.res.Styleable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Draws an icon with expanding, fading pulses around it.
 */
public class PulseView2 extends View {

    /**
     * Chooses which side of the bounds sets the size of a fully grown pulse.
     */
    private enum Orientation {
        WIDTH,
        HEIGHT
    }

    private final RectF bounds = new RectF();
    /**
     * The newest pulse is at index 0 and the oldest at the end; finished pulses are removed only
     * from the end.
     */
    private final ArrayList<Pulse> pulses = new ArrayList<>();
    /**
     * Its SRC_IN color filter, set in setColor, recolors the icon pixels with the pulse color
     * while keeping the icon's alpha.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG) {{
        setDither(true);
        setFilterBitmap(true);
        setStyle(Paint.Style.FILL);
    }};
    private PulseListener listener;
    private Interpolator interpolator;
    private Bitmap icon;
    private long lastSpawn;
    private long spawnPeriod;
    private float pulseAlpha;
    /**
     * Equals spawnPeriod × count, so a pulse lives exactly as long as it takes to spawn count
     * pulses.
     */
    private float duration;
    private int iconWidth;
    private int iconHeight;
    private int count;
    /**
     * Extra scale added to 1 at full progress.
     */
    private float scale;
    private int iconRes;
    /**
     * Advanced only while the window has focus, so pulses freeze in place without it.
     */
    private long now;
    private boolean running;
    private boolean stopping;
    private boolean vectorDrawable;
    private Orientation orientation;

    public PulseView2(Context context) {
        this(context, null);
    }

    public PulseView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PulseView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);

        // Order matters: vectorDrawable is read before setIconRes because loadIcon uses it, and
        // pv_icon must name a resource or loadIcon throws. setCount and setSpawnPeriod call
        // updateScale while bounds are still empty, so scale and duration are only final after
        // onMeasure.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.PulseView);
        try {
            vectorDrawable = a.getBoolean(Styleable.PulseView_pv_vector_drawable, false);
            setIconRes(a.getResourceId(Styleable.PulseView_pv_icon, 0));
            setIconWidth((int) a.getDimension(Styleable.PulseView_pv_icon_width, 0));
            setIconHeight((int) a.getDimension(Styleable.PulseView_pv_icon_height, 0));
            setCount(a.getInteger(Styleable.PulseView_pv_count, 5));
            setSpawnPeriod(a.getInteger(Styleable.PulseView_pv_spawn_period, 700));
            setPulseAlpha(a.getInteger(Styleable.PulseView_pv_alpha, 70));
            setColor(a.getColor(Styleable.PulseView_pv_color, Color.DKGRAY));
            applyMeasure(a.getInt(Styleable.PulseView_pv_measure, 0));
            Interpolator interpolator = null;
            // A missing interpolator resource is logged, and the finally block then falls back to
            // a linear interpolator through setInterpolator(null).
            try {
                int interpolatorRes = a.getResourceId(Styleable.PulseView_pv_interpolator, 0);
                if (interpolatorRes != 0) interpolator = AnimationUtils.loadInterpolator(context, interpolatorRes);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } finally {
                setInterpolator(interpolator);
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Each call decodes again from the resource, so the width and height setters always scale the
     * original bitmap, never the previously scaled one.
     */
    private void loadIcon() {
        if (iconRes <= 0) throw new IllegalArgumentException("Icon not found. Please select the icon and set to PulseView");

        icon = vectorDrawable ? AppThemeUtils.toBitmap(VectorDrawableCompat.create(getResources(), iconRes, getContext().getTheme())) : BitmapFactory.decodeResource(getResources(), iconRes);
        // A zero width or height means the bitmap's own size.
        int iconWidth = this.iconWidth != 0 ? this.iconWidth : icon.getWidth();
        int iconHeight = this.iconHeight != 0 ? this.iconHeight : icon.getHeight();
        icon = Bitmap.createScaledBitmap(icon, iconWidth, iconHeight, true);
    }

    private void updateScale() {
        // Example: width 300 and icon width 60 give (300 - 60) / 60 = 4, so a fully grown pulse is
        // drawn at 5× and spans the full 300 px.
        float offsetScale = orientation == Orientation.HEIGHT ? (bounds.height() - icon.getHeight()) / icon.getHeight() : (bounds.width() - icon.getWidth()) / icon.getWidth();
        scale = offsetScale; // 倍率
        // With the attribute defaults this is 700 ms × 5 = 3500 ms.
        duration = spawnPeriod * count; // 持续时间
        postInvalidate();
    }

    /**
     * Rebases pulse i so that it started i periods ago, keeping the pulses' spacing however long
     * drawing was paused. lastSpawn is set one period back so that the next frame spawns a pulse
     * once now has advanced.
     */
    private void updatePulses() {
        now = System.currentTimeMillis();
        lastSpawn = now - spawnPeriod;
        for (int i = 0; i < pulses.size(); i++) {
            pulses.get(i).setStartTime(now - (spawnPeriod * i));
        }
        postInvalidate();
    }

    private void applyMeasure(int orientation) {
        setOrientation(orientation == 1 ? Orientation.HEIGHT : Orientation.WIDTH);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Clears stopping, so calling this during a stop keeps the existing pulses and resumes
     * spawning; onStart fires on every call.
     */
    public void start() {
        running = true;
        stopping = false;
        if (listener != null) listener.onStart();
        postInvalidate();
    }

    /**
     * Only flags the stop; running stays true until onDraw has let the last pulse finish.
     */
    public void stop() {
        stopping = true;
        postInvalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        postInvalidate();
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
        loadIcon();
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
        loadIcon();
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
        loadIcon();
    }

    public void setCount(int count) {
        this.count = count;
        updateScale();
    }

    public void setPulseAlpha(float pulseAlpha) {
        // Clamps to the 0–255 paint alpha range; the attribute default is 70.
        this.pulseAlpha = Math.max(0, Math.min(pulseAlpha, 255));
        postInvalidate();
    }

    public void setSpawnPeriod(long spawnPeriod) {
        this.spawnPeriod = spawnPeriod;
        updateScale();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator == null ? new LinearInterpolator() : interpolator;
    }

    /**
     * The relayout reaches onMeasure, which recomputes scale for the new axis.
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Top-left corner that centers the icon in the bounds.
        float x = bounds.centerX() - icon.getWidth() * 0.5F;
        float y = bounds.centerY() - icon.getHeight() * 0.5F;
        if (running) {
            if (hasWindowFocus()) {
                now = System.currentTimeMillis(); // 最后绘制Pulse时间
            }
            if (!stopping) {
                // Example with period 700 and lastSpawn 1000: a pulse spawns at now 1701 but not
                // at 1700.
                if (now > lastSpawn + spawnPeriod) {
                    lastSpawn = now;
                    if (pulses.size() < count) {
                        pulses.add(0, new Pulse(now));
                    }
                }
            }
            for (int i = 0; i < pulses.size(); i++) {
                Pulse pulse = pulses.get(i);
                // Age over lifetime: a pulse that is 1750 ms old with duration 3500 is at progress
                // 0.5.
                pulse.setProgress((now - pulse.getStartTime()) / duration);
                canvas.save();
                if (pulse.getProgress() > 1) {
                    pulse.setProgress(1);
                }

                // The scale factor is 1 plus the interpolated progress times scale; with scale 4
                // and a linear interpolator, progress 0.5 draws the copy at 3×.
                float interpolatedRadius = interpolator.getInterpolation(pulse.getProgress()) * scale + 1;
                canvas.scale(interpolatedRadius, interpolatedRadius, bounds.centerX(), bounds.centerY());
                // Alpha fades linearly with progress: 70 at the start, 35 at 0.5 and 0 when done.
                paint.setAlpha((int) (pulseAlpha - pulse.getProgress() * pulseAlpha));
                canvas.drawBitmap(icon, x, y, paint);
                canvas.restore();
            }
            // Progress is clamped at 1, so the floor equals 1 only for a finished oldest pulse; at
            // most one pulse leaves per frame.
            if (!pulses.isEmpty() && 1 == (float) Math.floor(pulses.get(pulses.size() - 1).getProgress())) {
                pulses.remove(pulses.size() - 1);
            }
            if (stopping && pulses.isEmpty()) {
                stopping = false;
                running = false;
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
        // The base icon is drawn last with no paint, so it keeps its own colors on top of the
        // pulses.
        canvas.drawBitmap(icon, x, y, null);
        // The redraw loop runs only with focus; regaining focus restarts it through updatePulses.
        if (hasWindowFocus()) {
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bounds take the sizes from the measure specs rather than the measured dimension, and
        // updateScale then recomputes scale and duration from them.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        bounds.set(0, 0, width, height);
        updateScale();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Restores the pulses and flags, then rebases start times so that saved pulses continue
        // from now instead of from their old clock times.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        pulses.clear();
        pulses.addAll(savedState.pulses);
        this.running = savedState.running;
        this.stopping = savedState.stopping;
        updatePulses();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.pulses = new ArrayList<>(pulses);
        savedState.running = running;
        savedState.stopping = stopping;
        return savedState;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            updatePulses(); // 窗口初始化后首先更新Pulse的开始时间
        }
    }

    public interface PulseListener {
        void onStart();

        void onStop();
    }

    /**
     * Serializable so that the whole list can be written into the parcel with writeSerializable.
     */
    private static class Pulse implements Serializable {
        private long startTime;
        private float progress;

        Pulse(long startTime) {
            this.startTime = startTime;
        }

        float getProgress() {
            return progress;
        }

        void setProgress(float progress) {
            this.progress = progress;
        }

        void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        long getStartTime() {
            return startTime;
        }
    }

    private static class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        ArrayList<Pulse> pulses = new ArrayList<>();
        boolean running;
        boolean stopping;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the same order that writeToParcel writes: pulse list, running byte, stopping
         * byte.
         */
        private SavedState(Parcel in) {
            super(in);
            this.pulses = (ArrayList<Pulse>) in.readSerializable();
            this.running = in.readByte() != 0;
            this.stopping = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeSerializable(pulses);
            dest.writeByte((byte) (running ? 1 : 0));
            dest.writeByte((byte) (stopping ? 1 : 0));
        }
    }
}
