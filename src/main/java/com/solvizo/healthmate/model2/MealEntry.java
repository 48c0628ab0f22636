/*
 * Holds a meal entry of one int, one long and four strings, stored in Firebase under one-letter
 * keys and passed between components as a Parcelable. The Parcel constructor and writeToParcel use
 * the same order (id, title, category, timestamp, tag, note), and the two must change together.
 * Accessors near the end give title, category and tag a second set of names without separate
 * storage.
 */
package com.solvizo.healthmate.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class MealEntry implements Parcelable {
    @PropertyName("id")
    public int id;
    @PropertyName("a")
    public String title;
    @PropertyName("b")
    public String category;
    @PropertyName("c")
    public long timestamp;
    @PropertyName("d")
    public String tag;
    @PropertyName("e")
    public String note;

    /**
     * Firebase builds instances through this constructor, which leaves every string null and the
     * numbers zero until the fields are filled.
     */
    public MealEntry(){

    }

    /**
     * Any of the four strings may be null, since readString gives back null when null was written.
     */
    protected MealEntry(Parcel in) {
        id = in.readInt();
        title = in.readString();
        category = in.readString();
        timestamp = in.readLong();
        tag = in.readString();
        note = in.readString();
    }

    public String getNote() {
        return note;
    }

    @Exclude
    public void setId(int id) {
        this.id = id;
    }

    @Exclude
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Exclude
    public String getTitle() {
        return title;
    }

    @Exclude
    public void setTitle(String title) {
        this.title = title;
    }

    @Exclude
    public String getCategory() {
        return category;
    }

    @Exclude
    public void setCategory(String category) {
        this.category = category;
    }

    @Exclude
    public int getId() {
        return id;
    }

    @Exclude
    public void setTag(String tag) {
        this.tag = tag;
    }

    public static final Creator<MealEntry> CREATOR = new Creator<MealEntry>() {
        @Override
        public MealEntry createFromParcel(Parcel in) {
            return new MealEntry(in);
        }

        @Override
        public MealEntry[] newArray(int size) {
            return new MealEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Exclude
    public String getTag() {
        return tag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(category);
        dest.writeLong(timestamp);
        dest.writeString(tag);
        dest.writeString(note);
    }

    /**
     * getName returns title, and the email accessors read and write category, so setEmail(x)
     * followed by getCategory() returns x.
     */
    @Exclude
    public String getName() {
        return title;
    }

    @Exclude
    public String getEmail() {
        return category;
    }

    @Exclude
    public void setEmail(String value) {
        this.category = value;
    }

    /**
     * The picture path accessors share the tag field with getTag and setTag.
     */
    @Exclude
    public String getPicturePath() {
        return tag;
    }

    @Exclude
    public void setPicturePath(String value) {
        this.tag = value;
    }
}
