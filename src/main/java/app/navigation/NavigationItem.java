package app.navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawer entry: a plain item, or a group (icon -1) whose children are the sub-items.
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

    public List<NavigationSubItem> getChildren() {
        return children;
    }
}
