package app.core.input;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Base of the dropdown selection views: an AutoCompleteTextView.
 */
public abstract class AbstractDropdownView extends AppCompatAutoCompleteTextView {

    public AbstractDropdownView(Context context) {
        super(context);
    }

    public AbstractDropdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractDropdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A selection list always offers every item: the text shown for the selection never filters it.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
    }
}
