/*
 * Holds a named measurement on top of the inherited sync fields, for Firebase storage and Parcel
 * transfer. Its values are unit, minimum, maximum, average, target, step and description. Each
 * public field maps to a one-letter Firebase key, and every accessor is marked Exclude so only the
 * fields are mapped. A second, food-style set of accessors reads and writes the same fields, so
 * the two naming schemes cannot hold different values at once.
 */
package com.solvizo.healthmate.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.solvizo.healthmate.model.SyncRecord;

public class MeasurementRecord extends SyncRecord implements Parcelable {
    /**
     * Also returned by getFoodName.
     */
    @PropertyName("a")
    public String name;
    /**
     * Also returned by getBrandName.
     */
    @PropertyName("b")
    public String unit;
    /**
     * Shared with getCalories and setCalories.
     */
    @PropertyName("c")
    public float minValue;
    /**
     * Shared with getFat and setFat.
     */
    @PropertyName("d")
    public float maxValue;
    /**
     * Shared with getCarb and setCarb.
     */
    @PropertyName("e")
    public float average;
    /**
     * Shared with getProtein and setProtein.
     */
    @PropertyName("f")
    public float target;
    /**
     * Shared with getServings and setServings.
     */
    @PropertyName("g")
    public float step;
    /**
     * Also returned by getServingSize, which has no matching setter.
     */
    @PropertyName("h")
    public String description;

    /**
     * Firebase needs a no-argument constructor to create instances when reading data.
     */
    public MeasurementRecord() {
    }

    /**
     * Reads back by position, mirroring writeToParcel: the base part first, then name through
     * description, then recordId, cloudId, url, lengthValue, active and timestamp. Reordering one
     * side misaligns every later value.
     */
    protected MeasurementRecord(Parcel in) {
        super(in);
        name = in.readString();
        unit = in.readString();
        minValue = in.readFloat();
        maxValue = in.readFloat();
        average = in.readFloat();
        target = in.readFloat();
        step = in.readFloat();
        description = in.readString();
        recordId = in.readInt();
        cloudId = in.readLong();
        url = in.readString();
        lengthValue = in.readLong();
        // Any nonzero byte reads as true.
        active = in.readByte() != 0;
        timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the Parcel layout the constructor above depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(unit);
        dest.writeFloat(minValue);
        dest.writeFloat(maxValue);
        dest.writeFloat(average);
        dest.writeFloat(target);
        dest.writeFloat(step);
        dest.writeString(description);
        dest.writeInt(recordId);
        dest.writeLong(cloudId);
        dest.writeString(url);
        dest.writeLong(lengthValue);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeLong(timestamp);
    }

    /**
     * The type is kept in the inherited recordId, so setType and setId overwrite the same value;
     * getType and getId always agree.
     */
    @Exclude
    public int getType() {
        return recordId;
    }

    @Exclude
    public void setType(int recordId) {
        this.recordId = recordId;
    }

    @Exclude
    public float getMinValue() {
        return minValue;
    }

    @Exclude
    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    @Exclude
    public float getMaxValue() {
        return maxValue;
    }

    @Exclude
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    @Exclude
    public float getAverage() {
        return average;
    }

    @Exclude
    public void setAverage(float average) {
        this.average = average;
    }

    @Exclude
    public float getTarget() {
        return target;
    }

    @Exclude
    public void setTarget(float target) {
        this.target = target;
    }

    @Exclude
    public float getStep() {
        return step;
    }

    @Exclude
    public void setStep(float step) {
        this.step = step;
    }

    @Exclude
    public String getName() {
        return name;
    }

    @Exclude
    public void setName(String name) {
        this.name = name;
    }

    @Exclude
    public String getUnit() {
        return unit;
    }

    @Exclude
    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Exclude
    public String getDescription() {
        return description;
    }

    @Exclude
    public void setDescription(String description) {
        this.description = description;
    }

    @SuppressWarnings("unused")
    public static final Creator<MeasurementRecord> CREATOR = new Creator<MeasurementRecord>() {
        @Override
        public MeasurementRecord createFromParcel(Parcel in) {
            return new MeasurementRecord(in);
        }

        @Override
        public MeasurementRecord[] newArray(int size) {
            return new MeasurementRecord[size];
        }
    };

    @Exclude
    public int getId() {
        return recordId;
    }

    @Exclude
    public void setId(int value) {
        this.recordId = value;
    }

    @Exclude
    public String getFoodName() {
        return name;
    }

    @Exclude
    public String getBrandName() {
        return unit;
    }

    @Exclude
    public float getCalories() {
        return minValue;
    }

    @Exclude
    public void setCalories(float value) {
        this.minValue = value;
    }

    @Exclude
    public float getFat() {
        return maxValue;
    }

    @Exclude
    public void setFat(float value) {
        this.maxValue = value;
    }

    @Exclude
    public float getCarb() {
        return average;
    }

    @Exclude
    public void setCarb(float value) {
        this.average = value;
    }

    @Exclude
    public float getProtein() {
        return target;
    }

    @Exclude
    public void setProtein(float value) {
        this.target = value;
    }

    @Exclude
    public float getServings() {
        return step;
    }

    @Exclude
    public void setServings(float value) {
        this.step = value;
    }

    @Exclude
    public String getServingSize() {
        return description;
    }

    /**
     * Comments are kept in the inherited url, so setComments also changes what getUri returns.
     */
    @Exclude
    public String getComments() {
        return url;
    }

    @Exclude
    public void setComments(String value) {
        this.url = value;
    }

    /**
     * Reads the inherited timestamp, which setLastModifiedTime writes.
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
    public String getUri() {
        return url;
    }
}
