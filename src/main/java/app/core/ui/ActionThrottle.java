package app.core.ui;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake for a while (a timed partial wake lock) so that work a broadcast receiver
 * hands to a service can start before the device sleeps again. One lock for the whole app.
 */
public class ActionThrottle {

    private static ActionThrottle instance;
    private final PowerManager.WakeLock wakeLock;

    private ActionThrottle(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "healthmate:action");
        wakeLock.setReferenceCounted(false);
    }

    public static synchronized ActionThrottle get(Context context) {
        if (instance == null)
            instance = new ActionThrottle(context.getApplicationContext());
        return instance;
    }

    /**
     * Holds the lock for the given milliseconds; a later call restarts the timeout.
     */
    public void throttle(int millis) {
        wakeLock.acquire(millis);
    }

    public void release() {
        if (wakeLock.isHeld())
            wakeLock.release();
    }
}
