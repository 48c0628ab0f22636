/*
 * Base for diary entries; subclasses in this package set the package-private type, items and name
 * fields directly, and an unset type reads 0.
 */
package com.solvizo.healthmate.diary.entry;

import java.util.List;

public class DiaryEntry {

    List<?> items;
    int type;
    String name;

    public List<?> getItems() {
        return items;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
