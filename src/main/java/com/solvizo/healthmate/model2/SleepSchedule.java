/*
 * Holds a schedule with six ints, a label and a per-day boolean array, stored in Firebase under
 * letter keys and sent between components as a Parcelable. A new instance starts with seven
 * enabled days and interval -1. toJson turns the day array into a JSON array string, and
 * loadDaysFromJson copies such a string back into the existing array while storing the raw string
 * as label. A second set of accessors near the end reads and writes the same ints and the day
 * array under other names.
 */
package com.solvizo.healthmate.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import org.json.JSONArray;
import org.json.JSONException;

public class SleepSchedule implements Parcelable {
    @PropertyName("id")
    public int id;
    @PropertyName("a")
    public int startHour;
    @PropertyName("b")
    public int endHour;
    @PropertyName("c")
    public int repeatCount;
    @PropertyName("d")
    public int dayOfWeek;
    @PropertyName("e")
    public int snoozeCount;
    /**
     * The default constructor makes seven entries, one for each index 0 to 6. A Parcel may deliver
     * null here, while isDayEnabled and loadDaysFromJson need the array non-null.
     */
    @PropertyName("f")
    public boolean[] days;
    @PropertyName("g")
    public int interval;

    @PropertyName("h")
    public String label;

    /**
     * Firebase also calls this constructor, so records without keys f or g keep all seven days
     * enabled and interval -1.
     */
    public SleepSchedule() {
        days = new boolean[]{true, true, true, true, true, true, true};
        interval = -1;
    }

    protected SleepSchedule(Parcel in) {
        id = in.readInt();
        startHour = in.readInt();
        endHour = in.readInt();
        repeatCount = in.readInt();
        dayOfWeek = in.readInt();
        snoozeCount = in.readInt();
        days = in.createBooleanArray(); // nullable in case missing
        interval = in.readInt();
        label = in.readString();
    }

    @Exclude
    public int getDayOfWeek() {
        return this.dayOfWeek;
    }

    @Exclude
    public void setLabel(String label) {
        this.label = label;
    }

    @Exclude
    public void setDays(boolean[] days) {
        this.days = days;
    }

    /**
     * index must be within 0 to days.length - 1, or an ArrayIndexOutOfBoundsException is thrown.
     */
    @Exclude
    public boolean isDayEnabled(int index) {
        return this.days[index];
    }

    @Exclude
    public int getId() {
        return id;
    }

    @Exclude
    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    @Exclude
    public void loadDaysFromJson(String jsonString) {
        // The label is set before parsing, so it takes the raw string even when parsing fails.
        setLabel(jsonString);
        try {
            JSONArray array = new JSONArray(jsonString);
            // Only the first array.length() entries are overwritten: "[false,true]" sets days[0]
            // to false and days[1] to true and leaves days[2] to days[6] as they were. A JSON
            // array longer than days throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < array.length(); i++) {
                days[i] = array.getBoolean(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Exclude
    public int getSnoozeCount() {
        return snoozeCount;
    }

    @Exclude
    public void setId(int id) {
        this.id = id;
    }

    @Exclude
    public int getInterval() {
        return interval;
    }

    @Exclude
    public void setSnoozeCount(int snoozeCount) {
        this.snoozeCount = snoozeCount;
    }

    @Exclude
    public int getStartHour() {
        return startHour;
    }

    @Exclude
    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Exclude
    public int getEndHour() {
        return endHour;
    }

    @Exclude
    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    @Exclude
    public int getRepeatCount() {
        return repeatCount;
    }

    @Exclude
    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    @Exclude
    public String getLabel() {
        return label;
    }

    @Exclude
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    @Exclude
    public boolean[] getDays() {
        return days;
    }

    @Exclude
    public String toJson() {
        // A null array gives the empty string rather than "null" or "[]"; the default seven days
        // give [true,true,true,true,true,true,true].
        if (days == null)
            return "";
        JSONArray array = new JSONArray();
        for (boolean day : days) {
            array.put(day);
        }
        return array.toString();
    }

    public static final Creator<SleepSchedule> CREATOR = new Creator<SleepSchedule>() {
        @Override
        public SleepSchedule createFromParcel(Parcel in) {
            return new SleepSchedule(in);
        }

        @Override
        public SleepSchedule[] newArray(int size) {
            return new SleepSchedule[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(startHour);
        dest.writeInt(endHour);
        dest.writeInt(repeatCount);
        dest.writeInt(dayOfWeek);
        dest.writeInt(snoozeCount);
        dest.writeBooleanArray(days); // can be null
        dest.writeInt(interval);
        dest.writeString(label);
    }

    /**
     * getHour and setHour use dayOfWeek, and the minute accessors use snoozeCount.
     */
    @Exclude
    public int getHour() {
        return dayOfWeek;
    }

    @Exclude
    public void setHour(int value) {
        this.dayOfWeek = value;
    }

    @Exclude
    public int getMinute() {
        return snoozeCount;
    }

    @Exclude
    public void setMinute(int value) {
        this.snoozeCount = value;
    }

    /**
     * Type is stored in startHour and item index in endHour.
     */
    @Exclude
    public int getType() {
        return startHour;
    }

    @Exclude
    public void setType(int value) {
        this.startHour = value;
    }

    @Exclude
    public int getItemIndex() {
        return endHour;
    }

    @Exclude
    public void setItemIndex(int value) {
        this.endHour = value;
    }

    /**
     * getStatus and setRepeatMode both use interval, so a new instance reports status -1.
     */
    @Exclude
    public int getStatus() {
        return interval;
    }

    /**
     * setRepeatingDays, setRepeatDays and setDays all store the caller's array reference itself,
     * so later changes to that array show up here.
     */
    @Exclude
    public void setRepeatingDays(boolean[] value) {
        this.days = value;
    }

    @Exclude
    public void setRepeatDays(boolean[] value) {
        this.days = value;
    }

    @Exclude
    public void setRepeatMode(int value) {
        this.interval = value;
    }
}
