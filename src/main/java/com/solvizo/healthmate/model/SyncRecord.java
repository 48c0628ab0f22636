/*
 * Smaller Parcelable base holding id, length, active flag, cloud id, url and timestamp, each
 * mapped to a short Firebase key. Only url has a Gson name, so Gson writes the other fields under
 * their Java field names.
 */
package com.solvizo.healthmate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public abstract class SyncRecord implements Parcelable {
    @PropertyName("id")
    public int recordId;
    @PropertyName("x")
    public long lengthValue;
    @PropertyName("y")
    public boolean active;
    @PropertyName("cid")
    public long cloudId;
    @SerializedName("u")
    @PropertyName("u")
    public String url;
    @PropertyName("z")
    public long timestamp;

    /**
     * Firebase deserialization needs a no-argument constructor; unlike BaseRecord's, this one sets
     * nothing.
     */
    public SyncRecord() {
    }

    /**
     * Reads in writeToParcel's order (id, cloud id, url, length, active byte, timestamp), so both
     * methods must change together.
     */
    protected SyncRecord(Parcel in) {
        this.recordId = in.readInt();
        this.cloudId = in.readLong();
        this.url = in.readString();
        this.lengthValue = in.readLong();
        this.active = in.readByte() != 0;
        this.timestamp = in.readLong();
    }

    public String getUrl() {
        return url;
    }

    @Exclude
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.recordId);
        dest.writeLong(this.cloudId);
        dest.writeString(this.url);
        dest.writeLong(this.lengthValue);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeLong(this.timestamp);
    }
}
