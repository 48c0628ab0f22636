/*
 * Lays out a text view with a toggle image under it, and each tap of the toggle switches between
 * three visible lines and no limit. bindText loads the text and the stored state for one list
 * position. Each toggle click writes the new state back into the shared SparseBooleanArray under
 * that position. Because of this, a recycled view shows every row the way the user left it.
 */
package app.core.base.common.widgets.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.DrawableResources;

/**
 * Text that shows its first lines until the toggle below it expands it. In a list, the collapsed
 * state of each row is kept in the adapter's SparseBooleanArray by position (collapsed unless
 * stored otherwise).
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    private static final int COLLAPSED_LINES = 3;

    private TextView textView;
    private ImageView toggleView;
    /**
     * Starts collapsed, so a view used before bindText shows three lines and the expand icon.
     */
    private boolean collapsed = true;
    private SparseBooleanArray collapsedStates;
    private int position;

    public ExpandableTextView(Context context) {
        super(context);
        init(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleView = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        addView(toggleView, params);
        toggleView.setOnClickListener(this);
        // Sets the line limit and the icon before any bind, so the toggle is never drawn empty.
        applyState();
    }

    public void bindText(String text, SparseBooleanArray collapsedStates, int position) {
        this.collapsedStates = collapsedStates;
        this.position = position;
        // A position with no stored entry counts as collapsed.
        this.collapsed = collapsedStates.get(position, true);
        textView.setText(text);
        applyState();
    }

    @Override
    public void onClick(View view) {
        collapsed = !collapsed;
        // With no array bound yet, the toggle still works, but the state is not remembered for any
        // position.
        if (collapsedStates != null)
            collapsedStates.put(position, collapsed);
        applyState();
    }

    private void applyState() {
        // Integer.MAX_VALUE lifts the line limit while expanded.
        textView.setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
        // The icon shows the action a tap will take: expand while collapsed, collapse while
        // expanded.
        toggleView.setImageResource(collapsed ? DrawableResources.ic_expand_more : DrawableResources.ic_expand_less);
    }
}
