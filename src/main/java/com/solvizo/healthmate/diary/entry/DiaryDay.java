/*
 * Bundles a day's title, a float amount and its list of DetailedRecord entries for reading through
 * getters.
 */
package com.solvizo.healthmate.diary.entry;

import com.solvizo.healthmate.model2.DetailedRecord;

import java.util.ArrayList;

import app.core.common.base.model.ChipItem;

public class DiaryDay {

    private String title;
    private float amount;
    private ArrayList<DetailedRecord> entries;

    /**
     * The entries list is stored as passed, not copied, so later changes by the caller show
     * through getEntries.
     */
    public DiaryDay(String title, float amount, ArrayList<DetailedRecord> entries, ArrayList<ChipItem> items) {
        this.title = title;
        this.amount = amount;
        this.entries = entries;
    }

    public float getAmount() {
        return amount;
    }

    public ArrayList<DetailedRecord> getEntries() {
        return entries;
    }

    public String getTitle() {
        return title;
    }
}
