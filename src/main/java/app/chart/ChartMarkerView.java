/*
 * Base chart marker that inflates the shared marker layout, keeps its text view for subclasses to
 * fill, and places the marker centered above the touched point.
 */
package app.chart;

import android.content.Context;
import android.widget.TextView;

import app.res.LayoutRes;
import app.res.ViewIds;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.utils.MPPointF;

public abstract class ChartMarkerView extends MarkerView {
    TextView markerText;
    MPPointF offset;

    public ChartMarkerView(Context context) {
        super(context, LayoutRes.widget_chart_marker);
        this.markerText = findViewById(ViewIds.marker);
    }

    @Override
    public MPPointF getOffset() {
        if ( offset == null ) {
            // Computed once and cached. For example, width 120 and height 40 give (-60, -44): half
            // the width to the left, and 110% of the height upward.
            offset = new MPPointF(-(getWidth() / 2), -getHeight() * 1.1f);
        }
        return offset;
    }

    public TextView getMarkerText() {
        return markerText;
    }
}
