/*
 * A DiaryItem with type code 0, the same value an unset DiaryItem reports, holding a MealEntry2
 * source with an optional label and ratio.
 */
package com.solvizo.healthmate.diary.entry;

import com.solvizo.healthmate.model2.MealEntry2;

public class TagEntry extends DiaryItem {

    private MealEntry2 source;
    private String label;
    private float ratio;

    /**
     * Delegates with a null label and a ratio of 0, so getLabel returns null for entries built
     * this way.
     */
    public TagEntry(MealEntry2 source) {
        this(source, null, 0.0F);
    }

    public TagEntry(MealEntry2 source, String label, float ratio) {
        super();
        this.type = 0;
        this.source = source;
        this.label = label;
        this.ratio = ratio;
    }

    public float getRatio() {
        return ratio;
    }

    public String getLabel() {
        return label;
    }

    public MealEntry2 getSource() {
        return source;
    }
}
