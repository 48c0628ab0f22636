/*
 * A CompoundButton whose check mark is a RingDrawable built from the same attributes and style as
 * the view, drawn in the app's regular typeface. init runs from each constructor: it makes the
 * view clickable, sets the typeface when not in the layout editor, and installs the drawable with
 * animation turned off. The setButtonDrawable override records the drawable so that setEnabled can
 * tint it. setEnabled greys out both the drawable and the text when disabled.
 */
package app.core.selection;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import app.core.text.AppThemeUtils;
import app.res.Color2;
import app.ui.badge.RingDrawable;

public class TintedCheckBox extends CompoundButton {

    public TintedCheckBox(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public TintedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public TintedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    /**
     * Returns the drawable stored by setButtonDrawable below, not one read back from the parent
     * class.
     */
    public Drawable getButtonDrawable() {
        return buttonDrawable;
    }

    private Drawable buttonDrawable;

    @TargetApi(21)
    public TintedCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setClickable(true);
        // The layout editor preview skips the subpixel text flag and the custom typeface.
        if (!isInEditMode()) {
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            setTypeface(AppThemeUtils.getRegularTypeface(context));
        }
        RingDrawable drawable = (new RingDrawable.Builder(context, attrs, defStyleAttr, defStyleRes)).build();
        drawable.setInEditMode(isInEditMode());
        // Animation is off while the drawable is installed, so the starting checked state appears
        // without animating. It is turned back on for later toggles.
        drawable.setAnimEnabled(false);
        setButtonDrawable(drawable);
        drawable.setAnimEnabled(true);
    }

    public void setButtonDrawable(Drawable drawable) {
        buttonDrawable = drawable;
        // The field is set before calling the parent class, so getButtonDrawable returns the new
        // drawable as soon as the parent uses it.
        super.setButtonDrawable(drawable);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int textColor;
        if (enabled) {
            // A transparent colour with SRC_ATOP leaves the drawable's pixels unchanged, which
            // removes the earlier disabled tint.
            getButtonDrawable().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            textColor = AppThemeUtils.getPrimaryTextColor(getContext());
        } else {
            // The same utils_disabled_text colour tints the ring and the text, so both look
            // disabled.
            getButtonDrawable().setColorFilter(AppThemeUtils.getResourceColor(getContext(), Color2.utils_disabled_text), PorterDuff.Mode.SRC_ATOP);
            textColor = AppThemeUtils.getResourceColor(getContext(), Color2.utils_disabled_text);
        }
        setTextColor(textColor);
        refreshDrawableState();
    }
}
