package app.navigation;

/**
 * A child entry of the navigation drawer: its id (a navigation id), icon and title resources.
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
