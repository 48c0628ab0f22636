package app.navigation;

/**
 * A child entry of a drawer group: an id to dispatch on, an icon and a title resource.
 */
public class NavigationSubItem {

    private final int id;
    private final int icon;
    private final int title;

    public NavigationSubItem(int id, int icon, int title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }
}
