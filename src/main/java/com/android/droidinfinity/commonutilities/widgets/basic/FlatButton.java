/*
 * Button that paints its own flat background and press ripple instead of using a background
 * drawable. Colours come from styled attributes with theme defaults. onLayout sizes the background
 * rectangle and the ripple radii. dispatchTouchEvent drives touchState and the animators on
 * radius, and onDraw reads both to paint the background, an optional centred circle and then the
 * text. Subclasses share touchState, where 0 is idle, 1 disabled and 2 pressed.
 */
package com.android.droidinfinity.commonutilities.widgets.basic;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatButton;

import app.core.text.AppThemeUtils;
import app.res.Color2;
import app.res.Styleable;

public class FlatButton extends AppCompatButton {
    protected Paint backgroundPaint, ripplePaint;
    protected float radius = 10;
    protected AnimatorSet animatorSet;
    protected ObjectAnimator rippleAnimator;
    /**
     * Pulse range set in onLayout; a pressed ripple swings between the two.
     */
    protected float startRadius, endRadius;
    protected RectF bounds;
    protected int height, width;
    protected int normalTextColor, disabledTextColor, textColor, backgroundColor, rippleColor;
    protected int touchState = 0;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Background alpha that subclasses draw with; reset to 255 when the release animation ends.
     */
    protected float backgroundAlpha = 255;

    public FlatButton(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FlatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * ObjectAnimator finds this setter by reflection from the property name "radius", so its name
     * must stay. The invalidate call redraws each animation frame.
     */
    @Keep
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    protected void initAttributes(Context context, AttributeSet attributeSet) {
        animatorSet = new AnimatorSet();
        bounds = new RectF();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // With the background drawable removed, the paint in onDraw is the only background.
        setBackgroundResource(0);

        TypedArray attr = context.obtainStyledAttributes(attributeSet, Styleable.Button);
        this.normalTextColor = attr.getColor(Styleable.Button_bt_normalTextColor,
                AppThemeUtils.getAccentColor(getContext()));
        this.disabledTextColor = attr.getColor(Styleable.Button_bt_disabledTextColor,
                AppThemeUtils.getResourceColor(context, Color2.utils_disabled_text));
        this.backgroundColor = attr.getColor(Styleable.Button_bt_backgroundColor,
                Color.TRANSPARENT);
        this.rippleColor = attr.getColor(Styleable.Button_bt_rippleColor,
                AppThemeUtils.getResourceColor(context, Color2.utils_ripple));
        attr.recycle();

        this.textColor = this.normalTextColor;
        setTextColor(textColor);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(this.backgroundColor);
        ripplePaint = new Paint();
        ripplePaint.setAntiAlias(true);
        ripplePaint.setColor(this.rippleColor);

        // Layout previews skip the theme typeface lookup.
        if (!isInEditMode()) {
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            setTypeface(AppThemeUtils.getBoldTypeface(context));
        }
    }

    @Override
    @SuppressLint("ObjectAnimatorBinding")
    public boolean dispatchTouchEvent(MotionEvent e) {
        // A disabled button consumes every event, so it shows no ripple and gets no click.
        if (!isEnabled()) return true;
        try {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Press starts a pulse from startRadius to endRadius, one second each way,
                    // reversing so many times that it runs until cancelled.
                    touchState = 2;
                    this.rippleAnimator = ObjectAnimator.ofFloat(this, "radius", startRadius, endRadius).setDuration(1000);
                    this.rippleAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    this.rippleAnimator.setRepeatCount(Integer.MAX_VALUE);
                    this.rippleAnimator.start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touchState = 0;
                    // If no press came first, rippleAnimator is null; the exception is caught
                    // below and the event still goes on to super.
                    this.rippleAnimator.cancel();
                    setRadius(0f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = e.getX();
                    float y = e.getY();
                    // Dragging outside the view ends the ripple as a cancel would, and the event
                    // still reaches super.
                    if (x < 0 || x > width || y > height || y < 0) {
                        touchState = 0;
                        this.rippleAnimator.cancel();
                        setRadius(0f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A release without an active press is consumed here
                    if (touchState != 2) return true;
                    // Release stops the pulse and grows the circle to twice its current radius
                    // over half a second. The listener then resets radius and alpha, and
                    // touchState unless the button is disabled.
                    this.rippleAnimator.cancel();
                    this.animatorSet.playTogether(
                            ObjectAnimator.ofFloat(this, "radius", this.radius, this.radius * 2),
                            ObjectAnimator.ofFloat(this, "bgAlpha", 0)
                    );
                    this.animatorSet.setDuration(500);
                    this.animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator anim) {
                        }

                        @Override
                        public void onAnimationEnd(Animator anim) {
                            // State 1 means setEnabled(false) ran during the animation, so the
                            // disabled state is kept.
                            if (touchState != 1) touchState = 0;
                            backgroundAlpha = 255;
                            setRadius(0f);
                        }

                        @Override
                        public void onAnimationCancel(Animator anim) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator anim) {
                        }
                    });
                    this.animatorSet.start();
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cleared again on each frame, so a background drawable set later does not remain.
        setBackgroundResource(0);
        canvas.setDrawFilter(drawFilter);
        canvas.drawRect(bounds, backgroundPaint);
        // Idle and disabled buttons draw no ripple.
        if (touchState == 0 || touchState == 1) {
            super.onDraw(canvas);
            return;
        }
        // The ripple always draws at alpha 20 of 255, overriding any alpha in rippleColor.
        ripplePaint.setAlpha(20);
        canvas.drawCircle(width / 2, height / 2, radius, ripplePaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
        // Three eighths of the larger side in integer arithmetic: a 300 x 48 button gives 900 / 8
        // = 112, so the pulse runs from 112 to 122 pixels.
        startRadius = ((getWidth() > getHeight() ? width : height) * 3 / 8);
        endRadius = startRadius + 10;
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = width;
        bounds.bottom = height;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only the paint changes; the View background stays empty, as initAttributes left it.
        this.backgroundColor = color;
        backgroundPaint.setColor(backgroundColor);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled maps to state 1, so onDraw skips the ripple and the release animation does not
        // reset it to idle.
        this.touchState = (enabled ? 0 : 1);
        this.textColor = (enabled ? this.normalTextColor : this.disabledTextColor);
        setTextColor(textColor);
        invalidate();
    }
}
