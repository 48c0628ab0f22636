package app.core.common.base.util;

public class TimeUtils {

    /**
     * A duration in milliseconds as whole minutes (the activity record's unit).
     */
    public static int convertDuration(long millis) {
        return (int) (millis / (60 * 1000L));
    }
}
