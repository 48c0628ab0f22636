package app.ui.badge;

/**
 * A mutable point in float coordinates.
 */
public class SmileyPoint {

    public float x;
    public float y;

    public SmileyPoint() {
    }

    public SmileyPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
