package app.ui.badge;

import android.graphics.Path;

/**
 * One eye of a smiley: a circle at center with radius, squinted (flattened from the top) by
 * squint between 0 (round) and 1 (closed).
 */
public class SmileyFace {

    public SmileyPoint center = new SmileyPoint();
    public float radius;
    public float squint;

    public void addTo(Path path) {
        float top = center.y - radius + 2f * radius * squint * 0.6f;
        path.addOval(center.x - radius, top, center.x + radius, center.y + radius, Path.Direction.CW);
    }
}
