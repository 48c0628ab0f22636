/*
 * Makes a seek bar whose integer progress counts steps up from a float minimum. init reads min,
 * max and step from XML and sets the seek bar's max to the number of steps. getValue and setValue
 * convert between steps and values. Every progress change, whether from the user or from setValue,
 * goes to the listener as the step, the step count and the formatted value, and then triggers a
 * redraw. onDraw paints that formatted value centred above the thumb unless the indicator is off.
 */
package app.core.selection;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.core.text.TextInputUtils;
import app.res.Styleable;

/**
 * Discrete slider over a float range (slider_min to slider_max in slider_step steps). Its listener
 * hears the step, the step count and the value as text; with the value indicator on, the value is
 * drawn above the thumb.
 */
public class SliderView extends AppCompatSeekBar {

    public interface OnValueChangeListener {
        void onValueChange(SliderView view, int progress, int max, String label, String content);
    }

    /**
     * Only the minimum and the step are kept; the maximum survives only as getMax(), the step
     * count.
     */
    private float minValue;
    private float stepValue;
    private boolean valueIndicatorEnabled = true;
    private OnValueChangeListener valueChangeListener;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SliderView(Context context) {
        super(context);
        init(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.SliderView);
        minValue = a.getFloat(Styleable.SliderView_slider_min, 0f);
        float maxValue = a.getFloat(Styleable.SliderView_slider_max, 100f);
        stepValue = a.getFloat(Styleable.SliderView_slider_step, 1f);
        a.recycle();
        // A zero or negative step would divide by zero or reverse the range below, so it falls
        // back to 1.
        if (stepValue <= 0) stepValue = 1f;
        // Example: min 40, max 120 and step 0.5 give round(80 / 0.5) = 160 steps. A range that the
        // step does not divide evenly is rounded, so the last step may land slightly off the XML
        // max.
        setMax(Math.round((maxValue - minValue) / stepValue));

        indicatorPaint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels; scaledDensity follows the user's font-size setting.
        indicatorPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
        indicatorPaint.setColor(app.core.text.AppThemeUtils.getPrimaryTextColor(context));

        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                if (valueChangeListener != null) {
                    String text = getValueText();
                    // The same formatted value is passed as both label and content.
                    valueChangeListener.onValueChange(SliderView.this, progress, getMax(), text, text);
                }
                // Redraws so the value indicator follows the thumb.
                invalidate();
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
            }
        });
    }

    public float getValue() {
        // Example: with min 40 and step 0.5, progress 7 gives 43.5.
        return minValue + getProgress() * stepValue;
    }

    /**
     * Moves to the step nearest the value, within the range.
     */
    public void setValue(float value) {
        // Example: with min 40 and step 0.5, the value 43.3 gives round(6.6) = 7, which is 43.5.
        // Values below the range clamp to step 0, and values above it clamp to getMax().
        setProgress(Math.max(0, Math.min(getMax(), Math.round((value - minValue) / stepValue))));
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

    public void setValueIndicatorEnabled(boolean enabled) {
        this.valueIndicatorEnabled = enabled;
        invalidate();
    }

    private String getValueText() {
        return TextInputUtils.formatDecimalOptional(getValue());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!valueIndicatorEnabled || getThumb() == null) return;
        // The thumb's bounds are in track coordinates, and the seek bar draws the thumb shifted by
        // the left padding minus the thumb offset. Applying the same shift gives the thumb centre
        // in view coordinates.
        float x = getPaddingLeft() - getThumbOffset() + getThumb().getBounds().centerX();
        // The baseline sits one descent above the thumb's top plus the top padding, so the text's
        // lowest pixels end at the thumb's top edge.
        canvas.drawText(getValueText(), x, getThumb().getBounds().top + getPaddingTop() - indicatorPaint.descent(), indicatorPaint);
    }
}
