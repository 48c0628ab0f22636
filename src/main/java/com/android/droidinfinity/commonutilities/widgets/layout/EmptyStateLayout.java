/*
 * Placeholder view, hidden at first, that inflates an icon, a label and an optional button and
 * sets them from the esl_* XML attributes. Every constructor runs applyAttributes, which stores
 * the three inflated children in fields that the later setters use. The show and hide methods
 * change this view's own visibility, while hideButton and setButtonText change only the button's.
 */
package com.android.droidinfinity.commonutilities.widgets.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.res.Dimen;
import app.res.DrawableResources;
import app.res.LayoutRes;
import app.res.Styleable;
import app.res.ViewIds;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.RaisedButton;

import java.util.Random;

public class EmptyStateLayout extends RelativeLayout {
    ImageView iconView;
    LabelView labelView;
    RaisedButton actionButton;

    private boolean randomIcon = false;

    public EmptyStateLayout(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public EmptyStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public EmptyStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.EmptyStateLayout);

        int imageRes = typedArray.getResourceId(Styleable.EmptyStateLayout_esl_icon, -1);
        String text = typedArray.getString(Styleable.EmptyStateLayout_esl_text);

        boolean showActionButton = typedArray.getBoolean(Styleable.EmptyStateLayout_esl_show_button, false);
        // The button text is read only when the button is shown; otherwise it stays empty and is
        // never displayed.
        String buttonText = (showActionButton) ? typedArray.getString(Styleable.EmptyStateLayout_esl_button_text) : "";

        randomIcon = typedArray.getBoolean(Styleable.EmptyStateLayout_esl_random_icon, true);

        typedArray.recycle();

        View baseView = LayoutInflater.from(context)
                .inflate(LayoutRes.widget_empty_state, this, true);

        iconView = (ImageView) baseView.findViewById(ViewIds.empty_state_icon);
        labelView = (LabelView) baseView.findViewById(ViewIds.empty_state_text);
        actionButton = (RaisedButton) baseView.findViewById(ViewIds.empty_state_button);

        // The -1 default fails this check, so the inflated layout's own icon stays unless esl_icon
        // names a resource.
        if (imageRes > 0)
            iconView.setImageResource(imageRes);

        // This runs after the esl_icon step, so when esl_random_icon is left at its default of
        // true, any esl_icon image is replaced.
        if (randomIcon)
            iconView.setImageResource(randomIconResource());

        // Set action button params
        if (showActionButton) {
            actionButton.setVisibility(VISIBLE);
            actionButton.setText(buttonText);
        } else
            actionButton.setVisibility(GONE);

        labelView.setText(text);
        setVisibility(GONE);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            useSmallIcon();
    }

    /**
     * nextInt(1000) returns 0 to 999, and its 500 even values, say 42, pick ic_empty_state_2,
     * while odd ones such as 7 keep ic_empty_state_1, giving each drawable even odds. Each call
     * creates a fresh Random.
     */
    public static int randomIconResource() {
        int imageRes = DrawableResources.ic_empty_state_1;

        boolean flip = (new Random()).nextInt(1000) % 2 == 0;

        if (flip)
            return DrawableResources.ic_empty_state_2;

        return imageRes;
    }

    public void hideButton() {
        actionButton.setVisibility(GONE);
    }

    /**
     * Changes the icon and text without touching visibility, so a hidden view stays hidden; a
     * later show() with randomIcon on replaces this icon.
     */
    public void setIconAndText(int iconRes, int textRes) {
        iconView.setImageResource(iconRes);
        labelView.setText(textRes);
    }

    public void setButtonClickListener(View.OnClickListener onClickListener) {
        actionButton.setOnClickListener(onClickListener);
    }

    public void setButtonText(String text) {
        actionButton.setVisibility(VISIBLE);
        actionButton.setText(text);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showIconAndText(int iconRes, int textRes) {
        iconView.setImageResource(iconRes);
        labelView.setText(textRes);
        setVisibility(VISIBLE);
    }

    /**
     * The icon's layout params must be android.widget.RelativeLayout.LayoutParams, or the cast
     * throws. Width and height both get the small dimension, truncated to whole pixels, and the
     * method returns this for chaining.
     */
    public EmptyStateLayout useSmallIcon() {
        android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.width = (int) getResources().getDimension(Dimen.utils_empty_state_icon_small);
        layoutParams.height = (int) getResources().getDimension(Dimen.utils_empty_state_icon_small);
        iconView.setLayoutParams(layoutParams);
        return this;
    }

    /**
     * With randomIcon on, each call draws the icon again, so two shows may display different
     * drawables.
     */
    public void show() {
        if (randomIcon)
            iconView.setImageResource(randomIconResource());
        setVisibility(VISIBLE);
    }
}
