/*
 * Draws a small label above a TextView's value, using the view's typeface and hint colour at 0.75
 * of its text size. The constructor moves any hint into the label. setText grows or shrinks the
 * view's top padding by one line of label height. The owning view must call draw from its own
 * drawing pass, because nothing here hooks into the view.
 */
package common.core.base.library.widgets.basic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * The small label drawn above a text field's value: it takes the field's hint as its first text
 * and reserves its own height in the field's top padding.
 */
class FloatingLabel {
    private final TextView view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int basePaddingTop;
    private String text;

    FloatingLabel(TextView view) {
        this.view = view;
        // Captured once, so repeated setText calls add the label height to the original padding
        // instead of stacking it.
        this.basePaddingTop = view.getPaddingTop();
        paint.setTextSize(view.getTextSize() * 0.75f);
        paint.setTypeface(view.getTypeface());
        paint.setColor(view.getCurrentHintTextColor());
        CharSequence hint = view.getHint();
        if (hint != null) {
            // Clearing the hint stops the view from drawing the same words inside the field as
            // well.
            view.setHint(null);
            setText(hint.toString());
        }
    }

    String getText() {
        return text;
    }

    void setText(String text) {
        this.text = text;
        // Rounds the line height up; for example, a font spacing of 18.4 reserves 19 pixels. A
        // null text returns the padding to its base value.
        int space = (text == null) ? 0 : (int) Math.ceil(paint.getFontSpacing());
        view.setPadding(view.getPaddingLeft(), basePaddingTop + space, view.getPaddingRight(), view.getPaddingBottom());
        view.invalidate();
    }

    void setColor(int color) {
        paint.setColor(color);
        view.invalidate();
    }

    void draw(Canvas canvas) {
        if (text == null) return;
        // The scroll offsets keep the label fixed while the content scrolls. Since ascent is
        // negative, subtracting it puts the text's top at the original padding line.
        canvas.drawText(text, view.getScrollX() + view.getCompoundPaddingLeft(),
                view.getScrollY() + basePaddingTop - paint.ascent(), paint);
    }
}
