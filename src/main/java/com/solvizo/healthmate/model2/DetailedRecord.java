/*
 * Holds one record's text, numeric and flag fields on top of the inherited base record, and moves
 * it between Firebase, Gson and Android Parcels. Each public field is stored under a one-letter
 * key through PropertyName and SerializedName. Every accessor is marked Exclude, so Firebase maps
 * only the fields and no getter adds a second property. Many accessors are aliases: food-style
 * names read and write the same fields as the exercise-style names, so both naming schemes always
 * see one storage. Parcel writing and reading follow one fixed sequence that must stay identical
 * on both sides.
 */
package com.solvizo.healthmate.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.google.gson.annotations.SerializedName;
import com.solvizo.healthmate.model.BaseRecord;

public class DetailedRecord extends BaseRecord implements Parcelable {
    /**
     * Record name. getTitle, setTitle, getName and setName all use this field, not the inherited
     * title, which getCode returns instead.
     */
    @SerializedName("a")
    @PropertyName("a")
    public String title3;
    @SerializedName("b")
    @PropertyName("b")
    public String subtitle;
    @SerializedName("d")
    @PropertyName("d")
    public float distance;
    @SerializedName("e")
    @PropertyName("e")
    public float duration;
    /**
     * Shared by getSpeed, getCarbs and getCarb, so carbohydrate and speed are one stored number.
     */
    @SerializedName("f")
    @PropertyName("f")
    public float speed;
    /**
     * Shared by getCalories and getFat, so setFat(12) makes getCalories return 12 as well.
     */
    @SerializedName("g")
    @PropertyName("g")
    public float calories;
    /**
     * Shared by getPace and getProtein.
     */
    @SerializedName("h")
    @PropertyName("h")
    public float pace;
    /**
     * Shared by getRepeats, getFoodType and getMealType, so setting a meal type also changes the
     * food type and the repeat count.
     */
    @SerializedName("i")
    @PropertyName("i")
    public int repeats;
    /**
     * Shared by getWeight, getQuantity and getServings.
     */
    @SerializedName("j")
    @PropertyName("j")
    public float weight;
    /**
     * Shared by getNotes, getServingSize and getServingUnit. There is no setter named for serving
     * size, so setServingUnit or setNotes fills it.
     */
    @SerializedName("k")
    @PropertyName("k")
    public String notes;
    @SerializedName("l")
    @PropertyName("l")
    public boolean completed;
    @SerializedName("m")
    @PropertyName("m")
    public String location;
    @SerializedName("n")
    @PropertyName("n")
    public String comment;
    @SerializedName("o")
    @PropertyName("o")
    public String device;

    /**
     * Firebase needs a no-argument constructor to create instances when it reads data; fields keep
     * their Java defaults until mapped.
     */
    public DetailedRecord() {
    }

