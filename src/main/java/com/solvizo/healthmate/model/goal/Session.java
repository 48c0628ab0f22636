/*
 * Holds one activity session's steps, distance, calories and duration, set and read through plain
 * accessors.
 */
package com.solvizo.healthmate.model.goal;

public class Session {


    /**
     * Steps and calories start at 0 explicitly; distance and duration get the same 0 from Java
     * defaults.
     */
    private int steps = 0;
    private float distance;
    private float calories = 0;
    /**
     * Stored as a long; this class fixes no time unit.
     */
    private long duration;

    public Session() {

    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setReserved(int reserved) {
        // the value is not stored
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public float getCalories() {
        return calories;
    }

    public int getSteps() {
        return steps;
    }
}
