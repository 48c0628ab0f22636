// Stand-in for Google Fit's DataType (play-services-fitness not served here): the kinds of data the app writes.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

public final class DataType {
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("activity segment", Field.FIELD_ACTIVITY);
    public static final DataType TYPE_BASAL_METABOLIC_RATE = new DataType("basal metabolic rate", Field.FIELD_CALORIES);
    public static final DataType TYPE_BODY_FAT_PERCENTAGE = new DataType("body fat percentage", Field.FIELD_PERCENTAGE);
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("calories expended", Field.FIELD_CALORIES);
    /**
     * Its field is a fresh Field, not the library's distance field, so no constant in Field passes
     * DataPoint.getValue for this type.
     */
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("distance", new Field("distance"));
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("heart rate", Field.FIELD_BPM);
    public static final DataType TYPE_HEIGHT = new DataType("height", Field.FIELD_HEIGHT);
    public static final DataType TYPE_HYDRATION = new DataType("hydration", Field.FIELD_VOLUME);
    public static final DataType TYPE_NUTRITION = new DataType("nutrition",
            Field.FIELD_NUTRIENTS, Field.FIELD_MEAL_TYPE, Field.FIELD_FOOD_ITEM);
    public static final DataType TYPE_WEIGHT = new DataType("weight", Field.FIELD_WEIGHT);
    public static final DataType TYPE_WORKOUT_EXERCISE = new DataType("workout exercise",
            Field.FIELD_EXERCISE, Field.FIELD_DURATION);

    private final String name;
    final List<Field> fields;

    private DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Arrays.asList(fields);
    }

    /** Used by FitnessOptions to name the scope of the type. */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
