// Stand-in for MPAndroidChart 3.0.0 (not served by Maven Central): keeps what it is given, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;

/** Base chart view: stores data, components and flags; renders a blank view. */
public abstract class Chart<T> extends ViewGroup {
    protected T mData;
    protected Description mDescription;
    protected Legend mLegend = new Legend();
    protected XAxis mXAxis = new XAxis();
    protected MarkerView mMarker;
    protected String mNoDataText;
    protected boolean mDragDecelerationEnabled;
    protected boolean mHighlightPerTapEnabled;
    protected boolean mLogEnabled;
    protected int mAnimationDurationX;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // No child views: nothing to place.
    }

    public void setData(T data) {
        mData = data;
    }

    public void setDescription(Description desc) {
        mDescription = desc;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        mDragDecelerationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public void setLogEnabled(boolean enabled) {
        mLogEnabled = enabled;
    }

    /** Records the requested duration; no animation runs. */
    public void animateX(int durationMillis) {
        mAnimationDurationX = durationMillis;
    }

    /** Nothing is rendered, so nothing is saved. */
    public boolean saveToGallery(String fileName, String subFolderPath, String fileDescription,
                                 Bitmap.CompressFormat format, int quality) {
        return false;
    }
}
