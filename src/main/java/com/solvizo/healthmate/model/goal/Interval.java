/*
 * Pairs an integer start and end with a float weight and passes them between Android components as
 * a Parcel, writing and reading start, end and weight in that order.
 */
package com.solvizo.healthmate.model.goal;

import android.os.Parcel;
import android.os.Parcelable;

public class Interval implements Parcelable {

    public static final Parcelable.Creator<Interval> CREATOR =
            new Parcelable.Creator<Interval>() {
                @Override
                public Interval createFromParcel(Parcel in) {
                    return new Interval(in);
                }

                @Override
                public Interval[] newArray(int size) {
                    return new Interval[size];
                }
            };

    private int start;
    private int end;
    private float weight;

    /**
     * No check is made that start is at most end; all three values are stored as given.
     */
    public Interval(int start, int end, float weight) {
        this.start = start;
        this.end = end;
        this.weight = weight;
    }

    private Interval(Parcel in) {
        start = in.readInt();
        end = in.readInt();
        weight = in.readFloat();
    }

    public int getEnd() {
        return end;
    }

    public float getWeight() {
        return weight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeFloat(weight);
    }

    /**
     * Returns the same weight field as getWeight, so the two getters always agree.
     */
    public float getValue() {
        return weight;
    }
}
