/*
 * Holds one exercise record with sixteen fields that Firebase maps through the public fields by
 * their one-letter keys and that Android passes as a Parcelable. The Parcel constructor reads, and
 * writeToParcel writes, the fields in declaration order, so a field added to one must be added at
 * the same position in the other. Below the Parcelable code, a second set of accessors reads and
 * writes the same fields under other names. No separate storage lies behind them, so a value set
 * through either set is seen through both.
 */
package com.solvizo.healthmate.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class ExerciseStats implements Parcelable {
    @PropertyName("id")
    public int id;
    @PropertyName("a")
    public String name;
    @PropertyName("b")
    public int reps;
    @PropertyName("c")
    public long timestamp;
    @PropertyName("d")
    public int sets;
    @PropertyName("e")
    public int durationSec;
    @PropertyName("f")
    public float weightKg;
    @PropertyName("g")
    public int intensity;
    @PropertyName("h")
    public float bodyFat;
    @PropertyName("i")
    public int pace;
    @PropertyName("j")
    public int cadence;
    @PropertyName("k")
    public int stride;
    @PropertyName("l")
    public int warmup;
    @PropertyName("m")
    public int cooldown;
    @PropertyName("n")
    public int rating;
    @PropertyName("o")
    public long finishedAt;

    /**
     * Firebase needs this no-argument constructor to create instances before it sets the fields
     * from a snapshot; all numbers start at zero and name starts at null.
     */
    public ExerciseStats(){

    }

    /**
     * Reads in exactly the sequence writeToParcel writes, which is declaration order; a read of
     * the wrong type or at the wrong position shifts every later field.
     */
    protected ExerciseStats(Parcel in) {
        id = in.readInt();
        // name may be null, since Parcel.readString returns null when null was written.
        name = in.readString();
        reps = in.readInt();
        timestamp = in.readLong();
        sets = in.readInt();
        durationSec = in.readInt();
        weightKg = in.readFloat();
        intensity = in.readInt();
        bodyFat = in.readFloat();
        pace = in.readInt();
        cadence = in.readInt();
        stride = in.readInt();
        warmup = in.readInt();
        cooldown = in.readInt();
        rating = in.readInt();
        finishedAt = in.readLong();
    }

    @Exclude
    public int getRating() {
        return rating;
    }

    @Exclude
    public void setBodyFat(float bodyFat) {
        this.bodyFat = bodyFat;
    }

    @Exclude
    public void setRating(int rating) {
        this.rating = rating;
    }

    @Exclude
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Exclude
    public void setName(String name) {
        this.name = name;
    }

    @Exclude
    public int getSets() {
        return sets;
    }

    @Exclude
    public void setWeightKg(float weightKg) {
        this.weightKg = weightKg;
    }

    @Exclude
    public void setSets(int sets) {
        this.sets = sets;
    }

    @Exclude
    public void setFinishedAt(long finishedAt) {
        this.finishedAt = finishedAt;
    }

    @Exclude
    public long getTimestamp() {
        return timestamp;
    }

    @Exclude
    public void setReps(int reps) {
        this.reps = reps;
    }

    @Exclude
    public String getName() {
        return name;
    }

    @Exclude
    public void setPace(int pace) {
        this.pace = pace;
    }

    @Exclude
    public int getReps() {
        return reps;
    }

    @Exclude
    public void setWarmup(int warmup) {
        this.warmup = warmup;
    }

    @Exclude
    public float getBodyFat() {
        return bodyFat;
    }

    @Exclude
    public void setCooldown(int cooldown) {
        this.cooldown = cooldown;
    }

    @Exclude
    public int getPace() {
        return pace;
    }

    @Exclude
    public void setId(int id) {
        this.id = id;
    }

    @Exclude
    public int getWarmup() {
        return warmup;
    }

    @Exclude
    public void setCadence(int cadence) {
        this.cadence = cadence;
    }

    @Exclude
    public int getCooldown() {
        return cooldown;
    }

    @Exclude
    public void setStride(int stride) {
        this.stride = stride;
    }

    @Exclude
    public int getId() {
        return id;
    }

    @Exclude
    public void setDurationSec(int durationSec) {
        this.durationSec = durationSec;
    }

    @Exclude
    public int getCadence() {
        return cadence;
    }

    @Exclude
    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    @Exclude
    public int getStride() {
        return stride;
    }

    @Exclude
    public float getWeightKg() {
        return weightKg;
    }

    @Exclude
    public int getDurationSec() {
        return durationSec;
    }

    @Exclude
    public int getIntensity() {
        return intensity;
    }

    /**
     * Parcel and Bundle readers use this to rebuild instances; newArray only allocates slots and
     * leaves each one null.
     */
    public static final Creator<ExerciseStats> CREATOR = new Creator<ExerciseStats>() {
        @Override
        public ExerciseStats createFromParcel(Parcel in) {
            return new ExerciseStats(in);
        }

        @Override
        public ExerciseStats[] newArray(int size) {
            return new ExerciseStats[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used; every field is written the same way whatever the caller
     * passes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(reps);
        dest.writeLong(timestamp);
        dest.writeInt(sets);
        dest.writeInt(durationSec);
        dest.writeFloat(weightKg);
        dest.writeInt(intensity);
        dest.writeFloat(bodyFat);
        dest.writeInt(pace);
        dest.writeInt(cadence);
        dest.writeInt(stride);
        dest.writeInt(warmup);
        dest.writeInt(cooldown);
        dest.writeInt(rating);
        dest.writeLong(finishedAt);
    }

    /**
     * getActivityLevel and setActivityLevel read and write rating, so setActivityLevel(3) makes
     * getRating() return 3.
     */
    @Exclude
    public int getActivityLevel() {
        return rating;
    }

    @Exclude
    public void setActivityLevel(int value) {
        this.rating = value;
    }

    /**
     * The date-of-birth accessors use timestamp, the same long that setTimestamp writes.
     */
    @Exclude
    public long getDateOfBirth() {
        return timestamp;
    }

    @Exclude
    public void setDateOfBirth(long value) {
        this.timestamp = value;
    }

    /**
     * Gender is stored in reps.
     */
    @Exclude
    public int getGender() {
        return reps;
    }

    @Exclude
    public void setGender(int value) {
        this.reps = value;
    }

    /**
     * Height is kept in the bodyFat float and its unit in pace, so setHeight(180f) makes
     * getBodyFat() return 180.
     */
    @Exclude
    public float getHeight() {
        return bodyFat;
    }

    @Exclude
    public void setHeight(float value) {
        this.bodyFat = value;
    }

    @Exclude
    public int getHeightUnit() {
        return pace;
    }

    @Exclude
    public void setHeightUnit(int value) {
        this.pace = value;
    }

    /**
     * Hip and its unit live in warmup and cooldown.
     */
    @Exclude
    public int getHip() {
        return warmup;
    }

    @Exclude
    public void setHip(int value) {
        this.warmup = value;
    }

    @Exclude
    public int getHipUnit() {
        return cooldown;
    }

    @Exclude
    public void setHipUnit(int value) {
        this.cooldown = value;
    }

    /**
     * Waist and its unit live in cadence and stride, so this getWaist returns an int.
     */
    @Exclude
    public int getWaist() {
        return cadence;
    }

    @Exclude
    public void setWaist(int value) {
        this.cadence = value;
    }

    @Exclude
    public int getWaistUnit() {
        return stride;
    }

    @Exclude
    public void setWaistUnit(int value) {
        this.stride = value;
    }

    /**
     * Weight is weightKg under another name, and its unit is stored in intensity.
     */
    @Exclude
    public float getWeight() {
        return weightKg;
    }

    @Exclude
    public void setWeight(float value) {
        this.weightKg = value;
    }

    @Exclude
    public int getWeightUnit() {
        return intensity;
    }

    @Exclude
    public void setWeightUnit(int value) {
        this.intensity = value;
    }
}
