// Stand-in for Google Fit's Field (play-services-fitness not served here): a named slot of a data point.
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_ACTIVITY = new Field("activity");
    public static final Field FIELD_BPM = new Field("bpm");
    public static final Field FIELD_CALORIES = new Field("calories");
    public static final Field FIELD_DURATION = new Field("duration");
    public static final Field FIELD_EXERCISE = new Field("exercise");
    public static final Field FIELD_FOOD_ITEM = new Field("food_item");
    public static final Field FIELD_HEIGHT = new Field("height");
    public static final Field FIELD_MEAL_TYPE = new Field("meal_type");
    public static final Field FIELD_NUTRIENTS = new Field("nutrients");
    public static final Field FIELD_PERCENTAGE = new Field("percentage");
    public static final Field FIELD_VOLUME = new Field("volume");
    public static final Field FIELD_WEIGHT = new Field("weight");

    /**
     * Only a name is kept; the library's Field also carries a value format that Value setters
     * check against.
     */
    final String name;

    Field(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
