package app.core.widget;

import android.widget.Checkable;

/**
 * A two-state widget (the library's Switch) whose listener hears each toggle.
 */
public interface ToggleView extends Checkable {

    interface OnToggleListener {
        void onToggle(ToggleView view, boolean isChecked);
    }

    void setOnToggleListener(OnToggleListener listener);
}
