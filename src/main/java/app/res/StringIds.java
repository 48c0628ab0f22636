/*
 * Integer ids for string resources, used by name.
 */
package app.res;

public final class StringIds
{
    public static final int app_tracker = 2131951617;
    public static final int path_provider = 2131951618;
    public static final int remote_config_defaults = 2131951619;
}
