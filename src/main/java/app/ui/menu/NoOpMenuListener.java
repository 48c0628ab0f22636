/*
 * Menu listener that does nothing: each item callback reports itself handled by returning true,
 * and menu closing is ignored.
 */
package app.ui.menu;

import com.android.droidinfinity.commonutilities.widgets.selection.FloatingActionMenu;
import com.google.android.material.internal.NavigationMenu;

public class NoOpMenuListener implements FloatingActionMenu.MenuListener {

    @Override
    public boolean onMenuItem(NavigationMenu item) {
        return true;
    }

    @Override
    public void onMenuClosed() {

    }
}
