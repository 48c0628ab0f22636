package app.ui.exception;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.prefs.AppPreferences;

import com.crashlytics.android.Crashlytics;
import com.solvizo.healthmate.receiver.GlobalExceptionReceiver;

/**
 * Reports an uncaught crash, keeps its stack trace for the feedback mail, asks
 * GlobalExceptionReceiver to restart the app from the splash screen, and then hands the crash on
 * to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context.getApplicationContext();
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Crashlytics.logException(throwable);
        AppPreferences.putString("stack_trace", Log.getStackTraceString(throwable));
        context.sendBroadcast(new Intent(context, GlobalExceptionReceiver.class));
        if (previous != null)
            previous.uncaughtException(thread, throwable);
    }
}
