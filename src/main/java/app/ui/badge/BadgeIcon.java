package app.ui.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import app.core.text.AppThemeUtils;
import app.core.text.DensityUtils;
import app.ui.exception.UiException;

public class BadgeIcon extends View {

    private int backgroundColor;
    private int textColor;
    private Paint textPaint;
    private Paint circlePaint;

    private String text = "";
    private int gravity = Gravity.RIGHT | Gravity.TOP;

    private int leftMargin = 0;
    private int topMargin = 0;
    private int bottomMargin = 0;
    private int rightMargin = 0;

    private boolean wrapped;
    private FrameLayout wrapperFrame;

    public BadgeIcon(Context context) {
        super(context);
        wrapped = false;
        init(context);
    }

    /**
     * Facilitates class creation and initialize it with some predefined values
     *
     * @param context The caller context
     * @return BadgeIcon Instance
     */
    public static BadgeIcon create(Context context) {
        BadgeIcon icon = new BadgeIcon(context);
        icon.setSize(16, 16);
        icon.setGravity(Gravity.RIGHT | Gravity.TOP);

        return icon;
    }


    private void init(Context context) {
        backgroundColor = AppThemeUtils.getAccentSecondaryColor(context);
        textColor = AppThemeUtils.getPrimaryTextColor(context);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(DensityUtils.dpToPx(12f, getResources()));
        textPaint.setTypeface(AppThemeUtils.getBoldTypeface(context));
        textPaint.setTextAlign(Paint.Align.CENTER);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(backgroundColor);
        circlePaint.setStyle(Paint.Style.FILL);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;

        // setSize and setGravity cast these params to FrameLayout.LayoutParams, so they must be
        // set here first.
        setLayoutParams(params);
    }

    /**
     * Sets the text shown
     *
     * @param number Some number
     */
    public BadgeIcon setText(int number) {
        this.text = String.valueOf(number);

        invalidate();
        return this;
    }

    /**
     * Sets the size of the icon in dp
     *
     * @param width  Width
     * @param height Height
     */
    public BadgeIcon setSize(int width, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // dp become pixels by screen density, e.g. 16 dp at density 2.0 gives 32 px.
        params.width = DensityUtils.dpToPx(width, getResources());
        params.height = DensityUtils.dpToPx(height, getResources());

        setLayoutParams(params);

        return this;
    }

    /**
     * Attach the badge icon into some existing view.
     * View must have a parent.
     * If the view has not been wrapped yet then a new FrameLayout will be created
     * and the argument view will be wrapped into it.
     *
     * @param view An existing view
     */
    public BadgeIcon attachTo(View view) {
        // Check if this is a child already
        if (this.getParent() != null) {
            ((ViewGroup) this.getParent()).removeView(this);
        }

        // A null target leaves the badge detached, since it was removed from any earlier parent
        // above.
        if (view == null) {
            return this;
        }

        // Check if parent is a frame layout already and the view was wrapped before
        if (view.getParent() instanceof FrameLayout && wrapped && view.getParent() == wrapperFrame) {
            ((FrameLayout) view.getParent()).addView(this);
        }

        // Parent is not FrameLayout (or the view is not wrapped yet)
        else if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            // The position is read before the view is removed, so the wrapping frame can be put
            // back at the same index.
            int index = parent.indexOfChild(view);

            // Detach the view
            ((ViewGroup) view.getParent()).removeView(view);

            FrameLayout frame = new FrameLayout(getContext());
            ViewGroup.LayoutParams originParams = view.getLayoutParams();
            // This is the view's own params object, not a copy; the frame reuses it and the view
            // gets fresh FrameLayout params below.
            ViewGroup.LayoutParams frameParams = originParams;

            int width = originParams.width;
            int height = originParams.height;
            frameParams.width = leftMargin + width + rightMargin;
            frameParams.height = topMargin + height + bottomMargin;

            frame.setLayoutParams(frameParams);
            // The frame takes the view's id, so lookups and parent layout rules that used that id
            // now reach the frame.
            frame.setId(view.getId());

            FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(
                    width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width,
                    height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : height);
            viewParams.leftMargin = leftMargin;
            viewParams.topMargin = topMargin;
            viewParams.rightMargin = rightMargin;
            viewParams.bottomMargin = bottomMargin;

            view.setLayoutParams(viewParams);

            frame.addView(view);
            frame.addView(this);

            parent.addView(frame, index);

            // Once set, later calls whose target sits in this wrapping frame add the badge to that
            // parent instead of wrapping again.
            wrapped = true;
            wrapperFrame = frame;
        }

        // The view has no parent
        else if (view.getParent() == null) {
            // With no parent, the error is only printed and the badge stays detached.
            try {
                throw new UiException("BadgeIcon - View must have a parent");
            } catch (UiException e) {
                e.printStackTrace();
            }
        }

        return this;

    }

    /**
     * Sets the icon gravity
     *
     * @param gravity Gravity.  {@link android.view.Gravity}
     */
    public BadgeIcon setGravity(int gravity) {
        this.gravity = gravity;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;

        setLayoutParams(params);

        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The baseline sits at the centre plus half the font height minus descent. With ascent -11
        // and descent 3 that is centre + 4, which centres the glyphs vertically. The circle's
        // radius is half the measured width, so it fills the view's width.
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;

        // draw circle
        canvas.drawCircle(
                getMeasuredWidth() / 2f,
                getMeasuredHeight() / 2f,
                getMeasuredWidth() / 2,
                circlePaint
        );

        // draw some text
        canvas.drawText(
                text,
                getMeasuredWidth() / 2f,
                (getMeasuredHeight() / 2f) + ((fontHeight / 2f) - fontMetrics.descent),
                textPaint
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size comes only from the layout params set in setSize.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
