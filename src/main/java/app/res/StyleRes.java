package app.res;

import com.solvizo.healthmate.R;

/**
 * Names for the app's style resources, as the widget library reads them.
 */
public final class StyleRes
{
    public static final int DroidInfinityTheme_2 = R.style.DroidInfinityTheme_2;
    public static final int TransparentTheme = R.style.TransparentTheme;
}
