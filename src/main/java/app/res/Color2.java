/*
 * Re-exports the app's R.color ids under this class so library code can refer to them by these
 * names. Each constant equals its R id, so it must be resolved through Resources or ContextCompat
 * to get an actual colour.
 */
package app.res;

import com.solvizo.healthmate.R;

/**
 * Names for the app's color resources, as the widget library reads them.
 */
public final class Color2
{
    public static final int color_high = R.color.color_high;
    public static final int color_less = R.color.color_less;
    public static final int color_very_high = R.color.color_very_high;
    /**
     * transparent, utils_background, utils_disabled_text, utils_disabled_widget and
     * utils_primary_text are also in ColorRes with the same R ids, so either class gives the same
     * resource.
     */
    public static final int transparent = R.color.transparent;
    public static final int utils_accent_secondary_2 = R.color.utils_accent_secondary_2;
    public static final int utils_background = R.color.utils_background;
    public static final int utils_background_secondary = R.color.utils_background_secondary;
    public static final int utils_background_secondary_2 = R.color.utils_background_secondary_2;
    public static final int utils_disabled_text = R.color.utils_disabled_text;
    public static final int utils_disabled_widget = R.color.utils_disabled_widget;
    public static final int utils_divider = R.color.utils_divider;
    public static final int utils_icon_color_inverse = R.color.utils_icon_color_inverse;
    public static final int utils_primary_text = R.color.utils_primary_text;
    public static final int utils_primary_text_inverse = R.color.utils_primary_text_inverse;
    public static final int utils_ripple = R.color.utils_ripple;
    public static final int utils_secondary_text = R.color.utils_secondary_text;
}
