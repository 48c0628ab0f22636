/*
 * A DiaryEntry with type code 0 keeping bedtime, wake time and duration as ints, plus weight, body
 * fat and muscle as floats.
 */
package com.solvizo.healthmate.diary.entry;

import com.solvizo.healthmate.model.goal.Nutrition;

public class SleepEntry extends DiaryEntry {

    private int wakeTime;
    private int bedtime;
    private int durationMinutes;
    private float weight;
    private float bodyFat;
    private float muscle;

    /**
     * Arguments take bedtime before wakeTime, the reverse of the field order, so callers must pass
     * them this way; name and items stay unset, so getName and getItems return null.
     */
    public SleepEntry(int bedtime,
                      int wakeTime,
                      int durationMinutes,
                      float weight,
                      float bodyFat,
                      float muscle,
                      Nutrition nutrition) {
        super();
        this.type = 0;
        this.bedtime = bedtime;
        this.wakeTime = wakeTime;
        this.durationMinutes = durationMinutes;
        this.weight = weight;
        this.bodyFat = bodyFat;
        this.muscle = muscle;
    }

    public int getWakeTime() {
        return wakeTime;
    }

    public int getBedtime() {
        return bedtime;
    }

    public float getBodyFat() {
        return bodyFat;
    }

    public float getWeight() {
        return weight;
    }

    public float getMuscle() {
        return muscle;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }
}
