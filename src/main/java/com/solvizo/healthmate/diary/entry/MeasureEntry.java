/*
 * A DiaryItem with type code 3 holding an int duration and a Nutrition record; FoodEntry also uses
 * 3 but extends DiaryEntry, so a code identifies a class only within its base type.
 */
package com.solvizo.healthmate.diary.entry;

import com.solvizo.healthmate.model.goal.Nutrition;

public class MeasureEntry extends DiaryItem {

    private int duration;
    private Nutrition record;

    public MeasureEntry(int duration, Nutrition record) {
        super();
        this.type = 3;
        this.duration = duration;
        this.record = record;
    }

    public int getDuration() {
        return duration;
    }

    public Nutrition getRecord() {
        return record;
    }
}
