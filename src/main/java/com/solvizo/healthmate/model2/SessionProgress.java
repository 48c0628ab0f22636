/*
 * Holds a session record that extends BaseRecord. It adds five timestamps, a progress float, a
 * score and a status string, plus a transient list of ChipItem kept only in memory. Firebase maps
 * the added public fields by letter keys. writeToParcel calls super.writeToParcel, then writes the
 * fields of this class, then writes recordId through timestamp, and the Parcel constructor reads
 * back in that same order. A second set of accessors near the end reuses the timestamps, score,
 * status and progress under other names, so values set through either name are shared.
 */
package com.solvizo.healthmate.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.solvizo.healthmate.model.BaseRecord;
import app.core.common.base.model.ChipItem;

import java.util.ArrayList;

public class SessionProgress extends BaseRecord implements Parcelable {
    @PropertyName("a")
    public long startedAt;
    @PropertyName("b")
    public long endedAt;
    @PropertyName("c")
    public long pausedAt;
    @PropertyName("d")
    public long resumedAt;
    @PropertyName("e")
    public long syncedAt;
    @PropertyName("f")
    public float progress;
    @PropertyName("h")
    public int score;
    @PropertyName("i")
    public String status;
    /**
     * Excluded from Firebase and from the Parcel, so the list exists only on the instance where
     * setSessions was called and is null after a rebuild from a Parcel.
     */
    @Exclude
    private transient ArrayList<ChipItem> sessions;

    public SessionProgress(){

    }

    /**
     * super(in) must be the first read because writeToParcel calls super.writeToParcel first. The
     * reads of recordId through timestamp then mirror the last block of writes, and active is read
     * as a byte where any nonzero value means true.
     */
    protected SessionProgress(Parcel in) {
        super(in);
        startedAt = in.readLong();
        endedAt = in.readLong();
        pausedAt = in.readLong();
        resumedAt = in.readLong();
        syncedAt = in.readLong();
        progress = in.readFloat();
        score = in.readInt();
        status = in.readString();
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
    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * setCounter, getCounter and setId all go through recordId.
     */
    @Exclude
    public void setCounter(int counter) {
        this.recordId = counter;
    }

    @Override
    @Exclude
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Exclude
    public void setSessions(ArrayList<ChipItem> chips) {
        this.sessions = chips;
    }

    @Exclude
    public ArrayList<ChipItem> getSessions() {
        return this.sessions;
    }

    @Exclude
    public void setScore(int score) {
        this.score = score;
    }

    @Exclude
    public void setEndedAt(long endedAt) {
        this.endedAt = endedAt;
    }

    @Exclude
    public void setStatus(String status) {
        this.status = status;
    }

    @Exclude
    public String getStatus() {
        return status;
    }

    @Exclude
    public void setSyncedAt(long syncedAt) {
        this.syncedAt = syncedAt;
    }

    @Exclude
    public void setTitle(String title) {
        this.title = title;
    }

    @Exclude
    public long getEndedAt() {
        return endedAt;
    }

    @Exclude
    public void setPausedAt(long pausedAt) {
        this.pausedAt = pausedAt;
    }

    @Exclude
    public long getSyncedAt() {
        return syncedAt;
    }

    @Exclude
    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    @Exclude
    public int getCounter() {
        return this.recordId;
    }

    @Exclude
    public void setResumedAt(long resumedAt) {
        this.resumedAt = resumedAt;
    }

    @Exclude
    public int getScore() {
        return score;
    }

    @Exclude
    public long getPausedAt() {
        return pausedAt;
    }

    @Exclude
    public float getProgress() {
        return progress;
    }

    @Exclude
    public long getStartedAt() {
        return startedAt;
    }

    @Exclude
    public String getTitle() {
        return title;
    }

    @Exclude
    public long getResumedAt() {
        return resumedAt;
    }

    public static final Parcelable.Creator<SessionProgress> CREATOR = new Parcelable.Creator<SessionProgress>() {
        @Override
        public SessionProgress createFromParcel(Parcel in) {
            return new SessionProgress(in);
        }

        @Override
        public SessionProgress[] newArray(int size) {
            return new SessionProgress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stays first so the bytes written by BaseRecord come before this class's fields, in step
        // with super(in).
        super.writeToParcel(dest, flags);
        dest.writeLong(startedAt);
        dest.writeLong(endedAt);
        dest.writeLong(pausedAt);
        dest.writeLong(resumedAt);
        dest.writeLong(syncedAt);
        dest.writeFloat(progress);
        dest.writeInt(score);
        dest.writeString(status);
        dest.writeInt(recordId);
        dest.writeLong(cloudId);
        dest.writeString(title);
        dest.writeString(uri);
        dest.writeInt(version);
        dest.writeString(tagline);
        dest.writeLong(lengthValue);
        // A boolean is sent as byte 1 or 0, matching the != 0 check in the Parcel constructor.
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeLong(timestamp);
    }

    /**
     * A night is dated by its end, as the sleep list shows it and the Sleeping activity is found.
     */
    @Exclude
    public long getDate() {
        return endedAt;
    }

    /**
     * getDuration and setDuration use resumedAt, so setDuration(28800000L) makes getResumedAt()
     * return 28800000.
     */
    @Exclude
    public long getDuration() {
        return resumedAt;
    }

    @Exclude
    public void setDuration(long value) {
        this.resumedAt = value;
    }

    /**
     * getSleepDebt and setDeficit share pausedAt, and getTargetDuration and setTarget share
     * syncedAt.
     */
    @Exclude
    public long getSleepDebt() {
        return pausedAt;
    }

    @Exclude
    public void setDeficit(long value) {
        this.pausedAt = value;
    }

    @Exclude
    public long getTargetDuration() {
        return syncedAt;
    }

    @Exclude
    public void setTarget(long value) {
        this.syncedAt = value;
    }

    /**
     * setEndTime writes endedAt, which both getDate and getEndedAt return, and setStartTime writes
     * startedAt.
     */
    @Exclude
    public void setEndTime(long value) {
        this.endedAt = value;
    }

    @Exclude
    public void setStartTime(long value) {
        this.startedAt = value;
    }

    @Exclude
    public void setId(int value) {
        this.recordId = value;
    }

    /**
     * setQuality stores into score and setNote stores into status.
     */
    @Exclude
    public void setQuality(int value) {
        this.score = value;
    }

    @Exclude
    public void setNote(String value) {
        this.status = value;
    }

    /**
     * The sleep score is the progress float under another name.
     */
    @Exclude
    public float getSleepScore() {
        return progress;
    }

    @Exclude
    public void setSleepScore(float value) {
        this.progress = value;
    }
}
