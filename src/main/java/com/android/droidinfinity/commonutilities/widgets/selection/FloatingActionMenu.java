/*
 * Vertical layout with one main FloatingActionButton at the bottom and, while the menu is open, a
 * mini button above it for each visible menu item. The constructor inflates the fabMenu resource
 * into a NavigationMenu that is kept for the view's whole life. openMenu builds the item buttons
 * from that menu each time and tracks them in itemButtons; closeMenu removes them. The open flag
 * links the two methods, and the main button is rotated 45° while the menu is open.
 */
package com.android.droidinfinity.commonutilities.widgets.selection;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.NavigationMenu;

import java.util.ArrayList;
import java.util.List;

import app.core.text.AppThemeUtils;
import com.solvizo.healthmate.R;

/**
 * Speed-dial floating action button: the main button opens the menu given by the {@code fabMenu}
 * attribute as a column of mini buttons above it (only the items that are visible); tapping one
 * closes the menu and reports the item to the MenuListener.
 */
public class FloatingActionMenu extends LinearLayout {

    private final NavigationMenu menu;
    private final FloatingActionButton mainButton;
    private final List<FloatingActionButton> itemButtons = new ArrayList<>();
    private MenuListener menuListener;
    private boolean open;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        menu = new NavigationMenu(context);
        // Missing attributes come back as 0, and the checks below then skip inflation or the icon.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionMenu, defStyleAttr, 0);
        int menuRes = array.getResourceId(R.styleable.FloatingActionMenu_fabMenu, 0);
        int icon = array.getResourceId(R.styleable.FloatingActionMenu_fabIcon, 0);
        array.recycle();
        if (menuRes != 0) new MenuInflater(context).inflate(menuRes, menu);
        mainButton = new FloatingActionButton(context);
        if (icon != 0) mainButton.setImageResource(icon);
        mainButton.setBackgroundTintList(ColorStateList.valueOf(AppThemeUtils.getAccentColor(context)));
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main button toggles between open and closed.
                if (open) closeMenu();
                else openMenu();
            }
        });
        // The main button is added in the constructor before any item button, and item buttons are
        // inserted ahead of it.
        addView(mainButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * This is the same as setMenuListener.
     */
    public void setOnMenuItemClickListener(MenuListener menuListener) {
        setMenuListener(menuListener);
    }

    /**
     * Shows the item at this menu position the next time the menu opens.
     */
    public void showItem(int index) {
        // Out-of-range indexes are ignored. The change appears the next time openMenu builds
        // buttons; buttons already shown are not updated.
        if (index >= 0 && index < menu.size()) menu.getItem(index).setVisible(true);
    }

    /**
     * Leaves the item at this menu position out of the menu.
     */
    public void hideItem(int index) {
        if (index >= 0 && index < menu.size()) menu.getItem(index).setVisible(false);
    }

    public boolean isOpen() {
        return open;
    }

    public void openMenu() {
        // The listener may veto opening, as FabSpeedDial's onPrepareMenu does.
        if (menuListener != null && !menuListener.onMenuItem(menu)) return;
        open = true;
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            // Hidden items get no button.
            if (!item.isVisible()) continue;
            FloatingActionButton button = new FloatingActionButton(getContext());
            button.setSize(FloatingActionButton.SIZE_MINI);
            // Each button takes its item's id, so the buttons can be found by menu item id.
            button.setId(item.getItemId());
            if (item.getIcon() != null) button.setImageDrawable(item.getIcon());
            button.setContentDescription(item.getTitle());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before the item is reported, so the listener hears
                    // onMenuClosed before onMenuItemSelected.
                    closeMenu();
                    if (menuListener != null) menuListener.onMenuItemSelected(item);
                }
            });
            itemButtons.add(button);
            // Inserting at getChildCount() - 1 keeps the main button last. For example, with items
            // A and B, A gives [A, main] and B is inserted at 1 to give [A, B, main], so the first
            // item sits at the top.
            addView(button, getChildCount() - 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        mainButton.animate().rotation(45f).start();
    }

    public void closeMenu() {
        // A second close does nothing and does not call onMenuClosed again.
        if (!open) return;
        open = false;
        for (FloatingActionButton button : itemButtons) removeView(button);
        // The list is emptied so the next openMenu starts from no buttons.
        itemButtons.clear();
        mainButton.animate().rotation(0f).start();
        if (menuListener != null) menuListener.onMenuClosed();
    }

    public interface MenuListener {
        /**
         * Called before the menu opens; returning false keeps it closed.
         */
        boolean onMenuItem(NavigationMenu menu);

        /**
         * Returning false by default means implementations only need onMenuItem and onMenuClosed.
         */
        default boolean onMenuItemSelected(MenuItem item) {
            return false;
        }

        void onMenuClosed();
    }
}
