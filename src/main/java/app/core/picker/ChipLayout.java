/*
 * Shows a list of chip items as inflated views that flow left to right and wrap into rows, each
 * with an icon, a label and an optional delete button. Items are held in a list, and layoutChips
 * discards all child views and rebuilds them from it, placing each with RelativeLayout rules that
 * refer to ids it hands out in order. Building waits for the first global layout pass, which comes
 * after onSizeChanged has recorded the width used for wrapping. Deleting through a chip's button
 * removes the item, rebuilds the views, then notifies the delete listener.
 */
package app.core.picker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.common.base.model.ChipItem;
import app.core.text.DensityUtils;
import app.res.LayoutRes;
import app.res.Styleable;
import app.res.ViewIds;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;

import java.util.ArrayList;

public class ChipLayout extends RelativeLayout {

    private OnChipClickListener clickListener;
    private OnChipDeleteListener deleteListener;
    /**
     * Read from the cl_isDeletable attribute, default true; decides whether delete buttons are
     * shown and wired.
     */
    private boolean allowEditing;
    private ArrayList<ChipItem> chips = new ArrayList<>();
    /**
     * Set by the first global layout; until then layoutChips does nothing, so chips added earlier
     * appear only after that pass.
     */
    private boolean laidOut = false;
    private LayoutInflater inflater;
    /**
     * Width from the most recent onSizeChanged, compared against each row's running width; it is 0
     * before the first size change.
     */
    private int lastWidth;

