package common.core.base.library.widgets.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.res.StringRes;

/**
 * Text field with a label above its value. A numeric field is valid only when it holds a number.
 */
public class BaseInputText extends AppCompatEditText {
    private FloatingLabel label;

    public BaseInputText(Context context) {
        super(context);
        label = new FloatingLabel(this);
    }

    public BaseInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new FloatingLabel(this);
    }

    public BaseInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        label = new FloatingLabel(this);
    }

    public String getLabel() {
        return label.getText();
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    /**
     * Empty fields count as valid here (callers check emptiness first); a numeric field holding
     * anything else than a number gets an error and is invalid.
     */
    public boolean isValid() {
        String value = getText() == null ? "" : getText().toString().trim();
        if (value.isEmpty() || (getInputType() & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_NUMBER)
            return true;
        try {
            Float.parseFloat(value.replace(',', '.'));
            return true;
        } catch (NumberFormatException e) {
            setError(getContext().getString(StringRes.error_enter_valid_value));
            return false;
        }
    }

    /**
     * Switches the keyboard to the given input type.
     */
    public void applyInputMode(int inputType) {
        setInputType(inputType);
    }

    /**
     * Sets the raw input type only, keeping the current transformation and key listener.
     */
    public void resetInputMode(int inputType) {
        setRawInputType(inputType);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (label != null) label.draw(canvas);
    }
}
