package app.core.common.base.model;

/**
 * One coloured, labelled range [start, end] of a segmented bar (BMI categories, heart-rate zones).
 */
public class ColorRange {
    private final float start;
    private final float end;
    private final String label;
    private final int color;

    public ColorRange(float start, float end, String label, int color) {
        this.start = start;
        this.end = end;
        this.label = label;
        this.color = color;
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }
}
