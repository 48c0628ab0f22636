/*
 * A DiaryItem with type code 4 wrapping a single WorkoutRecord, which getEntry returns as it was
 * passed.
 */
package com.solvizo.healthmate.diary.entry;

import com.solvizo.healthmate.model2.WorkoutRecord;

public class PhotoEntry extends DiaryItem {
    private WorkoutRecord entry;

    public PhotoEntry(WorkoutRecord entry) {
        super();
        this.type = 4;
        this.entry = entry;
    }

    public WorkoutRecord getEntry() {
        return entry;
    }
}
