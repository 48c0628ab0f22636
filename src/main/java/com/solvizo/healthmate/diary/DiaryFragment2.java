/*
 * Shows a diary that pages one day at a time, with a title showing the date, previous/next arrows,
 * a date picker, a floating menu for adding food, activity or water, and a quick-calories dialog.
 * The order of calls is onCreate, which reads an optional "intent_date" argument, then
 * onCreateView, which finds the views, builds the pager and registers the broadcast receiver, then
 * onStart, which wires the listeners through onInitialize. selectedDate is the shared state: the
 * pager, arrows, picker, title and every child lookup read or replace it. Refreshes and activity
 * results are passed down to the DiaryFragment page registered at the selected position.
 */
package com.solvizo.healthmate.diary;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import common.android.core.app.adapter.BasePagerAdapter;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.ui.menu.NoOpMenuListener;
import app.core.tips.factory.OverlayTarget;
import app.core.text.ChartFormatter;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;
import common.android.utils.core.views.overlay.HintOverlay;

import com.android.droidinfinity.commonutilities.widgets.basic.FlatButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.pickers.date.DatePickerDialog;
import com.android.droidinfinity.commonutilities.widgets.selection.FloatingActionMenu;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.diary.activity.SearchActivityActivity;
import com.solvizo.healthmate.diary.food.SearchFoodAndMealActivity;
import com.solvizo.healthmate.diary.water.AddUpdateWaterActivity;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.util.DateUtils;

import java.util.Calendar;

/**
 * The views and adapter are null until onLoadData and onRefreshData run from onCreateView, so
 * onInitialize must not run before the view exists.
 */
public class DiaryFragment2 extends BaseFragment {
    TitleView dateTitle;
    ViewPager datePager;
    ImageView previousDateButton;
    ImageView nextDateButton;
    FloatingActionMenu fabMenu;
    /**
     * Set from arguments in onCreate or defaulted in onLoadData. It is replaced by a new Calendar
     * on each page change, but the arrows and picker change it in place.
     */
    Calendar selectedDate;
    View rootView;

    DiaryPagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Registered for the local "update_views" broadcast in onCreateView and removed in onDestroy.
     * It refreshes only while the selected day is today, so broadcasts are ignored while an
     * earlier or later day is shown.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (!ChartFormatter.isToday(selectedDate.getTimeInMillis()))
                return;

