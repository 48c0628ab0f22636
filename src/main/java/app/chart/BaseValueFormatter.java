package app.chart;

import c.d.a.a.d.d_2;

/**
 * Subclasses inherit a() returning 0 unless they override it.
 */
public abstract class BaseValueFormatter implements d_2 {
    @Override
    public int a() {
        return 0;
    }
}