    public ChipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ChipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Initialize widget
     */
    private void init(final Context context, AttributeSet attrs, int defStyle) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        android.view.ViewTreeObserver vto = getViewTreeObserver();
        // The listener stays registered and runs on every layout pass, but the flag lets only the
        // first one build the chips.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!laidOut) {
                    laidOut = true;
                    layoutChips();
                }
            }
        });

        //get xml attributes
        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleable.ChipLayout, defStyle, defStyle);
        allowEditing = attributes.getBoolean(Styleable.ChipLayout_cl_isDeletable, true);
        attributes.getBoolean(Styleable.ChipLayout_cl_isInitializing, false);
        attributes.recycle();
    }

    /**
     * Layout chips in view
     */
    public void layoutChips() {
        if (!laidOut)
            return;

        // Every call starts from no children, so the views always mirror the chips list.
        removeAllViews();
        try {
            int chipMargin;
            int prevEndIndex;
            // endIndex is the id given to the next chip, starting at 1; prevEndIndex is the id of
            // the first chip in the current row, which the next row is placed below.
            int endIndex = 1;
            // Running width of the current row, seeded with the horizontal padding.
            float width = getPaddingLeft() + getPaddingRight();

            chipMargin = DensityUtils.dpToPx(8, getResources());
            int chipPaddingInDp = DensityUtils.dpToPx(4, getResources());

            prevEndIndex = 1;
            int currentIndex = 0;
            Resources res = getResources();
            for (final ChipItem chip : chips) {
                final View chipView = inflater.inflate(LayoutRes.widget_chip, null);
                chipView.setId(endIndex);

                ImageView chipItemIcon = (ImageView) chipView.findViewById(ViewIds.chip_icon);

                // Get chip icon from drawable resource by name
                String iconName = chip.getIcon();
                // getIdentifier returns 0 when no drawable with that name exists in the app
                // package.
                chipItemIcon.setImageResource(res.getIdentifier(iconName, "drawable", getContext().getPackageName()));

                // Captures the position at build time; each rebuild captures again, so after a
                // delete the remaining chips report their new positions.
                final int chipCurrentIndex = currentIndex;
                LabelView chipItemText = (LabelView) chipView.findViewById(ViewIds.chip_text);
                chipItemText.setText(chip.getLabel());

                chipItemText.setPadding(chipPaddingInDp, chipPaddingInDp, chipPaddingInDp, chipPaddingInDp);

                if (clickListener != null) {
                    chipItemText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onChipClick(chip, chipCurrentIndex);
                        }
                    });
                }

                ImageView deleteIcon = (ImageView) chipView.findViewById(ViewIds.delete_icon);
                if (allowEditing) {
                    deleteIcon.setVisibility(View.VISIBLE);
                    deleteIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chip is removed and the views rebuilt before any delete
                            // listener is called.
                            removeChip(chipCurrentIndex);
                            if (deleteListener != null) {
                                deleteListener.onChipDelete(chip, chipCurrentIndex);
                            }
                        }
                    });
                } else {
                    deleteIcon.setVisibility(View.GONE);
                }

                // Create layout parameters for chip
                RelativeLayout.LayoutParams params = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);

                // Zero measure specs are UNSPECIFIED, which gives the chip's natural width for the
                // wrap test.
                chipView.measure(0, 0);

                // Wraps when the row plus this chip plus 5 pixels of slack reaches lastWidth.
                // Example with lastWidth 300, 16 padding on each side, 100-pixel chips and an
                // 8-pixel margin: the first chip tests 32 + 100 + 5 = 137 and stays, leaving width
                // 132; the second tests 237, stays, and brings width to 240; the third tests 345
                // and starts a new row, width going to 32 and then 132.
                if ((width
                            // Chip view
                            + chipView.getMeasuredWidth()
                            + 5) >= lastWidth) {
                    //calculated width reaches the view width, start a new row
                    params.addRule(RelativeLayout.BELOW, prevEndIndex);
                    params.topMargin = chipMargin;
                    width
                            // View padding
                            = getPaddingLeft() + getPaddingRight();
                    // This chip becomes the first of the new row, the anchor the next wrap goes
                    // below.
                    prevEndIndex = endIndex;
                } else {
                    //chip width is less than view width, add to current row
                    params.addRule(6, prevEndIndex);
                    params.addRule(1, endIndex - 1);
                    // Only the first chip gets no left margin or margin added to the row width.
                    if (endIndex > 1) {
                        params.leftMargin = chipMargin;
                        width += chipMargin;
                    }
                }
                width
                        // Chip width
                        += chipView.getMeasuredWidth();
                addView(chipView, params);
                endIndex++;
                currentIndex++;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Set view width after measure
     *
     * @param xNew New width
     * @param yNew New height
     * @param xOld Old width
     * @param yOld Old height
     */
    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        // Only the width is kept; it takes effect on the next layoutChips call, which this does
        // not trigger.
        lastWidth = xNew;
    }

    /**
     * Remove a chip from the Layout at the specified index.
     *
     * @param index Index of the chip to remove
     */
    public void removeChip(int index) {
        // An out-of-range index throws from ArrayList.remove before any rebuild.
        chips.remove(index);
        layoutChips();
    }

    /**
     * Add chip to chip container
     *
     * @param chip Chip dto
     */
    public void addChip(ChipItem chip) {
        // Does not rebuild the views; call layoutChips afterwards to show a chip added after the
        // first layout.
        chips.add(chip);
    }

    public void setOnChipClickListener(OnChipClickListener listener) {
        clickListener = listener;
    }

    public void setOnChipDeleteListener(OnChipDeleteListener listener) {
        deleteListener = listener;
    }

    public ArrayList<ChipItem> getChips() {
        // Returns the live list, so changes made through it show on the next layoutChips.
        return chips;
    }

    /**
     * Clear all chips from container
     */
    public void clearChips() {
        // Replaces the list without touching existing chip views until layoutChips runs; a list
        // obtained earlier from getChips is no longer the one the view uses.
        chips = new ArrayList<>();
    }

    public interface OnChipDeleteListener {
        void onChipDelete(ChipItem chipDto, int position);
    }

    public interface OnChipClickListener {
        void onChipClick(ChipItem chipDto, int position);
    }
}
