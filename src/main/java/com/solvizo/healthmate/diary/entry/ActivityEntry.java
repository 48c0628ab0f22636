/*
 * Holds one activity row of the diary as a DiaryEntry with type code 2, keeping minutes, ratio,
 * label, count and an active flag beside the inherited item list and name.
 */
package com.solvizo.healthmate.diary.entry;

import com.solvizo.healthmate.model2.DetailedRecord;

import java.util.List;

public class ActivityEntry extends DiaryEntry {

    private float ratio;
    private String label;

    private int minutes;
    private int count;

    /**
     * items, name and type are package-private DiaryEntry fields set directly here; getItems hands
     * the DetailedRecord list back only as List<?>.
     */
    public ActivityEntry(int minutes, float ratio, List<DetailedRecord> items, String label, int count, boolean active, String name) {
        super();
        this.type = 2;
        this.minutes = minutes;
        this.ratio = ratio;
        this.items = items;
        this.label = label;
        this.count = count;
        this.active = active;
        this.name = name;
    }

    private boolean active;
    public float getRatio() {
        return ratio;
    }

    public int getCount() {
        return count;
    }

    public int getMinutes() {
        return minutes;
    }

    public String getLabel() {
        return label;
    }

    public boolean isActive() {
        return active;
    }
}
