/*
 * Holds a workout entry of difficulty, rounds, exercise name, video link and instructions on top
 * of the inherited base record, for Firebase storage and Parcel transfer. A list of ChipItem steps
 * can be attached in memory. That list is transient, excluded from Firebase and never written to
 * the Parcel, so a record rebuilt from a Parcel has null steps. Alias accessors reuse difficulty
 * and the inherited lengthValue.
 */
package com.solvizo.healthmate.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.solvizo.healthmate.model.BaseRecord;

import java.util.ArrayList;

import app.core.common.base.model.ChipItem;

public class WorkoutRecord extends BaseRecord implements Parcelable {
    @PropertyName("a")
    public int difficulty;
    @PropertyName("b")
    public int rounds;
    @PropertyName("d")
    public String exerciseName;
    @PropertyName("g")
    public String videoUrl;
    @PropertyName("k")
    public String instructions;
    /**
     * Held only in memory; setSteps must be called again after a record is rebuilt or loaded.
     */
    @Exclude
    private transient ArrayList<ChipItem> steps;

    /**
     * Firebase needs a no-argument constructor to create instances when reading data.
     */
    public WorkoutRecord() {
    }

    /**
     * Reads instructions before videoUrl, the same order writeToParcel uses, although it differs
     * from the declaration order. Swapping them on one side only would put the video link into
     * instructions.
     */
    protected WorkoutRecord(Parcel in) {
        super(in);
        difficulty = in.readInt();
        rounds = in.readInt();
        exerciseName = in.readString();
        instructions = in.readString();
        videoUrl = in.readString();
        recordId = in.readInt();
        cloudId = in.readLong();
        title = in.readString();
        uri = in.readString();
        version = in.readInt();
        tagline = in.readString();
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
     * The write order here defines the layout the Parcel constructor reads back by position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(difficulty);
        dest.writeInt(rounds);
        dest.writeString(exerciseName);
        dest.writeString(instructions);
        dest.writeString(videoUrl);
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

    @Exclude
    public int getIndex() {
        return recordId;
    }

    @Exclude
    public void setIndex(int recordId) {
        this.recordId = recordId;
    }

    /**
     * Returns the inherited title under another name.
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

    /**
     * Writes lengthValue, which getCreatedAt and getLoggedAt both read.
     */
    @Exclude
    public void setCreatedAt(long value) {
        this.lengthValue = value;
    }

    @Override
    @Exclude
    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    @Exclude
    public int getRounds() {
        return rounds;
    }

    @Exclude
    public void setRounds(int value) {
        this.rounds = value;
    }

    @Exclude
    public int getDifficulty() {
        return difficulty;
    }

    @Exclude
    public void setDifficulty(int value) {
        this.difficulty = value;
    }

    @Exclude
    public String getExerciseName() {
        return exerciseName;
    }

    @Exclude
    public void setExerciseName(String name) {
        this.exerciseName = name;
    }


    @Exclude
    public long getCreatedAt() {
        return lengthValue;
    }

    @Exclude
    public String getInstructions() {
        return instructions;
    }

    @Exclude
    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    @Exclude
    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Returns the stored list object itself, and null until setSteps supplies one.
     */
    @Exclude
    public ArrayList<ChipItem> getSteps() {
        return steps;
    }

    @Exclude
    public void setSteps(ArrayList<ChipItem> steps) {
        this.steps = steps;
    }

    @SuppressWarnings("unused")
    public static final Creator<WorkoutRecord> CREATOR = new Creator<WorkoutRecord>() {
        @Override
        public WorkoutRecord createFromParcel(Parcel in) {
            return new WorkoutRecord(in);
        }

        @Override
        public WorkoutRecord[] newArray(int size) {
            return new WorkoutRecord[size];
        }
    };

    /**
     * Reads difficulty, the same field setValue and setDifficulty write.
     */
    @Exclude
    public int getHeartRate() {
        return difficulty;
    }

    @Exclude
    public void setValue(int value) {
        this.difficulty = value;
    }

    /**
     * Same lengthValue that getCreatedAt returns.
     */
    @Exclude
    public long getLoggedAt() {
        return lengthValue;
    }
}
