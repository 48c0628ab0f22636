/*
 * Lets the user pick a date and, optionally, a time through two tappable areas that open picker
 * dialogs via the host activity, and shows the chosen values as formatted labels. The date is kept
 * in a Calendar and the time separately in hour and minute, with -1 meaning no time yet. Picker
 * callbacks write these fields, notify the change listener, then refresh the labels. isValid
 * checks that values exist and, unless future dates are allowed, that the combined moment is not
 * after now. The three fields are saved and restored as the view's own state.
 */
package app.core.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.base.BaseActivity;
import app.core.text.ChartFormatter;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.Styleable;
import app.res.ViewIds;

import androidx.core.content.res.ResourcesCompat;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.layout.LinearLayout;
import com.android.droidinfinity.commonutilities.widgets.pickers.date.DatePickerDialog;
import com.android.droidinfinity.commonutilities.widgets.pickers.time.TimePickerDialogFragment;

import java.util.Calendar;

public class DateTimeLayout extends LinearLayout {

    /**
     * Null until setPickerLauncher; used both to open the dialogs and to show error snackbars.
     */
    BaseActivity pickerLauncher;
    View dateView;
    View timeView;
    LabelView dateLabel;
    LabelView timeLabel;

    boolean showTime;
    boolean showCurrentDateTime;
    String dateText;
    String timeText;
    boolean allowFutureDate;

    /**
     * Null means no date chosen; it stays null after init only when showing the current date is
     * turned off.
     */
    private Calendar calendar = null;
    /**
     * -1 marks an unset time; isValid rejects it while the time is shown.
     */
    private int hour = -1;
    private int minute = -1;
    private OnDateTimeChangedListener listener;

    public DateTimeLayout(Context context) {
        super(context);
        init(context, null);
    }

