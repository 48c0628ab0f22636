/*
 * An image view with its own checked flag that toggles on each click and shows its state through a
 * SpinningDrawable background. Every constructor runs init, which reads the CheckableView
 * attributes and the optional icon, builds the background from the checked and unchecked colours,
 * and calls setChecked(false) so the unchecked background is set before the first draw. Both state
 * setters store the flag, refresh the drawable state, tell the listener and then set the
 * background's state. onCreateDrawableState and drawableStateChanged keep the background's state
 * matched to the view's own drawable state.
 */
package app.core.selection;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Checkable;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.core.text.AppThemeUtils;
import app.res.Color2;
import app.res.Styleable;
import app.ui.badge.SpinningDrawable;

public class CheckableImageView extends ImageView implements Checkable {
    private SpinningDrawable stateDrawable;
    /**
     * Merged into the view's drawable state while checked and passed to the background; the empty
     * UNCHECKED_STATE array clears state_checked.
     */
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private static final int[] UNCHECKED_STATE = {};

    int iconRes;
    int uncheckedColor;
    int checkedColor ;

    public CheckableImageView(Context context) {
        super(context);
        init(context, null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableImageView v, boolean isChecked);
    }

    private OnCheckedChangeListener listener;

    protected void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CheckableView);
        // The default of -1 marks a missing cv_icon attribute, and the iconRes > 0 check below
        // then leaves the image unset.
        iconRes = a.getResourceId(Styleable.CheckableView_cv_icon, -1);
        // With no cv_checked_color the theme accent is used, and with no cv_unchecked_color the
        // utils_background colour is used.
        checkedColor = a.getColor(Styleable.CheckableView_cv_checked_color, AppThemeUtils.getAccentColor(getContext()));
        uncheckedColor = a.getColor(Styleable.CheckableView_cv_unchecked_color, androidx.core.content.res.ResourcesCompat.getColor(getContext().getResources(), Color2.utils_background, getContext().getTheme()));
        String checkedText = a.getString(Styleable.CheckableView_cv_checked_text);
        String uncheckedText = a.getString(Styleable.CheckableView_cv_unchecked_text);
        if (iconRes > 0)
            try {
                setImageResource(iconRes);
            } catch (Exception e) {
                e.printStackTrace();
                Drawable d = VectorDrawableCompat.create(getResources(), iconRes, getContext().getTheme());
                setImageDrawable(d);
            }
        a.recycle();

        stateDrawable = new SpinningDrawable(context, true);
        stateDrawable.setCheckedColor(checkedColor);
        stateDrawable.setUncheckedColor(uncheckedColor);
        stateDrawable.setAnimEnabled(true);
        stateDrawable.setAnimDuration(1000);
        stateDrawable.setInterpolators(new DecelerateInterpolator(), new DecelerateInterpolator());

        setScaleType(ScaleType.CENTER_INSIDE);

        // No listener is set yet at this point, so this call only applies the unchecked
        // background.
        setChecked(false);
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    private boolean checked;


    /**
     * Works like setChecked, except that the listener is called only when notify is true; passing
     * false changes the state and look without a callback.
     */
    public void setCheckedNotify(boolean checked, boolean notify) {
        this.checked = checked;
        refreshDrawableState();
        // The notifying flag stops re-entry. If the listener sets the state again, the nested call
        // stores the flag and refreshes, then returns here, and the outer call applies the newest
        // flag to the background.
        if (notifying) {
            return;
        }
        notifying = true;
        if (notify)
            if (this.listener != null)
                this.listener.onCheckedChanged((CheckableImageView) this, this.checked);
        notifying = false;
        if (stateDrawable != null) {
            if (this.checked) stateDrawable.setState(CHECKED_STATE);
            else stateDrawable.setState(UNCHECKED_STATE);
            setBackground(stateDrawable);
        }
     }

    private boolean notifying;

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Copies the view's current drawable state, including state_checked, into the background
        // so it redraws to match.
        Drawable d = getBackground();
        if (d != null) {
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


    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
        // Same re-entry guard as in setCheckedNotify. For example, a listener that calls
        // setChecked(true) during a false callback leaves checked true, and the outer call then
        // shows CHECKED_STATE.
        if (notifying) {
            return;
        }
        notifying = true;
        if (this.listener != null)
            this.listener.onCheckedChanged((CheckableImageView) this, this.checked);
        notifying = false;
        if (stateDrawable != null) {
            if (this.checked) stateDrawable.setState(CHECKED_STATE);
            else stateDrawable.setState(UNCHECKED_STATE);
            setBackground(stateDrawable);
        }
    }

    /**
     * Called by the click listener set in init, so each tap flips the state and notifies the
     * listener.
     */
    public void toggle() {
        setChecked(!checked);
    }

}
