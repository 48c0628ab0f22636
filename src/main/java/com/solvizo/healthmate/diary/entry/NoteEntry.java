/*
 * A DiaryItem with type code 2 whose only stored value is an int count.
 */
package com.solvizo.healthmate.diary.entry;

public class NoteEntry extends DiaryItem {

    private int count;

    public NoteEntry(int count, int count1) {
        super();
        this.type = 2;
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
