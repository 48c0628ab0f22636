/*
 * A label that toggles its checked flag on click, swapping between a checked and an unchecked text
 * and showing the state through a SpinningDrawable background. init reads the colours and both
 * texts from the CheckableView attributes, falling back to the theme accent and the
 * utils_background colour. It then centres the text, builds the background and calls
 * setChecked(false) to set the first text and background. After that, setChecked and toggle drive
 * every state change, and onCreateDrawableState and drawableStateChanged keep the background's
 * state matched to the view's own drawable state.
 */
package app.core.selection;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Checkable;

import app.core.text.AppThemeUtils;
import app.res.Color2;
import app.res.Styleable;
import app.ui.badge.SpinningDrawable;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;

public class CheckableLabel extends LabelView implements Checkable {
    private SpinningDrawable stateDrawable;
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private static final int[] UNCHECKED_STATE = {};
    int uncheckedColor;
    int checkedColor;
    String checkedText;
    String uncheckedText;


    public CheckableLabel(Context context) {
        super(context);
        init(context, null);
    }

    public CheckableLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CheckableLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableLabel v, boolean isChecked);
    }

    private OnCheckedChangeListener listener;

    protected void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CheckableView);
        checkedColor = a.getColor(Styleable.CheckableView_cv_checked_color, AppThemeUtils.getAccentColor(getContext()));
        uncheckedColor = a.getColor(Styleable.CheckableView_cv_unchecked_color, androidx.core.content.res.ResourcesCompat.getColor(getContext().getResources(), Color2.utils_background, getContext().getTheme()));
        checkedText = a.getString(Styleable.CheckableView_cv_checked_text);
        uncheckedText = a.getString(Styleable.CheckableView_cv_unchecked_text);

        a.recycle();

        // Without cv_unchecked_text the unchecked state shows the checked text, so a label given
        // one text keeps it in both states.
        if (uncheckedText == null) uncheckedText = checkedText;
        // Padding is cleared and gravity set to centre so the text sits in the middle of the
        // circular background.
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER);

        stateDrawable = new SpinningDrawable(context, true);
        stateDrawable.setCheckedColor(checkedColor);
        stateDrawable.setUncheckedColor(uncheckedColor);
        stateDrawable.setAnimEnabled(true);
        stateDrawable.setAnimDuration(1000);
        stateDrawable.setInterpolators(new DecelerateInterpolator(), new DecelerateInterpolator());

        // Sets the label to the unchecked text and applies the background; the listener field is
        // still null here, so no callback fires.
        setChecked(false);
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                toggle();
            }
        });
    }

    private boolean checked;


    /**
     * Sets both texts to the same value, so later toggles keep showing this text whichever state
     * the label is in.
     */
    public void setCheckedText(String text) {
        this.checkedText = text;
        this.uncheckedText = text;
        setText(text);
        invalidate();
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable d = getBackground();
        if (d != null) {
            // Pushes the view's drawable state, including state_checked, into the background
            // drawable and redraws.
            d.setState(getDrawableState());
            invalidate();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that mergeDrawableStates has room to add state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }


    /**
     * Unlike CheckableImageView, this has no re-entry guard. The listener is told before the
     * drawable state is refreshed, and a listener that calls setChecked runs this whole method
     * again, nested.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (this.listener != null)
            this.listener.onCheckedChanged((CheckableLabel) this, this.checked);
        refreshDrawableState();
        if (stateDrawable != null) {

            // The animation length is set again to 1000 ms on each change before the new state is
            // applied.
            stateDrawable.setAnimDuration(1000);
            if (this.checked) {
                setText(checkedText);
                stateDrawable.setState(CHECKED_STATE); } else {
                setText(uncheckedText);
                stateDrawable.setState(UNCHECKED_STATE); }
            setBackground(stateDrawable);
        }
    }

    /**
     * Called by the click listener set in init, so each tap swaps the text and background.
     */
    public void toggle() {
        setChecked(!checked);
    }

}
