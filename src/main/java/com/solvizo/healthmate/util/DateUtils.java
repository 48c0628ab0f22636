/*
 * Maps calendar dates to whole-day offsets counted from 1 January 1900, and offsets back to dates,
 * so a date can serve as a list position. getPosition and getDate are thin aliases for the two
 * directions.
 */
package com.solvizo.healthmate.util;

import java.util.Calendar;

public class DateUtils {

    private static final Calendar epochStart;
    private static final Calendar epochEnd;
    public static final int DAYS_UNTIL_END;

    static {
        // Calendar months are zero-based: 0 is January and 11 is December. Only the date and hour
        // are set, so minutes, seconds and milliseconds keep their values from when the class
        // loads.
        epochStart = Calendar.getInstance();
        epochStart.set(1900, 0, 1);
        epochStart.set(Calendar.HOUR_OF_DAY, 12);

        epochEnd = Calendar.getInstance();
        epochEnd.set(2100, 11, 31);
        epochEnd.set(Calendar.HOUR_OF_DAY, 12);

        // number of days from epochStart to epochEnd
        DAYS_UNTIL_END = 73413;
    }

    /**
     * Dates before 1900 give a negative offset. For example, 3 January 1900 gives 2.
     */
    public static int getDayOffset(Calendar date) {
        int dayOffset = 0;
        if (date != null) {
            // Both times are taken at noon and the day count is rounded to the nearest whole day. A null date gives 0.
            Calendar day = (Calendar) date.clone();
            day.set(Calendar.HOUR_OF_DAY, 12);
            dayOffset = (int) Math.round((day.getTimeInMillis() - epochStart.getTimeInMillis()) / (24 * 60 * 60.0 * 1000.0));
        }
        return dayOffset;
    }

    public static Calendar getCalendarForOffset(int position) {
        if (position < 0) {
            throw new IllegalArgumentException("position cannot be negative");
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(epochStart.getTimeInMillis());
        // Adding days rolls over month and year boundaries: position 0 is epochStart's instant,
        // and position 31 is 1 February 1900 at the same time of day.
        calendar.add(Calendar.DAY_OF_YEAR, position);
        return calendar;
    }

    public static Calendar getDate(int position) {
        return getCalendarForOffset(position);
    }

    public static int getPosition(Calendar date) {
        return getDayOffset(date);
    }
}
