package app.ui.exception;

import android.content.Context;
import android.content.Intent;

/**
 * Reports an uncaught crash, asks GlobalExceptionReceiver to restart the app from the splash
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
        context.sendBroadcast(new Intent().setClassName(context, "com.solvizo.healthmate.receiver.GlobalExceptionReceiver"));
        if (previous != null)
            previous.uncaughtException(thread, throwable);
    }
}
