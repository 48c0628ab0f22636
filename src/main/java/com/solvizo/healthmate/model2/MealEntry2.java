/*
 * Extends BaseRecord with a meal's nutrients, servings, rating, notes and category, which Firebase
 * stores through the public fields under one-letter keys while most accessors carry @Exclude. Many
 * excluded accessors are aliases that reuse these same fields for weight, height, BMI and body-fat
 * values, so one object holds either meaning, not both. Parcelling writes BaseRecord's own data,
 * then this class's values, then the inherited fields again, and the Parcel constructor reads them
 * back in that order.
 */
package com.solvizo.healthmate.model2;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.common.base.model.ChipItem;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.solvizo.healthmate.model.BaseRecord;

import java.util.ArrayList;

public class MealEntry2 extends BaseRecord implements Parcelable {

    public static final Creator<MealEntry2> CREATOR = new Creator<MealEntry2>() {
        @Override
        public MealEntry2 createFromParcel(Parcel in) {
            return new MealEntry2(in);
        }

        @Override
        public MealEntry2[] newArray(int size) {
            return new MealEntry2[size];
        }
    };

    /**
     * title4 is this class's own title and is used by getTitle and setTitle; BaseRecord's title is
     * reached through getLabel, setLabel, getTags and setTags.
     */
    @PropertyName("j")
    public String title4;
    @PropertyName("n")
    public String notes;
    @PropertyName("o")
    public String category;
    /**
     * This field also backs getWeight and setWeight, so calling setCalories(500) and then
     * setWeight(72.5f) leaves getCalories() returning 72.5.
     */
    @PropertyName("a")
    public float calories;
    /**
     * Also backs the weight unit and unit accessors; after setUnit(2), getServings() returns 2.
     */
    @PropertyName("b")
    public int servings;
    @PropertyName("c")
    public float fat;
    /**
     * Also serves as height through getHeight and setHeight.
     */
    @PropertyName("d")
    public float carbs;
    /**
     * Also serves as the height unit.
     */
    @PropertyName("e")
    public int rating;
    /**
     * Also backs setFatMass, getBodyFat and setBodyFat, so fat mass and body fat share one slot
     * and the last write wins.
     */
    @PropertyName("f")
    public float protein;
    /**
     * Also serves as BMI.
     */
    @PropertyName("g")
    public float sodium;
    /**
     * Has no accessor here; it is reached only as a public field and through the Parcel.
     */
    @PropertyName("h")
    public float fiber;
    /**
     * Receives both setVariationFromGoal and setGoalVariation; getSugar reads it back.
     */
    @PropertyName("i")
    public float sugar;
    @Exclude
    private transient ArrayList<ChipItem> items;

    public MealEntry2() {
    }

    /**
     * super(in) must consume exactly what super.writeToParcel wrote before the reads below begin,
     * or every later value shifts.
     */
    protected MealEntry2(Parcel in) {
        super(in);
        calories = in.readFloat();
        servings = in.readInt();
        fat = in.readFloat();
        carbs = in.readFloat();
        rating = in.readInt();
        protein = in.readFloat();
        sodium = in.readFloat();
        fiber = in.readFloat();
        sugar = in.readFloat();
        title4 = in.readString();
        notes = in.readString();
        category = in.readString();
        // the inherited fields follow again after this class's own values
        recordId = in.readInt();
        cloudId = in.readLong();
        title = in.readString();
        uri = in.readString();
        version = in.readInt();
        tagline = in.readString();
        lengthValue = in.readLong();
        active = in.readByte() != 0;
        timestamp = in.readLong();
    }

    @Exclude
    public void setSodium(float sodium) {
        this.sodium = sodium;
    }

    @Exclude
    public void setRating(int rating) {
        this.rating = rating;
    }

    @Override
    @Exclude
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Exclude
    public void setItems(ArrayList<ChipItem> items) {
        this.items = items;
    }

    @Exclude
    public float getSodium() {
        return sodium;
    }

    @Exclude
    public void setProtein(float protein) {
        this.protein = protein;
    }

    /**
     * setCount, setId and getCount all act on BaseRecord's recordId.
     */
    @Exclude
    public void setCount(int recordId) {
        this.recordId = recordId;
    }

