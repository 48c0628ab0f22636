/*
 * A time-picker dialog with separate hour and minute pickers, two headers showing the values as
 * two digits, and positive and negative buttons. Builder copies a start time and an hour range
 * into a new fragment. onCreateDialog restores any saved time, builds the view through
 * createTimeView, then pushes the time and range into the pickers. Picker changes update the hour
 * and minute fields through onValueChanged, and onClick reports those fields to the listener
 * before dismissing.
 */
package com.android.droidinfinity.commonutilities.widgets.pickers.time;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import app.core.tips.ui.NumberPicker;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.android.droidinfinity.commonutilities.widgets.advanced.NumberButton;
import com.android.droidinfinity.commonutilities.widgets.basic.FlatButton;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;

import java.util.Locale;

public class TimePickerDialogFragment extends DialogFragment implements View.OnClickListener, NumberPicker.ValueChangeListener {
    private TitleView hourHeader;
    private TitleView minuteHeader;
    /**
     * The current selection: set by Builder or restored state, updated in onValueChanged, saved in
     * onSaveInstanceState and reported by onClick.
     */
    private int hour;
    private int minute;
    private NumberButton hourPicker;
    private NumberButton minutePicker;
    /**
     * Hour bounds copied from Builder (0 to 23 by default) and applied to the hour picker in
     * onCreateDialog.
     */
    private int maxHour;
    private int minHour;
    private OnTimeSetListener listener;
    private OnCancelListener cancelListener;
    private FlatButton positiveButton;
    private FlatButton negativeButton;

    private static TimePickerDialogFragment newInstance() {
        return new TimePickerDialogFragment();
    }

    /**
     * Caches the headers, pickers and buttons in fields; onValueChanged and onClick identify their
     * source by comparing against these references, so this must run before either can fire.
     */
    protected View createTimeView() {
        View timeView = LayoutInflater.from(getActivity())
                .inflate(LayoutRes.dialog_time_picker_2, null);
        hourHeader =
                (TitleView) timeView.findViewById(ViewIds.header_hour);
        minuteHeader =
                (TitleView) timeView.findViewById(ViewIds.header_minute);
        hourPicker = (NumberButton) timeView.findViewById(ViewIds.hours);
        minutePicker = (NumberButton) timeView.findViewById(ViewIds.minutes);
        positiveButton = (FlatButton) timeView.findViewById(ViewIds.positive_button);
        negativeButton = (FlatButton) timeView.findViewById(ViewIds.negative_button);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        hourPicker.setValueListener(this);
        minutePicker.setValueListener(this);
        return timeView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity becomes the listener only if it implements the interface; otherwise any
        // listener passed to setOnTimeSetListener is kept.
        if (activity instanceof OnTimeSetListener) {
            this.listener = (OnTimeSetListener) activity;
        }
    }

    @Override
    public void onValueChanged(NumberPicker picker, int value) {
        // Any picker other than the hour picker is handled as the minute picker; "%02d" pads
        // single digits, so 7 shows as "07".
        if (picker == hourPicker) {
            hour = value;
            hourHeader.setText(String.format(Locale.getDefault(), "%02d", hour));
        } else {
            // Minutes rolled over: reset them and advance the hour
            if (value == 60) {
                // At 10:59 a step to 60 resets minutes to 0 with the flag false, calls the hour
                // picker with 11 and the flag true, and shows "00" in the minute header.
                minutePicker.setValueAndNotify(0, false);
                hourPicker.setValueAndNotify(hourPicker.getValue() + 1, true);
                value = 0;
            }
            minute = value;
            minuteHeader.setText(String.format(Locale.getDefault(), "%02d", minute));
        }
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateDialog.
        outState.putInt("saved:mHour", hour);
        outState.putInt("saved:mMinute", minute);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restored values replace those copied from Builder; a missing key gives 0.
        if (savedInstanceState != null) {
            hour = savedInstanceState.getInt("saved:mHour", 0);
            minute = savedInstanceState.getInt("saved:mMinute", 0);
        }

        View view = createTimeView();

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        // The pickers exist only after createTimeView, so the values are set here; the hour range
        // is applied after the hour value.
        hourPicker.setValueAndNotify(hour, true);
        minutePicker.setValueAndNotify(minute, true);
        hourPicker.setRange(minHour, maxHour);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v == positiveButton) {
            // A time of 00:00 is never reported, but the dialog is still dismissed below.
            if ((listener != null) && ((hour > 0) || (minute > 0)))
                listener.onTimeSet(this, hour, minute);
        } else if (v == negativeButton) {
            if (cancelListener != null) {
                cancelListener.onCancel(this);
            }
        } else {
            // Clicks from any other view leave the dialog open.
            return;
        }
        dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener whether it came from onAttach or from setOnTimeSetListener.
        this.listener = null;
    }

    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialogFragment dialog, int hour, int minute);
    }

    public interface OnCancelListener {
        void onCancel(TimePickerDialogFragment dialog);
    }

    public static class Builder {
        private int minHour = 0;
        private int maxHour = 23;
        private int hour = 0;
        private int minute = 0;
        private boolean is24Hour = true;

        public Builder(Context context) {

        }

        public Builder setTime(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
            return this;
        }

        public Builder set24HourMode(boolean is24Hour) {
            this.is24Hour = is24Hour;
            return this;
        }

        /**
         * The hour range always stays at 0 to 23, because Builder has no setter for minHour or
         * maxHour.
         */
        public TimePickerDialogFragment build() {
            TimePickerDialogFragment dialog = TimePickerDialogFragment.newInstance();
            dialog.hour = hour;
            dialog.minute = minute;
            dialog.maxHour = maxHour;
            dialog.minHour = minHour;
            return dialog;
        }
    }
}
