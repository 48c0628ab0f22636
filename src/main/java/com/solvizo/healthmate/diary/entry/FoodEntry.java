/*
 * A DiaryEntry with type code 3 that stores an amount, a flagged state, a name and a list of
 * ExerciseRecord items.
 */
package com.solvizo.healthmate.diary.entry;

import com.solvizo.healthmate.model2.ExerciseRecord;

import java.util.List;

public class FoodEntry extends DiaryEntry {

    private float amount;
    private boolean flagged;

    /**
     * getItems returns this list as List<?>, so its element type is known only from type code 3.
     */
    public FoodEntry(float amount, List<ExerciseRecord> items, boolean flagged, String name) {
        super();
        this.type = 3;
        this.amount = amount;
        this.items = items;
        this.flagged = flagged;
        this.name = name;
    }

    public float getAmount() {
        return amount;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
