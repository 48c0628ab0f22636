package app.core.common.base.model;

/**
 * A tag shown as a chip. Stored as JSON (Gson) inside records, so the field names are part of the
 * stored data and must not change.
 */
public class ChipItem {

    private int id;
    /**
     * Entry name of the drawable shown on the chip.
     */
    private String iconName;
    private String label;
    /**
     * The screen the tag belongs to (a navigation id), or a category such as 0 or 1.
     */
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

    public String getIcon() {
        return iconName;
    }

    public String getIconName() {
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