    public DateTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DateTimeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void setupClickListeners() {
        dateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The current calendar, possibly null, is handed to the dialog.
                BaseActivity.showDatePicker(pickerLauncher, calendar, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // A Calendar created here keeps the current time of day in its own fields;
                        // the chosen time lives in hour and minute.
                        if (calendar == null)
                            calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // The fields are already updated when the listener runs, so it can read
                        // the new values; the labels are refreshed only afterwards.
                        if (listener != null)
                            listener.onDateTimeChanged();
                        updateLabels();
                    }
                });
            }
        });
        timeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                BaseActivity.showTimePicker(pickerLauncher, hour, minute, new TimePickerDialogFragment.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialogFragment timePicker, int hourOfDay, int minuteOfDay) {
                        hour = hourOfDay;
                        minute = minuteOfDay;
                        if (listener != null)
                            listener.onDateTimeChanged();
                        updateLabels();
                    }
                });
            }
        });
    }

    /**
     * The future-date test here only shows a warning and keeps the value; rejecting it is left to
     * isValid. It compares the Calendar's own time of day, not hour and minute.
     */
    private void updateLabels() {
        if (calendar != null) {
            dateText = ChartFormatter.formatDate(calendar);
            dateLabel.setText(dateText);
            // pickerLauncher is null until setPickerLauncher is called; the try keeps the warning
            // from breaking label updates made before then.
            try {
                if (!allowFutureDate) {
                    if (calendar.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
                        pickerLauncher.showShortSnackbarRes(StringRes.error_future_date_selected);
                    }
                }
            } catch (Exception ignored) {

            }
        }

        if (showTime) {
            // With no time chosen, formatTime receives -1 for both values.
            timeText = ChartFormatter.formatTime(hour, minute);
            timeLabel.setText(timeText);
        }
    }

    /**
     * Writes hour and minute into the stored Calendar itself and returns that same instance, so
     * edits by the caller change this view's date. With showTime on, a date must already be set.
     */
    public Calendar getCalendar() {
        Calendar ret = calendar;
        if (showTime) {
            ret.set(Calendar.HOUR_OF_DAY, hour);
            ret.set(Calendar.MINUTE, minute);
        }
        return ret;
    }

    /**
     * The date and the time both come from the one millisecond value, so getCalendar then returns
     * that moment to the minute.
     */
    public void setCalendar(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        this.calendar = calendar;
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        updateLabels();
    }

    void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);

        // Inflated with attachToRoot true, so root is this view and the inflated children become
        // its own.
        final View root = LayoutInflater.from(getContext()).inflate(LayoutRes.widget_date_time_view, this, true);
        dateView = root.findViewById(ViewIds.date_view);
        timeView = root.findViewById(ViewIds.time_view);
        dateLabel = (LabelView) root.findViewById(ViewIds.date);
        timeLabel = (LabelView) root.findViewById(ViewIds.time);

        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleable.DateTimeLayout);
        showTime = attributes.getBoolean(Styleable.DateTimeLayout_dtv_show_time, true);
        showCurrentDateTime = attributes.getBoolean(Styleable.DateTimeLayout_dtv_show_current_date_time, true);
        allowFutureDate = attributes.getBoolean(Styleable.DateTimeLayout_dtv_allow_future_date, false);

        // The separator is only made visible here; with the time hidden it keeps whatever
        // visibility the layout file gives it.
        if (showTime) {
            root.findViewById(ViewIds.separator_view).setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }

        if (showCurrentDateTime) {
            Calendar calendar = Calendar.getInstance();
            this.calendar = calendar;
            dateText = ChartFormatter.formatDate(calendar);
            dateLabel.setText(dateText);
            if (showTime) {
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                // Formats from the Calendar directly; later refreshes format from hour and minute.
                timeText = ChartFormatter.formatTime(calendar);
                timeLabel.setText(timeText);
            }
        } else {
            // Leaving calendar null and hour at -1 means isValid fails until the user picks both.
            timeLabel.setText(StringRes.string_placeholder);
            dateLabel.setText(StringRes.string_placeholder);
        }

        setupClickListeners();
        attributes.recycle();
    }

    public void setPickerLauncher(BaseActivity activity) {
        pickerLauncher = activity;
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a snackbar and returns false on the first failed check: no date, no time while the
     * time is shown, or a future moment when that is not allowed. Any exception, such as having no
     * launcher when an error must be shown, falls through to return true.
     */
    public boolean isValid() {
        try {
            if (calendar == null) {
                pickerLauncher.showShortSnackbarRes(StringRes.error_general);
                return false;
            }
            if (showTime) {
                if (hour == -1) {
                    pickerLauncher.showShortSnackbarRes(StringRes.error_general);
                    return false;
                }
            }
            if (!allowFutureDate) {
                // A clone is checked so the stored Calendar keeps its own fields.
                Calendar check = (Calendar) calendar.clone();
                if (showTime) {
                    check.set(Calendar.HOUR_OF_DAY, hour);
                    check.set(Calendar.MINUTE, minute);
                }
                if (check.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
                    pickerLauncher.showShortSnackbarRes(StringRes.error_future_date_selected);
                    return false;
                }
            }
        } catch (Exception ignored) {

        }
        return true;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is saved and restored, not its children's; the labels are
        // rebuilt from the saved fields, and several instances sharing child ids cannot overwrite
        // each other's child state.
        super.dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        try {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());

            calendar = savedState.calendar;
            hour = savedState.hour;
            minute = savedState.minute;
            // Restored values are shown at once; the change listener is not notified.
            updateLabels();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);

        savedState.calendar = calendar;
        savedState.hour = hour;
        savedState.minute = minute;

        return savedState;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The icons are looked up on each call rather than kept in fields.
        ImageView dateIcon = (ImageView) findViewById(ViewIds.icon_date_view);
        ImageView timeIcon = (ImageView) findViewById(ViewIds.icon_time_view);
        if (enabled) {
            dateLabel.setTextColor(ResourcesCompat.getColor(getResources(), ColorRes.utils_primary_text, getContext().getTheme()));
            timeLabel.setTextColor(ResourcesCompat.getColor(getResources(), ColorRes.utils_primary_text, getContext().getTheme()));
            dateIcon.setColorFilter(ResourcesCompat.getColor(getResources(), ColorRes.utils_icon_color, getContext().getTheme()));
            timeIcon.setColorFilter(ResourcesCompat.getColor(getResources(), ColorRes.utils_icon_color, getContext().getTheme()));
        } else {
            dateLabel.setTextColor(ResourcesCompat.getColor(getResources(), ColorRes.utils_disabled_text, getContext().getTheme()));
            timeLabel.setTextColor(ResourcesCompat.getColor(getResources(), ColorRes.utils_disabled_text, getContext().getTheme()));
            dateIcon.setColorFilter(ResourcesCompat.getColor(getResources(), ColorRes.utils_disabled_widget, getContext().getTheme()));
            timeIcon.setColorFilter(ResourcesCompat.getColor(getResources(), ColorRes.utils_disabled_widget, getContext().getTheme()));
        }
        // Disabling the clickable areas keeps the pickers from opening, in addition to the colour
        // change above.
        dateView.setEnabled(enabled);
        timeView.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged();
    }

    /**
     * Carries the date, hour and minute across state saves; reads must follow the written order:
     * calendar, hour, minute.
     */
    static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        int hour;
        int minute;
        Calendar calendar;

        private SavedState(Parcel in) {
            super(in);
            // Calendar is Serializable, so it travels as one serialized object; a null calendar
            // comes back as null.
            this.calendar = (Calendar) in.readSerializable();
            this.hour = in.readInt();
            this.minute = in.readInt();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeSerializable(calendar);
            out.writeInt(hour);
            out.writeInt(minute);
        }
    }
}
