/*
 * Parcelable base for records. Each public field maps to one short key for both Gson and the
 * Firebase Realtime Database, so the two serializers use the same names. Parcel transfer is split
 * between writeToParcel and the Parcel constructor, which must handle the fields in the same
 * order.
 */
package com.solvizo.healthmate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public abstract class BaseRecord implements Parcelable {

    @SerializedName("id")
    @PropertyName("id")
    public int recordId;

    @SerializedName("x")
    @PropertyName("x")
    public long lengthValue;

    @SerializedName("y")
    @PropertyName("y")
    public boolean active;

    @SerializedName("t")
    @PropertyName("t")
    public String title;

    @SerializedName("cid")
    @PropertyName("cid")
    public long cloudId;

    @SerializedName("u")
    @PropertyName("u")
    public String uri;

    @SerializedName("v")
    @PropertyName("v")
    public int version;

    @SerializedName("w")
    @PropertyName("w")
    public String tagline;

    @SerializedName("z")
    @PropertyName("z")
    public long timestamp;

    /**
     * Static and transient, so Gson never writes it; the no-argument constructor copies it into
     * version.
     */
    public static transient int defaultVersion;

    public BaseRecord() {
        this.version = defaultVersion;
    }

    /**
     * Reads in writeToParcel's order, not declaration order: id, cloud id, title, uri, version,
     * tagline, length, active byte, timestamp. Adding a field means changing both methods in step.
     */
    protected BaseRecord(Parcel in) {
        this.recordId = in.readInt();
        this.cloudId = in.readLong();
        this.title = in.readString();
        this.uri = in.readString();
        this.version = in.readInt();
        this.tagline = in.readString();
        this.lengthValue = in.readLong();
        // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        this.active = in.readByte() != 0;
        this.timestamp = in.readLong();
    }

    @Exclude
    public String getUri() {
        return uri;
    }

    @Exclude
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Exclude
    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.recordId);
        dest.writeLong(this.cloudId);
        dest.writeString(this.title);
        dest.writeString(this.uri);
        dest.writeInt(this.version);
        dest.writeString(this.tagline);
        dest.writeLong(this.lengthValue);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeLong(this.timestamp);
    }
}
