/*
 * Holds an x and y float with a long time. Gson reads and writes these under the keys x, y and z,
 * and they pass between Android components as a Parcel in the order x, y, time.
 */
package com.solvizo.healthmate.model.goal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TimedPoint implements Parcelable {


    public static final Parcelable.Creator<TimedPoint> CREATOR =
            new Parcelable.Creator<TimedPoint>() {
                @Override
                public TimedPoint createFromParcel(Parcel in) {
                    return new TimedPoint(in);
                }

                @Override
                public TimedPoint[] newArray(int size) {
                    return new TimedPoint[size];
                }
            };

    /**
     * The fields are public, so code can read them directly; getX is the only getter.
     */
    @SerializedName("x")
    public float x = 0;
    @SerializedName("y")
    public float y = 0;
    /**
     * Gson writes this as "z" and also accepts "time" when reading.
     */
    @SerializedName(value = "z", alternate = {"time"})
    public long time;

    public TimedPoint() {
    }

    /**
     * Must read in writeToParcel's order: two floats, then one long.
     */
    protected TimedPoint(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        time = in.readLong();
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeLong(time);
    }


}
