package app.core.common.base.helper;

import android.content.Context;

import app.core.ui.ActionThrottle;

/**
 * Lets a service give back, when it ends, the wake lock that its starting receiver took
 * (ActionThrottle).
 */
public class ServiceHelper {

    private static ServiceHelper instance;
    private final Context context;

    private ServiceHelper(Context context) {
        this.context = context;
    }

    public static synchronized ServiceHelper getInstance(Context context) {
        if (instance == null)
            instance = new ServiceHelper(context.getApplicationContext());
        return instance;
    }

    public void release() {
        ActionThrottle.get(context).release();
    }
}
