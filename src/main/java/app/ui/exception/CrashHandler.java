package app.ui.exception;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.prefs.AppPreferences;

/**
 * Reports an uncaught crash, keeps its stack trace for the feedback mail, asks GlobalExceptionReceiver to restart the app from the splash
 * screen, and then hands the crash on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        com.crashlytics.android.Crashlytics.logException(throwable);
        AppPreferences.putString("stack_trace", Log.getStackTraceString(throwable));
        context.sendBroadcast(new Intent().setClassName(context, "com.solvizo.healthmate.receiver.GlobalExceptionReceiver"));
        if (previous != null)
            previous.uncaughtException(thread, throwable);
    }
}
