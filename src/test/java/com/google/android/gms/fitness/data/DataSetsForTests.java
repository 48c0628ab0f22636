/*
 * Turns a data set into one text line per data point: the data type's name followed by each field
 * value, separated by spaces.
 */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

/** Test-only reading of the Google Fit stand-in's data sets. */
public final class DataSetsForTests {

    public static List<String> describe(DataSet set) {
        List<String> lines = new ArrayList<>();
        // An empty data set gives an empty list.
        for (DataPoint point : set.dataPoints) {
            StringBuilder line = new StringBuilder(point.dataSource.dataType.getName());
            // Values appear in the map's iteration order, so tests should match them against that
            // order.
            for (Value value : point.values.values()) line.append(' ').append(value.value);
            lines.add(line.toString());
        }
        return lines;
    }
}
