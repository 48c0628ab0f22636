// Stand-in for Google Fit's DataPoint (play-services-fitness not served here): one reading with its time and field values.
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    final DataSource dataSource;
    final Map<Field, Value> values = new LinkedHashMap<>();
    long startNanos;
    long endNanos;

    private DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static DataPoint create(DataSource dataSource) {
        if (dataSource == null) throw new NullPointerException("DataSource must not be null");
        return new DataPoint(dataSource);
    }

    /** The same Value object is returned for a field each time, so map entries add up. */
    public Value getValue(Field field) {
        if (!dataSource.dataType.fields.contains(field)) {
            throw new IllegalArgumentException(field + " is not a field of " + dataSource.dataType);
        }
        Value value = values.get(field);
        if (value == null) {
            value = new Value(field);
            values.put(field, value);
        }
        return value;
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit timeUnit) {
        endNanos = timeUnit.toNanos(timestamp);
        startNanos = 0;
        return this;
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        startNanos = timeUnit.toNanos(startTime);
        endNanos = timeUnit.toNanos(endTime);
        return this;
    }
}
