package com.solvizo.healthmate.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class DateUtilsTest {

    /** The overview and diary pagers turn a day into a page and back; a morning stays on its day. */
    @Test
    public void aMorningMapsToThePageOfItsOwnDay() {
        Calendar morning = Calendar.getInstance();
        morning.set(Calendar.HOUR_OF_DAY, 8);
        Calendar page = DateUtils.getCalendarForOffset(DateUtils.getDayOffset(morning));
        assertEquals(morning.get(Calendar.YEAR), page.get(Calendar.YEAR));
        assertEquals(morning.get(Calendar.DAY_OF_YEAR), page.get(Calendar.DAY_OF_YEAR));
    }
}
