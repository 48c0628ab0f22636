package app.core.base.common.widgets.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Themed container base of StyledLayout: a FrameLayout built from XML.
 */
public class PickerLayout extends FrameLayout {

    public PickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