            onSetupViews();
        }
    };

    /**
     * Maps each pager position to one day through DateUtils. getItem builds a DiaryFragment for
     * the millis of that position's date, and DateUtils.getPosition converts back from a date to a
     * position.
     */
    private static class DiaryPagerAdapter extends BasePagerAdapter {
        DiaryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return DiaryFragment.newInstance(DateUtils.getDate(position).getTimeInMillis());
        }

        @Override
        public int getCount() {
            return DateUtils.DAYS_UNTIL_END;
        }
    }

    /**
     * Builds the quick-calories dialog on the activity's shared dialog field. Any exception while
     * building or showing it is caught and dropped, so a failure leaves no dialog and no error.
     */
    private void showQuickCaloriesDialog() {
        if (getBaseActivity() == null)
            return;
        try {
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_quick_calories, null);
            getBaseActivity().dialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
            getBaseActivity().dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            FlatButton addFood = (FlatButton) dialogView.findViewById(R.id.add_food);
            final InputText calories = (InputText) dialogView.findViewById(R.id.calories);
            final Spinner foodType = (Spinner) dialogView.findViewById(R.id.food_type);
            calories.setLabel(getString(R.string.label_calories) + " (" + getString(R.string.label_calorie_unit) + ")");
            foodType.setAdapter(ArrayAdapter.createFromResource(getActivity(), R.array.food_type, R.layout.row_simple_spinner_item));
            // The calendar takes the selected day's fields but keeps the current clock time. As a
            // result, both the preselected meal type and the stored timestamp use the time it is
            // now.
            final Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_YEAR, selectedDate.get(Calendar.DAY_OF_YEAR));
            calendar.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));
            calendar.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
            // Preselect the meal type from the current hour of the day
            if (calendar.get(Calendar.HOUR_OF_DAY) < 11)
                foodType.setSelectedIndex(0);
            else if (calendar.get(Calendar.HOUR_OF_DAY) >= 11 && calendar.get(Calendar.HOUR_OF_DAY) < 16)
                foodType.setSelectedIndex(1);
            else if (calendar.get(Calendar.HOUR_OF_DAY) >= 14 && calendar.get(Calendar.HOUR_OF_DAY) < 19)
                foodType.setSelectedIndex(2);
            else
                foodType.setSelectedIndex(3);
            addFood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity may be gone by the time the button is clicked, so the check is
                    // repeated here.
                    if (getBaseActivity() == null)
                        return;
                    // Both checks show their own feedback through FormValidator. An empty or
                    // non-numeric value leaves the dialog open and saves nothing.
                    if (!FormValidator.checkRequiredFields(getActivity(),
                            new TextView[]{calories}))
                        return;
                    if (!FormValidator.checkValidNumbers(getActivity(), calories))
                        return;
                    DetailedRecord detailedRecord = new DetailedRecord();
                    detailedRecord.setName(getString(R.string.title_quick_calories));
                    detailedRecord.setDescription("");
                    detailedRecord.setServings(1.0F);
                    detailedRecord.setServingUnit(getString(R.string.label_servings));
                    // The entered calorie amount is stored in the record's duration field.
                    // Protein, carbs and fat are set to zero and quickAdd is set to true.
                    detailedRecord.setDuration(TextInputUtils.getFloatValue(calories));
                    detailedRecord.setFoodType(foodType.getSelectedIndex());
                    detailedRecord.setDateTime(calendar.getTimeInMillis());
                    detailedRecord.setProtein(0.0F);
                    detailedRecord.setCarbs(0.0F);
                    detailedRecord.setFat(0.0F);
                    detailedRecord.setQuickAdd(true);
                    // Merge with an existing entry of the same name, type and date
                    DetailedRecord earlierRecord = FoodDiaryDao.find(detailedRecord.getName(), detailedRecord.getFoodType(), detailedRecord.getDateTime());
                    // When an entry exists, the amounts are summed rather than duplicated. For
                    // example, an existing entry of 1 serving and 200 plus a new entry of 150
                    // becomes 2 servings and 350.
                    if (earlierRecord == null)
                        FoodDiaryDao.insert(detailedRecord);
                    else {
                        earlierRecord.setServings(earlierRecord.getServings() + detailedRecord.getServings());
                        earlierRecord.setDuration(earlierRecord.getDuration() + detailedRecord.getDuration());
                        FoodDiaryDao.update(earlierRecord);
                    }
                    // Only the visible day's page is refreshed. A page that has not been created
                    // yet is null and builds its views later.
                    DiaryFragment currentFragment = (DiaryFragment) pagerAdapter.getRegisteredFragment(DateUtils.getPosition(selectedDate));
                    if (currentFragment != null)
                        currentFragment.onSetupViews();
                    TextInputUtils.hideKeyboard(getActivity(), calories);
                    getBaseActivity().dialog.dismiss();
                }
            });
            getBaseActivity().dialog.show();
        } catch (Exception e) {
            //No Op
        }
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        // onInitialize runs on every onStart, so the earlier page listener is removed first.
        // Without this, each restart would stack another listener. The click listeners below are
        // simply replaced on each call.
        if (pageChangeListener != null)
            datePager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                //No Op
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //No Op
            }

            @Override
            public void onPageSelected(int position) {
                // A new Calendar is taken from the position. This replaces whatever object the
                // arrows or picker changed in place, and keeps the title in step with swipes.
                selectedDate = DateUtils.getDate(position);
                dateTitle.setText(ChartFormatter.formatDate(getBaseActivity(), selectedDate));
            }
        };
        datePager.addOnPageChangeListener(pageChangeListener);
        previousDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the date back by one day in place, then selects that page. The resulting
                // page change replaces selectedDate and updates the title.
                selectedDate.add(Calendar.DAY_OF_YEAR, -1);
                datePager.setCurrentItem(DateUtils.getPosition(selectedDate));
            }
        });
        nextDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedDate.add(Calendar.DAY_OF_YEAR, 1);
                datePager.setCurrentItem(DateUtils.getPosition(selectedDate));
            }
        });
        dateTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on selectedDate. The chosen day is written into it in place,
                // and the pager jumps to the matching position.
                BaseActivity.showDatePicker(getBaseActivity(), selectedDate,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                                ChartFormatter.setDate(selectedDate, year, monthOfYear, dayOfMonth);
                                datePager.setCurrentItem(DateUtils.getPosition(selectedDate));
                            }
                        });
            }
        });
        fabMenu.setMenuListener(new NoOpMenuListener() {
            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                // For today, the new entry gets the current time. For any other day, it gets
                // selectedDate itself, which defaults to 23:55 for that day.
                Calendar dateTime;
                if (ChartFormatter.isToday(selectedDate.getTimeInMillis())) {
                    dateTime = Calendar.getInstance();
                } else {
                    dateTime = selectedDate;
                }
                switch (item.getItemId()) {
                    case R.id.add_food:
                        Intent searchActivity = new Intent(getActivity(), SearchFoodAndMealActivity.class);
                        searchActivity.putExtra("intent_date", dateTime);
                        // Food and activity use request code 1 and water uses 8001.
                        // onActivityResult hands each result to the visible page. Every branch
                        // returns false.
                        startActivityForResult(searchActivity, 1);
                        return false;
                    case R.id.add_activity:
                        Intent activitySearchActivity = new Intent(getActivity(), SearchActivityActivity.class);
                        activitySearchActivity.putExtra("intent_date", dateTime);
                        startActivityForResult(activitySearchActivity, 1);
                        return false;
                    case R.id.add_water:
                        Intent searchWater = new Intent(getActivity(), AddUpdateWaterActivity.class);
                        searchWater.putExtra("intent_date", dateTime);
                        startActivityForResult(searchWater, 8001);
                        return false;
                }
                return false;
            }
        });
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        previousDateButton = (ImageView) rootView.findViewById(R.id.previous_date);
        nextDateButton = (ImageView) rootView.findViewById(R.id.next_date);
        dateTitle = (TitleView) rootView.findViewById(R.id.date);
        datePager = (ViewPager) rootView.findViewById(R.id.sliding_pager);
        // The pager stays hidden until onRefreshData sets its adapter and position, so a default
        // first page is not shown before the jump. The offscreen limit of 1 keeps one neighbouring
        // day on each side.
        datePager.setVisibility(View.INVISIBLE);
        datePager.setOffscreenPageLimit(1);
        // selectedDate may already have been set from the "intent_date" argument in onCreate.
        // Otherwise it defaults to today at 23:55:00.
        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
            selectedDate.set(Calendar.HOUR_OF_DAY, 23);
            selectedDate.set(Calendar.MINUTE, 55);
            selectedDate.set(Calendar.SECOND, 0);
        }
        dateTitle.setText(ChartFormatter.formatDate(getBaseActivity(), selectedDate));
        fabMenu = (FloatingActionMenu) rootView.findViewById(R.id.fab_menu);
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        // A new adapter is created on the child fragment manager each time, so the pages belong to
        // this fragment. Setting the current item moves the pager to the selected date's position.
        pagerAdapter = new DiaryPagerAdapter(getChildFragmentManager());
        datePager.setAdapter(pagerAdapter);
        datePager.setCurrentItem(DateUtils.getPosition(selectedDate));
        datePager.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSetupViews() {
        super.onSetupViews();
        if (pagerAdapter == null)
            return;
        DiaryFragment currentFragment = (DiaryFragment) pagerAdapter.getRegisteredFragment(DateUtils.getPosition(selectedDate));
        if (currentFragment != null)
            currentFragment.onSetupViews();
    }

    @Override
    protected void onDelayedLoad() {
        // Shows a one-time style hint over the quick-calories toolbar action under the key
        // "tap_quick_calories", but only when the drawer is closed. Tapping the target opens the
        // dialog. Exceptions are caught and ignored.
        if (getBaseActivity() == null)
            return;
        try {
            if (HealthMateActivity.drawerOpen)
                return;
            ((HealthMateActivity) getBaseActivity()).tipPopup = HintOverlay.show(getBaseActivity(),
                    OverlayTarget.forView(getBaseActivity().findViewById(R.id.action_quick_calories),
                            getString(R.string.title_quick_calories),
                            getString(R.string.tip_quick_calories)),
                    "tap_quick_calories",
                    new HintOverlay.ShowcaseListener() {

                        @Override
                        public void onTargetClick(HintOverlay hintOverlay) {
                            super.onTargetClick(hintOverlay);
                            showQuickCaloriesDialog();
                        }
                    });
        } catch (Exception e) {
            //No op
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onLoadData must run before onRefreshData, because the refresh needs datePager and
        // selectedDate. The "update_views" receiver registered here is passed again in onDestroy when the
        // fragment goes away.
        rootView = inflater.inflate(R.layout.layout_diary, container, false);
        getBaseActivity().setToolbarTitleRes(R.string.title_diary);
        getBaseActivity().trackScreen("Diary");
        onLoadData();
        onRefreshData();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getBaseActivity()).registerReceiver(updateReceiver, new IntentFilter("update_views"));
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pagerAdapter == null)
            return;

        DiaryFragment currentFragment = (DiaryFragment) pagerAdapter.getRegisteredFragment(DateUtils.getPosition(selectedDate));
        if (currentFragment != null)
            currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates into the activity's ActionMenuView instead of the menu that is passed in.
        // Clearing it first stops items from piling up on repeated calls, and its clicks are
        // routed into onOptionsItemSelected.
        ActionMenuView menuView = (ActionMenuView) getBaseActivity().findViewById(R.id.action_view);
        menuView.getMenu().clear();
        inflater.inflate(R.menu.menu_quick_calories, menuView.getMenu());
        menuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @SuppressLint("InflateParams")
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_quick_calories:
                showQuickCaloriesDialog();
                break;
            case R.id.action_trends:
                // The statistics screen receives the currently selected date under the same
                // "intent_date" key.
                Intent intent = new Intent(getActivity(), DiaryStatisticsActivity.class);
                intent.putExtra("intent_date", selectedDate);
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The options menu is turned on so that onCreateOptionsMenu runs. The argument date, when
        // present, takes priority over the default set in onLoadData.
        super.initWithParent(savedInstanceState, this);
        setHasOptionsMenu(true);
        if (getArguments() != null)
            selectedDate = (Calendar) getArguments().getSerializable("intent_date");
    }

    @Override
    public void onDestroy() {
        // This removes the receiver registered in onCreateView, using the same
        // LocalBroadcastManager instance obtained from the activity.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getBaseActivity()).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listeners are rebuilt each time the fragment becomes visible, which relies on the
        // views found in onCreateView.
        onInitialize();
    }
}
