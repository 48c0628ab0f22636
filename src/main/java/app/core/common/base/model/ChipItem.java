package app.core.common.base.model;

/**
 * A tag shown as a chip and stored as JSON inside records, so the field names must stay.
 */
public class ChipItem {

    private int id;
    private String iconName;
    private String label;
    private int type;

    public ChipItem() {
    }

    public ChipItem(int id, String iconName, String label, int type) {
        this.id = id;
        this.iconName = iconName;
        this.label = label;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getIconName() {
        return iconName;
    }

    public String getIcon() {
        return iconName;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return label;
    }

    public String getName() {
        return label;
    }

    public void setName(String name) {
        this.label = name;
    }

    public int getType() {
        return type;
    }
}
