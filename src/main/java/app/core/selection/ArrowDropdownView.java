package app.core.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.core.input.AbstractDropdownView;
import app.core.text.AppThemeUtils;
import app.res.Color2;
import app.res.DrawableResources;
import app.res.LayoutRes;

/**
 * Drop-down selector that shows an arrow icon and lets the user pick an item from its adapter.
 */
public class ArrowDropdownView extends AbstractDropdownView implements AdapterView.OnItemClickListener, AutoCompleteTextView.OnDismissListener {
    // used for maintaining current selected index.
    public int selectedPosition = -1;
    private OnItemSelectedListener itemSelectedListener;
    private boolean popupShown;
    private long pressTime;
    private long lastDismissTime;

    public ArrowDropdownView(Context context) {
        super(context);
        initView();
    }

    public ArrowDropdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ArrowDropdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();

    }

    // initialises the current view.
    private void initView() {
        setOnItemClickListener(this);
        setOnDismissListener(this);
        setArrowIcon(DrawableResources.ic_arrow_down);
    }

    /**
     * Sets selected position to be represented.
     *
     * @param selectedPosition requested position
     */
    public void setSelectedPosition(int selectedPosition) {
        try {
            if (getAdapter() != null && (selectedPosition < 0 || getAdapter().getCount() <= selectedPosition)) {
                return;
            }
            this.selectedPosition = selectedPosition;
            // The position is stored even without an adapter, so a later setAdapter shows it.
            if (getAdapter() == null) {
                return;
            }
            setText(getAdapter().getItem(this.selectedPosition).toString());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    /**
     * Apart from {@link ArrowDropdownView#setAdapter(ListAdapter)} this method creates a default
     * adapter to represent items in the view.
     *
     * @param items items to be used as data set.
     */
    public void setItems(String[] items) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), LayoutRes.row_simple_spinner_item, items);
        setAdapter(arrayAdapter);

    }

    @Override
    public boolean enoughToFilter() {
        // Always true, so the list can show and filter with no text typed.
        return true;
    }

    /**
     * Sets items from resources as data set.
     *
     * @param items resource from which items will be taken as data set.
     */
    public void setItemsFromResource(int items) {
        String[] itemsArray = getContext().getResources().getStringArray(items);
        setItems(itemsArray);
    }

    public int getSelectedPosition() {
        // No selection reports 0, the same item setAdapter shows by default.
        return selectedPosition == -1 ? 0 : selectedPosition;
    }

    @Override
    public void onDismiss() {
        popupShown = false;
        setArrowIcon(DrawableResources.ic_arrow_down);
        // onTouchEvent reads this to recognise a tap that has just closed the popup.
        lastDismissTime = System.currentTimeMillis();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (getAdapter() == null) {
            return;
        }
        if (focused) {
            // reset the filter so that all items are listed.
            performFiltering("", 0);
            // Focus never brings up the keyboard, and without a key listener the field cannot be
            // typed into, so the text changes only by picking an item.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            setKeyListener(null);
            // Focus alone does not open the list; a tap does.
            dismissDropDown();
            setArrowIcon(DrawableResources.ic_arrow_down);
        } else {
            popupShown = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // update current selected position.
        this.selectedPosition = position;
        popupShown = false;
        // remove focus from this view.
        clearFocus();
        // if listener is available, notify the index.
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(this, selectedPosition);
        }
        setArrowIcon(DrawableResources.ic_arrow_down);

    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States not written by this view go straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        try {
            // restore the previous selected position.
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());

            selectedPosition = ss.savedPosition;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /* Saves selected position so that it can be restored later */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        // -1, meaning nothing selected, is saved as it is.
        ss.savedPosition = selectedPosition;
        return ss;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // do not handle click events if disabled.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                long heldTime = System.currentTimeMillis() - pressTime;
                long dismissTime = System.currentTimeMillis() - lastDismissTime;
                // Only presses shorter than 200 ms toggle the list; longer presses are left to the
                // superclass.
                if (heldTime < 200L) {
                    int resource;
                    // A dismiss within the last 200 ms counts as still open, so a tap that has
                    // just closed the popup does not reopen it. lastDismissTime > 0 excludes the
                    // time before the first dismiss.
                    if (popupShown || lastDismissTime > 0L && dismissTime < 200L) {
                        clearFocus();
                        dismissDropDown();
                        popupShown = false;
                        resource = DrawableResources.ic_arrow_down;
                    } else {
                        requestFocus();
                        showDropDown();
                        popupShown = true;
                        resource = DrawableResources.ic_arrow_up;
                    }
                    setArrowIcon(resource);
                }
                break;
            default:
                // no implementation
                break;
        }
        // The superclass still receives every event, including the taps handled above.
        return super.onTouchEvent(event);
    }

    @Override
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        super.setAdapter(adapter);
        try {
            // setup the text with default selected value.
            if (selectedPosition == -1) {
                // With no selection the first item is shown. If getItem fails, the text is left
                // unchanged but selectedPosition stays 0.
                selectedPosition = 0;
            }
            setText(adapter.getItem(selectedPosition).toString());
        } catch (Exception exception) {
            // no implementation
        }
    }

    /**
     * Uses super.setCompoundDrawablesWithIntrinsicBounds because this class's override calls back
     * here and would recurse without end.
     */
    private void setArrowIcon(int drawableResource) {
        // A fresh drawable is loaded and mutated on every call, so tinting it does not affect
        // other users of the same resource.
        VectorDrawableCompat animatedVector = VectorDrawableCompat.create(getResources(), drawableResource, getContext().getTheme());
        // A null drawable still reaches the call below and clears the right-hand icon.
        if (animatedVector != null) {
            // make the drawable mutable so its state is not shared with other instances.
            animatedVector.mutate();
            if (!isEnabled()) {
                // tint with the disabled widget color.
                animatedVector.setColorFilter(AppThemeUtils.getResourceColor(getContext(), Color2.utils_disabled_widget), PorterDuff.Mode.SRC_ATOP);
            } else {
                // tint with the current text color.
                animatedVector.setColorFilter(getCurrentTextColor(), PorterDuff.Mode.SRC_IN);
            }
        }
        // always set the right compound drawable.
        super.setCompoundDrawablesWithIntrinsicBounds(null, null, animatedVector, null);
    }

    /**
     * Callers can never set any other compound drawable on this view.
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // ignore the given drawables and always show the arrow.
        setArrowIcon(DrawableResources.ic_arrow_down);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Resets to the down arrow, even if the list is open.
        super.setEnabled(enabled);
        // update arrow view state to reflect enabled or disabled states.
        setArrowIcon(DrawableResources.ic_arrow_down);
    }

    public interface OnItemSelectedListener {
        // notified when an item is selected.
        void onItemSelected(View parentDropdownView, int selectedIndex);
    }

    /* Saves instance state of current view */
    static class SavedState extends View.BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        int savedPosition;

        private SavedState(Parcel in) {
            super(in);
            // Must read in the order writeToParcel writes: superclass state first, then the
            // position.
            savedPosition = in.readInt();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(savedPosition);
        }
    }
}
