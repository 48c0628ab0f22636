/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout that this scroll view
 * hosts, and draws an accent underline under the current tab. setViewPager registers for page
 * changes and builds the tabs. onPageScrolled slides the underline between neighbouring tabs as
 * the pager moves. onPageSelected marks the chosen tab and scrolls it toward the middle. Tabs are
 * rebuilt only from setViewPager, since no adapter-change listener is registered, so they show the
 * adapter as it was at that call.
 */
package com.android.droidinfinity.commonutilities.widgets.view_pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.text.AppThemeUtils;

/**
 * Scrollable row of tabs titled by the adapter's page titles, bound to a ViewPager: tapping a tab
 * shows its page and an underline follows the current page. A decor view of the pager it sits in,
 * so the pager keeps it when its adapter is replaced.
 */
@ViewPager.DecorView
public class PagerTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Sole child of the scroll view; it holds the tabs in page order, so child index equals page
     * position.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float indicatorHeight;
    private final int tabPadding;
    private ViewPager viewPager;
    private int currentPosition;
    /**
     * Fraction, from 0 to 1, of the way from currentPosition toward the next page during a swipe.
     */
    private float currentOffset;

    public PagerTabStrip(Context context) {
        this(context, null);
    }

    public PagerTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stretches the container to at least the strip's width, so the weight-1 tabs share that
        // width when they fit.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Scroll views skip onDraw by default as ViewGroups; without this the underline is never
        // drawn.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // These are the FrameLayout-style LayoutParams that HorizontalScrollView inherits.
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        indicatorPaint.setColor(AppThemeUtils.getAccentColor(context));
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) this.viewPager.removeOnPageChangeListener(this);
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPosition = viewPager.getCurrentItem();
        // Resets the offset so the underline starts exactly under the current tab rather than
        // part-way through a previous swipe.
        currentOffset = 0f;
        populateTabs();
    }

    private void populateTabs() {
        // Clears the old tabs so repeated setViewPager calls don't add duplicates.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Final copy of the index for the click listener below.
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A page without a title gets an empty tab, keeping child index equal to page
            // position.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTypeface(AppThemeUtils.getBoldTypeface(getContext()));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1: the tabs split the container's width equally.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        updateSelection();
    }

    private void updateSelection() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Only the current tab is marked selected, so text colours that depend on the selected
            // state follow the page.
            tabsContainer.getChildAt(i).setSelected(i == currentPosition);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing to underline when there are no tabs or the position lies past the last tab.
        if (tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) return;
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft(), right = tab.getRight();
        // Moves linearly toward the next tab. For example, a tab at 0–100 and a next tab at
        // 100–250 with offset 0.5 give an underline from 50 to 175.
        if (currentOffset > 0f && currentPosition + 1 < tabsContainer.getChildCount()) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // A bar indicatorHeight tall along the bottom edge.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager reports the left page of the pair being scrolled plus the fraction toward the
        // next one.
        currentPosition = position;
        currentOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        currentOffset = 0f;
        updateSelection();
        View tab = tabsContainer.getChildAt(position);
        // Scrolls so the tab is centred. For example, strip width 400 with a tab at left 500 and
        // width 100 gives scrollX 350; HorizontalScrollView clamps this to its scroll range.
        // getChildAt gives null for a position with no tab.
        if (tab != null) smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
