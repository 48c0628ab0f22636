/*
 * Card container that only passes each constructor through to androidx CardView and adds no
 * behaviour of its own.
 */
package lib.widget.card;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * Card container: an androidx CardView, base of the library's CardLayout.
 */
public class CardFrame extends CardView {

    public CardFrame(Context context) {
        super(context);
    }

    public CardFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
