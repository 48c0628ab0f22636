/*
 * Holds one reading made of a timestamp, an integer level and a float value, each set and read
 * independently.
 */
package com.solvizo.healthmate.model.goal;

public class Metrics {

    private long timestamp;
    private int level;
    private float value;

    /**
     * Sets level and value to 0 explicitly; timestamp keeps Java's default 0 until setTimestamp is
     * called.
     */
    public Metrics() {
        level = 0;
        value = 0;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float getValue() {
        return value;
    }

    public int getLevel() {
        return level;
    }
}
