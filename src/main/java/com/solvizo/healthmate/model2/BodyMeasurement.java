/*
 * Holds one body measurement record that is stored in the Firebase Realtime Database under short
 * keys and passed between Android components as a Parcelable. Firebase reads and writes the public
 * fields, because every getter and setter is marked @Exclude. The Parcel constructor and
 * writeToParcel carry the same seven numeric fields in one fixed order. The note field travels
 * through neither path, so it lives only on the instance it was set on.
 */
package com.solvizo.healthmate.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class BodyMeasurement implements Parcelable {
    @PropertyName("id")
    public int id;
    @PropertyName("a")
    public float height;
    @PropertyName("b")
    public int repeats;
    @PropertyName("c")
    public long createdAt;
    @PropertyName("e")
    public float chest;
    @PropertyName("d")
    public float waist;
    @PropertyName("f")
    public long updatedAt;
    /**
     * Set only through setNote. Being transient and excluded, it is not written to Firebase, and
     * the Parcel code skips it, so a copy rebuilt from a Parcel has a null note.
     */
    @Exclude
    private transient String note;

    public BodyMeasurement(){

    }

    /**
     * Reads in the order writeToParcel writes, not in field declaration order: createdAt comes
     * second and waist comes before chest.
     */
    protected BodyMeasurement(Parcel in) {
        id = in.readInt();
        createdAt = in.readLong();
        height = in.readFloat();
        repeats = in.readInt();
        waist = in.readFloat();
        chest = in.readFloat();
        updatedAt = in.readLong();
    }

    @Exclude
    public long getCreatedAt() {
        return createdAt;
    }

    @Exclude
    public void setChest(float chest) {
        this.chest = chest;
    }

    @Exclude
    public void setId(int id) {
        this.id = id;
    }

    @Exclude
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Exclude
    public void setNote(String note) {
        this.note = note;
    }

    @Exclude
    public float getChest() {
        return chest;
    }

    @Exclude
    public void setWaist(float waist) {
        this.waist = waist;
    }

    @Exclude
    public void setRepeats(int repeats) {
        this.repeats = repeats;
    }

    @Exclude
    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Exclude
    public int getId() {
        return id;
    }

    @Exclude
    public void setHeight(float height) {
        this.height = height;
    }

    @Exclude
    public float getWaist() {
        return waist;
    }

    public static final Creator<BodyMeasurement> CREATOR = new Creator<BodyMeasurement>() {
        @Override
        public BodyMeasurement createFromParcel(Parcel in) {
            return new BodyMeasurement(in);
        }

        @Override
        public BodyMeasurement[] newArray(int size) {
            return new BodyMeasurement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Exclude
    public float getHeight() {
        return height;
    }

    @Exclude
    public String getNote() {
        return note;
    }

    @Exclude
    public int getRepeats() {
        return repeats;
    }

    /**
     * Keep in step with the Parcel constructor: int, long, float, int, float, float, long.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(createdAt);
        dest.writeFloat(height);
        dest.writeInt(repeats);
        dest.writeFloat(waist);
        dest.writeFloat(chest);
        dest.writeLong(updatedAt);
    }

    /**
     * getAmount, setAmount, getLoggedAt and getUnit are second names for height, createdAt and
     * repeats, so setAmount(72.5f) makes getHeight() return 72.5.
     */
    @Exclude
    public float getAmount() {
        return height;
    }

    @Exclude
    public void setAmount(float value) {
        this.height = value;
    }

    @Exclude
    public long getLoggedAt() {
        return createdAt;
    }

    @Exclude
    public int getUnit() {
        return repeats;
    }
}
