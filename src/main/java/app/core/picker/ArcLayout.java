/*
 * Shapes a RelativeLayout's visible area with a curved edge by erasing part of its drawn content,
 * and gives it a matching shadow outline. Attributes read once in init set the curvature and
 * choose which edge curves and which way it bends. onMeasure stores the measured size and rebuilds
 * the erase path from it, and dispatchDraw clears that path over the children. The nested factory
 * builds both paths from the same inputs: one marks the pixels to remove, the other traces the
 * area that stays, which the outline provider hands to the framework for elevation shadows.
 */
package app.core.picker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import app.core.text.AppThemeUtils;
import app.core.text.DensityUtils;
import app.res.ColorRes;
import app.res.Styleable;

import androidx.core.view.ViewCompat;

public class ArcLayout extends RelativeLayout {

    /**
     * Drawn with a CLEAR transfer mode, so its colour never shows; it only marks which pixels are
     * erased. It is null when the view runs in a layout editor, which turns erasing off.
     */
    Paint paint;
    /**
     * Region to erase; it is an empty path after init until the first onMeasure replaces it.
     */
    Path arcPath;
    Context context;
    private PorterDuffXfermode xfermode;
    /**
     * Measured size cached in onMeasure for the outline provider; gravity and direction are raw
     * attribute ints where only zero versus non-zero is tested.
     */
    int width = 0, height = 0, gravity = 0, direction = 0;
    /**
     * Curve depth in pixels. When the curvature attribute is absent it stays 50 and is used as 50
     * pixels; when present it is the attribute's dimension, truncated to whole pixels.
     */
    int curvature = 50;

    public ArcLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // In the layout editor setup stops here, leaving paint null so dispatchDraw draws the
        // children without erasing anything.
        if (isInEditMode())
            return;

        // CLEAR sets the covered pixels to fully transparent whatever the paint colour is.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(AppThemeUtils.getResourceColor(getContext(), ColorRes.utils_background));
        arcPath = new Path();
        Path reverse = new Path();

        TypedArray attributes = this.context.obtainStyledAttributes(attrs, Styleable.ArcLayout, 0, 0);

        if (attributes.hasValue(Styleable.ArcLayout_curvature)) {
            curvature = (int) attributes.getDimension(Styleable.ArcLayout_curvature
                    , DensityUtils.dpToPx(curvature, getResources()));
        }

        // Both default to 0. Gravity 0 curves the bottom edge inside the padding and any other
        // value curves the full-width top edge; direction 0 bulges that edge outward and any other
        // value dents it inward.
        gravity = attributes.getInt(Styleable.ArcLayout_gravity, 0);
        direction = attributes.getInt(Styleable.ArcLayout_direction, 0);

        attributes.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn into an offscreen layer the size of the view, so the CLEAR pass below
        // erases only this view's own pixels instead of reaching through to whatever the window
        // drew underneath.
        int count = canvas.saveLayer(
                0
                , 0
                , getWidth()
                , getHeight()
                , null
                , Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        if (paint != null) {
            paint.setXfermode(xfermode);
            // Drawn after the children so it removes their pixels too, not only the background.
            canvas.drawPath(arcPath, paint);
        }
        // Restoring composites the layer, now with its transparent parts, back onto the canvas.
        canvas.restoreToCount(count);
    }


