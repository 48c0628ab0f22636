package app.ui.badge;

import android.graphics.Path;

/**
 * Geometry of the five smileys (terrible, bad, okay, good, great) for one face diameter: each
 * face's mouth, and the two eyes that are positioned and shaped per frame.
 */
public class SmileyFaceSet {

    /**
     * Mouth outlines as fractions of the diameter: upper curve (start, control, control, end),
     * then the lower curve back (control, control).
     */
    private static final float[][] MOUTHS = {
            // terrible: open frown
            {0.28f, 0.82f, 0.40f, 0.60f, 0.60f, 0.60f, 0.72f, 0.82f, 0.60f, 0.74f, 0.40f, 0.74f},
            // bad: slight frown
            {0.30f, 0.78f, 0.40f, 0.70f, 0.60f, 0.70f, 0.70f, 0.78f, 0.60f, 0.74f, 0.40f, 0.74f},
            // okay: straight
            {0.30f, 0.72f, 0.43f, 0.72f, 0.57f, 0.72f, 0.70f, 0.72f, 0.57f, 0.76f, 0.43f, 0.76f},
            // good: smile
            {0.28f, 0.65f, 0.40f, 0.75f, 0.60f, 0.75f, 0.72f, 0.65f, 0.60f, 0.80f, 0.40f, 0.80f},
            // great: open smile
            {0.25f, 0.62f, 0.40f, 0.62f, 0.60f, 0.62f, 0.75f, 0.62f, 0.65f, 0.92f, 0.35f, 0.92f},
    };

    private final Mouth[] mouths = new Mouth[MOUTHS.length];
    private final SmileyFace[] eyes = {new SmileyFace(), new SmileyFace()};

    private SmileyFaceSet(long diameter) {
        for (int i = 0; i < MOUTHS.length; i++) {
            SmileyPoint[] points = new SmileyPoint[6];
            for (int p = 0; p < 6; p++) {
                points[p] = new SmileyPoint(MOUTHS[i][p * 2] * diameter, MOUTHS[i][p * 2 + 1] * diameter);
            }
            mouths[i] = new Mouth(points);
        }
    }

    public static SmileyFaceSet create(long width, long diameter) {
        return new SmileyFaceSet(diameter);
    }

    public Mouth getMouth(int index) {
        return mouths[index];
    }

    public SmileyFace getEye(int index) {
        return eyes[index];
    }

    public static class Mouth {
        final SmileyPoint[] points;

        Mouth(SmileyPoint[] points) {
            this.points = points;
        }

        public SmileyPoint getPoint(int index) {
            return points[index];
        }

        public int size() {
            return points.length;
        }

        /**
         * Adds the closed outline of the given points, shifted right by offsetX.
         */
        public static void addTo(Path path, SmileyPoint[] p, float offsetX) {
            path.moveTo(p[0].x + offsetX, p[0].y);
            path.cubicTo(p[1].x + offsetX, p[1].y, p[2].x + offsetX, p[2].y, p[3].x + offsetX, p[3].y);
            path.cubicTo(p[4].x + offsetX, p[4].y, p[5].x + offsetX, p[5].y, p[0].x + offsetX, p[0].y);
            path.close();
        }
    }
}
