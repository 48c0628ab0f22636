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
        private long startMillis = -1;
        private long endMillis = -1;

        public Builder setDataSet(DataSet dataSet) {
            if (dataSet == null) throw new NullPointerException("DataSet must not be null");
            this.dataSet = dataSet;
            return this;
        }

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            if (endTime < startTime) throw new IllegalArgumentException("Invalid end time: " + endTime);
            startMillis = timeUnit.toMillis(startTime);
            endMillis = timeUnit.toMillis(endTime);
            return this;
        }

        public DataUpdateRequest build() {
            if (dataSet == null) throw new IllegalStateException("Must set the data set");
            if (startMillis < 0) throw new IllegalStateException("Must specify a valid time interval");
            return new DataUpdateRequest(this);
        }
    }
}
