/*
 * Shows its text like a normal TextView and draws a FloatingLabel over it, after the text, in
 * every onDraw call.
 */
package common.core.base.library.widgets.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Read-only value with a label above it.
 */
public class BaseLabelInput extends AppCompatTextView {
    /**
     * Assigned only after the super constructor returns. The null check in onDraw covers any draw
     * that happens before then.
     */
    private FloatingLabel label;

    public BaseLabelInput(Context context) {
        super(context);
        label = new FloatingLabel(this);
    }

    public BaseLabelInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new FloatingLabel(this);
    }

    public BaseLabelInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        label = new FloatingLabel(this);
    }

    public String getLabel() {
        return label.getText();
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setLabelColor(int color) {
        label.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The label is drawn after the text so that it sits on top.
        if (label != null) label.draw(canvas);
    }
}
