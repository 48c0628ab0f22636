/*
 * Republishes a set of drawable resource IDs from the generated R class as plain int constants in
 * app.res, so code in this package can name them without importing R.
 */
package app.res;

import com.solvizo.healthmate.R;

/**
 * Names for the app's drawable resources, as the widget library reads them.
 */
public final class DrawableResources
{
    /**
     * Each constant holds the same int as its R.drawable field, so either can be passed wherever a
     * drawable resource ID is expected.
     */
    public static final int background_number_button = R.drawable.background_number_button;
    public static final int ic_arrow_down = R.drawable.ic_arrow_down;
    public static final int ic_arrow_up = R.drawable.ic_arrow_up;
    public static final int ic_done = R.drawable.ic_done;
    public static final int ic_empty_state_1 = R.drawable.ic_empty_state_1;
    public static final int ic_empty_state_2 = R.drawable.ic_empty_state_2;
    public static final int ic_expand_less = R.drawable.ic_expand_less;
    public static final int ic_expand_more = R.drawable.ic_expand_more;
    public static final int ic_facebook = R.drawable.ic_facebook;
    public static final int ic_whatsapp = R.drawable.ic_whatsapp;
}
