package app.res;

import com.solvizo.healthmate.R;

/**
 * Names for the app's attr resources, as the widget library reads them.
 */
public final class Attr
{
    public static final int colorAccent = R.attr.colorAccent;
    public static final int colorAccentLight = R.attr.colorAccentLight;
    public static final int colorIcon = R.attr.colorIcon;
    public static final int colorPrimary = R.attr.colorPrimary;
    public static final int spbStyle = R.attr.spbStyle;
}
