package app.core.text;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to whole pixels for the given resources.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dpToPx(float dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
