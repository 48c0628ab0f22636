/*
 * show() adds a full-window view to the activity's decor, marks it showing and asks the target to
 * prepare. Until the prepare callback sets ready, only the dim fill is drawn. After that, onDraw
 * paints a circle around the target's bounds, the target's drawable and the title and description.
 * Every touch is consumed. On release, a tap inside the circle reports a target click and
 * dismisses the hint, and a tap outside dismisses it only if it is cancelable. dismiss writes the
 * preference key, removes the view and notifies the listener, and it acts only once per overlay.
 */
package common.android.utils.core.views.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.core.tips.factory.OverlayTarget;
import app.prefs.AppPreferences;

/**
 * One-time feature hint: a dimmed overlay over the activity with the target cut out in a circle
 * and a title and description beside it. Each hint is shown until dismissed once; the dismissal
 * is recorded under its preference key, and later calls for that key show nothing (null).
 */
@SuppressLint("ViewConstructor")
public class HintOverlay extends View {

    private final OverlayTarget target;
    private final String prefKey;
    private final ShowcaseListener listener;
    private final boolean cancelable;
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A reused buffer for getLocationOnScreen, so each draw or touch avoids allocating.
     */
    private final int[] offset = new int[2];
    private boolean showing;
    /**
     * Set only by the prepare callback. Until then onDraw stops after the dim fill.
     */
    private boolean ready;

    private HintOverlay(Activity activity, OverlayTarget target, String prefKey, ShowcaseListener listener,
                        boolean cancelable) {
        super(activity);
        this.target = target;
        this.prefKey = prefKey;
        this.listener = listener;
        this.cancelable = cancelable;
        // Text sizes are in dp: 20 and 16 are multiplied by density, so 20 becomes 40 px at
        // density 2.
        float density = getResources().getDisplayMetrics().density;
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(20 * density);
        titlePaint.setFakeBoldText(true);
        descriptionPaint.setColor(Color.WHITE);
        descriptionPaint.setAlpha(0xDD);
        descriptionPaint.setTextSize(16 * density);
        int primary = target.getPrimaryColor() != -1 ? target.getPrimaryColor() : Color.BLACK;
        // The primary colour's RGB is kept and its alpha is forced to 0xE6, e.g. 0xFF336699
        // becomes 0xE6336699. With isShowOverlay false the fill is transparent.
        overlayPaint.setColor(target.isShowOverlay() ? (primary & 0x00FFFFFF) | 0xE6000000 : Color.TRANSPARENT);
        targetPaint.setColor(target.getBackgroundColor() != -1 ? target.getBackgroundColor() : Color.WHITE);
        // onTouchEvent returns true for every event, so views underneath get no touches while the
        // hint is attached.
        setClickable(true);
    }

    public static HintOverlay show(Activity activity, OverlayTarget target, String prefKey, ShowcaseListener listener) {
        return show(activity, target, prefKey, listener, true);
    }

