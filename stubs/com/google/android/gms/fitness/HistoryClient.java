// Stand-in for Google Fit's HistoryClient (play-services-fitness not served here): writes succeed at once and are kept in memory.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HistoryClient {
    final GoogleSignInAccount account;

    HistoryClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> insertData(DataSet dataSet) {
        return keep(dataSet);
    }

    public Task<Void> deleteData(DataDeleteRequest request) {
        return keep(request);
    }

    public Task<Void> updateData(DataUpdateRequest request) {
        return keep(request);
    }

    /**
     * Only null is rejected, and the task is already successful; the library's task completes
     * later and may fail.
     */
    static Task<Void> keep(Object write) {
        if (write == null) throw new NullPointerException("request must not be null");
        Fitness.written.add(write);
        return Tasks.forResult(null);
    }
}
