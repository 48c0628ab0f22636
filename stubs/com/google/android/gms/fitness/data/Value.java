// Stand-in for Google Fit's Value (play-services-fitness not served here): the content of one field of a data point.
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Value {
    final Field field;
    /** Float, Integer, String (also the activity name) or a Map of String to Float. */
    Object value;

    Value(Field field) {
        this.field = field;
    }

    public void setFloat(float value) {
        this.value = value;
    }

    public void setInt(int value) {
        this.value = value;
    }

    public void setString(String value) {
        this.value = value;
    }

    /** Kept by name (a FitnessActivities string such as "walking"). */
    public void setActivity(String activity) {
        this.value = activity;
    }

    @SuppressWarnings("unchecked")
    public void setKeyValue(String key, float value) {
        if (!(this.value instanceof Map)) this.value = new LinkedHashMap<String, Float>();
        ((Map<String, Float>) this.value).put(key, value);
    }
}
