/*
 * A ProgressBar subclass whose indeterminate drawable is a SmoothProgressDrawable configured from
 * styled attributes, with its visibility following that drawable's start and stop callbacks. The
 * three-argument constructor reads every attribute and resolves an interpolator. It then chooses
 * between a color array and a single color, installs the built drawable, and only after that
 * registers the listener. start, stop and addListener all reach the drawable through
 * getSmoothDrawable, so they need the SmoothProgressDrawable to still be installed. In edit mode a
 * default drawable is installed, no attributes are read and no listener is attached.
 */
package app.progress.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import app.core.text.AppThemeUtils;
import app.res.Attr;
import app.res.Dimen;
import app.res.Styleable;
import app.ui.badge.SmoothProgressDrawable;

public class SmoothProgressBar
        extends ProgressBar {
    /**
     * Chains to the two-argument constructor with no attributes, which then applies the
     * Attr.spbStyle default style.
     */
    public SmoothProgressBar(final Context context) {
        this(context,
             null);
    }

    public SmoothProgressBar(final Context context,
                             final AttributeSet attrs) {
        this(context,
             attrs,
             Attr.spbStyle);
    }

    public SmoothProgressBar(final Context context,
                             final AttributeSet attrs,
                             final int defStyle) {
        super(context,
              attrs,
              defStyle);

        // In the layout preview the builder is given only the context and true, so every value
        // read in the else branch is skipped.
        if (this.isInEditMode()) {
            this.setIndeterminateDrawable(new SmoothProgressDrawable.SmoothProgressDrawableBuilder(context,
                                                                                                   true).build());
        } else {
            final Resources res = context.getResources();
            TypedArray a = context.obtainStyledAttributes(attrs,
                                                          Styleable.ProgressView,
                                                          defStyle,
                                                          0);

            // Defaults when the attribute is absent: the theme accent color, 3 sections, an 8dp
            // separator, a 4dp stroke and speed 1.0.
            final int color = a.getColor(Styleable.ProgressView_spb_color,
                                         AppThemeUtils.getAccentColor(context));
            final int sectionsCount = a.getInteger(Styleable.ProgressView_spb_sections_count,
                                                   3);
            final int separatorLength = a.getDimensionPixelSize(Styleable.ProgressView_spb_stroke_separator_length,
                                                                res.getDimensionPixelSize(Dimen.utils_general_8dp));

            final float strokeWidth = a.getDimension(Styleable.ProgressView_spb_stroke_width,
                                                     res.getDimension(Dimen.utils_general_4dp));

            final float speed = a.getFloat(Styleable.ProgressView_spb_speed,
                                           1.0f);
            // The progressive start and stop speeds default to speed, so setting only spb_speed to
            // 2.0 gives all three speeds the value 2.0.
            final float progressiveStartSpeed = a.getFloat(Styleable.ProgressView_spb_progressiveStart_speed,
                                                           speed);
            final float progressiveStopSpeed = a.getFloat(Styleable.ProgressView_spb_progressiveStop_speed,
                                                          speed);

            // The value -1 marks an absent attribute; 0 to 3 select an interpolator in the switch
            // below.
            int interpolatorResId = a.getInteger(Styleable.ProgressView_spb_interpolator,
                                                 -1);

            // reversed and mirror mode both default to true, so they are on unless a layout turns
            // them off.
            final boolean reversed = a.getBoolean(Styleable.ProgressView_spb_reversed,
                                                  true);
            final boolean mirrorMode = a.getBoolean(Styleable.ProgressView_spb_mirror_mode,
                                                    true);

            final int colorsId = a.getResourceId(Styleable.ProgressView_spb_colors,
                                                 0);
            final boolean progressiveStart_activated = a.getBoolean(Styleable.ProgressView_spb_progressiveStart_activated,
                                                                    false);

            final Drawable background = a.getDrawable(Styleable.ProgressView_spb_background);
            final boolean generateBackgroundWithColors = a.getBoolean(Styleable.ProgressView_spb_generate_background_with_colors,
                                                                      false);
            // Recycled only after the last read, because a TypedArray must not be read once it is
            // recycled.
            a.recycle();

            Interpolator interpolator = null;

            // Without spb_interpolator the interpolator already held by ProgressBar is reused. If
            // that is null, the switch receives -1 and falls to the default, giving an
            // AccelerateInterpolator.
            if (interpolatorResId == -1) {
                interpolator = this.getInterpolator();
            }

            if (interpolator == null) {
                switch (interpolatorResId) {
                    case 1: // linear
                        interpolator = new LinearInterpolator();
                        break;
                    case 2: // accelerateDecelerate
                        interpolator = new AccelerateDecelerateInterpolator();
                        break;
                    case 3: // decelerate
                        interpolator = new DecelerateInterpolator();
                        break;
                    case 0: // accelerate
                    default:
                        interpolator = new AccelerateInterpolator();
                }
            }

            int[] colors = null;
            // A resource id of 0 means no spb_colors array was given, so colors stays null.
            if (colorsId != 0) {
                colors = res.getIntArray(colorsId);
            }

            final SmoothProgressDrawable.SmoothProgressDrawableBuilder builder = new SmoothProgressDrawable.SmoothProgressDrawableBuilder(context);
            builder.speed(speed);
            builder.progressiveStartSpeed(progressiveStartSpeed);
            builder.progressiveStopSpeed(progressiveStopSpeed);
            builder.interpolator(interpolator);
            builder.sectionsCount(sectionsCount);
            builder.separatorLength(separatorLength);
            builder.strokeWidth(strokeWidth);
            builder.reversed(reversed);
            builder.mirrorMode(mirrorMode);
            builder.progressiveStart(progressiveStart_activated);

            if (background != null) {
                builder.background(background);
            }

            if (generateBackgroundWithColors) {
                builder.generateBackgroundUsingColors();
            }

            // A non-empty color array takes precedence over the single color; an empty array falls
            // back to color.
            if (colors != null && colors.length > 0) {
                builder.colors(colors);
            } else {
                builder.color(color);
            }

            this.setIndeterminateDrawable(builder.build());

            // Registered after setIndeterminateDrawable, because addListener goes through
            // getSmoothDrawable and would throw before the drawable is installed. INVISIBLE on
            // stop keeps the bar's layout space.
            this.addListener(new SmoothProgressDrawable.ProgressStateListener() {
                @Override
                public void onStart() {
                    SmoothProgressBar.this.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStop() {
                    SmoothProgressBar.this.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Throws a RuntimeException if the indeterminate drawable has been replaced by another type,
     * so callers fail instead of acting on the wrong drawable.
     */
    private SmoothProgressDrawable getSmoothDrawable() {
        final Drawable drawable = this.getIndeterminateDrawable();
        if (drawable != null && drawable instanceof SmoothProgressDrawable) {
            return (SmoothProgressDrawable) drawable;
        } else {
            throw new RuntimeException("The drawable is not a SmoothProgressDrawable");
        }
    }

    /**
     * The view is made visible before startProgress, so it shows even before the listener's
     * onStart runs.
     */
    public void start() {
        this.setVisibility(View.VISIBLE);

        this.getSmoothDrawable().startProgress();
    }

    public void addListener(final SmoothProgressDrawable.ProgressStateListener listener) {
        this.getSmoothDrawable().setProgressStateListener(listener);
    }

    /**
     * Visibility is not changed here; the listener's onStop hides the bar.
     */
    public void stop() {
        this.getSmoothDrawable().stopProgress();
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // When indeterminate and the smooth drawable is not running, the drawable is drawn
        // explicitly, so a stopped bar still paints its current frame.
        if (this.isIndeterminate() && this.getIndeterminateDrawable() instanceof SmoothProgressDrawable) {
            if (!((SmoothProgressDrawable) this.getIndeterminateDrawable()).isRunning()) {
                this.getIndeterminateDrawable().draw(canvas);
            }
        }
    }

    @Override
    public void setInterpolator(final Interpolator interpolator) {
        // super is called first so ProgressBar's own interpolator is always updated. The value is
        // forwarded to the drawable only when it is a SmoothProgressDrawable.
        super.setInterpolator(interpolator);

        final Drawable drawable = this.getIndeterminateDrawable();
        if (drawable != null && drawable instanceof SmoothProgressDrawable) {
            ((SmoothProgressDrawable) drawable).setInterpolator(interpolator);
        }
    }
}
