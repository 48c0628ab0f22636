package com.android.droidinfinity.commonutilities.widgets.selection;

import android.content.Context;
import android.util.AttributeSet;

import app.core.selection.ArrowDropdownView;

/**
 * Drop-down selector of the app's forms: an ArrowDropdownView under the names the screens call.
 * Index, item, position and selection all mean the adapter position.
 */
public class Spinner extends ArrowDropdownView {
    public Spinner(Context context) {
        super(context);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getSelectedIndex() {
        return getSelectedPosition();
    }

    public void setSelectedIndex(int index) {
        setSelectedPosition(index);
    }

    public void setSelectedItem(int index) {
        setSelectedPosition(index);
    }

    public void setSelection(int index) {
        setSelectedPosition(index);
    }

    public void selectIndex(int index) {
        setSelectedPosition(index);
    }

    public void selectItem(int index) {
        setSelectedPosition(index);
    }

    public void setItemSelectedListener(OnItemSelectedListener listener) {
        setOnItemSelectedListener(listener);
    }

    public void setEntries(int arrayRes) {
        setItemsFromResource(arrayRes);
    }

    public void setItems(int arrayRes) {
        setItemsFromResource(arrayRes);
    }

    /**
     * The title is shown as the hint of the field.
     */
    public void setTitle(String title) {
        setHint(title);
    }
}
