/*
 * Base for diary items holding only a type code, which subclass constructors set; unset, it reads
 * 0.
 */
package com.solvizo.healthmate.diary.entry;

public class DiaryItem {

    int type;

    public int getType() {
        return type;
    }
}