    /**
     * A new provider is built on each call; it reads width, height and curvature only when the
     * framework asks for the outline, so it follows the latest measure.
     */
    @TargetApi(21)
    @Override
    public ViewOutlineProvider getOutlineProvider() {
        return new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The traced path may not be accepted as a convex outline; any exception here is
                // ignored and the outline is left as the framework passed it in.
                try {
                    outline.setConvexPath(
                            CurvePathFactory.createClipPath(
                                    width
                                    , height
                                    , curvature
                                    , direction
                                    , gravity
                                    , getPaddingTop()
                                    , getPaddingBottom()
                                    , getPaddingLeft()
                                    , getPaddingRight()
                            )
                    );
                } catch (Exception ignored) {

                }
            }
        };
    }

    @Override
    protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
        super.onMeasure(wMeasureSpec, hMeasureSpec);
        // Cached so the outline provider, which runs later, builds its path from the same size as
        // the erase path.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // The erase path depends on the measured size and padding, so it is rebuilt on every
        // measure pass rather than once in init.
        arcPath = CurvePathFactory.createArcPath(
                width
                , height
                , curvature
                , direction
                , gravity
                , getPaddingTop()
                , getPaddingBottom()
                , getPaddingLeft()
                , getPaddingRight()
        );

        if (Build.VERSION.SDK_INT >= 21) {
            ViewCompat.setElevation(this, ViewCompat.getElevation(this));
        }

        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // getOutlineProvider is overridden above, so this installs a fresh curved provider
                // whose shape the framework uses for the elevation shadow.
                setOutlineProvider(getOutlineProvider());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Both builders take the same inputs and agree on shape: createArcPath traces what to erase,
     * createClipPath traces what remains.
     */
    private static class CurvePathFactory {

        /**
         * The curvatureInDp parameter receives the pixel value held in curvature.
         */
        private static Path createArcPath(
                int width
                , int height
                , int curvatureInDp
                , int direction
                , int gravity
                , int paddingTop
                , int paddingBottom
                , int paddingLeft
                , int paddingRight
        ) {
            Path path = new Path();
            path.moveTo(0, 0);
            if (direction == 0) {
                // Top edge bulging outward: the closed region runs from the top corners down to
                // depth curvatureInDp on each side, and its lower edge is a cubic curve whose
                // second control point reaches y = 0 at width / 2, so the corners are cut away
                // while the middle stays visible.
                if (gravity != 0) {
                    path.lineTo(width, 0);
                    path.lineTo(width, curvatureInDp);
                    path.cubicTo(
                            width
                            , curvatureInDp
                            , width / 2
                            , 0
                            , 0
                            , curvatureInDp
                    );
                    path.lineTo(0, 0);
                    path.close();
                } else {
                    // Bottom edge: an inner contour follows the padded content box with a curved
                    // lower edge, then the path returns to the origin and goes around the whole
                    // view rectangle in the opposite turning direction. Under the default winding
                    // fill the inner shape cancels out, so only the frame around it is erased,
                    // padding included.
                    path.lineTo(paddingLeft, paddingTop);
                    path.lineTo(paddingLeft, height - curvatureInDp - paddingBottom);
                    // Example with width 200, height 100, curvature 20 and no padding: the
                    // straight sides end at y = 80 and the curve runs from (0, 80) to (200, 80)
                    // with a control point at (100, 100), so the bottom edge bows outward between
                    // the corners.
                    path.cubicTo(
                            paddingLeft
                            , height - curvatureInDp - paddingBottom
                            , width / 2 - paddingRight
                            , height - paddingBottom
                            , width - paddingRight
                            , height - curvatureInDp - paddingBottom
                    );
                    path.lineTo(width - paddingRight, paddingTop);
                    path.lineTo(paddingLeft, paddingTop);
                    path.lineTo(0, 0);
                    path.lineTo(width, 0);
                    path.lineTo(width, height);
                    path.lineTo(0, height);
                    path.close();
                }
            } else {
                // Top edge dented inward: the erased region lies between the top edge and a curve
                // from (width, 0) back to (0, 0) whose control point at (width / 2, curvatureInDp)
                // pulls it down.
                if (gravity != 0) {
                    path.lineTo(width, 0);
                    path.cubicTo(
                            width
                            , 0
                            , width / 2
                            , curvatureInDp
                            , 0
                            , 0
                    );
                    path.lineTo(0, 0);
                    path.close();
                } else {
                    // Same ring construction as the outward case, but the straight sides run to
                    // the bottom padding and the curve's control point rises curvatureInDp above
                    // it, so the bottom edge dents inward.
                    path.lineTo(paddingLeft, paddingTop);
                    path.lineTo(paddingLeft, height - paddingBottom);
                    path.cubicTo(
                            paddingLeft
                            , height - paddingBottom
                            , width / 2 - paddingRight
                            , height - curvatureInDp - paddingBottom
                            , width - paddingRight
                            , height - paddingBottom
                    );
                    path.lineTo(width - paddingRight, paddingTop);
                    path.lineTo(paddingLeft, paddingTop);
                    path.lineTo(0, 0);
                    path.lineTo(width, 0);
                    path.lineTo(width, height);
                    path.lineTo(0, height);
                    path.close();
                }
            }
            return path;
        }

        private static Path createClipPath(
                int width
                , int height
                , int curvatureInDp
                , int direction
                , int gravity
                , int paddingTop
                , int paddingBottom
                , int paddingLeft
                , int paddingRight
        ) {
            Path path = new Path();
            // Mirrors createArcPath branch for branch, but as a single contour around the area
            // that stays, since the outline needs the kept shape rather than the erased one.
            if (direction == 0) {
                if (gravity != 0) {
                    path.moveTo(0, height);
                    path.moveTo(0, curvatureInDp);
                    path.cubicTo(
                            0
                            , curvatureInDp
                            , width / 2
                            , 0
                            , width
                            , curvatureInDp
                    );
                    // Closing down the sides and along the bottom makes the kept area the full
                    // view below the curve; padding is not used in the top-edge case.
                    path.lineTo(width, height);
                    path.lineTo(0, height);
                    path.close();
                } else {
                    // Bottom-edge case: the kept area is the padded content box with the same
                    // curved lower edge as the inner contour of the erase path.
                    path.moveTo(paddingLeft, paddingTop);
                    path.lineTo(paddingLeft, height - curvatureInDp - paddingBottom);
                    path.cubicTo(
                            paddingLeft
                            , height - curvatureInDp - paddingBottom
                            , width / 2 - paddingRight
                            , height - paddingBottom
                            , width - paddingRight
                            , height - curvatureInDp - paddingBottom
                    );
                    path.lineTo(width - paddingRight, paddingTop);
                    path.lineTo(width - paddingRight, paddingTop);
                    path.lineTo(paddingLeft, paddingTop);
                    path.close();
                }
            } else {
                if (gravity != 0) {
                    path.moveTo(0, height);
                    path.lineTo(0, 0);
                    path.cubicTo(
                            0
                            , 0
                            , width / 2
                            , curvatureInDp
                            , width
                            , curvatureInDp
                    );
                    path.lineTo(width, height);
                    path.lineTo(0, height);
                    path.close();
                } else {
                    path.moveTo(paddingLeft, paddingTop);
                    path.lineTo(paddingLeft, height - paddingBottom);
                    path.cubicTo(
                            paddingLeft
                            , height - paddingBottom
                            , width / 2 - paddingRight
                            , height - curvatureInDp - paddingBottom
                            , width - paddingRight
                            , height - paddingBottom
                    );
                    path.lineTo(width - paddingRight, paddingTop);
                    path.lineTo(width - paddingRight, paddingTop);
                    path.lineTo(paddingLeft, paddingTop);
                    path.close();
                }
            }
            return path;
        }
    }
}
