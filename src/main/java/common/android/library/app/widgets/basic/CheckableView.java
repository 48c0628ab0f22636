package common.android.library.app.widgets.basic;

import android.widget.Checkable;

/**
 * A checkable widget (the library's Switch) whose listener hears the view and its new state.
 */
public interface CheckableView extends Checkable {

    interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableView view, boolean isChecked);
    }

    void setOnCheckedChangeListener(OnCheckedChangeListener listener);
}
