package app.progress.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import app.core.text.AppThemeUtils;
import app.core.text.TextInputUtils;
import app.res.Color2;
import app.res.Dimen;
import app.res.Styleable;

/**
 * Custom UI view that display 3 progress with text value in the center.
 */
public class ProgressStackValueView2
        extends View {

    /**
     * The primary text color.
     */
    private int textColor = Color.WHITE;
    /**
     * The background color.
     */
    private int backgroundColor = Color.WHITE;

    /**
     * The text size used to display the value.
     */
    private float valueTextSize;
    /**
     * Text size used to display the metric (2nd line).
     */
    private float metricTextSize;
    /**
     * The metric (2nd line).
     */
    private String metricText;

    /**
     * The computed bounds.
     */
    private RectF outerBounds;
    private RectF middleBounds;
    private RectF innerBounds;

    /**
     * The view radius.
     */
    private int radius;
    /**
     * The view center.
     */
    private int center;

    /**
     * The stroke width of various progress stroke.
     */
    private float outerStrokeWidth;
    private float middleStrokeWidth;
    private float innerStrokeWidth;

    /**
     * The value range.
     */
    private float range;
    /**
     * The value.
     */
    private float value;

    /**
     * The size between the value text and the metric text.
     */
    private float textPadding;

    /**
     * The color of various progress stroke.
     */
    private int firstColor;
    private int secondColor;
    private int thirdColor;
    /**
     * The computed angle of various progress stroke.
     */
    private int progressAngle;
    private int secondAngle;
    private int thirdAngle;

    /**
     * Used to invalidate view from another thread.
     */
    private InvalidateHandler invalidateHandler;

    /**
     * Various paint to perform the drawable canvas.
     */
    private Paint outerPaint;
    private Paint middlePaint;
    private Paint innerPaint;
    private Paint backgroundPaint;
    private Paint valuePaint;
    private Paint metricPaint;

    /**
     * Text baseline.
     */
    private float valueBaseline;
    private float metricBaseline;

    /**
     * Handler() binds to the Looper of the creating thread. It is built in onAttachedToWindow on
     * the UI thread, so invalidate() runs there even when setValues is called from another thread.
     */
    private static class InvalidateHandler
            extends Handler {

        private ProgressStackValueView2 view;

        InvalidateHandler(ProgressStackValueView2 view) {
            super();
            this.view = view;
        }

        @Override
        public void handleMessage(Message message) {
            this.view.invalidate();

            super.handleMessage(message);
        }
    }

    public ProgressStackValueView2(final Context context,
                                   final AttributeSet attrs) {
        super(context,
              attrs);

        // The TypedArray is recycled at the end of readAttributes, so it must not be used after
        // that call.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                                                                     Styleable.ProgressStackValueView);
        this.readAttributes(typedArray);
    }

    /**
     * Update the graphical bounds of the view to match its drawable size.
     */
    private void initBounds() {
        // Uses the layout params width, not the measured width, so it needs an exact pixel width.
        // MATCH_PARENT or WRAP_CONTENT give a negative center. The same value is used for x and y,
        // so the view is assumed square. Example: width 200, padding 10 gives center 100 and
        // radius 90.
        this.center = this.getLayoutParams().width / 2;
        this.radius = this.center - this.getPaddingTop();

        // Each ring is inset by half its own stroke so the stroke stays inside the padding.
        // Example: padding 10 and stroke 8 put the outer edge at 14.
        this.outerBounds = new RectF((this.getPaddingLeft() + this.outerStrokeWidth / 2),
                                     (this.getPaddingTop() + this.outerStrokeWidth / 2),
                                     (this.getLayoutParams().width - this.getPaddingRight() - this.outerStrokeWidth / 2),
                                     (this.getLayoutParams().height - this.getPaddingBottom() - this.outerStrokeWidth / 2));

        // The middle ring is also inset by the full outer stroke, so the rings touch without
        // overlapping. With padding 10 and strokes 8 the edge is at 10 + 4 + 8 = 22.
        this.middleBounds = new RectF((this.getPaddingLeft() + this.middleStrokeWidth / 2 + this.outerStrokeWidth),
                                      (this.getPaddingTop() + this.middleStrokeWidth / 2 + this.outerStrokeWidth),
                                      (this.getLayoutParams().width - this.getPaddingRight() - this.middleStrokeWidth / 2 - this.outerStrokeWidth),
                                      (this.getLayoutParams().height - this.getPaddingBottom() - this.middleStrokeWidth / 2 - this.outerStrokeWidth));

        // The inner ring is inset by both outer strokes. With padding 10 and strokes 8 the edge is
        // at 10 + 4 + 8 + 8 = 30.
        this.innerBounds = new RectF((this.getPaddingLeft() + this.innerStrokeWidth / 2 + this.middleStrokeWidth + this.outerStrokeWidth),
                                     (this.getPaddingTop() + this.innerStrokeWidth / 2 + this.middleStrokeWidth + this.outerStrokeWidth),
                                     (this.getLayoutParams().width - this.getPaddingRight() - this.innerStrokeWidth / 2 - this.middleStrokeWidth - this.outerStrokeWidth),
                                     (this.getLayoutParams().height - this.getPaddingBottom() - this.innerStrokeWidth / 2 - this.middleStrokeWidth - this.outerStrokeWidth));
    }

    private void readAttributes(final TypedArray typedArray) {
        this.valueTextSize = typedArray.getDimension(Styleable.ProgressStackValueView_psv_textSize,
                                                     this.getResources().getDimension(Dimen.utils_progress_stack_value_view_value_size));
        this.textColor = typedArray.getColor(Styleable.ProgressStackValueView_psv_textColor,
                                             AppThemeUtils.getPrimaryTextColor(this.getContext()));
        this.metricTextSize = typedArray.getDimension(Styleable.ProgressStackValueView_psv_metricSize,
                                                      this.getResources().getDimension(Dimen.utils_progress_stack_value_view_unit_size));
        this.metricText = typedArray.getString(Styleable.ProgressStackValueView_psv_metricText);

        this.textPadding = this.getResources().getDimension(Dimen.utils_progress_stack_value_view_text_padding);

        // The range defaults to 100 when the attribute is absent. It is read as an int, so XML
        // cannot give a fractional range.
        this.range = (float) typedArray.getInt(Styleable.ProgressStackValueView_psv_range,
                                               100);

        // All three rings take the same stroke width, and no attribute overrides it.
        this.outerStrokeWidth = this.getResources().getDimension(Dimen.utils_progress_stack_value_view_progress_width);
        this.middleStrokeWidth = this.getResources().getDimension(Dimen.utils_progress_stack_value_view_progress_width);
        this.innerStrokeWidth = this.getResources().getDimension(Dimen.utils_progress_stack_value_view_progress_width);

        this.value = 0f;
        this.firstColor = 0xffed7c5a;
        this.secondColor = 0xff89c7c4;
        this.thirdColor = 0xffffffff;

        this.progressAngle = 0;
        this.secondAngle = 0;
        this.thirdAngle = 0;

        // Recycling must stay the last access to typedArray.
        typedArray.recycle();
    }

    /**
     * Init all paint use by this custom drawable.
     */
    private void initPaints() {
        this.outerPaint = new Paint();
        this.outerPaint.setColor(this.firstColor);
        this.outerPaint.setAntiAlias(true);
        this.outerPaint.setStyle(Style.STROKE);
        this.outerPaint.setStrokeWidth(this.outerStrokeWidth);

        this.middlePaint = new Paint();
        this.middlePaint.setColor(this.secondColor);
        this.middlePaint.setAntiAlias(true);
        this.middlePaint.setStyle(Style.STROKE);
        this.middlePaint.setStrokeWidth(this.middleStrokeWidth);

        this.innerPaint = new Paint();
        this.innerPaint.setColor(this.thirdColor);
        this.innerPaint.setAntiAlias(true);
        this.innerPaint.setStyle(Style.STROKE);
        this.innerPaint.setStrokeWidth(this.innerStrokeWidth);

        // WHITE marks "never set by setBackgroundColor" and is replaced by transparent. An
        // explicit white background therefore ends up transparent.
        if (this.backgroundColor == Color.WHITE) {
            this.backgroundColor = ResourcesCompat.getColor(this.getResources(),
                                                            Color2.transparent,
                                                            this.getContext().getTheme());
        }

        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(this.backgroundColor);
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStyle(Style.FILL);

        this.valuePaint = new Paint();
        this.valuePaint.setColor(this.textColor);
        this.valuePaint.setStyle(Style.FILL);
        this.valuePaint.setAntiAlias(true);
        this.valuePaint.setTextSize(this.valueTextSize);
        this.valuePaint.setTypeface(AppThemeUtils.getBoldTypeface(this.getContext()));
        this.valuePaint.setTextAlign(Paint.Align.CENTER);

        this.metricPaint = new Paint();
        this.metricPaint.setColor(this.textColor);
        this.metricPaint.setStyle(Style.FILL);
        this.metricPaint.setAntiAlias(true);
        this.metricPaint.setTextSize(this.metricTextSize);
        this.metricPaint.setTypeface(AppThemeUtils.getRegularTypeface(this.getContext()));
        this.metricPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Compute the baseline of the value text and the metric text.
     */
    private void computeTextBaselines() {
        // Measuring "1" gives the digit height without descenders, so the number is centred on its
        // visible glyph.
        final Rect rect = new Rect();
        this.valuePaint.getTextBounds("1",
                                      0,
                                      1,
                                      rect);

        // Example: centerY 100 and digit height 40 give a baseline at 120. The metric line then
        // sits textPadding below it.
        this.valueBaseline = this.outerBounds.centerY() + rect.height() / 2.0f;
        this.metricBaseline = this.valueBaseline + this.textPadding;
    }

    /**
     * Set the value range, by default the range is <code>0 to 100</code>.
     *
     * @param range The new range.
     * @return This object to chain others attributes.
     */
    public ProgressStackValueView2 setRange(final float range) {
        // Only later setValues calls use the new range. Angles already computed are not
        // recalculated.
        this.range = range;

        return this;
    }

    /**
     * Set the first color use for the first (or the outer) progress stroke.
     *
     * @param color The color value, see {@link android.graphics.Color}.
     * @return This object to chain others attributes.
     */
    public ProgressStackValueView2 setFirstColor(final int color) {
        // Paints copy the colors in initPaints, which runs on attach. A change made after attach
        // shows only after the view is attached again.
        this.firstColor = color;

        return this;
    }

    /**
     * Perform the angle computation for each value/progress.
     * This do not set the {@link #value} attributes (screen print).
     *
     * @param value1 The first value used for the outer progress.
     * @param value2 The second value used for the middle progress.
     * @param value3 The third value used for the inner progress.
     */
    public void setValues(final float value1,
                          final float value2,
                          final float value3) {
        // Example: range 100 and value 25 give 90 degrees. Values above the range clamp to a full
        // 360. With a range of 0, a value of 0 gives 0 and any positive value gives 360.
        if (value1 <= this.range) {
            this.progressAngle = Math.round((value1 * 360f) / this.range);
        } else {
            this.progressAngle = 360;
        }

        if (value2 <= this.range) {
            this.secondAngle = Math.round((value2 * 360f) / this.range);
        } else {
            this.secondAngle = 360;
        }

        if (value3 <= this.range) {
            this.thirdAngle = Math.round((value3 * 360f) / this.range);
        } else {
            this.thirdAngle = 360;
        }

        // Before attach or after detach no redraw is requested. The stored angles are still drawn
        // on the next draw.
        if (this.invalidateHandler != null) {
            this.invalidateHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Set the second color use for the second (or the middle) progress stroke.
     *
     * @param color The color value, see {@link android.graphics.Color}.
     * @return This object to chain others attributes.
     */
    public ProgressStackValueView2 setSecondColor(final int color) {
        this.secondColor = color;

        return this;
    }

    /**
     * Set the value use to display the big number (at the center).
     *
     * @param value The value.
     */
    public void setValue(final float value) {
        this.value = value;

        // invalidate() must be called on the UI thread. Unlike setValues, this setter does not go
        // through the handler.
        this.invalidate();
    }

    /**
     * Set the third color use for the third (or the inner) progress stroke.
     *
     * @param color The color value, see {@link android.graphics.Color}.
     * @return This object to chain others attributes.
     */
    public ProgressStackValueView2 setThirdColor(final int color) {
        this.thirdColor = color;

        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Created here rather than in the constructor so it exists only while attached, on the UI
        // thread.
        this.invalidateHandler = new InvalidateHandler(this);

        // Bounds and paints must exist before computeTextBaselines, which reads outerBounds and
        // valuePaint.
        this.initBounds();
        this.initPaints();
        this.computeTextBaselines();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // With the handler null, setValues no longer posts redraws once the view is detached.
        this.invalidateHandler = null;

        this.outerPaint = null;
        this.outerBounds = null;
        this.middlePaint = null;
        this.middleBounds = null;
        this.backgroundPaint = null;
        this.valuePaint = null;
        this.metricPaint = null;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The background is drawn first so the arcs and text paint over it.
        super.onDraw(canvas);

        // Background.
        canvas.drawCircle(this.center,
                          this.center,
                          this.radius,
                          this.backgroundPaint);

        // Draw the outer, middle and inner progress.
        canvas.drawArc(this.outerBounds,
                       0,
                       this.progressAngle,
                       false,
                       this.outerPaint);
        // Arcs start at 0 degrees (3 o'clock) and sweep clockwise. useCenter is false, so they are
        // drawn as open strokes, not wedges.
        canvas.drawArc(this.middleBounds,
                       0,
                       this.secondAngle,
                       false,
                       this.middlePaint);
        canvas.drawArc(this.innerBounds,
                       0,
                       this.thirdAngle,
                       false,
                       this.innerPaint);

        // Print the value.
        canvas.drawText(TextInputUtils.formatDecimal(this.value),
                        this.outerBounds.centerX(),
                        this.valueBaseline,
                        this.valuePaint);

        // Print the metric (unit).
        if (this.metricText != null) {
            canvas.drawText(this.metricText,
                            this.outerBounds.centerX(),
                            this.metricBaseline,
                            this.metricPaint);
        }
    }

    /**
     * Customize the drawable background. Color must be set using given method {@link #setBackgroundColor(int)}.
     *
     * @param color The new view background color.
     */
    @Override
    public void setBackgroundColor(final int color) {
        // Only the ring background paint is affected, and super is not called. The color takes
        // effect when paints are rebuilt on the next attach.
        this.backgroundColor = color;
    }
}
