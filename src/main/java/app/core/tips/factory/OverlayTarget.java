/*
 * Holds what a hint overlay points at: the screen bounds and optional drawable, which subclasses
 * fill in prepare, the title and description fixed at construction, and colour and visibility
 * settings changed through setters. The static factories choose the view to target (a toolbar's
 * navigation button, a toolbar item by id, or a plain view) and wrap it in a ViewSnapshotTarget.
 * The createTarget, forView and forToolbarItem methods only forward to them. Callers should read
 * bounds and drawable inside the runnable given to prepare, because this base class leaves both
 * null and runs the runnable at once.
 */
package app.core.tips.factory;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

/**
 * What a HintOverlay points at: screen bounds, an optional snapshot drawable, the texts and the
 * colours of the overlay. Subclasses fill bounds (and drawable) in prepare.
 */
public class OverlayTarget {

    protected Rect bounds;
    protected Drawable drawable;

    private final CharSequence title;
    private final CharSequence description;
    /**
     * The three colour settings start at -1, and their getters return -1 until a setter is called.
     */
    private int backgroundColor = -1;
    private int colorRes = -1;
    private int primaryColor = -1;
    private boolean showOverlay = true;
    private boolean hideUntilViewShown;

    protected OverlayTarget(CharSequence title, CharSequence description) {
        this.title = title;
        this.description = description;
    }

    /**
     * A toolbar's navigation button.
     */
    public static OverlayTarget create(Toolbar toolbar, String title, String description) {
        // If no child matches, the whole toolbar is the target.
        View target = toolbar;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The toolbar's children are matched by drawable identity against getNavigationIcon.
            // The non-null check stops an ImageButton with no drawable from matching when the
            // toolbar has no navigation icon, since null == null would otherwise pass.
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() != null
                    && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                target = child;
                break;
            }
        }
        return new ViewSnapshotTarget(target, title, description);
    }

    /**
     * A toolbar's menu item, by id.
     */
    public static OverlayTarget create(Toolbar toolbar, int menuItemId, String title, String description) {
        // findViewById returns null when no view inside the toolbar carries the id; the whole
        // toolbar is then targeted instead.
        View item = toolbar.findViewById(menuItemId);
        return new ViewSnapshotTarget(item != null ? item : toolbar, title, description);
    }

    public static OverlayTarget create(View view, String title, String description) {
        return new ViewSnapshotTarget(view, title, description);
    }

    /**
     * Alias of create(View, ...).
     */
    public static OverlayTarget createTarget(View view, String title, String description) {
        return create(view, title, description);
    }

    public static OverlayTarget forView(View view, String title, String description) {
        return create(view, title, description);
    }

    public static OverlayTarget forToolbarItem(Toolbar toolbar, int menuItemId, String title, String description) {
        return create(toolbar, menuItemId, title, description);
    }

    /**
     * Called before the overlay is drawn; runs the runnable once bounds are known.
     */
    public void prepare(Runnable afterLoadRunnable) {
        // The base class has nothing to load, so it runs the runnable synchronously. A subclass
        // that overrides prepare must still run it once bounds are set, or the overlay never
        // proceeds.
        afterLoadRunnable.run();
    }

    public Rect bounds() {
        return bounds;
    }

    public Drawable drawable() {
        return drawable;
    }

    public CharSequence title() {
        return title;
    }

    public CharSequence description() {
        return description;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    public void setPrimaryColor(int color) {
        this.primaryColor = color;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setShowOverlay(boolean showOverlay) {
        this.showOverlay = showOverlay;
    }

    public boolean isShowOverlay() {
        return showOverlay;
    }

    public void setHideUntilViewShown(boolean hide) {
        this.hideUntilViewShown = hide;
    }

    public boolean isHideUntilViewShown() {
        return hideUntilViewShown;
    }
}
