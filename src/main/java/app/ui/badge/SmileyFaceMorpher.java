package app.ui.badge;

import android.animation.FloatEvaluator;

/**
 * Eye expression between two neighbouring faces: the terrible face squints the most, the bad face
 * a little, the others not at all. fraction is the progress from face facePower to the next one.
 */
public class SmileyFaceMorpher {

    private static final float[] SQUINT = {0.5f, 0.2f, 0f, 0f, 0f};

    public static void morph(SmileyFace face, FloatEvaluator evaluator, float fraction, int facePower) {
        int from = Math.max(0, Math.min(SQUINT.length - 1, facePower));
        int to = Math.min(SQUINT.length - 1, from + 1);
        face.squint = evaluator.evaluate(fraction, SQUINT[from], SQUINT[to]);
    }
}
