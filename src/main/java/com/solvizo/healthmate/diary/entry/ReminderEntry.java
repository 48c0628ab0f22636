/*
 * A DiaryItem with type code 5 wrapping one SessionProgress, stored as passed and read back
 * through getItem.
 */
package com.solvizo.healthmate.diary.entry;

import com.solvizo.healthmate.model2.SessionProgress;

public class ReminderEntry extends DiaryItem {

    private SessionProgress item;

    public ReminderEntry(SessionProgress item) {
        super();
        this.type = 5;
        this.item = item;
    }

    public SessionProgress getItem() {
        return item;
    }
}