    /**
     * lengthValue is shared by the duration, date, weight date-time and logged-at accessors; after
     * setDate(t), getDuration() returns t.
     */
    @Exclude
    public void setDuration(long lengthValue) {
        this.lengthValue = lengthValue;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Exclude
    public ArrayList<ChipItem> getItems() {
        return items;
    }

    @Exclude
    public void setCarbs(float carbs) {
        this.carbs = carbs;
    }

    @Exclude
    public void setServings(int servings) {
        this.servings = servings;
    }

    @Exclude
    public void setTitle(String title4) {
        this.title4 = title4;
    }

    public String getCategory() {
        return category;
    }

    @Exclude
    public void setFat(float fat) {
        this.fat = fat;
    }

    @Exclude
    public void setLabel(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Exclude
    public long getDuration() {
        return lengthValue;
    }

    @Exclude
    public void setSugar(float sugar) {
        this.sugar = sugar;
    }

    @Exclude
    public float getProtein() {
        return protein;
    }

    @Exclude
    public void setCalories(float calories) {
        this.calories = calories;
    }

    @Exclude
    public String getTitle() {
        return title4;
    }

    @Exclude
    public float getCarbs() {
        return carbs;
    }

    @Exclude
    public int getRating() {
        return rating;
    }

    @Exclude
    public int getCount() {
        return recordId;
    }

    public String getNotes() {
        return notes;
    }

    @Exclude
    public float getFat() {
        return fat;
    }

    @Exclude
    public String getLabel() {
        return title;
    }

    @Exclude
    public float getSugar() {
        return sugar;
    }

    @Exclude
    public float getCalories() {
        return calories;
    }

    @Exclude
    public int getServings() {
        return servings;
    }

    /**
     * This order is the format the Parcel constructor reads: the superclass data, this class's
     * twelve values, then the nine inherited fields. A change here needs the same change there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(calories);
        dest.writeInt(servings);
        dest.writeFloat(fat);
        dest.writeFloat(carbs);
        dest.writeInt(rating);
        dest.writeFloat(protein);
        dest.writeFloat(sodium);
        dest.writeFloat(fiber);
        dest.writeFloat(sugar);
        dest.writeString(title4);
        dest.writeString(notes);
        dest.writeString(category);
        dest.writeInt(recordId);
        dest.writeLong(cloudId);
        dest.writeString(title);
        dest.writeString(uri);
        dest.writeInt(version);
        dest.writeString(tagline);
        dest.writeLong(lengthValue);
        // The boolean goes out as one byte, 1 or 0, and is read back as true for any nonzero
        // value.
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeLong(timestamp);
    }

    @Exclude
    public void setId(int value) {
        this.recordId = value;
    }

    @Exclude
    public float getWeight() {
        return calories;
    }

    @Exclude
    public void setWeight(float value) {
        this.calories = value;
    }

    @Exclude
    public int getWeightUnit() {
        return servings;
    }

    @Exclude
    public void setWeightUnit(int value) {
        this.servings = value;
    }

    @Exclude
    public float getHeight() {
        return carbs;
    }

    @Exclude
    public void setHeight(float value) {
        this.carbs = value;
    }

    @Exclude
    public int getHeightUnit() {
        return rating;
    }

    @Exclude
    public void setHeightUnit(int value) {
        this.rating = value;
    }

    @Exclude
    public void setVariationFromGoal(float value) {
        this.sugar = value;
    }

    @Exclude
    public float getBmi() {
        return sodium;
    }

    @Exclude
    public void setBmi(float value) {
        this.sodium = value;
    }

    @Exclude
    public void setFatMass(float value) {
        this.protein = value;
    }

    /**
     * Overwrites title4, the value that getTitle returns.
     */
    @Exclude
    public void setGoalItem(String value) {
        this.title4 = value;
    }

    @Exclude
    public String getTags() {
        return title;
    }

    @Exclude
    public void setTags(String value) {
        this.title = value;
    }

    /**
     * Comments and notes are one field, so setComments and setNotes overwrite each other.
     */
    @Exclude
    public String getComments() {
        return notes;
    }

    @Exclude
    public void setComments(String value) {
        this.notes = value;
    }

    @Exclude
    public void setWeightDateTime(long value) {
        this.lengthValue = value;
    }

    /**
     * Reads and writes the same inherited timestamp as setTimestamp.
     */
    @Exclude
    public long getLastModifiedTime() {
        return timestamp;
    }

    @Exclude
    public void setLastModifiedTime(long value) {
        this.timestamp = value;
    }

    @Exclude
    public long getDate() {
        return lengthValue;
    }

    @Exclude
    public void setDate(long value) {
        this.lengthValue = value;
    }

    @Exclude
    public long getLoggedAt() {
        return lengthValue;
    }

    @Exclude
    public int getUnit() {
        return servings;
    }

    @Exclude
    public void setUnit(int value) {
        this.servings = value;
    }

    @Exclude
    public float getBodyFat() {
        return protein;
    }

    @Exclude
    public void setBodyFat(float value) {
        this.protein = value;
    }

    @Exclude
    public void setNotes(String value) {
        this.notes = value;
    }

    @Exclude
    public void setGoalVariation(float value) {
        this.sugar = value;
    }

    /**
     * The weight row keeps the previous weight in fat; it is not stored in the table.
     */
    @Exclude
    public void setPreviousWeight(float value) {
        this.fat = value;
    }
}
