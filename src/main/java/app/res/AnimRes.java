package app.res;

import com.solvizo.healthmate.R;

/**
 * Names for the app's anim resources, as the widget library reads them.
 */
public final class AnimRes
{
    public static final int widget_count_down_blink = R.anim.widget_count_down_blink;
}
