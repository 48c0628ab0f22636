/*
 * Shows selectable tag chips for a list of ChipItem objects and tracks selection by adapter
 * position in a SparseBooleanArray. A tap toggles that position and rebinds it. Binding sets the
 * activated state and switches the icon tint and text colour between normal and inverse theme
 * colours. selectTags marks positions whose ids match a given list, and getSelectedTags reads the
 * chosen items back in list order.
 */
package com.solvizo.healthmate.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.base.model.ChipItem;
import app.core.text.AppThemeUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.solvizo.healthmate.R;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

    private ArrayList<ChipItem> tags;
    private final Context context;
    /**
     * Keyed by position in tags, not by tag id. Only selected positions are stored, and absent
     * keys read as false.
     */
    private SparseBooleanArray selectedItems;

    public TagAdapter(Context context, ArrayList<ChipItem> tags) {
        this.context = context;
        this.tags = tags;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tag_item, parent, false);
        return new TagViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        ChipItem item = tags.get(position);
        // The icon is resolved by drawable name at bind time. A name with no matching drawable
        // gives id 0.
        holder.chipIcon.setImageResource(context.getResources().getIdentifier(item.getIconName(), "drawable", context.getPackageName()));
        holder.chipText.setText(item.getLabel());
        holder.itemView.setActivated(selectedItems.get(position, false));
        if (holder.itemView.isActivated()) {
            // mutate gives this chip's drawable its own state, so the color filter does not tint
            // other views that use the same icon resource.
            holder.chipIcon.getDrawable().mutate().setColorFilter(AppThemeUtils.getIconInverseColor(context), PorterDuff.Mode.SRC_IN);
            holder.chipText.setTextColor(AppThemeUtils.getPrimaryTextInverseColor(context));
        } else {
            holder.chipIcon.getDrawable().mutate().setColorFilter(AppThemeUtils.getIconColor(context), PorterDuff.Mode.SRC_IN);
            holder.chipText.setTextColor(AppThemeUtils.getPrimaryTextColor(context));
        }
    }

    /**
     * A selected position is deleted rather than set to false, which keeps only true entries in
     * the map. notifyItemChanged then rebinds just that row with its new colours.
     */
    private void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Walks every position in order, so the result follows the order of the tags list, not the
     * order of selection.
     */
    public ArrayList<ChipItem> getSelectedTags() {
        ArrayList<ChipItem> selectedTags = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++) {
            if (selectedItems.get(i, false)) {
                selectedTags.add(tags.get(i));
            }
        }
        return selectedTags;
    }

    /**
     * Compares ids in a nested loop, marking each matching position and rebinding it. Selections
     * already made stay selected, and a tag that matches several old entries is marked again with
     * no other effect.
     */
    public void selectTags(ArrayList<ChipItem> oldTags) {
        for (int i = 0; i < tags.size(); i++) {
            for (ChipItem tag : oldTags) {
                if (tag.getId() == tags.get(i).getId()) {
                    selectedItems.put(i, true);
                    notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * This is a non-static inner class because onClick calls the adapter's toggleSelection
     * directly.
     */
    class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView chipIcon;
        LabelView chipText;

        TagViewHolder(View itemView) {
            super(itemView);
            chipIcon = (ImageView) itemView.findViewById(R.id.chip_icon);
            chipText = (LabelView) itemView.findViewById(R.id.chip_text);
            itemView.setOnClickListener(this);
        }

        public void onClick(View v) {
            // The position is read at click time, so a recycled holder toggles the item it
            // currently shows.
            toggleSelection(getAdapterPosition());
        }
    }
}
