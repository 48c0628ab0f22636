/*
 * A linear layout that lets only one of its CircleCheckedImageView children be selected at a time.
 * Every addView and addViewInLayout overload first passes the child to registerChild, so children
 * added in code or while inflating a layout both get the shared childListener and are unchecked.
 * When one child reports that it became checked, the listener unchecks the other children without
 * callbacks, makes the checked child non-clickable and the others clickable, records the index and
 * tells the OnItemSelectedListener.
 */
package app.core.selection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.droidinfinity.commonutilities.widgets.layout.LinearLayout;
import com.android.droidinfinity.commonutilities.widgets.selection.CircleCheckedImageView;

public class SingleSelectGroup extends LinearLayout {
    /**
     * Starts at −1, meaning nothing selected, and is later set to the index of the child that last
     * reported a change.
     */
    private int selectedIndex = -1;
    private OnItemSelectedListener listener;

    public SingleSelectGroup(Context context) {
        super(context);
    }

    public SingleSelectGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleSelectGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private final CheckableImageView.OnCheckedChangeListener childListener = (new CheckableImageView.OnCheckedChangeListener() {
        public void onCheckedChanged(CheckableImageView v, boolean isChecked) {
            int index = indexOfChild(v);
            if (isChecked) {
                // The checked child stops taking clicks, so tapping it again cannot uncheck it. It
                // stays checked until another child is chosen.
                v.setClickable(false);
                for (int i = 0; i < getChildCount(); i++)
                    if ((getChildAt(i) instanceof CircleCheckedImageView) && i != index) {
                        CircleCheckedImageView chv = (CircleCheckedImageView) getChildAt(i);
                        // Unchecks the other children with notify off, so these changes do not
                        // call back into this listener.
                        chv.setCheckedNotify(false, false);
                        chv.setClickable(true);
                        chv.invalidate();
                    }
            }
            // Set on every report, checked or not. A report from a view that is not a child gives
            // −1 from indexOfChild, and the guard below then skips the callback.
            selectedIndex = index;
            if (listener != null && selectedIndex >= 0)
                listener.onItemSelected((CircleCheckedImageView) getChildAt(selectedIndex), selectedIndex);
        }
    });

    /**
     * Exceptions while setting up the child are printed and ignored, so the child is still added.
     */
    private void setupChild(CircleCheckedImageView v) {
        try {
            v.setOnCheckedChangeListener(childListener);
            // Runs before super.addView in each override, so the child is not yet in the group. If
            // it reports this change, indexOfChild gives −1 and no selection callback fires.
            v.setChecked(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerChild(View child) {
        if (child instanceof CircleCheckedImageView)
            setupChild((CircleCheckedImageView) child);
    }

    @Override public void addView(View child) {
        // Registration comes before the call to the parent class in every overload, including the
        // addViewInLayout ones used during layout, so no child skips setup.
        registerChild(child);
        super.addView(child);
    }

    @Override public void addView(View child, int index) {
        registerChild(child);
        super.addView(child, index);
    }

    @Override public void addView(View child, int width, int height) {
        registerChild(child);
        super.addView(child, width, height);
    }

    @Override public void addView(View child, int index, ViewGroup.LayoutParams params) {
        registerChild(child);
        super.addView(child, index, params);
    }

    @Override public void addView(View child, ViewGroup.LayoutParams params) {
        registerChild(child);
        super.addView(child, params);
    }

    @Override protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams
            params) {
        registerChild(child);
        return super.addViewInLayout(child, index, params);
    }

    @Override protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams
            params, boolean preventRequestLayout) {
        registerChild(child);
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    /**
     * Receives the child that became selected and its position among all of the group's children.
     */
    public interface OnItemSelectedListener {
        public void onItemSelected(CircleCheckedImageView item, int index);
    }
}
