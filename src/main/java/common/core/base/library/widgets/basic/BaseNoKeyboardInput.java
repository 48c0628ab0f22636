package common.core.base.library.widgets.basic;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Labelled field filled by a picker: it takes no focus and opens no keyboard, so a tap goes to its
 * click listener.
 */
public class BaseNoKeyboardInput extends BaseInputText {

    public BaseNoKeyboardInput(Context context) {
        super(context);
        suppressKeyboard();
    }

    public BaseNoKeyboardInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        suppressKeyboard();
    }

    public BaseNoKeyboardInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        suppressKeyboard();
    }

    private void suppressKeyboard() {
        setShowSoftInputOnFocus(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setCursorVisible(false);
        setKeyListener(null);
    }
}
