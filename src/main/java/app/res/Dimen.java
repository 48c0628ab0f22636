/*
 * Re-exports the app's R.dimen ids under this class so library code can refer to them by these
 * names. The values are resource ids, not sizes. They must go through Resources, for example
 * getDimensionPixelSize, to get pixels for the current density.
 */
package app.res;

import com.solvizo.healthmate.R;

/**
 * Names for the app's dimen resources, as the widget library reads them.
 */
public final class Dimen
{
    public static final int bottomsheet_default_sheet_width = R.dimen.bottomsheet_default_sheet_width;
    public static final int utils_empty_state_icon_small = R.dimen.utils_empty_state_icon_small;
    public static final int utils_general_4dp = R.dimen.utils_general_4dp;
    public static final int utils_general_8dp = R.dimen.utils_general_8dp;
    public static final int utils_hint_text_size = R.dimen.utils_hint_text_size;
    /**
     * These four ids size the progress stack value view: its progress width, text padding, unit
     * text size and value text size.
     */
    public static final int utils_progress_stack_value_view_progress_width = R.dimen.utils_progress_stack_value_view_progress_width;
    public static final int utils_progress_stack_value_view_text_padding = R.dimen.utils_progress_stack_value_view_text_padding;
    public static final int utils_progress_stack_value_view_unit_size = R.dimen.utils_progress_stack_value_view_unit_size;
    public static final int utils_progress_stack_value_view_value_size = R.dimen.utils_progress_stack_value_view_value_size;
    /**
     * These five ids size the scale view's tick marks: the large, medium and small line lengths
     * and the mark line's height and width.
     */
    public static final int utils_scale_view_large_line_size = R.dimen.utils_scale_view_large_line_size;
    public static final int utils_scale_view_mark_line_height = R.dimen.utils_scale_view_mark_line_height;
    public static final int utils_scale_view_mark_line_width = R.dimen.utils_scale_view_mark_line_width;
    public static final int utils_scale_view_medium_line_size = R.dimen.utils_scale_view_medium_line_size;
    public static final int utils_scale_view_small_line_size = R.dimen.utils_scale_view_small_line_size;
    public static final int utils_widget_elevation = R.dimen.utils_widget_elevation;
}
