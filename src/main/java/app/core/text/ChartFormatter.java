/*
 * Provides static helpers for calendar-day arithmetic and display strings. Every day comparison
 * goes through dayIndex, which numbers local calendar days, so isToday, isPastDate, daysSince and
 * the relative labels all count midnights rather than 24-hour spans. The user's date, date-time
 * and hour formats come from App. The fixed patterns use App.locale, or the device locale when it
 * is null. File-name stamps and the stored time of the rate dialog live here too.
 */
package app.core.text;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.base.App;
import app.prefs.AppPreferences;

import com.solvizo.healthmate.R;

/**
 * The app's date and time formatting, after the user's date format (App's formats) and locale.
 */
public class ChartFormatter {

    /**
     * 86,400,000 ms, the length of one day as dayIndex divides it.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private static Locale locale() {
        return App.locale != null ? App.locale : Locale.getDefault();
    }

    public static Calendar toCalendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Starts from the current moment, so only the date changes and the time of day stays as
        // now.
        setDate(calendar, year, month, day);
        return calendar;
    }

    public static Calendar createDate(int year, int month, int day) {
        return toCalendar(year, month, day);
    }

    /**
     * month is zero-based as in Calendar, where 0 is January. The hour, minute, second and
     * millisecond are left untouched.
     */
    public static void setDate(Calendar calendar, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
    }

    /**
     * Whole calendar days between the given day and today, in either direction.
     */
    public static int daysSince(long timeInMillis) {
        // Example: a time three calendar days ago and one three days ahead both give 3, however
        // many hours lie between them.
        return Math.abs(dayIndex(System.currentTimeMillis()) - dayIndex(timeInMillis));
    }

    private static int dayIndex(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // Adds the zone and daylight offsets in effect at that instant, so the division below
        // counts local midnights instead of UTC ones.
        long local = timeInMillis + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        // floor rather than integer division keeps times before 1970 on the right day: -1 ms local
        // gives day -1, not 0.
        return (int) Math.floor(local / (double) DAY_MILLIS);
    }

    public static boolean isToday(long timeInMillis) {
        return dayIndex(timeInMillis) == dayIndex(System.currentTimeMillis());
    }

    /**
     * True for a day before today; today itself is not past.
     */
    public static boolean isPastDate(long timeInMillis) {
        return dayIndex(timeInMillis) < dayIndex(System.currentTimeMillis());
    }

