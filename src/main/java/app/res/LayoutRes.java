package app.res;

import com.solvizo.healthmate.R;

/**
 * Names for the app's layout resources, as the widget library reads them.
 */
public final class LayoutRes
{
    public static final int dialog_simple_alert = R.layout.dialog_simple_alert;
    public static final int dialog_time_picker_2 = R.layout.dialog_time_picker_2;
    public static final int layout_feedback = R.layout.layout_feedback;
    public static final int layout_help = R.layout.layout_help;
    public static final int widget_number_button = R.layout.widget_number_button;
}
