/*
 * Runs the app's main screen: a drawer layout with an expandable navigation menu on the start
 * side, a reminder list on the end side, and a frame that shows one fragment at a time. Menu picks
 * go through selectMenu and changeMenu into showFragment, which either replaces the fragment and
 * records currentMenuId, or launches another screen, app, store page or dialog and leaves the
 * shown fragment alone. onCreate sets up the toolbar and views, builds the menu and picks the
 * first entry from saved state, intent extras or the overview default; every onStart then runs
 * onRefresh for listeners and onLoad for the drawer header and reminders. Reminders are built off
 * the main thread by ReminderLoadTask from today's due reminders, diary, goal, weight and water
 * data, and the result is kept in reminders, which the reminder click handler and onDelayed read.
 * The exit prompt and the premium prompt are both gated by a stored timestamp and a random draw.
 */
package com.solvizo.healthmate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;

import androidx.appcompat.widget.ActionMenuView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.common.lib.adapter.NavigationAdapter;
import app.base.App;
import app.base.BaseActivity;
import app.dialog.DialogBuilder;
import app.dialog.RateAppDialog;
import app.dialog.ShareDialogs;
import app.ui.menu.RecyclerItemClickListener;
import app.navigation.NavigationItem;
import app.navigation.NavigationSubItem;
import app.prefs.AppPreferences;
import com.app.common.lib.share.text.ShareHelper;
import app.core.text.DeviceLayoutUtils;
import app.core.text.RandomUtils;
import app.core.text.TextInputUtils;
import app.ui.decoration.SpacingDecoration;
import app.core.tips.factory.OverlayTarget;
import common.android.utils.core.views.overlay.HintOverlay;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.android.droidinfinity.commonutilities.feedback.FeedbackActivity;
import com.android.droidinfinity.commonutilities.widgets.advanced.CircularImageView;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.drawable.NotificationAlertIcon;
import com.android.droidinfinity.commonutilities.widgets.layout.EmptyStateLayout;
import com.android.droidinfinity.commonutilities.widgets.progress.ProgressView;
import com.solvizo.healthmate.adapter.NotificationAdapter;
import com.solvizo.healthmate.blog.BlogFragment;
import com.solvizo.healthmate.tags.TagsFragment;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.dao2.GoalDao;
import com.solvizo.healthmate.dao2.ProfileDao;
import com.solvizo.healthmate.dao2.ReminderDao;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.dao2.WaterIntakeDao;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.diary.DiaryFragment2;
import com.solvizo.healthmate.goals.GoalsFragment;
import com.solvizo.healthmate.goals.targets.DailyGoals;
import com.solvizo.healthmate.health.heart_rate.HeartRateFragment;
import com.solvizo.healthmate.health.sleep.SleepFragment;
import com.solvizo.healthmate.health.weight.WeightTrackerFragment;
import com.solvizo.healthmate.health_tools.calculator.ResultFragment;
import com.solvizo.healthmate.health_tools.notes.NotesFragment;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.MealEntry;
import com.solvizo.healthmate.model2.BodyMeasurement;
import com.solvizo.healthmate.model2.MealEntry2;
import com.solvizo.healthmate.model2.SessionRecord;
import com.solvizo.healthmate.model2.SleepSchedule;
import com.solvizo.healthmate.model.goal.Message2;
import com.solvizo.healthmate.model.goal.Nutrition;
import com.solvizo.healthmate.model.goal.WaterLog;
import com.solvizo.healthmate.model.goal.WeightGoal;
import com.solvizo.healthmate.overview.OverviewFragment2;
import com.solvizo.healthmate.util.NavigationMenu;
import com.solvizo.healthmate.util.UnitConverter;
import com.solvizo.healthmate.profile.UpdateUserActivity;
import com.solvizo.healthmate.purchases.BillingActivity;
import com.solvizo.healthmate.purchases.PremiumFeaturesActivity;
import com.solvizo.healthmate.settings.ReminderSettingsFragment;
import com.solvizo.healthmate.settings.SettingsActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HealthMateActivity extends BaseActivity {
    /**
     * headerView is inflated in onInit and attached as the navigation list header; goProFooter is
     * shown or hidden in onLoad by the premium flags.
     */
    View headerView, goProFooter;
    DrawerLayout drawerLayout;
    ExpandableListView navigationList;
    private RecyclerView reminderList;
    public ProgressView progressView;
    public HintOverlay tipPopup;
    CircularImageView profileImage;
    private NavigationAdapter navigationAdapter;
    private NotificationAlertIcon notificationIcon;
    /**
     * Static, so its value is shared by every instance of this activity. The drawer listener
     * writes it only while a menu pick is waiting for the drawer to close, and onDelayed reads it
     * to skip the reminders tip.
     */
    public static boolean drawerOpen = false;
    /**
     * Set only by ReminderLoadTask.onPostExecute, so it stays null until the first load finishes.
     * The reminder click handler indexes it by adapter position, so it must be the same list the
     * adapter was given.
     */
    private List<Message2> reminders;
    /**
     * Stays -1 until a fragment is placed. Only fragment-producing menu ids are written here, it
     * is saved in onSaveInstanceState, and changeMenu compares against it to skip picking the
     * entry already shown.
     */
    private int currentMenuId = -1;
    /**
     * The click listeners in onRefresh index this list by group and child position, so it must be
     * the same list the NavigationAdapter was built with.
     */
    private ArrayList<NavigationItem> groups;

    private void closeNavigationDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Builds the menu data and adapter, then expands the tools group. The adapter's callback
     * closes the start drawer and defers the actual menu switch to a one-shot drawer listener.
     */
    private void setupNavigationMenu() {
        groups = NavigationMenu.buildNavigationItems();
        navigationAdapter = new NavigationAdapter(this, groups, new NavigationAdapter.OnMenuSelectedListener() {
            @Override
            public void onMenuSelected(final int menuId) {
                closeNavigationDrawer();
                // Switch the content only once the drawer has finished closing
                drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        drawerOpen = true;
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // drawerOpen is reset here, so it is only true between the drawer
                        // reopening and the next full close while this listener is registered.
                        drawerOpen = false;
                        selectMenu(menuId);
                        // The listener removes itself after one close. Without this, each later
                        // close of the drawer would replay every earlier pick.
                        drawerLayout.removeDrawerListener(this);
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {
                    }
                });
            }
        });
        navigationList.setAdapter(navigationAdapter);
        // Expands only the first group whose id is group_tools; if no group matches, every group
        // stays collapsed.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getId() == R.id.group_tools) {
                navigationList.expandGroup(i);
                break;
            }
        }
    }

    /**
     * Can open the premium features screen at startup. It returns early when app_value_1 is true,
     * or when less than 86,400,000 ms (24 hours) have passed since rate_dialog_last_shown, a key
     * that showExitPrompt reads too.
     */
    private void maybeShowPremiumPrompt() {
        if (AppPreferences.getBoolean("app_value_1", false)) return;
        if ((System.currentTimeMillis() - AppPreferences
                .getLong("rate_dialog_last_shown", 0L)) < 86400000L) return;
        int random = RandomUtils.randomInt(1000);
        // Opens only for a positive multiple of 11. For example, 22 or 990 opens the screen, while
        // 0 and 23 do not.
        if (random > 0 && random % 11 == 0) {
            // The timestamp is written before the screen opens, so both this prompt and the exit
            // prompt stay quiet for the next 24 hours.
            AppPreferences.putLong("rate_dialog_last_shown", System.currentTimeMillis());
            startActivity(new Intent(getActivity(), PremiumFeaturesActivity.class));
        }
    }

    private void showExitPrompt() {
        // Finishes at once if the app was installed less than 3,600,000 ms (one hour) ago,
        // according to DeviceLayoutUtils.getAppInstallTime.
        if ((System.currentTimeMillis() - DeviceLayoutUtils.getAppInstallTime(getApplicationContext())) < 3600000L) {
            finish();
            return;
        }
        if ((System.currentTimeMillis() - AppPreferences
                .getLong("rate_dialog_last_shown", 0L)) < 86400000L) {
            finish();
            return;
        }
        // Occasionally ask for a rating or a share instead of exiting right away
        int random = RandomUtils.randomInt(1000);
        // 0 is a multiple of every divisor tested below, so without this check a 0 would always
        // open the rate dialog.
        if (random == 0) {
            finish();
            return;
        }
        // The order of the tests decides overlapping draws. 91 (7 × 13) opens the rate dialog, 221
        // (13 × 17) takes the 13 branch, and 34 takes the 17 branch. In all three cases the
        // activity stays open, and finish is not called here.
        if (random % 7 == 0) {
            RateAppDialog.showRateAppDialog(this, true);
        } else if (random % 13 == 0) {
            // The share dialog gets mode 1 when ShareDialogs' install check passes and mode 2 when
            // it does not. The 17 branch always uses mode 2.
            if (ShareDialogs.isWhatsAppInstalled(this)) {
                ShareDialogs.showShareDialog(this, 1, getString(R.string.info_share_health_mate), true);
            } else {
                ShareDialogs.showShareDialog(this, 2, getString(R.string.info_share_health_mate), true);
            }
        } else if (random % 17 == 0) {
            ShareDialogs.showShareDialog(this, 2, getString(R.string.info_share_health_mate), true);
        } else {
            finish();
        }
    }

    /**
     * Builds an intent that onCreate reads: switch_menu asks it to open selected_menu_id. setFlags
     * replaces any flags the intent already had, leaving only the exclude-from-recents flag.
     */
    public static Intent newIntent(Context context, int menuId) {
        Intent intent = new Intent(context, HealthMateActivity.class);
        intent.putExtra("switch_menu", true);
        intent.putExtra("selected_menu_id", menuId);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    private void changeMenu(int menuId, Bundle data) {
        // Picking the id already shown does nothing, and any data passed with it is dropped.
        // Action entries never update currentMenuId, so they can be picked again and again.
        if (currentMenuId == menuId) return;
        showFragment(menuId, data);
    }

    private void showFragment(int menuId, Bundle data) {
        Fragment fragment;
        // Each fragment entry creates a new fragment instance. Action entries start something else
        // and leave fragment null, so only the block after the switch changes what is shown.
        switch (menuId) {
            case R.id.navigation_overview: {
                fragment = new OverviewFragment2();
                break;
            }
            case R.id.navigation_diary: {
                fragment = new DiaryFragment2();
                break;
            }
            case R.id.navigation_tags: {
                fragment = new TagsFragment();
                break;
            }
            case R.id.navigation_blog: {
                fragment = new BlogFragment();
                break;
            }
            case R.id.navigation_home_workouts: {
                fragment = null;
                try {
                    if (NavigationMenu.isHomeWorkoutsInstalled()) {
                        try {
                            PackageManager manager = getActivity().getPackageManager();
                            manager.getPackageInfo(
                                    "com.solvizo.homeworkouts", PackageManager.GET_ACTIVITIES);
                            Intent appStart = manager.getLaunchIntentForPackage("com.solvizo.homeworkouts");
                            startActivity(appStart);
                        } catch (Exception ignored) {
                            Uri mUri = Uri.parse("market://details?id=com.solvizo.homeworkouts&referrer=utm_source%3DHealthMate");
                            startActivity(new Intent(Intent.ACTION_VIEW, mUri));
                        }
                    } else {
                        // The dialog is stored on the activity so its button handler can dismiss
                        // it after opening the store page.
                        getActivity().dialog = DialogBuilder.showConfirm(
                                getActivity(), getString(R.string.label_home_workouts), getString(R.string.info_install_external_app),
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Uri mUri = Uri.parse("market://details?id=com.solvizo.homeworkouts&referrer=utm_source%3DHealthMate");
                                        Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                                        startActivity(mIntent);
                                        if (getActivity().dialog != null) {
                                            getActivity().dialog.dismiss();
                                        }
                                    }
                                }
                        );
                    }
                } catch (Exception ignored) {
                    Uri mUri = Uri.parse("https://play.google.com/store/apps/details?id=com.solvizo.homeworkouts&referrer=utm_source%3DHealthMate");
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                    startActivity(mIntent);
                }
                break;
            }
            // Same launch, confirm and store fallback sequence as the entry above, for a different
            // package.
            case R.id.navigation_weight_loss_coach: {
                fragment = null;
                try {
                    if (NavigationMenu.isWeightLossCoachInstalled()) {
                        try {
                            PackageManager manager = getActivity().getPackageManager();
                            manager.getPackageInfo(
                                    "com.droidinfinity.weightlosscoach", PackageManager.GET_ACTIVITIES);
                            Intent appStart = manager.getLaunchIntentForPackage("com.droidinfinity.weightlosscoach");
                            startActivity(appStart);
                        } catch (Exception ignored) {
                            Uri mUri = Uri.parse("market://details?id=com.droidinfinity.weightlosscoach&referrer=utm_source%3DHealthMate");
                            startActivity(new Intent(Intent.ACTION_VIEW, mUri));
                        }
                    } else {
                        getActivity().dialog = DialogBuilder.showConfirm(
                                getActivity(), getString(R.string.title_weight_loss_coach),
                                getString(R.string.info_install_external_app),
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Uri mUri = Uri.parse("market://details?id=com.droidinfinity.weightlosscoach&referrer=utm_source%3DHealthMate");
                                        Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                                        startActivity(mIntent);
                                        if (getActivity().dialog != null) {
                                            getActivity().dialog.dismiss();
                                        }
                                    }
                                }
                        );
                    }
                } catch (Exception ignored) {
                    Uri mUri = Uri.parse("https://play.google.com/store/apps/details?id=com.droidinfinity.weightlosscoach&referrer=utm_source%3DHealthMate");
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                    startActivity(mIntent);
                }
                break;
            }
            // Same sequence again, except that this block calls getPackageManager and dialog on
            // this activity directly instead of through getActivity().
            case R.id.navigation_compare_me: {
                fragment = null;
                try {
                    if (NavigationMenu.isCompareAppInstalled()) {
                        try {
                            PackageManager manager = getPackageManager();
                            manager.getPackageInfo(
                                    "com.droidinfinity.compareapp", PackageManager.GET_ACTIVITIES);
                            Intent appStart = manager.getLaunchIntentForPackage("com.droidinfinity.compareapp");
                            startActivity(appStart);
                        } catch (Exception ignored) {
                            Uri mUri = Uri.parse("market://details?id=com.droidinfinity.compareapp&referrer=utm_source%3DHealthMate");
                            startActivity(new Intent(Intent.ACTION_VIEW, mUri));
                        }
                    } else {
                        dialog = DialogBuilder.showConfirm(
                                this, getString(R.string.title_compare_me), getString(R.string.info_install_external_app),
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Uri mUri = Uri.parse("market://details?id=com.droidinfinity.compareapp&referrer=utm_source%3DHealthMate");
                                        Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                                        startActivity(mIntent);
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                }
                        );
                    }
                } catch (Exception ignored) {
                    Uri mUri = Uri.parse("https://play.google.com/store/apps/details?id=com.droidinfinity.compareapp&referrer=utm_source%3DHealthMate");
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                    startActivity(mIntent);
                }
                break;
            }

            case R.id.navigation_reminders: {
                fragment = new ReminderSettingsFragment();
                break;
            }
            case R.id.navigation_weight_tracker: {
                fragment = new WeightTrackerFragment();
                break;
            }
            case R.id.navigation_goals: {
                fragment = new GoalsFragment();
                break;
            }
            case R.id.navigation_heart_rate: {
                fragment = new HeartRateFragment();
                break;
            }
            case R.id.navigation_sleep: {
                fragment = new SleepFragment();
                break;
            }
            case R.id.navigation_health_calculator: {
                fragment = new ResultFragment();
                break;
            }
            case R.id.navigation_notes: {
                fragment = new NotesFragment();
                break;
            }
            // Opens this app's own store page. The analytics event is always sent, but the intent
            // starts only when queryIntentActivities finds at least one handler; otherwise the tap
            // does nothing visible.
            case R.id.navigation_rate_app: {
                Uri mUri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                App.sendEvent("Rate_Application", "Application","Overview");
                if (getPackageManager().queryIntentActivities(mIntent, 0).size() > 0) {
                    startActivity(mIntent);
                }
                fragment = null;
                break;
            }
            case R.id.navigation_feedback: {
                Intent intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                fragment = null;
                break;
            }
            case R.id.navigation_share: {
                ShareHelper.shareText(HealthMateActivity.this, getString(R.string.info_share_health_mate));
                App.sendEvent("Application", "Share", "Overview");
                fragment = null;
                break;
            }
            // onActivityResult recreates the activity when this request code returns
            // RESULT_FIRST_USER.
            case R.id.navigation_settings: {
                startActivityForResult(new Intent(this, SettingsActivity.class),
                        8987);
                fragment = null;
                break;
            }
            case R.id.navigation_purchase: {
                Intent intent = new Intent(this, BillingActivity.class);
                startActivity(intent);
                fragment = null;
                break;
            }
            // Exit goes through the same prompt as the back button, which may finish the activity
            // or show a dialog instead.
            case R.id.navigation_exit: {
                showExitPrompt();
                fragment = null;
                break;
            }
            // Unknown ids, including -1, fall through here and change nothing.
            default: {
                fragment = null;
                break;
            }
        }
        if (fragment != null) {
            try {
                // Clears the action views that the previous fragment may have added to the
                // toolbar, so they do not stay visible on top of the new one.
                ActionMenuView actionMenu = (ActionMenuView) findViewById(R.id.action_view);
                actionMenu.removeAllViews();
                // currentMenuId is updated before the transaction is built, so a later call with
                // the same id is ignored by changeMenu.
                currentMenuId = menuId;
                // Arguments are attached only when the caller passed data; selectMenu always
                // passes null.
                if (data != null) {
                    fragment.setArguments(data);
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, fragment);
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.commit();
            } catch (Exception e) {
                // Any failure while swapping the fragment shows a general error dialog instead of
                // crashing.
                dialog = DialogBuilder.showMessage(this, getString(R.string.error_general));
            }
        }
    }

    /**
     * Switches without arguments; the drawer listener, the navigation list and the back button all
     * use this.
     */
    private void selectMenu(int id) {
        changeMenu(id, null);
    }

    /**
     * Looks up the views, inflates the drawer header with no parent and adds it to the navigation
     * list, then prepares the reminder RecyclerView. onCreate runs this before setupNavigationMenu
     * sets the adapter, so the header is already in place when the menu is built.
     */
    @Override
    @SuppressLint("InflateParams")
    public void onInit() {
        super.onInit();

        progressView = (ProgressView) findViewById(R.id.progress_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationList = findViewById(R.id.navigation_view);
        headerView = LayoutInflater.from(this).inflate(R.layout.header_navigation_drawer, null);
        navigationList.addHeaderView(headerView);

        goProFooter = findViewById(R.id.go_pro_footer);
        profileImage = headerView.findViewById(R.id.profile_picture);

        reminderList = (RecyclerView) findViewById(R.id.reminder_list);
        // setHasFixedSize tells RecyclerView that adapter changes do not resize the list itself,
        // so it can skip a full layout pass when items change.
        reminderList.setHasFixedSize(true);
        reminderList.setLayoutManager(new LinearLayoutManager(this));
        reminderList.addItemDecoration(new SpacingDecoration(this,
                R.dimen.utils_layout_recycler_view_margin));
        notificationIcon = (NotificationAlertIcon) findViewById(R.id.notification_icon);
    }

    /**
     * Refreshes the drawer header from stored data and then schedules a reminder reload. It runs
     * on every onStart, so edits made in other screens show up on return.
     */
    @Override
    public void onLoad() {
        super.onLoad();

        // Both flags must be true to hide the go-pro footer and show the crown. If either one is
        // false, the footer shows and the crown is hidden.
        if (AppPreferences.getBoolean("common_value_1", false)
                && AppPreferences.getBoolean("app_value_1", false)) {
            goProFooter.setVisibility(View.GONE);
            headerView.findViewById(R.id.crown).setVisibility(View.VISIBLE);
        } else {
            goProFooter.setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.crown).setVisibility(View.GONE);
        }
        try {
            // The profile's title becomes the user name. Any exception in this block, such as a
            // missing profile, is only printed, and loadReminders below still runs.
            MealEntry meal = ProfileDao.getProfile();
            ((TitleView) headerView.findViewById(R.id.user_name)).setText(meal.getTitle());
            String message = null;
            LabelView label = headerView.findViewById(R.id.description);
            ExerciseStats exerciseStats = UserDetailsDao.getUserDetails();
            // When reps is 0 the header shows the boy picture with the male label, otherwise the
            // girl picture with the female label. sets is printed first, for example "30, "
            // followed by the label.
            if (exerciseStats.reps == 0) {
                profileImage.setImageResource(R.drawable.boy);
                message = exerciseStats.sets + ", " + getString(R.string.label_male);
            } else {
                profileImage.setImageResource(R.drawable.girl);
                message = exerciseStats.sets + ", " + getString(R.string.label_female);
            }
            label.setText(message);

            // The tag holds a file path for a custom profile picture. When it is null, the
            // drawable chosen above stays.
            if (meal.getTag() != null) {
                Uri uri = Uri.fromFile(new File(meal.tag));
                // Glide caches by key, and the signature adds the profile timestamp to that key. A
                // new picture saved under the same path is therefore loaded again instead of being
                // served from the cache.
                RequestOptions options = new RequestOptions().signature(new ObjectKey(meal.timestamp));
                RequestBuilder<Drawable> request = Glide.with(this).load(uri);
                // Glide shows a half-size version of the image while the full one loads.
                request.thumbnail(0.5f);
                request.apply(options);
                request.into(profileImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadReminders();
    }

    /**
     * Shows the explore tip anchored on the toolbar under the key tap_explore_more; dismissing it
     * opens the start drawer.
     */
    @Override
    public void onDelayed() {
        super.onDelayed();
        try {
            tipPopup = HintOverlay.show(getActivity(), OverlayTarget.create(toolbar, getString(R.string.title_health_mate),
                    getString(R.string.tip_explore)), "tap_explore_more", new HintOverlay.ShowcaseListener() {
                @Override
                public void onDismiss(HintOverlay showcaseView) {
                    super.onDismiss(showcaseView);
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });
            // The reminders tip is considered only when tap_explore_more is stored as true, at
            // least one reminder is loaded, the overview is showing and the drawer is not open.
            // Dismissing it opens the end drawer with the reminder list. Any exception, for
            // example reminders still being null before the first load, is swallowed and no
            // reminders tip is shown.
            if (AppPreferences.getBoolean("tap_explore_more", false) && reminders.size() > 0) {
                if (currentMenuId == R.id.navigation_overview) {
                    if (drawerOpen) {
                        return;
                    }
                    tipPopup = HintOverlay.show(getActivity(), OverlayTarget.create((View) findViewById(R.id.notification_icon), getString(R.string.title_reminder),
                            getString(R.string.tip_upcoming_reminders)), "tap_upcoming_reminders", new HintOverlay.ShowcaseListener() {
                        @Override
                        public void onDismiss(HintOverlay showcaseView) {
                            super.onDismiss(showcaseView);
                            drawerLayout.openDrawer(GravityCompat.END);
                        }
                    });
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the reminder list items in the background and then puts them into the drawer. It
     * holds only weak references to the activity and list, so a running task does not keep a
     * destroyed activity in memory.
     */
    private static class ReminderLoadTask extends AsyncTask<Void, Void, Boolean> {
        WeakReference<BaseActivity> activityRef;
        WeakReference<RecyclerView> recyclerRef;
        List<Message2> items;

        ReminderLoadTask(BaseActivity activity, RecyclerView recyclerView) {
            activityRef = new WeakReference<>(activity);
            recyclerRef = new WeakReference<>(recyclerView);
            items = new ArrayList<>();
        }

        /**
         * For each reminder due today it builds one Message2 item: the id is the reminder's start
         * hour, the footer joins two zero-padded numbers (7 and 5 give "07 : 05"), and the start
         * hour picks the kind (2 meal, 1 weight, 3 water). Other start hours get only the id,
         * footer and payload. An exception stops the loop but keeps the items already added. The
         * returned value is always null, and onPostExecute does not read it.
         */
        protected Boolean doInBackground(Void... voidArr) {
            try {
                Context context = activityRef.get();
                boolean waterReminderAdded = false;
                List<SleepSchedule> reminderSchedules = ReminderDao.getDueToday();
                for (SleepSchedule reminder : reminderSchedules) {
                    Message2 alertItem = new Message2();
                    alertItem.setId(reminder.getStartHour());
                    alertItem.setFooter(String.format(Locale.getDefault(), "%02d", reminder.getDayOfWeek()) + " : " +
                            String.format(Locale.getDefault(), "%02d", reminder.getSnoozeCount()));
                    switch (reminder.getStartHour()) {
                        case 2: {
                            // Sums getDuration over today's diary records whose getRepeats equals
                            // this reminder's end hour, giving the calories already logged for
                            // that meal slot.
                            float actualCalorie = 0;
                            List<DetailedRecord> records = FoodDiaryDao.getByDate(System.currentTimeMillis());
                            for (DetailedRecord record : records) {
                                if (record.getRepeats() == reminder.getEndHour()) {
                                    actualCalorie += record.getDuration();
                                }
                            }
                            // Uses the latest goal of type 4, stored as JSON, as the daily
                            // nutrition goal. When there is none it falls back to a goal computed
                            // by DailyGoals.
                            SessionRecord goalRecord = GoalDao.getLatestGoal(4, System.currentTimeMillis());
                            Nutrition macroGoals;
                            if (goalRecord != null) {
                                Type type = new TypeToken<Nutrition>() {
                                }.getType();
                                macroGoals = new Gson().fromJson(goalRecord.getLabel(), type);
                            } else {
                                macroGoals = DailyGoals.computeMacroGoals(System.currentTimeMillis());
                            }
                            // The body stays as the placeholder string when the end hour is not 0,
                            // 1, 2 or 3.
                            String body = context.getString(R.string.string_placeholder);
                            int mealCalorie = macroGoals.getCalories();
                            // Suggested calorie range per meal as a share of the daily goal
                            switch (reminder.getEndHour()) {
                                case 0: {
                                    alertItem.setTitle(context.getString(R.string.label_breakfast));
                                    // With a 2000 calorie goal, breakfast shows 500 - 700, lunch
                                    // 600 - 800, dinner 800 - 1100 and snacks 0 - 400. Each bound
                                    // is rounded with Math.round.
                                    body = Math.round(mealCalorie * 0.25f) + " - " + Math.round(mealCalorie * 0.35f)
                                            + " " + context.getString(R.string.label_calorie_unit);
                                    break;
                                }
                                case 1: {
                                    alertItem.setTitle(context.getString(R.string.label_lunch));
                                    body = Math.round(mealCalorie * 0.3f) + " - " + Math.round(mealCalorie * 0.4f)
                                            + " " + context.getString(R.string.label_calorie_unit);
                                    break;
                                }
                                case 3: {
                                    alertItem.setTitle(context.getString(R.string.label_dinner));
                                    body = Math.round(mealCalorie * 0.4f) + " - " + Math.round(mealCalorie * 0.55f)
                                            + " " + context.getString(R.string.label_calorie_unit);
                                    break;
                                }
                                case 2: {
                                    alertItem.setTitle(context.getString(R.string.label_snacks));
                                    body = 0 + " - " + Math.round(mealCalorie * 0.2f)
                                            + " " + context.getString(R.string.label_calorie_unit);
                                    break;
                                }
                            }
                            alertItem.setBody(body);
                            // The logged total is cut to an int before formatting, so 512.8 is
                            // shown as 512.
                            alertItem.setUrl(TextInputUtils.formatDecimal((int) actualCalorie) + " " + context.getString(R.string.label_calorie_unit));
                            break;
                        }
                        // Body is the last weight logged before now, and url is the target weight.
                        // When no weight has been logged, neither is set and the item shows only
                        // its title and footer.
                        case 1: {
                            alertItem.setTitle(context.getString(R.string.title_weight));
                            MealEntry2 lastMeasure = WeightTrackerDao.getLastBefore(System.currentTimeMillis());
                            // The preferred unit index selects the label from R.array.weight_unit.
                            // The conversions below treat index 0 as kilograms and any other index
                            // as pounds.
                            int unitIndex = AppPreferences.getInt("default_weight_unit", 0);
                            String[] unitList = context.getResources()
                                    .getStringArray(R.array.weight_unit);
                            if (lastMeasure != null) {
                                SessionRecord goalRecord = GoalDao.getLatestGoal(
                                        AppPreferences.getInt("weight_goal_type", 1),
                                        System.currentTimeMillis());
                                String actualWeight;
                                // The stored weight is converted only when its unit (getServings)
                                // differs from the preferred one. For example, a value stored in
                                // the other unit with preference 0 goes through lbToKg.
                                if (unitIndex != lastMeasure.getServings()) {
                                    if (unitIndex == 0) {
                                        actualWeight = TextInputUtils.formatDecimal(UnitConverter.lbToKg(lastMeasure.getCalories())) + " " + unitList[unitIndex];
                                    } else {
                                        actualWeight = TextInputUtils.formatDecimal(UnitConverter.kgToLb(lastMeasure.getCalories())) + " " + unitList[unitIndex];
                                    }
                                } else {
                                    actualWeight = TextInputUtils.formatDecimal(lastMeasure.getCalories()) + " " + unitList[unitIndex];
                                }
                                alertItem.setBody(actualWeight);
                                // The not-set text stays when there is no goal, or when the goal's
                                // date has already passed.
                                String targetWeight = context.getString(R.string.error_goal_not_set);
                                if (goalRecord != null) {
                                    Type type = new TypeToken<WeightGoal>() {
                                    }.getType();
                                    WeightGoal weightGoal = new Gson().fromJson(goalRecord.getLabel(), type);
                                    if (System.currentTimeMillis() <= weightGoal.getGoalDate()) {
                                        if (unitIndex != weightGoal.getWeightUnit()) {
                                            if (unitIndex == 0) {
                                                targetWeight = TextInputUtils.formatDecimal(UnitConverter.lbToKg(weightGoal.getGoalWeight()))
                                                        + " " + unitList[unitIndex];
                                            } else {
                                                targetWeight = TextInputUtils.formatDecimal(UnitConverter.kgToLb(weightGoal.getGoalWeight()))
                                                        + " " + unitList[unitIndex];
                                            }
                                        } else {
                                            targetWeight = TextInputUtils.formatDecimal(weightGoal.getGoalWeight()) + " " + unitList[unitIndex];
                                        }
                                    }
                                }
                                alertItem.setUrl(targetWeight);
                            }
                            break;
                        }
                        case 3: {
                            // Only one water reminder is listed
                            if (waterReminderAdded) {
                                continue;
                            }
                            // The first water reminder sets the flag, and later ones hit the
                            // continue above. That skips the rest of the loop body, so they are
                            // never added to items.
                            waterReminderAdded = true;
                            alertItem.setTitle(context.getString(R.string.label_water_intake));
                            // Today's water entry, converted to the preferred unit the same way as
                            // weight: index 0 uses flOzToLitres and any other index uses
                            // litresToFlOz. With no entry the body reads 0 followed by the unit.
                            BodyMeasurement waterEntry = WaterIntakeDao.findByDate(System.currentTimeMillis());
                            String actualWaterAmount;
                            int waterUnit = AppPreferences.getInt("default_water_unit", 0);
                            String[] waterUnitList = context.getResources().getStringArray(R.array.water_unit);
                            SessionRecord goalRecord = GoalDao.getLatestGoal(3, System.currentTimeMillis());
                            if (waterEntry != null) {
                                if (waterUnit != waterEntry.getRepeats()) {
                                    if (waterUnit == 0) {
                                        actualWaterAmount = TextInputUtils.formatDecimal(
                                                UnitConverter.flOzToLitres(waterEntry.getHeight())) + " " + waterUnitList[waterUnit];
                                    } else {
                                        actualWaterAmount = TextInputUtils.formatDecimal(
                                                UnitConverter.litresToFlOz(waterEntry.getHeight())) + " " + waterUnitList[waterUnit];
                                    }
                                } else {
                                    actualWaterAmount = TextInputUtils.formatDecimal(waterEntry.getHeight()) + " " + waterUnitList[waterUnit];
                                }
                            } else {
                                actualWaterAmount = 0 + " " + waterUnitList[waterUnit];
                            }
                            alertItem.setBody(actualWaterAmount);
                            // A stored water goal of type 3 is converted to the preferred unit and
                            // marks the item with priority 1.
                            if (goalRecord != null) {
                                Type type = new TypeToken<WaterLog>() {
                                }.getType();
                                WaterLog waterGoal = new Gson().fromJson(goalRecord.getLabel(), type);
                                if (waterUnit != waterGoal.getUnit()) {
                                    if (waterUnit == 0) {
                                        actualWaterAmount = TextInputUtils.formatDecimal(
                                                UnitConverter.flOzToLitres(waterGoal.getAmount())) + " " + waterUnitList[waterUnit];
                                    } else {
                                        actualWaterAmount = TextInputUtils.formatDecimal(
                                                UnitConverter.litresToFlOz(waterGoal.getAmount())) + " " + waterUnitList[waterUnit];
                                    }
                                } else {
                                    actualWaterAmount = TextInputUtils.formatDecimal(waterGoal.getAmount()) + " " + waterUnitList[waterUnit];
                                }
                                alertItem.setUrl(actualWaterAmount);
                                alertItem.setPriority(1);
                            } else {
                                // Without a stored goal, the computed default is shown without
                                // unit conversion, and the item gets priority 2.
                                WaterLog waterLog = DailyGoals.computeWaterGoal(System.currentTimeMillis());
                                alertItem.setUrl(TextInputUtils.formatDecimal(waterLog.getAmount()) + " " + waterUnitList[waterUnit]);
                                alertItem.setPriority(2);
                            }
                            break;
                        }
                    }
                    // The reminder is kept as payload so that a click can read its id and update
                    // the action through ReminderDao.
                    alertItem.setPayload(reminder);
                    items.add(alertItem);
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        /**
         * Does nothing if the activity is gone. Otherwise it updates the notification count, sets
         * a new adapter or shows the empty state, and then stores items in reminders. This happens
         * even when the list is empty, so clicks always index the same list the adapter shows. The
         * cast works because loadReminders starts this task only with a HealthMateActivity.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (!(DeviceLayoutUtils.isReferenceAlive(activityRef))) return;
            BaseActivity activity = activityRef.get();
            EmptyStateLayout emptyStateLayout = (EmptyStateLayout) activity.findViewById(R.id.empty_state_1);
            NotificationAlertIcon notificationIcon = (NotificationAlertIcon) activity.findViewById(R.id.notification_icon);
            RecyclerView reminderList = recyclerRef.get();

            if (items.size() > 0) {
                notificationIcon.setCount(items.size());
                notificationIcon.restart();
                reminderList.setAdapter(new NotificationAdapter(activity, items));
                reminderList.setVisibility(View.VISIBLE);
                emptyStateLayout.hide();
            } else {
                notificationIcon.setCount(0);
                reminderList.setVisibility(View.GONE);
                emptyStateLayout.show();
            }
            ((HealthMateActivity) activity).reminders = items;
        }
    }

    /**
     * Waits 500 ms on a Handler bound to the calling thread's looper before starting a new task.
     * onLoad and the dismiss dialog call this from the main thread. Each call starts a fresh task
     * whose result replaces the previous list.
     */
    public void loadReminders() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new ReminderLoadTask(HealthMateActivity.this, reminderList).execute();
            }
        }, 500);
    }

    /**
     * Lets code outside the drawer switch screens. It highlights the entry in the adapter first;
     * if the id is already shown, changeMenu skips it and the data is dropped.
     */
    public void openMenuWithArgs(int menuId, Bundle data) {
        navigationAdapter.selectItem(menuId, false);
        changeMenu(menuId, data);
    }

    public void openMenu(int menuId) {
        openMenuWithArgs(menuId, null);
    }

    @Override
    @SuppressLint("InflateParams")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings request code combined with RESULT_FIRST_USER rebuilds the activity;
        // every other result is ignored.
        if (requestCode == 8987 && resultCode == Activity.RESULT_FIRST_USER) {
            recreate();
        }
    }

    /**
     * Back is handled in a fixed order: an open tip is dismissed, then open drawers are closed,
     * then dialogHelper is dismissed, then any non-overview screen returns to the overview. Only
     * on the overview does back reach the exit prompt.
     */
    @Override
    public void onBackPressed() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss(false);
            return;
        }
        if ((drawerLayout.isDrawerOpen(GravityCompat.START))
                || (drawerLayout.isDrawerOpen(GravityCompat.END))) {
            drawerLayout.closeDrawers();
        } else if ((dialogHelper != null) && (dialogHelper.isAdded())) {
            dialogHelper.dismiss();
        } else {
            if (currentMenuId != R.id.navigation_overview) {
                navigationAdapter.selectItem(R.id.navigation_overview, false);
                selectMenu(R.id.navigation_overview);
                return;
            }
            // On the overview with nothing open, back does not finish directly; showExitPrompt
            // decides whether to finish.
            showExitPrompt();
        }
    }

    /**
     * Picks the first screen from three sources. Extras from newIntent give an id, saved state
     * overrides it, and only a fresh start without an id defaults to the overview. For example, a
     * fresh launch from newIntent with the notes id skips the default, and the last block opens
     * notes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initialize is called before setContentView, so the base class is set up before any view
        // lookups in onInit.
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_health_mate);

        setupToolbar(R.id.app_toolbar, -1, false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        onInit();
        setupNavigationMenu();

        int menuId = -1;
        if (getIntent().getBooleanExtra("switch_menu", false)) {
            menuId = getIntent().getIntExtra("selected_menu_id", -1);
        }
        // After a recreate, the saved id is only highlighted and currentMenuId is restored; no new
        // fragment is created here.
        if ((savedInstanceState != null)
                && (savedInstanceState.containsKey("ss.key.current_menu_id"))) {
            currentMenuId = savedInstanceState.getInt("ss.key.current_menu_id");
            menuId = currentMenuId;
            navigationAdapter.selectItem(menuId, false);
        }
        // With saved state present and a saved id of -1, nothing is selected here, because this
        // branch runs only on a fresh start.
        if (savedInstanceState == null && menuId == -1) {
            navigationAdapter.selectItem(R.id.navigation_overview, false);
            selectMenu(R.id.navigation_overview);
        }
        if (getIntent().getBooleanExtra("switch_menu", false) && menuId != -1) {
            // The flag is cleared on the intent, so a later recreate, which keeps the same intent,
            // does not open the requested screen again on top of the restored one.
            getIntent().putExtra("switch_menu", false);
            navigationAdapter.selectItem(menuId, false);
            selectMenu(menuId);
        }
        maybeShowPremiumPrompt();
    }

    @Override
    protected void onDestroy() {
        // Stops the icon before super.onDestroy and clears the field, so a second call skips the
        // stop.
        if (notificationIcon != null) {
            notificationIcon.stop();
            notificationIcon = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button shows the menu icon set in onCreate, and tapping it opens
            // the start drawer.
            case android.R.id.home: {
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the progress view whenever the activity returns to the foreground.
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this key to restore the highlighted entry after a recreate.
        outState.putInt("ss.key.current_menu_id", currentMenuId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onRefresh sets the listeners before onLoad fills the header and reloads reminders. Both
        // run on every start, not just the first.
        onRefresh();
        onLoad();
    }

    /**
     * Wires the header, menu, footer, bell and reminder list listeners. It runs on every onStart.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        headerView.findViewById(R.id.profile_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UpdateUserActivity.class));
            }
        });

        // Child click: regular items are only passed to navigationAdapter.selectItem with true.
        // Other items are selected here directly, and the start drawer closes without animation.
        // Returning false leaves the click to the list's default handling.
        navigationList.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                int itemId = ((NavigationSubItem) groups.get(groupPosition).getChildren().get(childPosition)).getId();
                if (NavigationMenu.isRegularMenuItem(itemId)) {
                    navigationAdapter.selectItem(((NavigationSubItem) groups.get(groupPosition).getChildren().get(childPosition)).getId(), true);
                }
                if (!NavigationMenu.isRegularMenuItem(itemId)) {
                    selectMenu(itemId);
                    drawerLayout.closeDrawer(Gravity.START, false);
                }
                return false;
            }
        });

        // Group click: only a group without children is highlighted as a regular item, and groups
        // with children keep the default expand and collapse, since false is returned. Non-regular
        // groups switch at once, just like non-regular children.
        navigationList.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (groups.get(groupPosition).getChildren() == null) {
                    if (NavigationMenu.isRegularMenuItem(groups.get(groupPosition).getId())) {
                        navigationAdapter.selectItem(groups.get(groupPosition).getId(), true);
                    }
                }
                if (!NavigationMenu.isRegularMenuItem(groups.get(groupPosition).getId())) {
                    selectMenu(groups.get(groupPosition).getId());
                    drawerLayout.closeDrawer(Gravity.START, false);
                }
                return false;
            }
        });
        goProFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), PremiumFeaturesActivity.class));
            }
        });
        // The bell opens the end drawer that holds the reminder list.
        notificationIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.END);
            }
        });
        // The position indexes reminders, the list the current adapter was built from. The end
        // drawer closes without animation before the dismiss dialog shows.
        reminderList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int pos) {
                final Message2 reminder = reminders.get(pos);
                drawerLayout.closeDrawer(Gravity.END, false);
                dialog = DialogBuilder.showMessageWithAction(getActivity(), getString(R.string.info_dismiss_reminder),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming writes action 1 for the reminder's id and reloads the
                                // list after the usual 500 ms delay, then closes the dialog.
                                ReminderDao.updateAction(((SleepSchedule) reminder.getPayload()).getId(), 1);
                                loadReminders();
                                dialog.dismiss();
                            }
                        }
                );
                return true;
            }
        }));
    }
}
