/*
 * Offers two interpolation curves, each as a single shared instance selected by a numeric id. Each
 * curve gives an accelerate and a decelerate mapping of a progress value, plus a scale factor
 * derived from them. The linear curve returns the input unchanged and keeps the default scale of
 * 1.
 */
package app.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public abstract class Interpolation {

    private static final Interpolation powerInstance = new PowerInterpolation();
    private static final Interpolation linearInstance = new LinearInterpolation();

    /**
     * Only ids 0 and 1 are accepted; any other id throws.
     */
    public static Interpolation forId(int id) {
        switch (id) {
            case 0:
                return powerInstance;
            case 1:
                return linearInstance;
        }
        throw new IllegalArgumentException("Unknown id: " + id);
    }

    public abstract float accelerate(float a);

    public abstract float decelerate(float a);

    /**
     * The default scale is 1; only PowerInterpolation derives a different value.
     */
    public float getScale(float a) {
        return 1.0f;
    }

    private static class PowerInterpolation extends Interpolation {
        private final Interpolator accelerateInterpolator;
        private final Interpolator decelerateInterpolator;

        PowerInterpolation() {
            this(3.0f);
        }

        PowerInterpolation(float power) {
            accelerateInterpolator = new AccelerateInterpolator(power);
            decelerateInterpolator = new DecelerateInterpolator(power);
        }

        @Override
        public float accelerate(float a) {
            return accelerateInterpolator.getInterpolation(a);
        }

        @Override
        public float decelerate(float a) {
            return decelerateInterpolator.getInterpolation(a);
        }

        /**
         * With power 3, a = 0.5 gives accelerate 0.5⁶ = 0.015625 and decelerate 0.984375. The
         * scale is then 1 / (0.984375 + 0.984375) ≈ 0.508. At a = 0 and a = 1 it is 1.
         */
        @Override
        public float getScale(float a) {
            return 1f / ((1f - accelerate(a)) + decelerate(a));
        }
    }

    public static class LinearInterpolation extends Interpolation {

        @Override
        public float accelerate(float a) {
            return a;
        }

        @Override
        public float decelerate(float a) {
            return a;
        }
    }

}
