// Stand-in for MPAndroidChart 3.0.0 (not served by Maven Central): keeps what it is given, draws nothing.
package com.github.mikephil.charting.utils;

/** The chart's drawing area; empty here since nothing is drawn. */
public class ViewPortHandler {
}
