/*
 * Computes a whole age in years from a birth instant in epoch milliseconds by comparing calendar
 * fields in the device's default time zone.
 */
package app.core.text;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AgeUtils {

    public static int getAgeInYears(long timeInMiliseconds) {
        Calendar today = Calendar.getInstance();
        GregorianCalendar dateOfBirth = new GregorianCalendar();
        dateOfBirth.setTimeInMillis(timeInMiliseconds);
        int age;
        int todayYear = today.get(Calendar.YEAR);
        int todayMonth = today.get(Calendar.MONTH);
        int todayDay = today.get(Calendar.DAY_OF_MONTH);
        int DOBYear = dateOfBirth.get(Calendar.YEAR);
        int DOBMonth = dateOfBirth.get(Calendar.MONTH);
        int DOBDay = dateOfBirth.get(Calendar.DAY_OF_MONTH);
        // Starts from the year difference and subtracts one if this year's birthday has not come
        // yet; for example, with the birthday in month 8 on day 15 and today in month 8 on day 14,
        // the difference drops by one.
        age = todayYear - DOBYear;
        if (todayMonth < DOBMonth) {
            age--;
        } else if (todayMonth == DOBMonth) {
            if (todayDay < DOBDay) {
                age--;
            }
        }
        return age;
    }
}