    /**
     * Shows the hint unless it was dismissed before (or the activity is gone), else returns null.
     * A cancelable hint is also dismissed by a tap outside its target.
     */
    public static HintOverlay show(Activity activity, OverlayTarget target, String prefKey, ShowcaseListener listener,
                                   boolean cancelable) {
        // A hint whose key is already true is never shown again, and the caller gets null, not an
        // overlay.
        if (activity == null || activity.isFinishing() || AppPreferences.getBoolean(prefKey, false))
            return null;
        final HintOverlay overlay = new HintOverlay(activity, target, prefKey, listener, cancelable);
        // Attaching to the decor view covers the whole window, including the toolbar.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // showing is set before prepare, so dismiss works even while the target is not ready yet.
        overlay.showing = true;
        target.prepare(new Runnable() {
            @Override
            public void run() {
                overlay.ready = true;
                overlay.invalidate();
                if (overlay.listener != null)
                    overlay.listener.onShown(overlay);
            }
        });
        return overlay;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isVisible() {
        return isShowing();
    }

    /**
     * Hiding a showing hint dismisses it.
     */
    public void setShowing(boolean showing) {
        // Only hiding has an effect: setShowing(true) neither shows the hint again nor redraws it.
        if (!showing && this.showing)
            dismiss(false);
    }

    public void hide(boolean targetTapped) {
        dismiss(targetTapped);
    }

    public void dismiss(boolean targetTapped) {
        // The guard makes repeated calls do nothing, so the preference is written and the listener
        // called only once.
        if (!showing)
            return;
        showing = false;
        // The key is recorded before the view is removed, so even a programmatic dismiss stops
        // later show() calls for this key.
        AppPreferences.putBoolean(prefKey, true);
        if (getParent() instanceof ViewGroup)
            ((ViewGroup) getParent()).removeView(this);
        if (listener != null) {
            listener.onDismiss(this);
            listener.onShowcaseDismissed(this);
        }
    }

    private Rect targetBounds() {
        Rect bounds = target.bounds();
        if (bounds == null)
            return null;
        // The target's bounds are taken as screen coordinates. Subtracting this view's screen
        // position turns them into local drawing coordinates.
        getLocationOnScreen(offset);
        Rect local = new Rect(bounds);
        local.offset(-offset[0], -offset[1]);
        return local;
    }

    private float targetRadius(Rect bounds) {
        // The circle is half the larger side plus 16 dp. Example: a 48 by 40 px target at density
        // 2 gives 24 + 32 = 56 px.
        return Math.max(bounds.width(), bounds.height()) / 2f + 16 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dim fill is drawn on every frame, before the ready check, so the screen darkens at
        // once while the target prepares.
        canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
        Rect bounds = targetBounds();
        if (!ready || bounds == null)
            return;
        float radius = targetRadius(bounds);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, targetPaint);
        if (target.drawable() != null) {
            canvas.save();
            // The drawable is drawn with its own bounds, offset so that its origin sits on the
            // target's top-left corner.
            canvas.translate(bounds.left, bounds.top);
            target.drawable().draw(canvas);
            canvas.restore();
        }
        float margin = 24 * getResources().getDisplayMetrics().density;
        // The text is as wide as the view minus a 24 dp margin on each side, and at least 1 px.
        int textWidth = (int) Math.max(1, getWidth() - 2 * margin);
        // Both text layouts are rebuilt on every draw. A null title or description becomes empty
        // text through textOf.
        StaticLayout title = StaticLayout.Builder.obtain(textOf(target.title()), 0, textOf(target.title()).length(),
                titlePaint, textWidth).setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        StaticLayout description = StaticLayout.Builder.obtain(textOf(target.description()), 0,
                textOf(target.description()).length(), descriptionPaint, textWidth).build();
        float textHeight = title.getHeight() + margin / 3 + description.getHeight();
        // Text goes below a target in the upper half of the screen and above one in the lower half.
        float top = bounds.exactCenterY() < getHeight() / 2f
                ? bounds.exactCenterY() + radius + margin
                : bounds.exactCenterY() - radius - margin - textHeight;
        canvas.save();
        canvas.translate(margin, top);
        title.draw(canvas);
        // The description goes below the title, with a gap of a third of the margin, matching
        // textHeight above.
        canvas.translate(0, title.getHeight() + margin / 3);
        description.draw(canvas);
        canvas.restore();
    }

    private static CharSequence textOf(CharSequence text) {
        return text == null ? "" : text;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move events are swallowed so that the choice is made once per tap, on release.
        if (event.getAction() != MotionEvent.ACTION_UP)
            return true;
        Rect bounds = targetBounds();
        if (bounds != null) {
            float dx = event.getX() - bounds.exactCenterX();
            float dy = event.getY() - bounds.exactCenterY();
            // The hit test uses the drawn circle rather than the rectangle, so a tap just outside
            // a corner of the bounds but inside the circle still counts.
            if (Math.hypot(dx, dy) <= targetRadius(bounds)) {
                if (listener != null) {
                    listener.onTargetClick(this);
                    listener.onTargetClicked(this);
                }
                dismiss(true);
                return true;
            }
        }
        // A non-cancelable hint ignores taps outside the circle and stays up until the target is
        // tapped or dismiss is called.
        if (cancelable)
            dismiss(false);
        return true;
    }

    /**
     * Callbacks of a hint; override the ones needed. Dismissal is reported to both onDismiss and
     * onShowcaseDismissed, a tap on the target to both onTargetClick and onTargetClicked.
     */
    public static class ShowcaseListener {
        /**
         * Called from the prepare callback, right after ready is set and a redraw is requested.
         */
        public void onShown(HintOverlay overlay) {
        }

        public void onDismiss(HintOverlay overlay) {
        }

        public void onShowcaseDismissed(HintOverlay overlay) {
        }

        public void onTargetClick(HintOverlay overlay) {
        }

        public void onTargetClicked(HintOverlay overlay) {
        }
    }
}
