package app.navigation;

import java.util.ArrayList;

/**
 * A group entry of the navigation drawer: its id, icon (-1 for a group header) and title
 * resources, and its children (null for a plain entry).
 */
public class NavigationItem {

    private final int id;
    private final int icon;
    private final int title;
    private final ArrayList<NavigationSubItem> children;

    public NavigationItem(int id, int icon, int title, ArrayList<NavigationSubItem> children) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.children = children;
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

    public ArrayList<NavigationSubItem> getChildren() {
        return children;
    }
}
