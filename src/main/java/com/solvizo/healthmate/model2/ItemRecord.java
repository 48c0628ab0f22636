/*
 * Holds a standalone item made of an id, title, score, category and summary. It is stored in
 * Firebase under the keys id, a, b, c and d and passed between Android components as a Parcel. It
 * has no base class, so its Parcel form is just these five values in declaration order. Alias
 * accessors reuse the same fields, so each alias and its original name always return the same
 * value.
 */
package com.solvizo.healthmate.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class ItemRecord implements Parcelable {
    @PropertyName("id")
    public int recordId;
    @PropertyName("a")
    public String title;
    @PropertyName("b")
    public float score;
    @PropertyName("c")
    public String category;
    @PropertyName("d")
    public String summary;

    /**
     * Firebase needs this no-argument constructor to create instances when reading data.
     */
    public ItemRecord() {
    }

    /**
     * Reads the five values in the order writeToParcel writes them; a change to either side must
     * be mirrored on the other, since Parcel matches values by position only.
     */
    protected ItemRecord(Parcel in) {
        recordId = in.readInt();
        title = in.readString();
        score = in.readFloat();
        category = in.readString();
        summary = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recordId);
        dest.writeString(title);
        dest.writeFloat(score);
        dest.writeString(category);
        dest.writeString(summary);
    }

    @Exclude
    public int getRecordId() {
        return recordId;
    }

    @Exclude
    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    @Exclude
    public float getScore() {
        return score;
    }

    @Exclude
    public void setScore(float score) {
        this.score = score;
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
    public String getSummary() {
        return summary;
    }

    @Exclude
    public void setSummary(String summary) {
        this.summary = summary;
    }

    @SuppressWarnings("unused")
    public static final Creator<ItemRecord> CREATOR = new Creator<ItemRecord>() {
        @Override
        public ItemRecord createFromParcel(Parcel in) {
            return new ItemRecord(in);
        }

        @Override
        public ItemRecord[] newArray(int size) {
            return new ItemRecord[size];
        }
    };

    /**
     * getName and setName use title, the same field as getTitle.
     */
    @Exclude
    public String getName() {
        return title;
    }

    @Exclude
    public void setName(String value) {
        this.title = value;
    }

    /**
     * getFoods, setFoods and setItems all use category, so items and foods are one value.
     */
    @Exclude
    public String getFoods() {
        return category;
    }

    @Exclude
    public void setFoods(String value) {
        this.category = value;
    }

    @Exclude
    public void setItems(String value) {
        this.category = value;
    }

    /**
     * Tags are stored in summary.
     */
    @Exclude
    public String getTags() {
        return summary;
    }

    @Exclude
    public void setTags(String value) {
        this.summary = value;
    }

    /**
     * Calories are stored in score, so setCalories(320) makes getScore return 320.
     */
    @Exclude
    public float getCalories() {
        return score;
    }

    @Exclude
    public void setCalories(float value) {
        this.score = value;
    }
}
