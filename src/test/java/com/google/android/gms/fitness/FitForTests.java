package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSetsForTests;

import java.util.ArrayList;
import java.util.List;

/** Test-only view of the Google Fit stand-in: what the app wrote, one line per data point ("type value..."). */
public final class FitForTests {

    public static List<String> written() {
        List<String> lines = new ArrayList<>();
        synchronized (Fitness.written) {
            for (Object write : Fitness.written) {
                if (write instanceof DataSet) lines.addAll(DataSetsForTests.describe((DataSet) write));
                else lines.add(write.getClass().getSimpleName());
            }
        }
        return lines;
    }

    public static void clear() {
        Fitness.written.clear();
    }
}
