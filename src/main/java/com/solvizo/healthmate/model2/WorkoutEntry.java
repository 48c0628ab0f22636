/*
 * Holds a workout entry of an id, a name, a count and a duration, stored in Firebase under keys
 * id, a, b and c and sent between components as a Parcelable. The Parcel constructor is private,
 * so instances come from a Parcel only through CREATOR, and it reads the four fields in the order
 * writeToParcel writes them.
 */
package com.solvizo.healthmate.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class WorkoutEntry implements Parcelable {
    @PropertyName("id")
    public int id;
    @PropertyName("a")
    public String name;
    @PropertyName("b")
    public int count;
    @PropertyName("c")
    public long duration;

    /**
     * Firebase needs this no-argument constructor; name starts null and the numbers start at zero.
     */
    public WorkoutEntry(){

    }

    private WorkoutEntry(Parcel in) {
        id = in.readInt();
        name = in.readString();
        count = in.readInt();
        duration = in.readLong();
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
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Exclude
    public void setName(String name) {
        this.name = name;
    }

    @Exclude
    public long getDuration() {
        return duration;
    }

    @Exclude
    public void setId(int id) {
        this.id = id;
    }

    @Exclude
    public int getId() {
        return id;
    }

    @Exclude
    public String getName() {
        return name;
    }

    public static final Creator<WorkoutEntry> CREATOR = new Creator<WorkoutEntry>() {
        @Override
        public WorkoutEntry createFromParcel(Parcel in) {
            return new WorkoutEntry(in);
        }

        @Override
        public WorkoutEntry[] newArray(int size) {
            return new WorkoutEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay id, name, count, duration to match the private Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeLong(duration);
    }
}
