/*
 * Holds a session entry of an id, count, timestamp, label and active flag. It is stored in
 * Firebase under the keys id, a, b, c and d and passed as a Parcel. It has no base class, so its
 * Parcel form is just these five values. Alias accessors share storage with the primary ones, so
 * both names always report one value.
 */
package com.solvizo.healthmate.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class SessionRecord implements Parcelable {
    @PropertyName("id")
    public int sessionId;
    @PropertyName("a")
    public int count;
    @PropertyName("b")
    public long timestamp;
    @PropertyName("c")
    public String label;
    @PropertyName("d")
    public boolean active;

    /**
     * Firebase needs a no-argument constructor to create instances when reading data.
     */
    public SessionRecord() {
    }

    /**
     * Reads the five values writeToParcel writes, in the same order: int, int, long, string, byte.
     */
    protected SessionRecord(Parcel in) {
        sessionId = in.readInt();
        count = in.readInt();
        timestamp = in.readLong();
        label = in.readString();
        // Any nonzero byte reads as true.
        active = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name to rebuild sessions from a Parcel.
     */
    public static final Creator<SessionRecord> CREATOR = new Creator<SessionRecord>() {
        @Override
        public SessionRecord createFromParcel(Parcel in) {
            return new SessionRecord(in);
        }

        @Override
        public SessionRecord[] newArray(int size) {
            return new SessionRecord[size];
        }
    };

    @Exclude
    public int getSessionId() {
        return sessionId;
    }

    @Exclude
    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    @Exclude
    public int getCount() {
        return count;
    }

    @Exclude
    public void setCount(int count) {
        this.count = count;
    }

    @Exclude
    public long getTimestamp() {
        return timestamp;
    }

    @Exclude
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Exclude
    public String getLabel() {
        return label;
    }

    @Exclude
    public void setLabel(String label) {
        this.label = label;
    }

    @Exclude
    public boolean isActive() {
        return active;
    }

    @Exclude
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor exactly, since values come back by position
     * only.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sessionId);
        dest.writeInt(count);
        dest.writeLong(timestamp);
        dest.writeString(label);
        // Stored as 1 or 0, matching the nonzero check on read.
        dest.writeByte((byte) (active ? 1 : 0));
    }

    /**
     * getId and setId use sessionId, the same as getSessionId.
     */
    @Exclude
    public int getId() {
        return sessionId;
    }

    @Exclude
    public void setId(int value) {
        this.sessionId = value;
    }

    /**
     * Data is the label field, so setData changes what getLabel returns.
     */
    @Exclude
    public String getData() {
        return label;
    }

    @Exclude
    public void setData(String value) {
        this.label = value;
    }

    /**
     * isAchieved, isLocked and isActive all return active, so they always agree. Only setActive
     * changes the value.
     */
    @Exclude
    public boolean isAchieved() {
        return active;
    }

    @Exclude
    public boolean isLocked() {
        return active;
    }
}
