// Stand-in for Google Fit's DataUpdateRequest (play-services-fitness not served here): a data set replacing stored data in a time range.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;

import java.util.concurrent.TimeUnit;

public class DataUpdateRequest {
    final DataSet dataSet;
    final long startMillis;
    final long endMillis;

    private DataUpdateRequest(Builder b) {
        dataSet = b.dataSet;
        startMillis = b.startMillis;
        endMillis = b.endMillis;
    }

    public static class Builder {
        private DataSet dataSet;
        private long startMillis;
        private long endMillis;

        public Builder setDataSet(DataSet dataSet) {
            this.dataSet = dataSet;
            return this;
        }

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            startMillis = timeUnit.toMillis(startTime);
            endMillis = timeUnit.toMillis(endTime);
            return this;
        }

        /**
         * build() checks nothing here, unlike Google Fit, which throws when the data set or a
         * valid time interval is missing.
         */
        public DataUpdateRequest build() {
            return new DataUpdateRequest(this);
        }
    }
}
