/*
 * Republishes layout resource IDs from the generated R class as int constants under app.res. Each
 * field simply mirrors the R.layout entry of the same name and adds no behaviour, so inflating
 * through either gives the same view tree.
 */
package app.res;

import com.solvizo.healthmate.R;

/**
 * Names for the app's layout resources, as the widget library reads them.
 */
public final class LayoutRes
{
    /**
     * The dialog_ entries name dialog layouts and the widget_ entries name layouts for custom
     * views; the values stay equal to R.layout, so renaming a field here does not rename the
     * resource.
     */
    public static final int dialog_pro_feature_info = R.layout.dialog_pro_feature_info;
    public static final int dialog_rate_application = R.layout.dialog_rate_application;
    public static final int dialog_simple_alert = R.layout.dialog_simple_alert;
    public static final int dialog_social_share = R.layout.dialog_social_share;
    public static final int dialog_time_picker_2 = R.layout.dialog_time_picker_2;
    public static final int layout_feedback = R.layout.layout_feedback;
    public static final int layout_help = R.layout.layout_help;
    public static final int layout_intent_picker = R.layout.layout_intent_picker;
    public static final int row_simple_spinner_item = R.layout.row_simple_spinner_item;
    public static final int widget_chart_marker = R.layout.widget_chart_marker;
    public static final int widget_chip = R.layout.widget_chip;
    public static final int widget_count_down_view = R.layout.widget_count_down_view;
    public static final int widget_date_time_view = R.layout.widget_date_time_view;
    public static final int widget_empty_state = R.layout.widget_empty_state;
    public static final int widget_intent_picker_item = R.layout.widget_intent_picker_item;
    public static final int widget_number_button = R.layout.widget_number_button;
    public static final int widget_search_view = R.layout.widget_search_view;
}
