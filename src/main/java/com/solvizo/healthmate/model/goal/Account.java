/*
 * Holds a user account's id, name, email, gender and active flag, mapped by Gson to short JSON
 * keys and passed between Android components as a Parcel. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them (three strings, an int, a byte), so both methods
 * must change together.
 */
package com.solvizo.healthmate.model.goal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Account implements Parcelable {

    public static final Parcelable.Creator<Account> CREATOR =
            new Parcelable.Creator<Account>() {
                @Override
                public Account createFromParcel(Parcel in) {
                    return new Account(in);
                }

                @Override
                public Account[] newArray(int size) {
                    return new Account[size];
                }
            };

    @SerializedName("id")
    private String id;
    @SerializedName("a")
    private String name;
    @SerializedName("b")
    private String email;
    @SerializedName("c")
    private char gender;
    @SerializedName("d")
    private boolean active;

    public Account() {
    }

    protected Account(Parcel in) {
        id = in.readString();
        name = in.readString();
        email = in.readString();
        // The char was written with writeInt, which widens it to an int in the range 0 to 65535,
        // so narrowing it back to char loses nothing.
        gender = (char) in.readInt();
        // A single byte stands for the boolean: any nonzero byte reads as true, and writeToParcel
        // only writes 1 or 0.
        active = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public void setGender(char gender) {
        this.gender = gender;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public char getGender() {
        return gender;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeInt(gender);
        dest.writeByte((byte) (active ? 1 : 0));
    }

}
