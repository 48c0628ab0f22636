/*
 * Hosts a three-page pager of recent searches, saved meals and the user's own foods beneath a
 * toolbar search view. onCreate binds the pager and tab strip through onInit, onDelayed shows a
 * hint on the search action, and onStart attaches the page listener that keeps currentPage on the
 * selected tab. Every activity result is handed on to each attached fragment, so the page that
 * started a search or pick receives its result.
 */
package com.solvizo.healthmate.diary.food;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ads.interstitial.InterstitialAds;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.core.tips.factory.OverlayTarget;
import common.android.utils.core.views.overlay.HintOverlay;

import com.android.droidinfinity.commonutilities.widgets.advanced.SearchView;
import com.android.droidinfinity.commonutilities.widgets.view_pager.PagerTabStrip;
import com.solvizo.healthmate.R;

import java.util.List;

public class SearchFoodAndMealActivity extends BaseActivity {
    SearchView searchView;
    ViewPager pager;
    HintOverlay tipGuide;

    /**
     * Index of the selected page, set in onInit and on each page change.
     */
    int currentPage;

    @Override
    public void onInit() {
        super.onInit();
        searchView = findViewById(R.id.search_view);
        searchView.setHistoryType(1);
        pager = findViewById(R.id.search_food_meal_pager);
        pager.setAdapter(
                new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public BaseFragment getItem(int position) {
                        switch (position) {
                            case 0:
                                return SearchFoodFragment.newInstance(position);
                            case 1:
                                return MealListFragment.newInstance(position);
                            case 2:
                                return FoodListFragment.newInstance(position);
                        }
                        return null;
                    }

                    @Override
                    public int getCount() {
                        return 3;
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        switch (position) {
                            case 0:
                                return getString(R.string.title_recent);
                            case 1:
                                return getString(R.string.title_meals);
                            case 2:
                                return getString(R.string.title_my_foods);
                        }
                        return "";
                    }
                });
        // A limit equal to the page count keeps all three page fragments alive, so each stays
        // attached and receives forwarded results.
        pager.setOffscreenPageLimit(pager.getAdapter().getCount());
        ((PagerTabStrip) findViewById(R.id.viewpager_pager_strip)).setViewPager(pager);
        currentPage = pager.getCurrentItem();
    }

    @Override
    public void onDelayed() {
        super.onDelayed();
        try {
            // The hint, keyed tap_search_food, targets the toolbar search action, and tapping it
            // opens the search view; any exception while showing it is caught and ignored.
            tipGuide = HintOverlay.show(getActivity(),
                    OverlayTarget.forToolbarItem(toolbar, R.id.action_search, getString(R.string.search_menu_title), getString(R.string.tip_search_food)),
                    "tap_search_food",
                    new HintOverlay.ShowcaseListener() {
                        @Override
                        public void onTargetClick(HintOverlay overlay) {
                            super.onTargetClick(overlay);
                            searchView.open();
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each fragment sees every result whatever its request code, so each has to check the code
        // itself; a null fragment list is skipped.
        List<Fragment> childList = getSupportFragmentManager().getFragments();
        if (childList != null) {
            for (Fragment fragment : childList) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open hint, then an open search view, before leaving the screen.
        if (tipGuide != null && tipGuide.isShowing()) {
            tipGuide.dismiss(false);
        } else if (searchView.isOpen()) {
            searchView.close();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, SearchFoodAndMealActivity.this);
        setContentView(R.layout.layout_search_food_meal);
        setupToolbar(R.id.app_toolbar, R.string.title_search_food, true);
        onInit();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        InterstitialAds.showInterstitial(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Only onPageSelected acts, storing the newly selected index in currentPage.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }
        });
    }
}
