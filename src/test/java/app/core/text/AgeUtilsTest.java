/*
 * Checks that the age in years goes up on the birthday itself, not before it.
 */
package app.core.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class AgeUtilsTest {

    @Test
    public void ageCountsAYearOnlyOnceTheBirthdayIsReached() {
        Calendar birthdayToday = Calendar.getInstance();
        birthdayToday.add(Calendar.YEAR, -30);
        assertEquals(30, AgeUtils.getAgeInYears(birthdayToday.getTimeInMillis()));

        Calendar birthdayTomorrow = Calendar.getInstance();
        birthdayTomorrow.add(Calendar.YEAR, -30);
        // The thirtieth birthday falls tomorrow, so the age is still 29.
        birthdayTomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, AgeUtils.getAgeInYears(birthdayTomorrow.getTimeInMillis()));
    }
}
