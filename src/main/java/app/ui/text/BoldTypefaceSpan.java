/*
 * Span that applies one given typeface when text is measured and drawn, faking bold or italic
 * where the paint's previous typeface had that style and the new one lacks it.
 */
package app.ui.text;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class BoldTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public BoldTypefaceSpan(Typeface type) {
        super("BOLD");
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // These are the style bits the old typeface had but tf lacks, and a null old typeface
        // counts as style 0. For an old BOLD_ITALIC paint and a NORMAL tf, fake is 3, so both fake
        // bold and a -0.25 skew are set.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
