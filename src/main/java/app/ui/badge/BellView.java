/*
 * Draws an animated notification bell on a canvas with a round counter badge. The view forwards
 * its size, draws and public calls to an inner BellDrawer, which works in a fixed 180×180 design
 * space and scales it to fit the view. Three ValueAnimators write rotation angles and the badge
 * scale into shared fields and request a redraw through InvalidateListener. restart() has to be
 * called before anything moves or the badge grows past scale 0. A shake that passes −12° is what
 * starts the clapper swing.
 */
package app.ui.badge;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import app.core.text.AppThemeUtils;
import app.core.text.DensityUtils;

public class BellView extends View {

    BellDrawer bell;

    public BellView(Context context) {
        super(context);

        initBell();
    }

    public BellView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initBell();
    }

    public BellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor the constructor returns before initBell, so bell is not created on
        // this path.
        if (isInEditMode()) {
            return;
        }

        initBell();
    }

    private void initBell() {
        // The drawer asks for redraws only through this callback, so its animators never touch the
        // View directly.
        bell = new BellDrawer(new InvalidateListener() {
            @Override
            public void invalidate() {
                BellView.this.invalidate();
            }
        });
    }

    public void stop() {
        this.bell.stop();
    }

    /**
     * A count of zero or less hides the badge in draw; any change triggers a redraw.
     */
    public void setCount(int count) {
        this.bell.setCount(count);
    }

    /**
     * Cancels any running animations, zeroes the angles and badge scale, and then plays the shake
     * and badge pop from the start.
     */
    public void restart() {
        this.bell.restartAnimations();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.bell.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The drawer only stores the new size; the fit is worked out again on every draw.
        this.bell.setSize(w, h);
    }

    interface InvalidateListener {
        void invalidate();
    }

    // Класс, рисующий колокольчик
    class BellDrawer {

        final InvalidateListener listener;

        // Цвет значка
        int badgeColor;

        // Углы поворота колокола и язычка
        float bellAngle = 0;
        float clapperAngle = 0;

        // Масштабирование значка
        float badgeScale = 0;

        // Базовые размеры колокольчика
        RectF bounds;
        // Размеры области отрисовки
        RectF baseBounds;

        Paint paint;
        TextPaint textPaint;
        Path bellPath;
        Path clapperPath;
        Path badgeCircle;

        RectF badgeBounds;

        ValueAnimator shakeAnimator;
        ValueAnimator swingAnimator;
        ValueAnimator scaleAnimator;

        // Количество событий
        int count = 0;
        // Цвет цифры счётчика
        int textColor;
        // Запущено ли раскачивание язычка
        boolean bodyShaken;
        // Цвет колокола
        int bellColor;
        // Количество повторений анимации раскачивания
        int repeatCount = 2;

        BellDrawer(InvalidateListener listener) {
            this.listener = listener;
            init();
        }

        // Вписывает прямоугольник source в dest по центру с сохранением пропорций
        RectF scaleRectTo(RectF source, RectF dest) {
            // Returns the source unchanged when it already equals the target, so no scaling is
            // applied.
            if (source.equals(dest) || dest == null) {
                return source;
            }

            double vScale = Math.abs(dest.width() / source.width());
            double hScale = Math.abs(dest.height() / source.height());

            // The smaller ratio keeps the whole rectangle inside dest. Example: source 180×180
            // into 300×200 gives min(200/180, 300/180) ≈ 1.111.
            float scale = (float)Math.min(hScale, vScale);

            float x = dest.centerX();
            float y = dest.centerY();

            float left = x;
            float top = y;
            float right = x;
            float bottom = y;
            RectF scaledRect = new RectF(left, top, right, bottom);

            // Negative insets grow the zero-size rect at dest's centre by half the scaled size
            // each way. In the example, 100 on each side from centre (150,100) gives 50,0–250,200.
            float inset = -(Math.abs(source.width() * scale) / 2);
            float yInset = -(Math.abs(source.height() * scale) / 2);

            scaledRect.inset(inset, yInset);

            return scaledRect;
        }

        void startShake() {

            // Keyframe angles in degrees, spread evenly over the duration and damped toward 0. The
            // extra DecelerateInterpolator slows the later swings further.
            this.shakeAnimator = ValueAnimator.ofFloat(
                    0f,
                    -16f,
                    16f,
                    -12f,
                    7f,
                    -6f,
                    5f,
                    -5f,
                    4f,
                    -3f,
                    0f
            );

            this.shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {

                    float angle = (Float)animator.getAnimatedValue();
                    bellAngle = angle;

                    // On the first pass the bell reaches −12 while heading toward −16, so the
                    // clapper starts just after the bell tips, not at the same moment.
                    if (!bodyShaken && bellAngle <= -12) {
                        startSwing();
                        bodyShaken = true;
                    }

                    listener.invalidate();
                }
            });

            this.shakeAnimator.setInterpolator(new DecelerateInterpolator());
            this.shakeAnimator.setDuration(4000);
            // A repeat count of 2 plays the 4000 ms sequence three times in total.
            this.shakeAnimator.setRepeatCount(repeatCount);

            this.shakeAnimator.start();
        }

        // Изменить значение счётчика
        void setCount(int value) {
            this.count = value;
            this.listener.invalidate();
        }

        // определить размер области отрисовки
        void setSize(int width, int height) {
            // left and top stay 0 from the empty RectF made in init, so baseBounds always covers
            // the whole view.
            this.baseBounds.right = width;
            this.baseBounds.bottom = height;
        }

        // Нарисовать значок
        void draw(Canvas canvas) {
            canvas.save();

            // The fitted rectangle plus a scale of width/180 maps design units to pixels. A
            // 300×200 view gives an offset of (50,0) and a scale of about 1.111.
            RectF fitdest = scaleRectTo(bounds, baseBounds);
            canvas.translate(fitdest.left, fitdest.top);

            final float fitScaleX = fitdest.width() / 180f;
            final float fitScaleY = fitdest.height() / 180f;
            canvas.scale(fitScaleX, fitScaleY);

            // DRAW BELL
            {
                canvas.save();
                // The pivot sits at the top of the bell path, whose y starts at −1.51, so the
                // rotation hinges the bell from its top. The sign is negated, so positive
                // keyframes turn it counterclockwise.
                canvas.translate(81.49F, 46.51F);
                canvas.rotate(-bellAngle);

                // The colour is set again on every frame because the badge below leaves the shared
                // paint in badgeColor.
                paint.setColor(bellColor);

                canvas.drawPath(bellPath, paint);
                canvas.restore();
            }

            {
                // DRAW HAMMER
                canvas.save();
                canvas.translate(81.91F, 58.62F);
                // The clapper path lies about 85–96 units below this pivot, so it swings like a
                // pendulum. It reuses the bell colour still set on paint.
                canvas.rotate(-clapperAngle);

                canvas.drawPath(clapperPath, paint);
                canvas.restore();
            }

            // Если в счётчике есть количество событий, то нарисовать значок
            if (count > 0) {
                canvas.save();
                // The badge centre in design units. The circle has radius 42.5, and badgeScale
                // grows it about this centre.
                canvas.translate(121.5F, 66.5F);
                canvas.scale(badgeScale, badgeScale);

                paint.setColor(badgeColor);
                canvas.drawPath(badgeCircle, paint);

                int textWidth = (int) badgeBounds.width();
                // A new layout is built on every frame. Its width of 85 design units centres the
                // digits horizontally. The 18 dp text size is further multiplied by the canvas fit
                // and badge scales.
                StaticLayout textLayout = new StaticLayout(String.valueOf(count), textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

                canvas.save();
                // The clip cuts off text that spills past the square around the circle, for
                // example with long counts.
                canvas.clipRect(badgeBounds);

                // Moves down by half the leftover height to centre the text block vertically.
                // Example: a layout 30 units tall gets an offset of (85 − 30) / 2 = 27.5 below the
                // top.
                canvas.translate(badgeBounds.left, badgeBounds.top + (badgeBounds.height() - textLayout.getHeight()) / 2);
                textLayout.draw(canvas);
                canvas.restore();
                canvas.restore();
            }

            canvas.restore();
        }

        // Проиграть анимацию появления значка с количеством уведомлений
        void startScale() {

            // Grows from half size past full size to 1.2, then settles at 1 for a pop effect. It
            // starts 1000 ms after the shake begins.
            this.scaleAnimator = ValueAnimator.ofFloat(0.5f, 1.2f, 1.1f, 1f);
            this.scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float scale = (Float)animator.getAnimatedValue();
                    badgeScale = scale;
                    listener.invalidate();
                }
            });

            this.scaleAnimator.setInterpolator(new DecelerateInterpolator());
            this.scaleAnimator.setStartDelay(1000);
            this.scaleAnimator.setDuration(1300);
            this.scaleAnimator.start();
        }

        void startSwing() {

            // A slightly smaller damped sequence than the shake, also in degrees. It repeats twice
            // with the same 4000 ms length, so it ends just after the bell does.
            this.swingAnimator = ValueAnimator.ofFloat(
                    0.0f,
                    -12.0f,
                    12.0f,
                    -11.0f,
                    7.0f,
                    -6.0f,
                    5.0f,
                    -5.0f,
                    4.0f,
                    -3.0f,
                    0.0f
            );

            this.swingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {

                    float angle = (Float)animator.getAnimatedValue();
                    clapperAngle = angle;

                    listener.invalidate();
                }
            });

            this.swingAnimator.setInterpolator(new DecelerateInterpolator());
            this.swingAnimator.setDuration(4000);
            this.swingAnimator.setRepeatCount(repeatCount);
            this.swingAnimator.start();
        }

        // Остановить анимацию
        void stop() {
            // Zeroes the angles and badge scale first and redraws, so the bell comes to rest
            // upright with no badge.
            reset();

            if (shakeAnimator != null) {
                // The update listener is removed before cancel, so this animator no longer writes
                // angles or scale into the fields.
                shakeAnimator.removeAllUpdateListeners();
                shakeAnimator.cancel();

                shakeAnimator = null;
            }

            if (swingAnimator != null) {
                swingAnimator.removeAllUpdateListeners();
                swingAnimator.cancel();

                swingAnimator = null;
            }

            if (scaleAnimator != null) {
                scaleAnimator.removeAllUpdateListeners();
                scaleAnimator.cancel();

                scaleAnimator = null;
            }

            BellView.this.setAnimation(null);
        }

        // Подготовить цвета, кисти и фигуры
        void init() {

            // Text color
            {
                textColor = AppThemeUtils.getPrimaryTextColor(BellView.this.getContext());
            }

            // Settings Badge color
            {
                badgeColor = AppThemeUtils.getAccentSecondaryColor(BellView.this.getContext());
            }

            // Settings Bell/Clapper color
            {
                bellColor = AppThemeUtils.getIconInverseColor(BellView.this.getContext());
            }

            baseBounds = new RectF();
            // The design space that every path coordinate and every translate in draw refers to.
            bounds = new RectF(0, 0, 180, 180);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTypeface(AppThemeUtils.getBoldTypeface(BellView.this.getContext()));
            // Converted to pixels once here; the canvas scaling in draw is applied on top of this
            // size.
            textPaint.setTextSize(DensityUtils.dpToPx(18.0f, getResources()));
            textPaint.setColor(textColor);

            bellPath = new Path();
            bellPath.moveTo(0.01F, -1.51F);
            bellPath.cubicTo(3.16F, -1.51F, 5.73F, 1.06F, 5.73F, 4.24F);
            bellPath.lineTo(5.73F, 10.45F);
            bellPath.cubicTo(21.98F, 13.21F, 34.34F, 27.41F, 34.34F, 44.49F);
            bellPath.lineTo(34.34F, 73.99F);
            bellPath.lineTo(51.51F, 91.24F);
            bellPath.lineTo(-51.49F, 91.24F);
            bellPath.lineTo(-34.33F, 73.99F);
            bellPath.lineTo(-34.33F, 44.49F);
            bellPath.cubicTo(-34.33F, 27.41F, -21.97F, 13.21F, -5.720000000000001F, 10.45F);
            bellPath.lineTo(-5.720000000000001F, 4.24F);
            bellPath.cubicTo(-5.720000000000001F, 1.06F, -3.1500000000000004F, -1.51F, 0.0099999999999998F, -1.51F);
            bellPath.close();

            clapperPath = new Path();
            clapperPath.moveTo(11.03F, 84.88F);
            clapperPath.cubicTo(11.03F, 91.24F, 5.91F, 96.38F, -0.4100000000000001F, 96.38F);
            clapperPath.cubicTo(-6.73F, 96.38F, -11.86F, 91.24F, -11.86F, 84.88F);
            clapperPath.lineTo(11.03F, 84.88F);
            clapperPath.close();

            badgeCircle = new Path();
            // The same ±42.5 square serves as the oval's bounds and as badgeBounds, so the text
            // box is the circle's bounding square.
            badgeCircle.addOval(new RectF(-42.5f, -42.5f, 42.5f, 42.5f), Path.Direction.CW);

            badgeBounds = new RectF(-42.5f, -42.5f, 42.5f, 42.5f);
        }

        void reset() {
            // bodyShaken is cleared so the next shake can start the clapper swing again.
            badgeScale = 0f;
            bellAngle = 0f;
            clapperAngle = 0f;
            bodyShaken = false;

            this.listener.invalidate();
        }

        // Запустить анимацию
        void restartAnimations() {
            // The old animators must be cancelled before new ones are made, or two sets would
            // write the same fields at once.
            stop();
            reset();
            startShake();
            startScale();
        }
    }
}
