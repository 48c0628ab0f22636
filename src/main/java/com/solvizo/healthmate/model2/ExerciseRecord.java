/*
 * Holds one exercise entry on top of the inherited base record and carries it through Firebase and
 * Android Parcels. Public fields map to one-letter Firebase keys. notes and level are marked
 * Exclude yet are still written to the Parcel, so they survive a Parcel round trip but are not
 * part of the Firebase mapping. The field-setting constructors all pass through the six-argument
 * one, which supplies the defaults. Activity-style accessors reuse the exercise fields, so both
 * naming schemes share one storage.
 */
package com.solvizo.healthmate.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.solvizo.healthmate.model.BaseRecord;

public class ExerciseRecord extends BaseRecord implements Parcelable {
    /**
     * -1 marks no type given. getCategory, getActivityType and getType read this field, and
     * setCategory and setTypeId write it.
     */
    @PropertyName("a")
    public int category = -1;
    @PropertyName("b")
    public String title2;
    /**
     * Shared by getRepeats and getMinutesPerformed, so minutes performed and repeat count are one
     * value.
     */
    @PropertyName("c")
    public int repeats;
    /**
     * Shared by getSets, getCaloriesBurned and getCalories, so setCaloriesBurned(250) makes
     * getSets return 250.
     */
    @PropertyName("d")
    public int sets;
    /**
     * Shared by isCompleted, isUserCreatedActivity and setManualEntry.
     */
    @PropertyName("e")
    public boolean completed;
    /**
     * Shared by getWeight, getCalBurnedPer100Min and getCaloriesPerHundredMinutes.
     */
    @PropertyName("g")
    public float weight;
    /**
     * getHeartRate also reads this field.
     */
    @PropertyName("h")
    public int duration;
    @Exclude
    private String notes;
    /**
     * Defaults to 10 when no constructor sets it, including for the no-argument constructor.
     */
    @Exclude
    private int level = 10;

    /**
     * Firebase needs a no-argument constructor, and this one keeps the initializer defaults:
     * category -1 and level 10.
     */
    public ExerciseRecord() {
    }

    /**
     * Example: new ExerciseRecord(5, "Squat", 40f) gives recordId 5, title2 "Squat", weight 40,
     * category -1, notes "unknown" and level 10; repeats, sets and duration stay 0.
     */
    public ExerciseRecord(int id, String title, float weight) {
        this(id, title, weight, -1, "unknown", 10);
    }

    public ExerciseRecord(int id, String title, float weight, int type, String notes) {
        this(id, title, weight, type, notes, 10);
    }

    /**
     * Only this constructor assigns fields, and the shorter ones pass their defaults into it.
     * repeats, sets, duration and completed are left at zero or false.
     */
    public ExerciseRecord(int id, String title, float weight, int type, String notes, int level) {
        this.recordId = id;
        this.title2 = title;
        this.weight = weight;
        this.category = type;
        this.notes = notes;
        this.level = level;
    }

    /**
     * Fills category with -1 and level with 10; unlike the three-argument form, the caller
     * supplies notes.
     */
    public ExerciseRecord(int id, String title, float weight, String notes) {
        this(id, title, weight, -1, notes, 10);
    }

    public ExerciseRecord(int id, String title, float weight, String notes, int level) {
        this(id, title, weight, -1, notes, level);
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
    public int getCategory() {
        return category;
    }

    @Exclude
    public void setCategory(int type) {
        this.category = type;
    }

    @Exclude
    public void setCreatedAt(long value) {
        this.lengthValue = value;
    }

    @Exclude
    public long getCreatedAt() {
        return lengthValue;
    }

    @Override
    @Exclude
    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    @Exclude
    public int getDuration() {
        return duration;
    }

    @Exclude
    public void setDuration(int value) {
        this.duration = value;
    }

    @Exclude
    public String getTitle() {
        return title2;
    }

    @Exclude
    public void setTitle(String title) {
        this.title2 = title;
    }

    @Exclude
    public int getSets() {
        return sets;
    }

    @Exclude
    public void setSets(int sets) {
        this.sets = sets;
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
    public String getNotes() {
        return notes;
    }

    @Exclude
    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Exclude
    public int getLevel() {
        return level;
    }

    @Exclude
    public void setLevel(int level) {
        this.level = level;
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
    public int getIndex() {
        return recordId;
    }

    @Exclude
    public void setIndex(int recordId) {
        this.recordId = recordId;
    }

    /**
     * Reads back by position in the same sequence writeToParcel writes: the base part, then
     * category through level, then the inherited identifiers and flags. Any edit must be mirrored
     * there.
     */
    protected ExerciseRecord(Parcel in) {
        super(in);
        category = in.readInt();
        title2 = in.readString();
        repeats = in.readInt();
        sets = in.readInt();
        // Any nonzero byte reads as true.
        completed = in.readByte() != 0;
        weight = in.readFloat();
        duration = in.readInt();
        notes = in.readString();
        level = in.readInt();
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes level and notes even though Firebase excludes them, so a Parcel copy keeps both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(category);
        dest.writeString(title2);
        dest.writeInt(repeats);
        dest.writeInt(sets);
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeFloat(weight);
        dest.writeInt(duration);
        dest.writeString(notes);
        dest.writeInt(level);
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

    @SuppressWarnings("unused")
    public static final Creator<ExerciseRecord> CREATOR = new Creator<ExerciseRecord>() {
        @Override
        public ExerciseRecord createFromParcel(Parcel in) {
            return new ExerciseRecord(in);
        }

        @Override
        public ExerciseRecord[] newArray(int size) {
            return new ExerciseRecord[size];
        }
    };

    /**
     * Same recordId that getIndex returns.
     */
    @Exclude
    public int getActivityId() {
        return recordId;
    }

    @Exclude
    public String getActivityName() {
        return title2;
    }

    @Exclude
    public int getActivityType() {
        return category;
    }

    /**
     * Reads lengthValue, which setCreatedAt and setDate both write.
     */
    @Exclude
    public long getActivityDateTime() {
        return lengthValue;
    }

    @Exclude
    public int getCaloriesBurned() {
        return sets;
    }

    @Exclude
    public void setCaloriesBurned(int value) {
        this.sets = value;
    }

    @Exclude
    public int getMinutesPerformed() {
        return repeats;
    }

    @Exclude
    public void setMinutesPerformed(int value) {
        this.repeats = value;
    }

    @Exclude
    public int getHeartRate() {
        return duration;
    }

    @Exclude
    public float getCalBurnedPer100Min() {
        return weight;
    }

    @Exclude
    public void setCalBurnedPer100Min(float value) {
        this.weight = value;
    }

    @Exclude
    public boolean isUserCreatedActivity() {
        return completed;
    }

    /**
     * Comments are stored in the inherited uri, so setComments also changes what getUri returns.
     */
    @Exclude
    public String getComments() {
        return uri;
    }

    @Exclude
    public void setComments(String value) {
        this.uri = value;
    }

    @Exclude
    public int getCalories() {
        return sets;
    }

    @Exclude
    public float getCaloriesPerHundredMinutes() {
        return weight;
    }

    @Exclude
    public String getName() {
        return title2;
    }

    @Exclude
    public void setName(String value) {
        this.title2 = value;
    }

    @Exclude
    public int getType() {
        return category;
    }

    @Exclude
    public void setTypeId(int value) {
        this.category = value;
    }

    @Exclude
    public void setDate(long value) {
        this.lengthValue = value;
    }

    @Exclude
    public void setManualEntry(boolean value) {
        this.completed = value;
    }
}
