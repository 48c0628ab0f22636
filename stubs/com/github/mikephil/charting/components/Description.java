// Stand-in for MPAndroidChart 3.0.0 (not served by Maven Central): keeps what it is given, draws nothing.
package com.github.mikephil.charting.components;

/** The small text a chart can show in a corner. */
public class Description {
    protected String text;

    public void setText(String text) {
        this.text = text;
    }
}
