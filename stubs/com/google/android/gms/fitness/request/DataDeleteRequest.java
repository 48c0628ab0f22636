// Stand-in for Google Fit's DataDeleteRequest (play-services-fitness not served here): which data types to delete in a time range.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * build() checks nothing here, unlike Google Fit, which throws when no data type or no valid time
 * interval was set.
 */
public class DataDeleteRequest {
    final List<DataType> dataTypes;
    final long startMillis;
    final long endMillis;

    private DataDeleteRequest(Builder b) {
        dataTypes = new ArrayList<>(b.dataTypes);
        startMillis = b.startMillis;
        endMillis = b.endMillis;
    }

    public static class Builder {
        private final List<DataType> dataTypes = new ArrayList<>();
        private long startMillis;
        private long endMillis;

        public Builder addDataType(DataType dataType) {
            if (!dataTypes.contains(dataType)) dataTypes.add(dataType);
            return this;
        }

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            startMillis = timeUnit.toMillis(startTime);
            endMillis = timeUnit.toMillis(endTime);
            return this;
        }

        public DataDeleteRequest build() {
            return new DataDeleteRequest(this);
        }
    }
}
