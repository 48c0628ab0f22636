/*
 * A DiaryEntry with type code 1 storing a weight, a rep count, a distance and a name.
 */
package com.solvizo.healthmate.diary.entry;

public class WeightEntry extends DiaryEntry {

    private float weight;
    private int reps;
    private float distance;

    /**
     * items is never assigned here, so getItems returns null for this entry.
     */
    public WeightEntry(float weight, int reps, float distance, String name) {
        super();
        this.type = 1;
        this.weight = weight;
        this.reps = reps;
        this.distance =distance;
        this.name = name;
    }

    public float getDistance() {
        return distance;
    }

    public float getWeight() {
        return weight;
    }

    public int getReps() {
        return reps;
    }
}
