// Stand-in for Crashlytics (a crash-report service that can't be had here): reports go nowhere.
package com.crashlytics.android;

public class Crashlytics {
    public static void log(String message) {
    }

    public static void logException(Throwable throwable) {
    }
}
