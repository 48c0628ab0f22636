/*
 * Draws one dot per page of the bound pager, each dot centred in a cell four radii wide, with the
 * whole row centred in the view and the current page's dot in the accent paint. setViewPager
 * registers this view for page and adapter changes and copies the page count and current item from
 * the pager. Later selections and adapter swaps update those two fields and redraw. count sets
 * both the measured width and the number of circles drawn.
 */
package com.android.droidinfinity.commonutilities.widgets.view_pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import app.core.text.AppThemeUtils;

/**
 * Row of page dots under a ViewPager; the dot of the current page is drawn in the accent colour.
 */
public class PagerIndicator extends View implements androidx.viewpager.widget.ViewPager.OnPageChangeListener,
        androidx.viewpager.widget.ViewPager.OnAdapterChangeListener {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels (4dp); every size below is derived from it.
     */
    private final float radius;
    private androidx.viewpager.widget.ViewPager viewPager;
    /**
     * Number of dots: 0 while the pager has no adapter.
     */
    private int count;
    /**
     * Page whose dot uses selectedPaint.
     */
    private int current;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts 4dp to pixels for the current screen density, so dots stay the same physical
        // size on every screen.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        dotPaint.setColor(Color.LTGRAY);
        selectedPaint.setColor(AppThemeUtils.getAccentColor(context));
    }

    public void setViewPager(androidx.viewpager.widget.ViewPager viewPager) {
        // Detaches from the previous pager so its page changes stop moving this indicator.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
            this.viewPager.removeOnAdapterChangeListener(this);
        }
        this.viewPager = viewPager;
        // viewPager must be non-null: it is dereferenced here without a check.
        viewPager.addOnPageChangeListener(this);
        viewPager.addOnAdapterChangeListener(this);
        count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        current = viewPager.getCurrentItem();
        // The measured width depends on count, so a new layout is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes 4 * radius: one diameter for the dot and one for the gap. For example, 3
        // pages at radius 10px give 120px plus padding, and the height is 40px plus padding;
        // resolveSize keeps the result within the parent's measure spec.
        int width = (int) (count * radius * 4 + getPaddingLeft() + getPaddingRight());
        int height = (int) (radius * 4 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centre of the first dot: the row of cells is centred, then moved half a cell (2 *
        // radius) in. For example, width 200, 3 dots and radius 10 give (200 - 120) / 2 + 20 = 60,
        // so the centres are 60, 100 and 140.
        float start = (getWidth() - count * radius * 4) / 2f + radius * 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * radius * 4, cy, radius, i == current ? selectedPaint : dotPaint);
        }
    }

    /**
     * Scroll progress is ignored, so the highlight jumps at selection instead of sliding.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAdapterChanged(@NonNull androidx.viewpager.widget.ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
        // A removed adapter leaves no dots; the new adapter's count and the pager's item are
        // re-read because both may have changed.
        count = newAdapter == null ? 0 : newAdapter.getCount();
        current = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }
}
