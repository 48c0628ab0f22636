/*
 * A custom View that renders its DataSeries into an offscreen bitmap and copies that bitmap to the
 * screen on every draw. The bitmap is rebuilt only when none exists yet or after requestRedraw;
 * the setters change state but do not repaint. A rebuild paints in layers: an optional marked
 * band, a hatch under the focus series, each series' line with red shading below the threshold,
 * and then the title, reference grid and line, last-point and peak markers, and per-point circles
 * whose Paths are stored on the DataPoint2 objects. The x range comes from the first series; the y
 * range comes from every series unless setRange fixed it.
 */
package com.android.droidinfinity.commonutilities.widgets.charts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import app.core.text.AppThemeUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class LineGraph extends View {

    /**
     * This interface has no members; the selection field of this type is only tested against null
     * before a point is highlighted.
     */
    public interface GraphSeries {

    }

    private String avgLabel = "avg";
    /**
     * Stays null until setScale is called, and the reference grid and line are drawn only when it
     * is non-null.
     */
    private DashPathEffect dashEffect = null;
    /**
     * The cached rendering that onDraw copies to the screen; it is replaced on each rebuild.
     */
    private Bitmap bitmap;
    private boolean referenceHidden;
    /**
     * -1 turns the reference grid and line off; -200 draws the grid in white instead of black.
     */
    private float referenceValue;
    private boolean inverted;
    private GraphSeries selection;
    private NumberFormat formatter;
    /**
     * Used as a y value, not a list index: the band reaches down to this y, and -1 or 0 turns the
     * band off.
     */
    private int markedIndex;
    /**
     * Compared with a running count of drawn points across all series, not within one series; -1
     * means nothing is selected.
     */
    private int selectedPoint;
    private boolean fixedRange;
    /**
     * Index into series of the one that gets the hatched fill; -1 means none.
     */
    private int focusSeries;
    private ArrayList<DataSeries> series;
    private String maxLabel = "max";
    private String selectedLabel = "";
    private String title;
    private boolean showPoints;
    private float maxX = 0;
    private float maxY = 0;
    /**
     * Points with y below this value get red shading; the default of -1 only shades values under
     * -1.
     */
    private float threshold = -1;
    private float minX = 0;
    private float minY = 0;
    Paint paint;
    /**
     * Multiplies margins, stroke widths, text sizes and marker radii.
     */
    private float scale;
    private boolean needsRedraw;

    public float getMaxX() {
        // Takes the x of the last point in the first series only, assuming its points are in
        // ascending x order; it throws if that series is empty.
        maxX = series.get(0).getPoint(series.get(0).getSize() - 1).getX();
        return maxX;
    }

    public void setReferenceValue(float prefAvg) {
        referenceValue = prefAvg;
    }

    /**
     * These bounds are returned unchanged by getMinY and getMaxY until resetRange is called.
     */
    public void setRange(float minY, float maxY) {
        this.minY = minY;
        this.maxY = maxY;
        fixedRange = true;
    }

    public void setMarkedIndex(int markedIndex) {
        this.markedIndex = markedIndex;
    }

    public void addSeries(DataSeries sensorSeries) {
        this.series.add(sensorSeries);
    }

    public void setTitle(String title2) {
        title = title2;
    }

    public void setShowPoints(boolean points) {
        this.showPoints = points;
    }

    /**
     * Starts from the first y of the first series and scans every point of every series; for
     * series y values {2, 5} and {7} it returns 7. It also stores the result in the field that
     * onDraw's band check reads.
     */
    public float getMaxY() {
        if (fixedRange) {
            return maxY;
        }
        maxY = series.get(0).getPoint(0).getY();
        Iterator<DataSeries> it = series.iterator();
        while (it.hasNext()) {
            DataSeries sensorSeries = it.next();
            for (DataPoint2 dp : sensorSeries.getPoints()) {
                if (dp.getY() > maxY) {
                    maxY = dp.getY();
                }
            }
        }
        return maxY;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setFocusSeries(int focusSeries) {
        this.focusSeries = focusSeries;

    }

    /**
     * Both constructors set the same defaults: reference line, marked band, selection and focus
     * all off, a one-decimal formatter, scale 1, and markers shown.
     */
    public LineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        avgLabel = "avg";
        dashEffect = null;
        referenceHidden = false;
        referenceValue = -1;
        inverted = false;
        formatter = new DecimalFormat("#0.0");
        markedIndex = -1;
        selectedPoint = -1;
        fixedRange = false;
        focusSeries = -1;
        series = new ArrayList<DataSeries>();
        maxLabel = "max";
        threshold = -1;
        paint = new Paint();
        scale = 1;
        needsRedraw = false;
        title = "";
        showPoints = true;
    }


    public LineGraph(Context context) {
        super(context);
        avgLabel = "avg";
        dashEffect = null;
        referenceHidden = false;
        referenceValue = -1;
        inverted = false;
        formatter = new DecimalFormat("#0.0");
        markedIndex = -1;
        selectedPoint = -1;
        fixedRange = false;
        focusSeries = -1;
        series = new ArrayList<DataSeries>();
        maxLabel = "max";
        threshold = -1;
        paint = new Paint();
        scale = 1;
        needsRedraw = false;
        title = "";
        showPoints = true;
    }

    public float getMinX() {
        minX = series.get(0).getPoint(0).getX();
        return minX;
    }

    /**
     * The dash pattern is 2*scale on and 6*scale off with a phase of 3*scale; at scale 2 that
     * gives 4px dashes, 12px gaps and a phase of 6.
     */
    public void setScale(float scale) {
        this.scale = scale;
        dashEffect = new DashPathEffect(new float[]{2 * scale, 3 * scale * 2}, 3 * scale);
    }

    public float getMinY() {
        if (fixedRange) {
            return minY;
        }
        // This local shadows the field until the scan ends, and is then cached in the field.
        float minY = series.get(0).getPoint(0).getY();
        Iterator<DataSeries> it = series.iterator();
        while (it.hasNext()) {
            DataSeries sensorSeries = it.next();
            for (DataPoint2 dp : sensorSeries.getPoints()) {
                if (dp.getY() < minY) {
                    minY = dp.getY();
                }
            }
        }
        this.minY = minY;
        return this.minY;
    }

    /**
     * Each point list is cleared before its series is removed, so anyone still holding that
     * DataSeries sees it empty; the bitmap is neither cleared nor redrawn here.
     */
    public void clearSeries() {
        while (series.size() > 0) {
            series.get(0).getPoints().clear();
            series.remove(0);
        }
    }

    public void resetRange() {
        fixedRange = false;
    }

    public void hideReferenceLine() {
        referenceHidden = true;
    }

    /**
     * postInvalidate may be called from any thread; the flag makes the next onDraw rebuild the
     * bitmap instead of reusing it.
     */
    public void requestRedraw() {
        needsRedraw = true;
        this.postInvalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap == null || needsRedraw) {
            // With no series nothing is drawn at all, not even the old bitmap, and needsRedraw
            // stays set.
            if (series.size() == 0) {
                return;
            }

            try {
                // createBitmap throws IllegalArgumentException for a zero width or height, as
                // before the first layout; each failure falls back to ARGB_4444, which uses half
                // the memory per pixel, and if that also fails the draw is skipped.
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError o) {
                System.gc();
                try {
                    bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
                } catch (OutOfMemoryError e) {
                    return;
                }
            } catch (IllegalArgumentException e) {
                System.gc();
                try {
                    bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
                } catch (IllegalArgumentException f) {
                    return;
                }
            }

            Canvas c2 = new Canvas(bitmap);
            Path path = new Path();
            // The margin is truncated to whole pixels. For a 300x200 view at scale 1.5: top = left
            // = 15, bottom = 185, height = 170, width = 270.
            float top = (int) (10 * scale);
            float left = (int) (10 * scale);
            float bottom = getHeight() - top;
            float height = bottom - (int) (10 * scale);
            float width = getWidth() - left * 2;
            // This reads the field maxY cached by the last getMaxY call or set by setRange; it is
            // 0 before either has run, so the band is skipped in that case.
            if (markedIndex != -1 && markedIndex != 0 && maxY != 0) {
                // The raised top survives only when the range is fixed, because getMaxY then
                // returns the field; otherwise getMaxY recomputes it from the data. With a fixed
                // range of 0..10 and a mark at 8, 10/1.4 ≈ 7.14 < 8, so the top becomes 11.2.
                if ((maxY / 1.4) < markedIndex) {
                    maxY = markedIndex * 1.4f;
                }
                float maxY = getMaxY();
                float minY = getMinY();
                float graphBottom = bottom;
                float posInGraph = markedIndex - minY;
                // Fraction of the plot height at which the mark sits; with a range of 0..10 and a
                // mark at 5, the band spans from the top margin down to 185 - 0.5*170 = 100.
                float verticalPosition = posInGraph / (maxY - minY);
                Rect markedRect = new Rect();
                markedRect.set((int) left, (int) top, (int) (getWidth() - left), (int) (graphBottom - verticalPosition * height));
                if (inverted) {
                    paint.setColor(Color.RED);
                    paint.setAlpha(30);
                } else {
                    paint.setColor(Color.GREEN);
                    paint.setAlpha(50);
                }
                // The band is drawn only when the first series has at least two points.
                if (series.size() > 0 && series.get(0).getSize() > 1)
                    c2.drawRect(markedRect, paint);
                // When the mark equals 7, the area above y = 9 is repainted opaque white, hiding
                // the earlier band there, and the area above y = 10 gets a faint red tint.
                if (markedIndex == 7) {
                    paint.setColor(Color.WHITE);
                    paint.setAlpha(255);
                    markedRect.set((int) left, (int) top, (int) (getWidth() - left), (int) (graphBottom - ((9 - minY) / (maxY - minY)) * height));
                    c2.drawRect(markedRect, paint);
                    paint.setColor(Color.RED);
                    paint.setAlpha(30);
                    markedRect.set((int) left, (int) top, (int) (getWidth() - left), (int) (graphBottom - ((10 - minY) / (maxY - minY)) * height));
                    c2.drawRect(markedRect, paint);
                }
            }
            // Clears the band's color and alpha so the hatch starts from default paint settings.
            paint.reset();
            int seriesIndex = 0;
            Iterator<DataSeries> it = series.iterator();
            while (it.hasNext()) {
                DataSeries sensorSeries = it.next();
                float maxY = getMaxY();
                float minY = getMinY();
                float maxX = getMaxX();
                float minX = getMinX();
                int linesSeparation = (int) (20 * scale);
                if (seriesIndex == focusSeries) {
                    // Hatch the whole area, then clear everything above the series line and the side margins
                    paint.setColor(Color.BLACK);
                    paint.setAlpha(30);
                    paint.setStrokeWidth(1.34f * scale);
                    int location = 10;
                    // Each pass draws a 45-degree line from (location, bottom margin) to the left
                    // edge, moving right by linesSeparation until location exceeds width + height,
                    // so the whole view is covered; at scale 1 the lines start at x = 10, 30, 50,
                    // and so on.
                    while (location - getWidth() < getHeight()) {
                        int startX = location;
                        int startY = (int) (getHeight() - top);
                        int endX = 0;
                        int endY = (int) (getHeight() - top - location);
                        c2.drawLine(startX, startY, endX, endY, paint);
                        location += linesSeparation;
                    }
                    paint.reset();
                    // With CLEAR, anything drawn makes its pixels transparent, so every shape
                    // drawn after this erases the hatch and any marked band beneath it.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    int iterationPosition = 0;
                    float previousX = 0;
                    float previousY = 0;
                    Iterator<DataPoint2> it2 = sensorSeries.getPoints().iterator();
                    while (it2.hasNext()) {
                        DataPoint2 point = it2.next();
                        // Maps data to pixels: with y in 0..10, y = 4, a plot height of 170, a top
                        // margin of 15 and a view height of 200, the point lands at 200 - 15 -
                        // 0.4*170 = 117.
                        float graphVerticalPos = (point.getY() - minY) / (maxY - minY);
                        float graphHorizontalPos = (point.getX() - minX) / (maxX - minX) * width;
                        float pointVerticalPos = getHeight() - top - graphVerticalPos * height;
                        float pointHorizontalPos = left + graphHorizontalPos;
                        if (iterationPosition == 0) {
                            path.moveTo(pointHorizontalPos, pointVerticalPos);
                            previousX = pointHorizontalPos;
                            previousY = pointVerticalPos;
                        } else {
                            path.lineTo(pointHorizontalPos, pointVerticalPos);
                            // Erases the quadrilateral between this segment and the top of the
                            // view, leaving the hatch only below the series line.
                            Path pathPrinted = new Path();
                            pathPrinted.moveTo(previousX, previousY);
                            pathPrinted.lineTo(pointHorizontalPos, pointVerticalPos);
                            pathPrinted.lineTo(pointHorizontalPos, 0);
                            pathPrinted.lineTo(previousX, 0);
                            pathPrinted.close();
                            c2.drawPath(pathPrinted, paint);
                            previousX = pointHorizontalPos;
                            previousY = pointVerticalPos;
                        }
                        iterationPosition++;
                    }
                    // Erases the left and right margin strips from the top of the view down to the
                    // bottom margin.
                    path.reset();
                    path.moveTo(0, getHeight() - top);
                    path.lineTo(left, getHeight() - top);
                    path.lineTo(left, 0);
                    path.lineTo(0, 0);
                    path.close();
                    c2.drawPath(path, paint);
                    path.reset();
                    path.moveTo(getWidth(), getHeight() - top);
                    path.lineTo(getWidth() - left, getHeight() - top);
                    path.lineTo(getWidth() - left, 0);
                    path.lineTo(getWidth(), 0);
                    path.close();
                    c2.drawPath(path, paint);
                }
                seriesIndex++;
            }

            paint.reset();
            paint.setColor(Color.BLACK);
            paint.setAlpha(50);
            paint.setAntiAlias(true);
            paint.setAlpha(255);
            it = series.iterator();

            while (it.hasNext()) {
                DataSeries sensorSeries = it.next();
                float maxY = getMaxY();
                float minY = getMinY();
                float maxX = getMaxX();
                float minX = getMinX();
                paint.setColor(sensorSeries.getColor());
                // The stroke width is truncated to whole pixels, just as the margins are.
                paint.setStrokeWidth((int) (4 * scale));
                boolean originOut = false;
                int iterationPosition = 0;
                float currX = 0;
                float firstX = 0;
                float currY = 0;
                float firstY = 0;
                float shadowY = 0;
                // originOut is true while a shadow polygon is open, that is, while the line is
                // below the threshold.
                Path shadow = null;
                // Segments below the threshold are filled in red down to the threshold line
                for (DataPoint2 point : sensorSeries.getPoints()) {
                    float graphVerticalPos = (point.getY() - minY) / (maxY - minY);
                    float graphHorizontalPos = (point.getX() - minX) / (maxX - minX) * width;
                    if (iterationPosition == 0) {
                        firstX = left + graphHorizontalPos;
                        firstY = getHeight() - top - graphVerticalPos * height;
                        if (point.getY() < threshold && !originOut) {
                            shadow = new Path();
                            // Pixel y of the threshold line, which closes the shadow polygon.
                            shadowY = getHeight() - top - (((threshold - minY) / (maxY - minY)) * height);
                            if (sensorSeries.getPoints().size() > 1 && sensorSeries.getPoint(1).getY() > threshold) {
                                shadow.moveTo(firstX, shadowY);
                                shadow.lineTo(firstX, firstY);
                            } else {
                                shadow.moveTo(firstX, shadowY);
                                shadow.lineTo(firstX, firstY);
                            }
                            originOut = true;
                        }
                    } else {
                        currX = left + graphHorizontalPos;
                        currY = getHeight() - top - graphVerticalPos * height;
                        // Each segment joins the previous point to this one in the series color,
                        // whether or not it gets shaded.
                        c2.drawLine(firstX, firstY, currX, currY, paint);
                        if (point.getY() < threshold) {
                            if (originOut) {
                                shadow.lineTo(currX, currY);
                            } else {
                                shadow = new Path();
                                shadowY = getHeight() - top - (((threshold - minY) / (maxY - minY)) * height);
                                // Keeps the start of the shadow no higher on screen than the
                                // current point.
                                shadowY = Math.min(shadowY, currY);
                                // Linear interpolation finds where the segment crosses the
                                // threshold line: from (100, 80) to (140, 160) with the threshold
                                // at y 120 gives x = 100 + 40*40/80 = 120.
                                float x = firstX + ((currX - firstX) * (shadowY - firstY)) / (currY - firstY);
                                shadow.moveTo(x, shadowY);
                                shadow.lineTo(currX, currY);
                                originOut = true;
                            }
                        } else {
                            if (originOut) {
                                // The same interpolation finds where the line climbs back over the
                                // threshold, and the polygon is closed along the threshold line.
                                float x = firstX + ((currX - firstX) * (shadowY - firstY)) / (currY - firstY);
                                shadow.lineTo(x, shadowY);
                                shadow.close();
                                paint.setColor(Color.RED);
                                paint.setAlpha(30);
                                // The polygon is built even when fill is off; only the drawing
                                // depends on the flag.
                                if (sensorSeries.isFillEnabled()) c2.drawPath(shadow, paint);
                                paint.setColor(sensorSeries.getColor());
                                paint.setAlpha(255);
                                originOut = false;
                            }
                        }
                        firstX = currX;
                        firstY = currY;
                    }
                    iterationPosition++;
                }
                // A series that ends below the threshold closes its shadow vertically at the last
                // x.
                if (originOut) {
                    shadow.lineTo(currX, shadowY);
                    shadow.close();
                    paint.setColor(Color.RED);
                    paint.setAlpha(30);
                    if (sensorSeries.isFillEnabled()) c2.drawPath(shadow, paint);
                    paint.setColor(sensorSeries.getColor());
                    paint.setAlpha(255);
                }
            }

            int point = 0;
            it = series.iterator();
            while (it.hasNext()) {
                DataSeries sensorSeries = it.next();
                float maxY = getMaxY();
                float minY = getMinY();
                float maxX = getMaxX();
                float minX = getMinX();
                paint.setColor(sensorSeries.getColor());
                paint.setStrokeWidth(6);
                paint.setStrokeCap(Paint.Cap.ROUND);

                paint.setColor(AppThemeUtils.getPrimaryColor(getContext()));
                paint.setFakeBoldText(true);
                paint.setTextSize((int) (40 * scale));
                // Centers the title horizontally using its measured width and puts its baseline at
                // half the view height; it is drawn again on each pass of the series loop.
                int locationX = (int) (((int) (getWidth() / 2) - paint.measureText(title) / 2));
                int locationY = (int) (getHeight() / 2 - 0);
                c2.drawText(title, locationX, locationY, paint);
                // The reference block needs both a reference value and a prior setScale call,
                // because dashEffect is null until then.
                if (referenceValue != -1 && dashEffect != null) {
                    if (referenceValue == -200) {
                        paint.setColor(Color.WHITE);
                        paint.setAlpha(50);
                    } else {
                        paint.setColor(Color.BLACK);
                        paint.setAlpha(30);
                    }
                    paint.setStrokeWidth(1.34f * scale);
                    for (int c = 1; c < 7; c++) {
                        // The expression reduces to c/7 of the plot height, so six lines split it
                        // into sevenths; with a height of 170 they are about 24.3px apart.
                        float lineY = getHeight() - top - c * (maxY - minY) / 7 / (maxY - minY) * height;
                        c2.drawLine(left, lineY, getWidth() - left, lineY, paint);
                    }
                    float refPrefY = getHeight() - top - ((referenceValue - minY) / (maxY - minY)) * height;
                    // The dash effect stays on the paint for the rest of this rebuild, since
                    // nothing after this resets the paint.
                    paint.setPathEffect(dashEffect);
                    paint.setColor(Color.BLACK);
                    paint.setFakeBoldText(false);
                    paint.setAlpha(150);
                    paint.setAntiAlias(true);
                    if (!referenceHidden) {
                        c2.drawLine(left, refPrefY, getWidth() - left, refPrefY, paint);
                        paint.setTextSize((int) (26 * scale));
                        paint.setAlpha(100);
                        String label = formatter.format(referenceValue) + " (" + avgLabel + ")";
                        // The label sits 40*scale below the line but never lower than twice the
                        // top margin above the bottom of the view.
                        c2.drawText(label, (int) (20 * scale), Math.min((int) (40 * scale) + refPrefY, getHeight() - top * 2), paint);
                    }
                    paint.setAlpha(255);
                }
                if (sensorSeries.isMarkLast() && showPoints) {
                    DataPoint2 lastPoint = sensorSeries.getPoint(sensorSeries.getSize() - 1);
                    float cx = left + ((lastPoint.getX() - minX) / (maxX - minX)) * width;
                    float cy = getHeight() - top - ((lastPoint.getY() - minY) / (maxY - minY)) * height;

                    paint.setColor(AppThemeUtils.getPrimaryColor(getContext()));
                    // The last point gets a ring in the primary color with a white center.
                    c2.drawCircle(cx, cy, (int) (10 * scale), paint);
                    paint.setColor(Color.WHITE);
                    c2.drawCircle(cx, cy, (int) (5 * scale), paint);
                    paint.setColor(Color.BLACK);
                    paint.setFakeBoldText(false);
                    paint.setAlpha(100);
                    paint.setAlpha(255);
                }
                if (sensorSeries.isMarkPeak()) {
                    DataPoint2 peak = sensorSeries.getPeak();
                    float cx = left + ((peak.getX() - minX) / (maxX - minX)) * width;
                    float cy = getHeight() - top - (peak.getY() - minY) / (maxY - minY) * height;
                    // A 17*scale circle Path is attached only when the peak has none yet; a Path
                    // set here or by the point loop below is kept and is filled while a point is
                    // selected.
                    if (peak.getPath() == null) {
                        Path circle = new Path();
                        circle.addCircle(cx, cy, (int) (17 * scale), Path.Direction.CW);
                        peak.setPath(circle);
                        Region r = new Region((int) (cx - 30), (int) (cy - 30), (int) (cx + 30), (int) (cy + 30));
                        peak.setTouchRegion(r);
                    }
                    if (selectedPoint != -1) {
                        paint.setColor(Color.parseColor("#87CEFF"));
                        c2.drawCircle(cx, cy, (int) (10 * scale), paint);
                        paint.setColor(Color.WHITE);
                        c2.drawCircle(cx, cy, (int) (5 * scale), paint);
                        paint.setColor(Color.parseColor("#87CEFF"));
                        paint.setAlpha(100);
                        c2.drawPath(peak.getPath(), paint);
                        paint.setAlpha(255);
                        // The label is centered on the peak but kept inside the side margins: with
                        // a 300px view, 15px margins, a 60px label and cx 20, it starts at x 15.
                        float locX = Math.min(Math.max(left, cx - paint.measureText(selectedLabel) / 2), getWidth() - paint.measureText(selectedLabel) - left);
                        float locY = cy - (int) (18 * scale);
                        c2.drawText(selectedLabel, locX, locY, paint);
                    } else {
                        paint.setColor(Color.GRAY);
                        c2.drawCircle(cx, cy, (int) (10 * scale), paint);
                        paint.setColor(Color.WHITE);
                        c2.drawCircle(cx, cy, (int) (5 * scale), paint);
                        paint.setColor(Color.BLACK);
                        paint.setFakeBoldText(false);
                        paint.setAlpha(100);
                        // With nothing selected, the label shows the peak's y in one-decimal
                        // format followed by the max label.
                        String label = formatter.format(peak.getY()) + " (" + maxLabel + ")";
                        float locX = Math.min(Math.max(left, cx - paint.measureText(label) / 2), getWidth() - paint.measureText(label) - left);
                        float locY = cy - (int) (18 * scale);
                        c2.drawText(label, locX, locY, paint);
                    }
                }
                if (sensorSeries.isDrawLine()) {
                    Iterator<DataPoint2> it2 = sensorSeries.getPoints().iterator();
                    while (it2.hasNext()) {
                        DataPoint2 dp = it2.next();
                        // The circles use a fixed 10px and 5px radius regardless of scale, and
                        // every rebuild replaces each point's 30px Path.
                        float cx = left + ((dp.getX() - minX) / (maxX - minX)) * width;
                        float cy = getHeight() - top - ((dp.getY() - minY) / (maxY - minY)) * height;
                        paint.setColor(Color.GRAY);
                        c2.drawCircle(cx, cy, 10, paint);
                        paint.setColor(Color.WHITE);
                        c2.drawCircle(cx, cy, 5, paint);
                        Path circle = new Path();
                        int size = 30;
                        circle.addCircle(cx, cy, size, Path.Direction.CW);
                        dp.setPath(circle);
                        Region r = new Region((int) (cx - size), (int) (cy - size), (int) (cx + size), (int) (cy + size));
                        dp.setTouchRegion(r);
                        // point counts across every series that draws circles, so selectedPoint
                        // indexes that combined sequence.
                        if (selectedPoint == point && selection != null) {
                            paint.setColor(Color.parseColor("#33B5E5"));
                            paint.setAlpha(100);
                            c2.drawPath(dp.getPath(), paint);
                            paint.setAlpha(255);
                        }
                        point++;
                    }
                }
            }
            // Cleared only after a complete rebuild; the early returns above leave it set, so the
            // next onDraw tries again.
            needsRedraw = false;
        }
        // The early returns skip this line, so nothing is drawn in those frames.
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

}
