/*
 * A counter widget with minus and plus buttons around a number, bounded by a minimum and a maximum
 * read from styled attributes. A touch on a button steps the value once at once and, after 1000
 * ms, starts a runnable that keeps stepping every 100 ms. Lifting, cancelling, drifting more than
 * 10 px or detaching stops the repeat. setValue and setValueAndNotify clamp into the range,
 * refresh the counter text and notify the click and value listeners when they are set.
 */
package app.core.tips.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.text.AppThemeUtils;
import app.res.DrawableResources;
import app.res.LayoutRes;
import app.res.Styleable;
import app.res.ViewIds;

public class NumberPicker extends RelativeLayout implements View.OnTouchListener {

    /**
     * Touch-down position, compared on each move to detect a drift beyond 10 px.
     */
    float downX, downY;
    /**
     * One handler per direction, created on the constructing thread's looper, so each repeat can
     * be cancelled on its own handler.
     */
    Handler addHandler = new Handler();
    Handler subtractHandler = new Handler();
    /**
     * Gates both repeat runnables; a runnable that fires after this is cleared stops without
     * re-posting.
     */
    boolean pressed = false;
    private Context context;
    private ClickListener clickListener;
    private ValueChangeListener valueListener;
    private AttributeSet attrs;
    private int defStyle;
    private int minValue;
    private int maxValue;
    private TextView counter;
    /**
     * Re-posts itself every 100 ms until `pressed` is cleared by an up or cancel event, by
     * detaching, or by the finger drifting away.
     */
    Runnable addRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressed) {
                setValue(value + 1);
                addHandler.postDelayed(addRunnable, 100);
            }
        }
    };
    /**
     * Same as the add runnable, stepping down by one.
     */
    Runnable subtractRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressed) {
                setValue(value - 1);
                subtractHandler.postDelayed(subtractRunnable, 100);
            }
        }
    };
    private int value;

    public NumberPicker(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.attrs = attrs;
        this.defStyle = defStyle;
        init();
    }

    /**
     * The click listener receives the view passed in, and the value listener receives the already
     * clamped value.
     */
    private void notifyListeners(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }

        if (valueListener != null) {
            valueListener.onValueChanged(this, value);
        }
    }

    private void init() {
        inflate(context, LayoutRes.widget_number_button, this);

        Resources resources = getResources();
        int color = AppThemeUtils.getAccentColor(getContext());
        Drawable defaultBackground = resources.getDrawable(DrawableResources.background_number_button);

        // With the one-argument constructor attrs is null and defStyle is 0, so the defaults
        // apply: minimum 0, maximum Integer.MAX_VALUE and the theme accent as background color.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.NumberButton, defStyle, 0);
        minValue = typedArray.getInt(Styleable.NumberButton_nb_initialNumber, 0);
        maxValue = typedArray.getInt(Styleable.NumberButton_nb_finalNumber, Integer.MAX_VALUE);
        int backgroundColor = typedArray.getColor(Styleable.NumberButton_nb_backgroundColor, color);
        Drawable background = typedArray.getDrawable(Styleable.NumberButton_nb_backgroundDrawable);

        Button btnMinus = (Button) findViewById(ViewIds.subtract);
        Button btnPlus = (Button) findViewById(ViewIds.add);
        counter = (TextView) findViewById(ViewIds.counter);
        LinearLayout container = (LinearLayout) findViewById(ViewIds.container);

        btnMinus.setTypeface(AppThemeUtils.getBoldTypeface(getContext()));
        btnPlus.setTypeface(AppThemeUtils.getBoldTypeface(getContext()));


        Drawable use = background != null ? background : defaultBackground;
        // SRC mode makes the filter color replace the colors the drawable draws.
        use.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC));

        if(Build.VERSION.SDK_INT>16) {
            container.setBackground(use);
        }else {
            container.setBackgroundDrawable(use);
        }

        // The value starts at the minimum without notifying listeners.
        counter.setText(String.valueOf(minValue));
        value = minValue;

        btnMinus.setOnTouchListener(this);
        btnPlus.setOnTouchListener(this);

        typedArray.recycle();
    }

    public int getValue() {
        return value;
    }

    /**
     * Clamps after assigning: with range 0 to 10, setValue(12) stores 10 and setValue(-3) stores
     * 0. Listeners are notified even when the value does not change, so holding plus at the
     * maximum notifies every 100 ms.
     */
    public void setValue(int value) {
        this.value = value;

        if (this.value > maxValue) {
            this.value = maxValue;
        }

        if (this.value < minValue) {
            this.value = minValue;
        }
        counter.setText(String.valueOf(this.value));
        notifyListeners(this);
    }

    /**
     * Clamps like setValue, but reaches listeners once only when notify is true.
     */
    public void setValueAndNotify(int value, boolean notify) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        counter.setText(String.valueOf(this.value));
        if (notify) {
            notifyListeners(this);
        }
    }

    public void setValueListener(ValueChangeListener valueListener) {
        this.valueListener = valueListener;
    }

    /**
     * Only stores the bounds; the current value and counter text are not re-clamped until the next
     * set. A null argument throws NullPointerException on unboxing.
     */
    public void setRange(Integer minValue, Integer maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }


    /**
     * Clears the press and pending callbacks so that no repeat keeps stepping a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        pressed = false;
        addHandler.removeCallbacks(addRunnable);
        subtractHandler.removeCallbacks(subtractRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                // Any view other than the plus button is treated as minus.
                if (view.getId() == ViewIds.add) {
                    setValue(value + 1);
                    addHandler.postDelayed(addRunnable, 1000);
                } else {
                    setValue(value - 1);
                    subtractHandler.postDelayed(subtractRunnable, 1000);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Callbacks are removed only if the press is still active, since a drift has
                // already removed them.
                if (pressed) {
                    addHandler.removeCallbacks(addRunnable);
                    subtractHandler.removeCallbacks(subtractRunnable);
                }
                pressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a touch down at (20, 20) followed by a move to (31, 20) gives 11 > 10,
                // so the repeat stops; the first single step is kept.
                if (pressed && (Math.abs(downX - motionEvent.getX()) > 10 || Math.abs(downY - motionEvent.getY()) > 10)) {
                    pressed = false;
                    addHandler.removeCallbacks(addRunnable);
                    subtractHandler.removeCallbacks(subtractRunnable);
                }
                break;
        }
        // Returning false leaves the event to the button's own handling, such as its pressed
        // state.
        return false;
    }

    public interface ValueChangeListener {
        void onValueChanged(NumberPicker v, int value);
    }

    public interface ClickListener {
        void onClick(View view);
    }
}
