/*
 * A DiaryItem with type code 1 pairing a BodyMeasurement target with a WaterLog detail, both
 * returned exactly as stored.
 */
package com.solvizo.healthmate.diary.entry;

import com.solvizo.healthmate.model.goal.WaterLog;
import com.solvizo.healthmate.model2.BodyMeasurement;

public class GoalEntry extends DiaryItem {

    private BodyMeasurement target;
    private WaterLog detail;

    /**
     * Both objects are kept by reference, so changes made to them elsewhere show through the
     * getters.
     */
    public GoalEntry(BodyMeasurement target, WaterLog detail, long timestamp) {
        super();
        this.type = 1;
        this.target = target;
        this.detail = detail;
    }

    public WaterLog getDetail() {
        return detail;
    }

    public BodyMeasurement getTarget() {
        return target;
    }
}
