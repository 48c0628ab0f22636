/*
 * A view that shows time passed since start() as two-digit hours, minutes and seconds, and leaves
 * out time spent paused. The constructor inflates the layout and shows only the sections enabled
 * by the cdv_showHour, cdv_showMin and cdv_showSec attributes. The ticker Runnable reposts itself
 * with no delay while running, works out the elapsed time minus pausedTotal, updates the text and
 * passes the value to the TickListener. pause and resume stop and restart the ticker and keep
 * pausedTotal. Save and restore store the timing fields instead of child view state, so a running
 * count continues and a paused one shows its frozen value.
 */
package app.progress.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.AnimRes;
import app.res.LayoutRes;
import app.res.Styleable;
import app.res.ViewIds;

import java.text.DecimalFormat;

public class CountDownView extends LinearLayout {
    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;
    /**
     * Pads each unit to two digits, for example 5 becomes "05".
     */
    private static final DecimalFormat timeFormat = new DecimalFormat("00");
    private long startTime ;
    private long lastElapsed;
    private TickListener tickListener;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(LayoutRes.widget_count_down_view, this, true);
        setOrientation(LinearLayout.HORIZONTAL);

        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CountDownView);
        // Read as resource ids for colour state lists; 0 means not set, and setColorIfSet then
        // keeps the layout's colour.
        int textColorPrimary = a.getResourceId(Styleable.CountDownView_cdv_numberColor, 0);
        int textColorSecondary = a.getResourceId(Styleable.CountDownView_cdv_unitColor, 0);

        // Only enabled sections are made visible and get a TextView reference. The other
        // references stay null, and updateDisplay skips them.
        if (a.getBoolean(Styleable.CountDownView_cdv_showHour, false)) {
            findViewById(ViewIds.hours_stub).setVisibility(VISIBLE);
            hoursView = (TextView) findViewById(ViewIds.hours);
            setColorIfSet((TextView) findViewById(ViewIds.hours_unit), textColorSecondary);
            setColorIfSet(hoursView, textColorPrimary);
        }
        if (a.getBoolean(Styleable.CountDownView_cdv_showMin, false)) {
            findViewById(ViewIds.minutes_stub).setVisibility(VISIBLE);
            minutesView = (TextView) findViewById(ViewIds.minutes);
            setColorIfSet((TextView) findViewById(ViewIds.minutes_unit), textColorSecondary);
            setColorIfSet(minutesView, textColorPrimary);
        }
        if (a.getBoolean(Styleable.CountDownView_cdv_showSec, false)) {
            findViewById(ViewIds.seconds_stub).setVisibility(VISIBLE);
            secondsView = (TextView) findViewById(ViewIds.seconds);
            setColorIfSet((TextView) findViewById(ViewIds.seconds_unit), textColorSecondary);
            setColorIfSet(secondsView, textColorPrimary);
        }
        a.recycle();

        // Shows 00 in each visible section until the timer starts.
        updateDisplay(0);
    }

    private void setColorIfSet(TextView view, int colorRes) {
        if (colorRes != 0)
            view.setTextColor(getResources().getColorStateList(colorRes));
    }

    private void updateDisplay(long millisUntilFinished) {
        // For example, 3,725,000 ms is 3725 s, which gives 5 seconds, 62 % 60 = 2 minutes and 1
        // hour, shown as 01 02 05. Hours wrap at 24, so 25 hours shows 01.
        long seconds = millisUntilFinished / 1000 % 60;
        long minutes = millisUntilFinished / 1000 / 60 % 60;
        long hours = millisUntilFinished / 1000 / 3600 % 24;
        if (hoursView != null)
            hoursView.setText(timeFormat.format(hours));
        if (minutesView != null)
            minutesView.setText(timeFormat.format(minutes));
        if (secondsView != null)
            secondsView.setText(timeFormat.format(seconds));
    }

    public void setTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    private boolean running = false;
    private boolean started = false;

    public boolean isRunning() {
        return running;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Holds the blink animation started by pause or restore, so onSaveInstanceState can start it
     * again.
     */
    Animation blinkAnimation;
    long pauseStart = 0;
    long elapsed = 0;
    /**
     * Sum of all paused spans since start(). It is taken away from wall-clock elapsed time to give
     * the displayed time.
     */
    long pausedTotal = 0;
    long displayedTime = 0;

    public void pause() {
        running = false;
        // resume() later uses this value to add the length of the pause to pausedTotal.
        pauseStart = System.currentTimeMillis();
        handler.removeCallbacks(ticker);

        blinkAnimation = AnimationUtils.loadAnimation(getContext(), AnimRes.widget_count_down_blink);
        startAnimation(blinkAnimation);

    }

    public void resume() {
        clearAnimation();
        // For example, a pause from 10 s to 15 s after start adds 5000. At 20 s the ticker then
        // shows 20000 − 5000 = 15000 ms.
        pausedTotal += System.currentTimeMillis() - pauseStart;
        running = true;
        handler.postDelayed(ticker, 0);
    }

    private Handler handler = new Handler();
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // A ticker still queued after pause() or the running flag being cleared stops here and
            // does not repost.
            if (!isRunning()) {
                return;
            }
            elapsed = System.currentTimeMillis() - startTime;
            displayedTime = elapsed - pausedTotal;
            updateDisplay(displayedTime);
            // Reposting with no delay runs the ticker again on the next pass of the message loop.
            // The display updates as often as the loop allows, not once a second.
            handler.postDelayed(this, 0);
            lastElapsed = displayedTime;
            if (tickListener != null)
                tickListener.onTick(displayedTime);
        }
    };

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is saved and restored. The child TextViews are left out, so
        // their text comes only from updateDisplay.
        dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing any queued ticker before posting makes sure only one ticker loop runs after the
        // view is attached again.
        if (running) {
            handler.removeCallbacks(ticker);
            handler.post(ticker);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-posting loop while detached. running stays true, so onAttachedToWindow
        // restarts it.
        handler.removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    public void start() {
        clearAnimation();
        running = true;
        started = true;

        // Resets all timing, so calling start() again begins a new count from zero.
        startTime = System.currentTimeMillis();
        pauseStart = 0;
        pausedTotal = 0;
        handler.postDelayed(ticker, 0);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Booleans are stored as ints in the parcel, and 1 means true.
        started = ss.started == 1;
        running = ss.running == 1;
        startTime = ss.startTime;
        pauseStart = ss.pauseStart;
        pausedTotal = ss.pausedTotal;

        if (started && !running) {
            // A paused timer shows the time it had reached when paused, worked out from the saved
            // start time, pause start and earlier pause total.
            updateDisplay(pauseStart - startTime - pausedTotal);
            blinkAnimation = AnimationUtils.loadAnimation(getContext(), AnimRes.widget_count_down_blink);
            startAnimation(blinkAnimation);
        }
        // Elapsed time comes from the saved startTime and the wall clock, so time that passed
        // while the state was saved is counted.
        if (running)
            handler.postDelayed(ticker, 0);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Stops the blink while saving and starts it again when paused; restore does the same.
        clearAnimation();

        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Booleans are written as 0 or 1 because the parcel stores them as ints.
        ss.started = 0;
        if (started)
            ss.started = 1;
        ss.running = 0;
        if (running)
            ss.running = 1;
        ss.startTime = startTime;
        ss.pauseStart = pauseStart;
        ss.pausedTotal = pausedTotal;
        if (started && !running)
            startAnimation(blinkAnimation);
        return ss;
    }

    static class SavedState extends BaseSavedState {
        int started;
        int running;
        long startTime;
        long pauseStart;
        long pausedTotal;

        private SavedState(Parcel in) {
            super(in);
            // Fields must be read in the same order that writeToParcel writes them.
            started = in.readInt();
            running = in.readInt();
            startTime = in.readLong();
            pauseStart = in.readLong();
            pausedTotal = in.readLong();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(started);
            dest.writeInt(running);
            dest.writeLong(startTime);
            dest.writeLong(pauseStart);
            dest.writeLong(pausedTotal);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public interface TickListener {
        /**
         * The value passed is the displayed time elapsed in milliseconds, with paused time left
         * out.
         */
        void onTick(long millisUntilFinished);
    }
}
