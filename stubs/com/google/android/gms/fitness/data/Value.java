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
        require(Field.FORMAT_FLOAT, "float");
        this.value = value;
    }

    public void setInt(int value) {
        require(Field.FORMAT_INT32, "int");
        this.value = value;
    }

    public void setString(String value) {
        require(Field.FORMAT_STRING, "string");
        this.value = value;
    }

    /** Kept by name (a FitnessActivities string such as "walking"). */
    public void setActivity(String activity) {
        require(Field.FORMAT_INT32, "activity");
        this.value = activity;
    }

    @SuppressWarnings("unchecked")
    public void setKeyValue(String key, float value) {
        require(Field.FORMAT_MAP, "map");
        if (!(this.value instanceof Map)) this.value = new LinkedHashMap<String, Float>();
        ((Map<String, Float>) this.value).put(key, value);
    }

    private void require(int format, String what) {
        if (field.format != format) {
            throw new IllegalStateException("Attempting to set a " + what + " value on field '" + field.name + "' of another format");
        }
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
