/*
 * Holds one set of body measurements (weight, height, girths of many body parts, body fat, lean
 * mass, BMI and body age) plus a name, location and active flag, and moves it between Android
 * components as a Parcel. Nothing here computes or checks the values: bmi, bodyFat, leanMass and
 * bodyAge are stored exactly as their setters receive them. The Parcel constructor and
 * writeToParcel walk the same field list in the same order: three strings, seventeen floats, then
 * one byte for active.
 */
package com.solvizo.healthmate.model.goal;

import android.os.Parcel;
import android.os.Parcelable;

public class BodyStats implements Parcelable {

    /**
     * The framework uses this to rebuild instances from a Parcel and to size typed arrays when a
     * list or array of these objects is unparcelled.
     */
    public static final Parcelable.Creator<BodyStats> CREATOR =
            new Parcelable.Creator<BodyStats>() {
                @Override
                public BodyStats createFromParcel(Parcel in) {
                    return new BodyStats(in);
                }

                @Override
                public BodyStats[] newArray(int size) {
                    return new BodyStats[size];
                }
            };

    /**
     * Text fields may be null; Parcel.writeString accepts null and readString returns it, so a
     * null survives the round trip.
     */
    private String name;
    private String country;
    private String city;
    /**
     * Seventeen float measurements follow. This class fixes no units, and a field never set stays
     * 0.0, which cannot be told apart from a real zero.
     */
    private float weight;
    private float height;
    private float chest;
    private float waist;
    private float hips;
    private float neck;
    private float thigh;
    private float arm;
    private float calf;
    private float forearm;
    private float wrist;
    private float ankle;
    private float shoulder;
    private float bodyFat;
    private float leanMass;
    private float bmi;
    private float bodyAge;

    /**
     * Sent as one byte, the last entry in the Parcel.
     */
    private boolean active;

    /**
     * Leaves strings null, floats 0 and active false; callers fill the object through the setters.
     */
    public BodyStats() {

    }

    /**
     * Reads fields strictly in writeToParcel's order; adding, removing or moving a field in one
     * method but not the other shifts every later read, so for example height would receive
     * chest's value.
     */
    protected BodyStats(Parcel in) {
        name = in.readString();
        country = in.readString();
        city = in.readString();
        weight = in.readFloat();
        height = in.readFloat();
        chest = in.readFloat();
        waist = in.readFloat();
        hips = in.readFloat();
        neck = in.readFloat();
        thigh = in.readFloat();
        arm = in.readFloat();
        calf = in.readFloat();
        forearm = in.readFloat();
        wrist = in.readFloat();
        ankle = in.readFloat();
        shoulder = in.readFloat();
        bodyFat = in.readFloat();
        leanMass = in.readFloat();
        bmi = in.readFloat();
        bodyAge = in.readFloat();
        // A nonzero byte means true; writeToParcel writes only 1 or 0.
        active = in.readByte() != 0;
    }

    public float getBmi() {
        return bmi;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public float getWaist() {
        return waist;
    }

    public void setWaist(float waist) {
        this.waist = waist;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public float getThigh() {
        return thigh;
    }

    public void setThigh(float thigh) {
        this.thigh = thigh;
    }

    public float getChest() {
        return chest;
    }

    public void setChest(float chest) {
        this.chest = chest;
    }

    public float getArm() {
        return arm;
    }

    public void setArm(float arm) {
        this.arm = arm;
    }

    public String getName() {
        return name;
    }

    public void setBodyAge(float bodyAge) {
        this.bodyAge = bodyAge;
    }

    public float getBodyAge() {
        return bodyAge;
    }

    public void setAnkle(float ankle) {
        this.ankle = ankle;
    }

    public float getAnkle() {
        return ankle;
    }

    public void setWrist(float wrist) {
        this.wrist = wrist;
    }

    public float getWrist() {
        return wrist;
    }

    public void setNeck(float neck) {
        this.neck = neck;
    }

    public float getNeck() {
        return neck;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        return height;
    }

    public void setForearm(float forearm) {
        this.forearm = forearm;
    }

    public float getForearm() {
        return forearm;
    }

    public void setHips(float hips) {
        this.hips = hips;
    }

    public String getCity() {
        return city;
    }

    public void setCalf(float calf) {
        this.calf = calf;
    }

    public String getCountry() {
        return country;
    }

    public void setShoulder(float shoulder) {
        this.shoulder = shoulder;
    }

    public float getHips() {
        return hips;
    }

    public void setBodyFat(float bodyFat) {
        this.bodyFat = bodyFat;
    }

    public float getCalf() {
        return calf;
    }

    public void setLeanMass(float leanMass) {
        this.leanMass = leanMass;
    }

    public float getShoulder() {
        return shoulder;
    }

    public float getBodyFat() {
        return bodyFat;
    }

    public float getLeanMass() {
        return leanMass;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format the Parcel constructor expects; keep both lists aligned field
     * by field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeFloat(weight);
        dest.writeFloat(height);
        dest.writeFloat(chest);
        dest.writeFloat(waist);
        dest.writeFloat(hips);
        dest.writeFloat(neck);
        dest.writeFloat(thigh);
        dest.writeFloat(arm);
        dest.writeFloat(calf);
        dest.writeFloat(forearm);
        dest.writeFloat(wrist);
        dest.writeFloat(ankle);
        dest.writeFloat(shoulder);
        dest.writeFloat(bodyFat);
        dest.writeFloat(leanMass);
        dest.writeFloat(bmi);
        dest.writeFloat(bodyAge);
        dest.writeByte((byte) (active ? 1 : 0));
    }
}
