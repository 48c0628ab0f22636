/*
 * Checks that the crash handler, given an uncaught exception, relaunches the splash screen in a
 * new task.
 */
package com.solvizo.healthmate.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.ui.exception.CrashHandler;

import com.solvizo.healthmate.splash.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GlobalExceptionReceiverTest {

    @Test
    public void aCrashOpensTheSplashAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the process-wide default handler first, so none left by another test is in play
        // when the crash handler is built.
        Thread.setDefaultUncaughtExceptionHandler(null);
        new CrashHandler(app).uncaughtException(Thread.currentThread(), new RuntimeException());
        // Runs whatever the handler posted to the main looper before reading the started activity.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from the application
        // context rather than from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