    public static boolean isBirthday(long timeInMillis, long dateOfBirth) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timeInMillis);
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(dateOfBirth);
        // Only the month and day of month are compared, so the year is ignored, and a birth date
        // of 29 February matches only in leap years.
        return day.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && day.get(Calendar.DAY_OF_MONTH) == birth.get(Calendar.DAY_OF_MONTH);
    }

    public static String formatDate(long timeInMillis) {
        return App.getInstance().getDateFormat().format(timeInMillis);
    }

    public static String formatDate(Calendar calendar) {
        return formatDate(calendar.getTimeInMillis());
    }

    /**
     * Page titles: today, yesterday and tomorrow by name, other days as the user's date.
     */
    public static String formatDate(Context context, Calendar calendar) {
        // diff counts local calendar days, so 23:00 yesterday gives -1 even when it is under an
        // hour before now.
        int diff = dayIndex(calendar.getTimeInMillis()) - dayIndex(System.currentTimeMillis());
        if (diff == 0)
            return context.getString(R.string.label_today);
        if (diff == -1)
            return context.getString(R.string.label_yesterday);
        if (diff == 1)
            return context.getString(R.string.label_tomorrow);
        return formatDate(calendar);
    }

    public static String formatDateTime(long timeInMillis) {
        return App.getInstance().getDateTimeFormat().format(timeInMillis);
    }

    public static String formatShortDateTime(long timeInMillis) {
        // Day and short month name, then the time in the user's 12- or 24-hour setting.
        return new SimpleDateFormat("dd MMM", locale()).format(timeInMillis) + " " + formatTime(timeInMillis);
    }

    public static String formatLongDateTime(long timeInMillis) {
        // Puts the short weekday name in front of the user's date-time format.
        return new SimpleDateFormat("EEE", locale()).format(timeInMillis) + ", "
                + formatDateTime(timeInMillis);
    }

    /**
     * The last backup time; a negative time means never.
     */
    public static String formatTimestamp(long timeInMillis) {
        if (timeInMillis < 0)
            return App.getInstance().getString(R.string.label_never);
        return formatDateTime(timeInMillis);
    }

    public static String formatTime(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Keeps today's date and the current seconds; only the hour (0..23) and minute are set
        // before formatting the time.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return formatTime(calendar);
    }

    public static String formatTime(Calendar calendar) {
        return formatTime(calendar.getTimeInMillis());
    }

    public static String formatTime(long timeInMillis) {
        // App.is24Hour selects the user's hour format; otherwise a fixed 12-hour pattern with an
        // AM/PM marker is used in the app's locale.
        if (App.is24Hour)
            return App.getInstance().getHourFormat().format(timeInMillis);
        return new SimpleDateFormat("hh:mm a", locale()).format(timeInMillis);
    }

    /**
     * Chart label of one day.
     */
    public static String formatDay(long timeInMillis) {
        return new SimpleDateFormat("dd MMM", locale()).format(timeInMillis);
    }

    public static String formatDayMonth(long timeInMillis) {
        return new SimpleDateFormat("dd/MM", locale()).format(timeInMillis);
    }

    /**
     * Chart label of one month.
     */
    public static String formatMonth(long timeInMillis) {
        return new SimpleDateFormat("MMM yy", locale()).format(timeInMillis);
    }

    /**
     * Today, yesterday, or the weekday's name.
     */
    public static String getDayName(Calendar calendar) {
        // Unlike the page-title overload, tomorrow and every other day fall through to the full
        // weekday name.
        int diff = dayIndex(calendar.getTimeInMillis()) - dayIndex(System.currentTimeMillis());
        if (diff == 0)
            return App.getInstance().getString(R.string.label_today);
        if (diff == -1)
            return App.getInstance().getString(R.string.label_yesterday);
        return new SimpleDateFormat("EEEE", locale()).format(calendar.getTime());
    }

    /**
     * Repeat days, index 0 = Sunday (Calendar.DAY_OF_WEEK - 1), as short weekday names.
     */
    public static String formatDays(boolean[] days) {
        if (days == null)
            return "";
        // getShortWeekdays is indexed from Calendar.SUNDAY (1), so entry 1 + i matches day index
        // i.
        String[] names = new DateFormatSymbols(locale()).getShortWeekdays();
        StringBuilder builder = new StringBuilder();
        int count = 0;
        // Entries after the seventh are ignored.
        for (int i = 0; i < days.length && i < 7; i++) {
            if (days[i]) {
                if (builder.length() > 0)
                    builder.append(", ");
                builder.append(names[Calendar.SUNDAY + i]);
                count++;
            }
        }
        // All seven days give the every-day label instead of a list, and no selected day gives an
        // empty string.
        if (count == 7)
            return App.getInstance().getString(R.string.label_every_day);
        return builder.toString();
    }

    /**
     * A duration in milliseconds as hours and minutes.
     */
    public static String formatDuration(long millis) {
        // Example: 5,400,000 ms is 90 minutes, shown as 1h 30m. Any partial minute is dropped.
        long minutes = toMinutes(millis);
        // %02d pads the minutes to two digits, and the hours are not capped at 24, so 1,560
        // minutes gives 26h 00m.
        return String.format(locale(), "%dh %02dm", minutes / 60, minutes % 60);
    }

    public static int toMinutes(long millis) {
        // Integer division truncates, so 119,999 ms gives 1 minute.
        return (int) (millis / (60 * 1000L));
    }

    /**
     * When the rate dialog was last shown (0 if never).
     */
    public static long getLastShownTime(Context context) {
        // Returns 0 when the key has never been stored.
        return AppPreferences.getLong("rate_dialog_last_shown", 0L);
    }

    /**
     * File-name stamps: date and time to the second.
     */
    public static String currentTimestamp() {
        // Locale.US keeps the digits ASCII in any user locale, and the 24-hour HH field makes the
        // stamps sort by time.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(System.currentTimeMillis());
    }

    public static String fileTimestamp() {
        return currentTimestamp();
    }

    public static String getUniqueSuffix() {
        // Raw epoch milliseconds as text, so two calls within the same millisecond give the same
        // suffix.
        return String.valueOf(System.currentTimeMillis());
    }
}
