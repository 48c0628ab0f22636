/*
 * Shows a day-by-day overview as a ViewPager of OverviewFragment pages, where page position and
 * calendar day are converted through DateUtils.getDayOffset and getCalendarForOffset. selectedDate
 * is the shared state: page changes overwrite it, and the previous and next buttons and the date
 * picker move the pager from it. onCreateView runs onLoadData (views and initial date) and then
 * onRefreshData (adapter and starting page), while every onStart runs onInitialize to attach
 * listeners. An "update_views" local broadcast refreshes the current page only when today is
 * selected, and activity results are forwarded to that page too. Toolbar actions go into the
 * activity's ActionMenuView, chosen from the app version, rating and pro flags.
 */
package com.solvizo.healthmate.overview;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import common.android.core.app.adapter.BasePagerAdapter;
import app.base.App;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.prefs.AppPreferences;
import app.core.text.ChartFormatter;
import app.core.text.DeviceLayoutUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.pickers.date.DatePickerDialog;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.purchases.BillingActivity;
import com.solvizo.healthmate.settings.SettingsActivity;
import com.solvizo.healthmate.util.DateUtils;

import java.util.Calendar;

public class OverviewFragment2 extends BaseFragment {
    View rootView;
    ImageView previousButton, nextButton;
    TitleView dateTitle;
    ViewPager pager;
    Calendar selectedDate;
    DatePagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_overview, container, false);
        getBaseActivity().setToolbarTitleRes(R.string.title_overview);
        getBaseActivity().trackScreen("Overview");
        // onLoadData must come first, since onRefreshData uses pager and selectedDate, which it
        // sets up.
        onLoadData();
        onRefreshData();
        // Unregistering first keeps the same receiver from being registered twice when the view is
        // created again for this fragment.
        LocalBroadcastManager.getInstance(getBaseActivity()).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(getBaseActivity()).registerReceiver(updateReceiver,
                new IntentFilter("update_views"));

        return rootView;

    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only refresh while the selected day is today
            if (!ChartFormatter.isToday(selectedDate.getTimeInMillis())) {
                return;
            }
            onSetupViews();
        }
    };

    @Override
    public void onLoadData() {
        super.onLoadData();
        previousButton = (ImageView) rootView.findViewById(R.id.previous_date);
        nextButton = (ImageView) rootView.findViewById(R.id.next_date);
        dateTitle = (TitleView) rootView.findViewById(R.id.date);
        pager = (ViewPager) rootView.findViewById(R.id.sliding_pager);
        // The pager stays hidden until onRefreshData has set its adapter and starting page.
        pager.setVisibility(View.INVISIBLE);
        pager.setOffscreenPageLimit(1);
        // With saving disabled the pager does not restore its own position; the starting page
        // always comes from selectedDate.
        pager.setSaveEnabled(false);
        // The initial value is today at 23:55:00, and it is kept until a page selection replaces
        // it with that page's calendar.
        selectedDate = Calendar.getInstance();
        selectedDate.set(Calendar.HOUR_OF_DAY, 23);
        selectedDate.set(Calendar.MINUTE, 55);
        selectedDate.set(Calendar.SECOND, 0);
        dateTitle.setText(ChartFormatter.formatDate(getBaseActivity(), selectedDate));
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        // onInitialize runs on every onStart, so the old listener is removed first or each start
        // would add one more.
        if (pageChangeListener != null)
            pager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // selectedDate becomes a new calendar object here, so references to the previous
                // one no longer track the pager.
                selectedDate = DateUtils.getCalendarForOffset(position);
                dateTitle.setText(ChartFormatter.formatDate(getBaseActivity(), selectedDate));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shifts selectedDate in place, then moves the pager. The resulting onPageSelected
                // replaces selectedDate with the page's calendar. If the pager stays put, selectedDate
                // is taken back from the current page.
                selectedDate.add(Calendar.DAY_OF_YEAR, -1);
                pager.setCurrentItem(DateUtils.getDayOffset(selectedDate));
                selectedDate = DateUtils.getCalendarForOffset(pager.getCurrentItem());
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, from offset n the date moves one day forward, and the pager goes to
                // page n+1 if that page exists.
                selectedDate.add(Calendar.DAY_OF_YEAR, 1);
                pager.setCurrentItem(DateUtils.getDayOffset(selectedDate));
                selectedDate = DateUtils.getCalendarForOffset(pager.getCurrentItem());
            }
        });
        dateTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on selectedDate, and the chosen day is written into that same
                // calendar before the pager is moved.
                BaseActivity.showDatePicker(getBaseActivity(), selectedDate, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        ChartFormatter.setDate(selectedDate, year, monthOfYear, dayOfMonth);
                        pager.setCurrentItem(DateUtils.getDayOffset(selectedDate));
                    }
                });
            }
        });
    }


    @Override
    public void onRefreshData() {
        super.onRefreshData();
        // A new adapter is built on each refresh, and the current item is recomputed from
        // selectedDate.
        pagerAdapter = new DatePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(DateUtils.getDayOffset(selectedDate));
        pager.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSetupViews() {
        super.onSetupViews();
        // The adapter is null until onRefreshData has run, and a broadcast arriving earlier is
        // ignored.
        if (pagerAdapter == null) {
            return;
        }
        // getFragmentAt may return null when the page for the selected day has not been created.
        OverviewFragment overviewFragment = (OverviewFragment) pagerAdapter
                .getFragmentAt(DateUtils.getDayOffset(selectedDate));
        if (overviewFragment != null) {
            overviewFragment.onSetupViews();
        }
    }

    private static class DatePagerAdapter extends BasePagerAdapter {

        DatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built only from the millisecond time of its offset's calendar.
            return OverviewFragment.newInstance(DateUtils.getCalendarForOffset(position).getTimeInMillis());
        }

        @Override
        public int getCount() {
            // The page count is the fixed DateUtils.DAYS_UNTIL_END, so offsets from getDayOffset
            // must fall below it.
            return DateUtils.DAYS_UNTIL_END;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pagerAdapter != null) {
            // Once the fragment is detached there is no context, and the result is dropped.
            if (getContext() == null) {
                return;
            }

            // Results reach only the page for selectedDate, not the other pages the pager keeps
            // alive.
            OverviewFragment overviewFragment = (OverviewFragment) pagerAdapter
                    .getFragmentAt(DateUtils.getDayOffset(selectedDate));
            if (overviewFragment != null) {
                overviewFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items go into the activity's ActionMenuView, not the framework menu passed in; clearing
        // it first stops repeated calls from stacking items.
        ActionMenuView actionMenuView = (ActionMenuView) getBaseActivity().findViewById(R.id.action_view);
        actionMenuView.getMenu().clear();
        try {
            PackageInfo pInfo = getBaseActivity().getPackageManager().getPackageInfo(getBaseActivity().getPackageName(), 0);
            int currentVersion = pInfo.versionCode;
            // An upgrade item is shown when App.appVersion is positive and above the installed
            // versionCode; otherwise settings is shown after rating and feedback before. An
            // exception in this block is swallowed and leaves none of these items.
            if (App.appVersion > 0 && App.appVersion > currentVersion) {
                inflater.inflate(R.menu.menu_app_upgrade, actionMenuView.getMenu());
            } else {
                if (AppPreferences.getBoolean("RATING_DONE", false)) {
                    inflater.inflate(R.menu.menu_settings, actionMenuView.getMenu());
                } else {
                    inflater.inflate(R.menu.menu_feedback, actionMenuView.getMenu());
                }
            }
        } catch (Exception e) {

        }

        // Go-pro appears while app_value_1 is false and more than three days (3 × 86,400,000 =
        // 259,200,000 ms) have passed since install.
        if (!AppPreferences.getBoolean("app_value_1", false)) {
            if ((System.currentTimeMillis() - DeviceLayoutUtils.getAppInstallTime((Context) getBaseActivity())) > AlarmManager.INTERVAL_DAY * 3) {
                inflater.inflate(R.menu.menu_go_pro, actionMenuView.getMenu());
            }
        }
        // These items are outside the framework menu, so their clicks are routed to
        // onOptionsItemSelected by hand.
        actionMenuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getContext() == null) {
            return super.onOptionsItemSelected(item);
        }
        try {
            switch (item.getItemId()) {
                case R.id.action_settings:
                    // Results for request 8987 come back through onActivityResult and are
                    // forwarded to the current day's page.
                    startActivityForResult(new Intent(getBaseActivity(), SettingsActivity.class), 8987);
                    break;
                case R.id.action_go_pro:
                    startActivity(new Intent(getBaseActivity(), BillingActivity.class));
                    break;
                case R.id.action_upgrade:
                    try {
                        Uri uri = Uri.parse("market://details?id=" + getContext().getApplicationContext().getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // The store intent starts only if some activity can handle the market URI.
                        if (getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                            startActivity(intent);
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    break;
                case R.id.menu_rate_app:
                    try {
                        Uri uri = Uri.parse("market://details?id=" + getContext().getApplicationContext().getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        App.sendEvent("Rate_Application", "Application", "Overview");
                        if (getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                            startActivity(intent);
                        }
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppPreferences.setBoolean("RATING_DONE", true);
                                if (getBaseActivity() != null) {
                                    getBaseActivity().invalidateOptionsMenu();
                                }
                            }
                        }, 500);
                    } catch (Exception e) {

                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initWithParent(savedInstanceState, this);
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(getBaseActivity()).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are rebuilt on each start; onInitialize removes the old page listener and
        // replaces the click listeners.
        onInitialize();
    }
}
