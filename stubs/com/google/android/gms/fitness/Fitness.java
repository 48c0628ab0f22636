// Stand-in for Google Fit's Fitness entry point (play-services-fitness not served here): clients whose writes succeed and are kept in memory.
package com.google.android.gms.fitness;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fitness {
    /** Every accepted write (DataSet, DataDeleteRequest, DataUpdateRequest, SessionInsertRequest), oldest first. */
    static final List<Object> written = Collections.synchronizedList(new ArrayList<>());

    private Fitness() {
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(check(context, account));
    }

    public static SessionsClient getSessionsClient(Context context, GoogleSignInAccount account) {
        return new SessionsClient(check(context, account));
    }

    public static ConfigClient getConfigClient(Activity activity, GoogleSignInAccount account) {
        return new ConfigClient(check(activity, account));
    }

    private static GoogleSignInAccount check(Context context, GoogleSignInAccount account) {
        if (context == null) throw new NullPointerException("context must not be null");
        if (account == null) throw new NullPointerException("GoogleSignInAccount must not be null");
        return account;
    }
}
