/*
 * Builds and shows a seven-row weekday checklist, seeded from the given days array, and reports
 * the final choices only when OK is tapped. Checks toggle a local array, so the caller's array is
 * left unchanged, and cancelling or dismissing the dialog reports nothing.
 */
package app.common.lib.core.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.solvizo.healthmate.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Weekday multi-select dialog for a reminder's repeat days. Index 0 is Sunday, as in
 * ChartFormatter.formatDays and SleepSchedule.isDayEnabled.
 */
public class DayPickerDialog {

    public interface OnDaysSelectedListener {
        void onDaysSelected(boolean[] selectedDays);
    }

    public static AlertDialog show(Context context, boolean[] days, final OnDaysSelectedListener listener) {
        String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
        String[] names = new String[7];
        final boolean[] selected = new boolean[7];
        for (int i = 0; i < 7; i++) {
            // getWeekdays is indexed by the Calendar day constants, with SUNDAY equal to 1 and
            // entry 0 empty, so row i takes entry 1 + i: row 0 is Sunday and row 6 is Saturday.
            names[i] = weekdays[Calendar.SUNDAY + i];
            // A null or short input leaves the missing days unchecked, and entries past the
            // seventh are ignored.
            selected[i] = days != null && i < days.length && days[i];
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMultiChoiceItems(names, selected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the row index, the same 0..6 range that selected uses.
                        selected[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener gets its own copy, so keeping or changing that array cannot
                        // touch the dialog's state.
                        listener.onDaysSelected(selected.clone());
                    }
                })
                .create();
        dialog.show();
        // Returned already showing, so the caller can dismiss it later.
        return dialog;
    }
}