    /**
     * Values are read back by position only, in exactly the sequence writeToParcel writes them,
     * starting with what the base Parcel constructor consumes. Moving, adding or dropping a single
     * read shifts every later field onto the wrong value.
     */
    protected DetailedRecord(Parcel in) {
        super(in);
        title3 = in.readString();
        subtitle = in.readString();
        lengthValue = in.readLong();
        distance = in.readFloat();
        duration = in.readFloat();
        speed = in.readFloat();
        calories = in.readFloat();
        pace = in.readFloat();
        repeats = in.readInt();
        weight = in.readFloat();
        notes = in.readString();
        // A boolean travels as one byte, and any nonzero byte reads as true.
        completed = in.readByte() != 0;
        location = in.readString();
        comment = in.readString();
        device = in.readString();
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

    /**
     * Zero tells Android the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base writeToParcel output first, then each value in the fixed order the Parcel
     * constructor reads. Adding a field means adding its write here and its read at the same
     * position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title3);
        dest.writeString(subtitle);
        dest.writeLong(lengthValue);
        dest.writeFloat(distance);
        dest.writeFloat(duration);
        dest.writeFloat(speed);
        dest.writeFloat(calories);
        dest.writeFloat(pace);
        dest.writeInt(repeats);
        dest.writeFloat(weight);
        dest.writeString(notes);
        // Stored as 1 for true and 0 for false, matching the nonzero check on read.
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeString(location);
        dest.writeString(comment);
        dest.writeString(device);
        dest.writeInt(recordId);
        dest.writeLong(cloudId);
        dest.writeString(title);
        dest.writeString(uri);
        dest.writeInt(version);
        dest.writeString(tagline);
        dest.writeLong(lengthValue);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeLong(timestamp);
    }

    /**
     * The index is the inherited recordId under another name.
     */
    @Exclude
    public int getIndex() {
        return recordId;
    }

    @Exclude
    public void setIndex(int recordId) {
        this.recordId = recordId;
    }

    /**
     * Returns the inherited title, while getTitle returns title3, so the two names refer to
     * different values.
     */
    @Exclude
    public String getCode() {
        return title;
    }

    @Exclude
    public void setCode(String title) {
        this.title = title;
    }

    @Override
    @Exclude
    public String getUri() {
        return uri;
    }

    @Override
    @Exclude
    public void setUri(String uri) {
        this.uri = uri;
    }

    @Exclude
    public String getTitle() {
        return title3;
    }

    @Exclude
    public void setTitle(String title) {
        this.title3 = title;
    }


    @Exclude
    public String getSubtitle() {
        return subtitle;
    }

    @Exclude
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * setCreatedAt, setDateTime and setDate all write lengthValue, so the last call wins;
     * getCreatedAt and getDateTime read it back.
     */
    @Exclude
    public void setCreatedAt(long value) {
        this.lengthValue = value;
    }

    @Exclude
    public long getCreatedAt() {
        return lengthValue;
    }

    @Exclude
    public float getDuration() {
        return duration;
    }

    @Exclude
    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Exclude
    public float getCalories() {
        return calories;
    }

    @Exclude
    public void setCalories(float calories) {
        this.calories = calories;
    }

    @Exclude
    public float getWeight() {
        return weight;
    }

    @Exclude
    public void setWeight(float weight) {
        this.weight = weight;
    }

    @Exclude
    public boolean isCompleted() {
        return completed;
    }

    @Exclude
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Exclude
    public String getLocation() {
        return location;
    }

    @Exclude
    public void setLocation(String location) {
        this.location = location;
    }

    @Exclude
    public String getDevice() {
        return device;
    }

    @Exclude
    public void setDevice(String device) {
        this.device = device;
    }

    @Exclude
    public String getComment() {
        return comment;
    }

    @Exclude
    public void setComment(String comment) {
        this.comment = comment;
    }

    @Exclude
    public String getNotes() {
        return notes;
    }

    @Exclude
    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Exclude
    public int getRepeats() {
        return repeats;
    }

    @Exclude
    public void setRepeats(int value) {
        this.repeats = value;
    }

    @Exclude
    public float getSpeed() {
        return speed;
    }

    @Exclude
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Exclude
    public float getPace() {
        return pace;
    }

    @Exclude
    public void setPace(float pace) {
        this.pace = pace;
    }

    /**
     * Android looks up this static field by name to rebuild records from a Parcel and to size
     * arrays of them.
     */
    @SuppressWarnings("unused")
    public static final Creator<DetailedRecord> CREATOR = new Creator<DetailedRecord>() {
        @Override
        public DetailedRecord createFromParcel(Parcel in) {
            return new DetailedRecord(in);
        }

        @Override
        public DetailedRecord[] newArray(int size) {
            return new DetailedRecord[size];
        }
    };

    @Exclude
    public String getName() {
        return title3;
    }

    @Exclude
    public void setName(String value) {
        this.title3 = value;
    }

    @Exclude
    public long getDateTime() {
        return lengthValue;
    }

    @Exclude
    public void setDateTime(long value) {
        this.lengthValue = value;
    }

    @Exclude
    public void setDate(long value) {
        this.lengthValue = value;
    }

    @Exclude
    public int getFoodType() {
        return repeats;
    }

    @Exclude
    public void setFoodType(int value) {
        this.repeats = value;
    }

    @Exclude
    public int getMealType() {
        return repeats;
    }

    @Exclude
    public void setMealType(int value) {
        this.repeats = value;
    }

    @Exclude
    public float getFat() {
        return calories;
    }

    @Exclude
    public void setFat(float value) {
        this.calories = value;
    }

    @Exclude
    public float getCarbs() {
        return speed;
    }

    @Exclude
    public void setCarbs(float value) {
        this.speed = value;
    }

    @Exclude
    public float getCarb() {
        return speed;
    }

    @Exclude
    public void setCarb(float value) {
        this.speed = value;
    }

    @Exclude
    public float getProtein() {
        return pace;
    }

    @Exclude
    public void setProtein(float value) {
        this.pace = value;
    }

    @Exclude
    public float getQuantity() {
        return weight;
    }

    @Exclude
    public void setQuantity(float value) {
        this.weight = value;
    }

    @Exclude
    public float getServings() {
        return weight;
    }

    @Exclude
    public void setServings(float value) {
        this.weight = value;
    }

    @Exclude
    public String getServingSize() {
        return notes;
    }

    @Exclude
    public String getServingUnit() {
        return notes;
    }

    @Exclude
    public void setServingUnit(String value) {
        this.notes = value;
    }

    /**
     * getFoodId and getSourceId both return the inherited title, the same value getCode returns.
     */
    @Exclude
    public String getFoodId() {
        return title;
    }

    @Exclude
    public String getSourceId() {
        return title;
    }

    /**
     * Description is stored in the inherited uri, so setDescription also changes what getUri
     * returns.
     */
    @Exclude
    public String getDescription() {
        return uri;
    }

    @Exclude
    public void setDescription(String value) {
        this.uri = value;
    }

    /**
     * Tags live in the inherited tagline field.
     */
    @Exclude
    public String getTags() {
        return tagline;
    }

    @Exclude
    public void setTags(String value) {
        this.tagline = value;
    }

    /**
     * Writes the inherited active flag; no getter in this class reads it under the quick-add name.
     */
    @Exclude
    public void setQuickAdd(boolean value) {
        this.active = value;
    }
}
