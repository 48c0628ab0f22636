/*
 * Integer ids for menu items, used by name instead of their raw numbers.
 */
package app.res;

public final class MenuIds
{
    public static final int menu_crop_view = 2131558401;
    public static final int menu_delete = 2131558402;
    public static final int menu_feedback = 2131558404;
    public static final int menu_search = 2131558410;
    public static final int menu_settings = 2131558411;
    public static final int menu_share = 2131558412;
}
