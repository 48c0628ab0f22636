// Stand-in for Google Fit's DataSet (play-services-fitness not served here): data points from one source.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {
    final DataSource dataSource;
    final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static DataSet create(DataSource dataSource) {
        if (dataSource == null) throw new NullPointerException("DataSource must not be null");
        return new DataSet(dataSource);
    }

    public void add(DataPoint dataPoint) {
        // Only the data type is compared; the library also rejects a point from a different data
        // source.
        if (dataPoint.dataSource.dataType != dataSource.dataType) {
            throw new IllegalArgumentException("Conflicting data types: " + dataPoint.dataSource.dataType + " added to a set of " + dataSource.dataType);
        }
        dataPoints.add(dataPoint);
    }
}
