/*
 * Adapter for an expandable list over NavigationItem groups, each with optional NavigationSubItem
 * children. Both levels are drawn by bind as a single TextView with an icon, and differ only in
 * start padding: 16dp for groups and 32dp for children. The selection is one item id rather than a
 * list position, so any group or child whose id matches is highlighted. selectItem stores that id,
 * refreshes the rows and, when asked, notifies the listener.
 */
package com.app.common.lib.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.core.text.AppThemeUtils;
import app.core.text.DensityUtils;
import app.navigation.NavigationItem;
import app.navigation.NavigationSubItem;

import java.util.ArrayList;

/**
 * The drawer's menu: groups with their entries, the selected entry marked in the accent colour.
 */
public class NavigationAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final ArrayList<NavigationItem> groups;
    private final OnMenuSelectedListener listener;
    /**
     * -1 means nothing is highlighted until selectItem is called, as long as no item has id -1.
     */
    private int selectedId = -1;

    public NavigationAdapter(Context context, ArrayList<NavigationItem> groups, OnMenuSelectedListener listener) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
    }

    /**
     * Marks the entry with this id as selected, and with notify tells the listener about it.
     */
    public void selectItem(int id, boolean notify) {
        selectedId = id;
        // Rebinds the visible rows so the old selection loses its highlight and the new one gains
        // it.
        notifyDataSetChanged();
        // With notify false the highlight moves without a listener callback; a null listener is
        // also skipped.
        if (notify && listener != null)
            listener.onMenuSelected(id);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<NavigationSubItem> children = groups.get(groupPosition).getChildren();
        // A group whose children list is null counts as having no children.
        return children == null ? 0 : children.size();
    }

    @Override
    public NavigationItem getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public NavigationSubItem getChild(int groupPosition, int childPosition) {
        // No null check: the list only asks for child positions below getChildrenCount, which is 0
        // for a null list.
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The item's own id; since hasStableIds returns true, each id must be unique and stay
        // fixed for its item.
        return groups.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        NavigationItem item = getGroup(groupPosition);
        return bind(convertView, item.getId(), item.getIcon(), item.getTitle(), 16);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        NavigationSubItem item = getChild(groupPosition, childPosition);
        return bind(convertView, item.getId(), item.getIcon(), item.getTitle(), 32);
    }

    private View bind(View convertView, int id, int icon, int title, int startPaddingDp) {
        // Reuses a recycled TextView. Every property is set again below, so a reused row never
        // keeps the previous row's icon or selection style.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12dp for the top, end and bottom padding; the start padding depends on the level.
        int padding = DensityUtils.dpToPx(12f, context.getResources());
        view.setPadding(DensityUtils.dpToPx(startPaddingDp, context.getResources()), padding, padding, padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setCompoundDrawablePadding(DensityUtils.dpToPx(16f, context.getResources()));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setText(title);
        // Resource 0 clears the drawable, so an icon of 0 or below shows no icon.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon > 0 ? icon : 0, 0, 0, 0);
        // Compared by id, so the highlight stays on the same item after the list is regrouped or
        // expanded.
        boolean selected = id == selectedId;
        view.setTypeface(selected ? AppThemeUtils.getBoldTypeface(context) : AppThemeUtils.getRegularTypeface(context));
        view.setTextColor(selected ? AppThemeUtils.getAccentColor(context) : AppThemeUtils.getPrimaryTextColor(context));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so the list reports child clicks.
        return true;
    }

    public interface OnMenuSelectedListener {
        void onMenuSelected(int menuId);
    }
}
