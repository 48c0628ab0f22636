package app.res;

import com.solvizo.healthmate.R;

/**
 * Names for the app's color resources, as the widget library reads them.
 */
public final class ColorRes
{
    public static final int transparent = R.color.transparent;
    public static final int utils_background = R.color.utils_background;
    public static final int utils_disabled_text = R.color.utils_disabled_text;
    public static final int utils_disabled_widget = R.color.utils_disabled_widget;
    public static final int utils_icon_color = R.color.utils_icon_color;
    public static final int utils_primary_text = R.color.utils_primary_text;
}
