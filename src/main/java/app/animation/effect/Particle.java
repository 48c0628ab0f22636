/*
 * Models one circle that drifts upward with a sideways wobble while growing to a random maximum
 * size. A caller calls update to advance it, draw to paint it, and isOffscreen to decide when to
 * call reset. The constructor passes minColor on as the upper y bound used by reset and
 * isOffscreen.
 */
package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Particle {

    private float x, y;
    private float size, maxSize;
    private double amplitude, frequency, phase;
    private int tick;

    private Paint paint;

    public Particle(int width, int height, int minColor, int maxColor) {
        paint = new Paint();
        paint.setColor(maxColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        reset(true, width, height, minColor);
    }

    /**
     * Returns a value from min to max − 1; equal bounds make the double modulo NaN, which casts to
     * 0, so min is returned.
     */
    public static int randomInt(int min, int max) {
        return (int) ((Math.ceil(Math.random() * 1000000)) % (max - min)) + min;
    }

    public void update(int framerate, float density) {
        // Rises by ln(size) per step, so at size 1 it does not rise at all, and larger particles
        // rise faster.
        y -= 1 * Math.log(size);
        float newX = (float) (x + (amplitude * Math.sin(frequency * (tick++ * Math.log(size) * 1)) + phase));
        x = newX;

        if (size < maxSize) {
            // Growth slows as size increases. At framerate 30 with maxSize 10, size goes from 1 to
            // 11 in one step and is clamped to 10.
            size = size + (maxSize / ((framerate / 30f) * size));
            if (size > maxSize)
                size = maxSize;
        }
    }

    public void draw(Canvas canvas) {
        canvas.drawCircle(x, y, size, paint);
    }

    public void reset(boolean init, int width, int height, int mincolor) {
        // On first creation y is anywhere between mincolor and height; later resets place it
        // within 10 px of the bottom.
        y = init ? randomInt(mincolor, height) : height + randomInt(0, 21) - 10;
        x = randomInt(0, width);
        size = 1;
        maxSize = randomInt(3, 20);
        paint.setAlpha(randomInt(100, 250));
        tick = 0;
        amplitude = Math.random() * 3;
        frequency = Math.random() * 2;
        phase = Math.random() - 0.5;
    }

    /**
     * Also reports the particle as off screen once its top edge reaches the mincolor line.
     */
    public boolean isOffscreen(int width, int height, int mincolor) {
        return (y + size <= -20 ||
                y - size >= height ||
                x + size <= 0 ||
                x - size >= width ||
                (y - size <= mincolor));
    }
}
