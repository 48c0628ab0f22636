/*
 * DialogFragment that wraps the platform date picker. Builder puts a copy of the start calendar
 * into a new instance, and onCreateDialog opens the platform dialog on that day. The platform
 * callback is forwarded to OnDateSetListener together with this fragment. The calendar and
 * listener are plain fields, so a fragment the system recreates opens on the current date and has
 * no listener.
 */
package com.android.droidinfinity.commonutilities.widgets.pickers.date;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Dialog for picking a day; the chosen date goes to OnDateSetListener.
 */
public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {
    private Calendar calendar = Calendar.getInstance();
    private OnDateSetListener listener;

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The month is Calendar's zero-based MONTH, and the same zero-based month comes back
        // through onDateSet.
        return new android.app.DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
        // Without a listener, the chosen date is dropped.
        if (listener != null)
            listener.onDateSet(this, year, month, dayOfMonth);
    }

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public static class Builder {
        private Calendar calendar = Calendar.getInstance();

        public Builder(Context context) {
        }

        public Builder setCalendar(Calendar calendar) {
            // The calendar is cloned, so later changes to the caller's calendar do not move the
            // dialog's date.
            this.calendar = (Calendar) calendar.clone();
            return this;
        }

        public DatePickerDialog build() {
            DatePickerDialog dialog = new DatePickerDialog();
            dialog.calendar = calendar;
            return dialog;
        }
    }
}
