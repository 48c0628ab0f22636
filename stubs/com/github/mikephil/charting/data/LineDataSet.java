// Stand-in for MPAndroidChart 3.0.0 (not served by Maven Central): keeps what it is given, draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** A line: circles at the points and an optional dash pattern. */
public class LineDataSet extends LineRadarDataSet<Entry> implements ILineDataSet {
    protected boolean mDrawCircles = true;
    protected boolean mDrawCircleHole = true;
    protected float mCircleRadius = 8f;
    protected int mCircleColor;
    protected int mCircleColorHole;
    protected float[] mDashPattern;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setCircleColorHole(int color) {
        mCircleColorHole = color;
    }

    /** Stores the dash pattern (line length, gap length, phase). */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPattern = new float[] {lineLength, spaceLength, phase};
    }
}
