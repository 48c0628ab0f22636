package app.core.common.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag shown as a chip. Stored as JSON (Gson) inside records, so the field names are part of the
 * stored data and must not change. Parcelable so screens keep picked tags across recreation.
 */
public class ChipItem implements Parcelable {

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

    protected ChipItem(Parcel in) {
        id = in.readInt();
        iconName = in.readString();
        label = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(iconName);
        dest.writeString(label);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChipItem> CREATOR = new Creator<ChipItem>() {
        @Override
        public ChipItem createFromParcel(Parcel in) {
            return new ChipItem(in);
        }

        @Override
        public ChipItem[] newArray(int size) {
            return new ChipItem[size];
        }
    };
}
