/*
 * Shared base for chart axis formatters that reports zero decimal digits.
 */
package app.chart;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class BaseValueFormatter implements IAxisValueFormatter {
    @Override
    public int getDecimalDigits() {
        return 0;
    }
}
