package app.core.base.common.widgets.badge;

import android.animation.FloatEvaluator;
import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.ui.badge.SmileyFaceSet;
import app.ui.badge.SmileyPoint;

/**
 * Base of the smiley rating views: the keys of the five faces and the morph of one mouth shape
 * into the next.
 */
public abstract class BadgeView extends View {
    /**
     * Terrible, bad, okay, good, great: the face indexes the labels and the rating use.
     */
    protected final int[] faceKeys = new int[]{0, 1, 2, 3, 4};

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces path with the mouth part way (fraction 0..1) from one shape to the other, moved
     * right by offsetX.
     */
    protected void morphPath(float offsetX, float fraction, Path path, SmileyFaceSet.Mouth from, SmileyFaceSet.Mouth to, FloatEvaluator evaluator) {
        SmileyPoint[] points = new SmileyPoint[from.size()];
        for (int i = 0; i < points.length; i++) {
            SmileyPoint a = from.getPoint(i);
            SmileyPoint b = to.getPoint(i);
            points[i] = new SmileyPoint(evaluator.evaluate(fraction, a.x, b.x), evaluator.evaluate(fraction, a.y, b.y));
        }
        path.reset();
        SmileyFaceSet.Mouth.addTo(path, points, offsetX);
    }
}
