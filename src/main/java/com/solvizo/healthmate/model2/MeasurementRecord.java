package com.solvizo.healthmate.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.solvizo.healthmate.model.SyncRecord;

/**
 * Measurement definition with range, average, target and step, stored under one-letter keys. It
 * extends SyncRecord, so its Parcel carries url where the BaseRecord types carry title, uri,
 * version and tagline.
 */
public class MeasurementRecord extends SyncRecord implements Parcelable {
    @PropertyName("a")
    public String name;
    @PropertyName("b")
    public String unit;
    @PropertyName("c")
    public float minValue;
    @PropertyName("d")
    public float maxValue;
    @PropertyName("e")
    public float average;
    @PropertyName("f")
    public float target;
    @PropertyName("g")
    public float step;
    @PropertyName("h")
    public String description;

    public MeasurementRecord() {
    }

    /**
     * Read order must match writeToParcel exactly, starting after the values the superclass
     * constructor consumes.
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
        active = in.readByte() != 0;
        timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep in step with the Parcel constructor. Reordering either side shifts every following
        // value.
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
     * The type is the inherited recordId, so setType also changes the record's id and the reverse.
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
}
