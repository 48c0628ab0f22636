// Stand-in for Google Fit's SessionInsertRequest (play-services-fitness not served here): a session with its data sets.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;

public class SessionInsertRequest {
    final Session session;
    final List<DataSet> dataSets;

    private SessionInsertRequest(Builder b) {
        session = b.session;
        dataSets = new ArrayList<>(b.dataSets);
    }

    public static class Builder {
        private Session session;
        private final List<DataSet> dataSets = new ArrayList<>();

        public Builder setSession(Session session) {
            this.session = session;
            return this;
        }

        public Builder addDataSet(DataSet dataSet) {
            if (!dataSets.contains(dataSet)) dataSets.add(dataSet);
            return this;
        }

        /**
         * build() accepts a missing session here, unlike Google Fit, which throws when no session
         * was set.
         */
        public SessionInsertRequest build() {
            return new SessionInsertRequest(this);
        }
    }
}
