/*
 * A mutable chart point whose x and y start at 0, plus a Path that LineGraph attaches while
 * drawing so that a selected point can later be filled.
 */
package com.android.droidinfinity.commonutilities.widgets.charts;

import android.graphics.Path;
import android.graphics.Region;

public class DataPoint2 {
    private float x = 0;
    private float y = 0;
    private Path path;

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setTouchRegion(Region region) {
        // The region is not kept.
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

}
