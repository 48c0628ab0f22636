/*
 * Collects the ordered points of one chart line, together with its color and the flags LineGraph
 * reads while drawing: mark the last point, mark the peak, draw per-point circles, and shade below
 * the threshold. As points arrive, addPoint tracks the index of the highest y and a running y sum.
 * removeFirst drops the oldest point and moves that index to match.
 */
package com.android.droidinfinity.commonutilities.widgets.charts;

import java.util.ArrayList;

public class DataSeries {
    private int color;
    private int peakIndex = 0;
    /**
     * getPoints returns this live list, so changes made through it bypass the peak and total
     * bookkeeping.
     */
    private ArrayList<DataPoint2> points = new ArrayList<DataPoint2>();
    private boolean markLast = false;
    private boolean markPeak = false;
    private boolean drawLine = true;
    private boolean fillEnabled = true;
    private float total = 0f;

    public int getColor() {
        return color;
    }

    public DataPoint2 getPoint(int i) {
        return points.get(i);
    }

    public void addPoint(DataPoint2 point) {
        points.add(point);
        // On a tie the peak moves to the newer point; the first point is compared with itself and
        // keeps index 0. Adding y 5, 3, 5 leaves peakIndex at 2.
        if (point.getY() >= points.get(peakIndex).getY())
            peakIndex = points.size() - 1;
        // The first point's y is never summed, so the same 5, 3, 5 gives a total of 8.
        if (points.size() > 1)
            total += point.getY();
    }

    public void setMarkLast(boolean mark) {
        markLast = mark;
    }

    public DataPoint2 getPeak() {
        return points.get(peakIndex);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public ArrayList<DataPoint2> getPoints() {
        return points;
    }

    public void setDrawLine(boolean line) {
        drawLine = line;
    }

    /**
     * Whether the parts below the graph's threshold are shaded.
     */
    public void setFillEnabled(boolean fill) {
        fillEnabled = fill;
    }

    public boolean isFillEnabled() {
        return fillEnabled;
    }

    public int getSize() {
        return points.size();
    }

    public boolean isMarkLast() {
        return markLast;
    }

    public void setMarkPeak(boolean mark) {
        markPeak = mark;
    }

    public boolean isMarkPeak() {
        return markPeak;
    }

    public boolean isDrawLine() {
        return drawLine;
    }

    /**
     * Throws on an empty list. peakIndex shifts down one, or is found again if the peak was removed.
     */
    public void removeFirst() {
        points.remove(0);
        if (peakIndex > 0)
            peakIndex--;
        else
            for (int i = 1; i < points.size(); i++)
                if (points.get(i).getY() >= points.get(peakIndex).getY())
                    peakIndex = i;
    }

    public void resetPeak() {
        // On an empty list this sets -1, and getPeak then throws.
        peakIndex = points.size() - 1;
    }

}
