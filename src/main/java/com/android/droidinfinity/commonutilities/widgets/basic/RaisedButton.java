/*
 * Filled variant of FlatButton with a rounded background in theme colours. The FlatButton
 * constructor runs initAttributes first. initStyle then reads the same attributes again with
 * raised-button defaults and an extra disabled background colour. onDraw picks the fill and ripple
 * from touchState before FlatButton's onDraw paints on top.
 */
package com.android.droidinfinity.commonutilities.widgets.basic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.core.text.AppThemeUtils;
import app.res.Color2;
import app.res.Styleable;

public class RaisedButton extends FlatButton {
    private int disabledBackgroundColor;

    public RaisedButton(Context context) {
        super(context);
        initStyle(context, null);
    }

    public RaisedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context, attrs);
    }

    public RaisedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs);
    }

    /**
     * Runs after initAttributes, so its colours replace FlatButton's defaults; it must come after
     * the super constructor because it reuses the paints created there.
     */
    protected void initStyle(Context context, AttributeSet attrs) {
        TypedArray attr = context.obtainStyledAttributes(attrs, Styleable.Button);
        this.normalTextColor = attr.getColor(Styleable.Button_bt_normalTextColor,
                AppThemeUtils.getPrimaryTextColor(getContext()));

        this.disabledTextColor = attr.getColor(Styleable.Button_bt_disabledTextColor,
                AppThemeUtils.getResourceColor(context, Color2.utils_primary_text_inverse));

        this.backgroundColor = attr.getColor(Styleable.Button_bt_backgroundColor,
                AppThemeUtils.getAccentColor(context));

        this.rippleColor = attr.getColor(Styleable.Button_bt_rippleColor,
                AppThemeUtils.getResourceColor(context, Color2.utils_ripple));

        this.disabledBackgroundColor = attr.getColor(Styleable.Button_bt_disabledBackgroundColor,
                AppThemeUtils.getResourceColor(context, Color2.utils_disabled_widget));
        attr.recycle();

        this.textColor = this.normalTextColor;

        backgroundPaint.setColor(backgroundColor);
        ripplePaint.setColor(rippleColor);
        // A button that is already disabled at this point starts with the disabled text colour.
        if (!isEnabled()) this.textColor = this.disabledTextColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The colour is chosen on every frame, so enabling or disabling needs no extra colour
        // handling here.
        backgroundPaint.setColor(isEnabled() ? backgroundColor : disabledBackgroundColor);

        switch (touchState) {
            // Pressed: fill with the animated backgroundAlpha plus the faint ripple circle.
            // Corners use a fixed radius of 4 pixels.
            case 2:
                backgroundPaint.setAlpha((int) backgroundAlpha);
                canvas.drawRoundRect(bounds, 4, 4, backgroundPaint);
                ripplePaint.setAlpha(20);
                canvas.drawCircle(width / 2, height / 2, radius, ripplePaint);
                break;
            // Same ripple, but over a fully opaque fill.
            case 3:
                backgroundPaint.setAlpha(255);
                canvas.drawRoundRect(bounds, 4, 4, backgroundPaint);
                ripplePaint.setAlpha(20);
                canvas.drawCircle(width / 2, height / 2, radius, ripplePaint);
                break;
            // Idle and disabled states draw the fill alone.
            default:
                backgroundPaint.setAlpha((int) backgroundAlpha);
                canvas.drawRoundRect(bounds, 4, 4, backgroundPaint);
                break;
        }
        super.onDraw(canvas);
    }
}
