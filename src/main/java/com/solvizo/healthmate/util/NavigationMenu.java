/*
 * Builds the ordered navigation menu model and answers related questions about languages, menu ids
 * and whether companion packages are installed. buildNavigationItems adds six top-level entries,
 * then one tools group, then six more top-level entries. Some of the group's sub-items depend on
 * the default locale's language and on an installed-package check. Those language checks and the
 * package lookup are the only inputs that change the result, and the order of the add calls is the
 * order of the returned list.
 */
package com.solvizo.healthmate.util;

import android.content.pm.PackageManager;

import app.base.App;
import app.navigation.NavigationItem;
import app.navigation.NavigationSubItem;

import com.solvizo.healthmate.R;

import java.util.ArrayList;
import java.util.Locale;

public class NavigationMenu {

    public static ArrayList<NavigationItem> buildNavigationItems() {
        ArrayList<NavigationItem> navItems = new ArrayList<>();

        navItems.add(new NavigationItem(R.id.navigation_overview, R.drawable.ic_home, R.string.title_overview, null));
        navItems.add(new NavigationItem(R.id.navigation_goals, R.drawable.ic_goals, R.string.title_goals, null));
        navItems.add(new NavigationItem(R.id.navigation_weight_tracker, R.drawable.ic_weight_tracker, R.string.title_weight, null));
        navItems.add(new NavigationItem(R.id.navigation_diary, R.drawable.ic_diary, R.string.title_diary, null));
        navItems.add(new NavigationItem(R.id.navigation_sleep, R.drawable.ic_sleep, R.string.title_sleep, null));
        navItems.add(new NavigationItem(R.id.navigation_heart_rate, R.drawable.ic_heart_rate, R.string.title_heart_rate, null));

        ArrayList<NavigationSubItem> groupToolsItems = new ArrayList<>();

        // The language is read once per build, so a locale change takes effect on the next call.
        // Comparisons use equalsIgnoreCase, so the case of the code does not matter.
        String language = Locale.getDefault().getLanguage();

        // The weight-loss coach entry is offered only when the language is in its 13-code list and
        // its package is not found on the device.
        if (isWeightLossCoachLanguage(language) && !isWeightLossCoachInstalled()) {
            groupToolsItems.add(new NavigationSubItem(R.id.navigation_weight_loss_coach,
                    R.drawable.ic_weight_loss_coach, R.string.title_weight_loss_coach));
        }
        groupToolsItems.add(new NavigationSubItem(R.id.navigation_health_calculator,
                R.drawable.ic_health_calculator, R.string.title_health_calculator));
        groupToolsItems.add(new NavigationSubItem(R.id.navigation_compare_me, R.drawable.ic_compare_me, R.string.title_compare_me));
        // Home workouts uses the 14-code list, which adds "th". With Thai as the language, this
        // entry appears while the coach entry does not.
        if (isAppLanguageSupported(language)) {
            groupToolsItems.add(new NavigationSubItem(R.id.navigation_home_workouts,
                    R.drawable.ic_worked_out, R.string.label_home_workouts));
        }
        groupToolsItems.add(new NavigationSubItem(R.id.navigation_reminders, R.drawable.ic_reminders, R.string.title_reminder));
        groupToolsItems.add(new NavigationSubItem(R.id.navigation_notes, R.drawable.ic_notes, R.string.title_notes));
        groupToolsItems.add(new NavigationSubItem(R.id.navigation_tags, R.drawable.ic_tags, R.string.title_tags));

        // The group row passes -1 as its icon and carries the sub-item list; top-level rows pass
        // null for sub-items instead.
        navItems.add(new NavigationItem(R.id.group_tools, -1, R.string.title_tools, groupToolsItems));

        navItems.add(new NavigationItem(R.id.navigation_settings, R.drawable.ic_settings, R.string.title_settings, null));
        navItems.add(new NavigationItem(R.id.navigation_purchase, R.drawable.ic_purchase, R.string.title_purchases, null));
        navItems.add(new NavigationItem(R.id.navigation_feedback, R.drawable.ic_feedback, R.string.title_feedback, null));
        navItems.add(new NavigationItem(R.id.navigation_rate_app, R.drawable.ic_rate_app, R.string.title_rate_app, null));
        navItems.add(new NavigationItem(R.id.navigation_share, R.drawable.ic_share, R.string.label_share, null));
        navItems.add(new NavigationItem(R.id.navigation_exit, R.drawable.ic_exit, R.string.title_exit, null));
        return navItems;
    }

    private static boolean isWeightLossCoachLanguage(String language) {
        return (language.equalsIgnoreCase("en") || language.equalsIgnoreCase("de")
                || language.equalsIgnoreCase("ru") || language.equalsIgnoreCase("pt")
                || language.equalsIgnoreCase("fr") || language.equalsIgnoreCase("es")
                || language.equalsIgnoreCase("it") || language.equalsIgnoreCase("hu")
                || language.equalsIgnoreCase("pl") || language.equalsIgnoreCase("tr")
                || language.equalsIgnoreCase("ja") || language.equalsIgnoreCase("ko")
                || language.equalsIgnoreCase("nl"));
    }

    public static boolean isAppLanguageSupported(String language) {
        return (language.equalsIgnoreCase("en") || language.equalsIgnoreCase("de")
                || language.equalsIgnoreCase("ru") || language.equalsIgnoreCase("pt")
                || language.equalsIgnoreCase("fr") || language.equalsIgnoreCase("es")
                || language.equalsIgnoreCase("it") || language.equalsIgnoreCase("hu")
                || language.equalsIgnoreCase("pl") || language.equalsIgnoreCase("th")
                || language.equalsIgnoreCase("tr") || language.equalsIgnoreCase("ja")
                || language.equalsIgnoreCase("ko") || language.equalsIgnoreCase("nl"));
    }

    /**
     * Returns false for exactly eight ids (settings, home workouts, compare me, purchase,
     * feedback, rate app, share and exit) and true for any other id, including ids that are not in
     * this menu.
     */
    public static boolean isRegularMenuItem(int id) {
        return id != R.id.navigation_settings && id != R.id.navigation_home_workouts && id != R.id.navigation_compare_me &&
                id != R.id.navigation_purchase && id != R.id.navigation_feedback &&
                id != R.id.navigation_rate_app && id != R.id.navigation_share && id != R.id.navigation_exit;
    }


    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that is turned
     * into false. Under the platform's package-visibility rules, the lookup only finds packages
     * the app is allowed to see.
     */
    public static boolean isWeightLossCoachInstalled() {
        PackageManager packageManager = App.getInstance().getPackageManager();
        try {
            packageManager.getPackageInfo("com.droidinfinity.weightlosscoach", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same lookup as isWeightLossCoachInstalled, for a different package name.
     */
    public static boolean isHomeWorkoutsInstalled() {
        PackageManager packageManager = App.getInstance().getPackageManager();
        try {
            packageManager.getPackageInfo("com.solvizo.homeworkouts", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same lookup as isWeightLossCoachInstalled, for a different package name.
     */
    public static boolean isCompareAppInstalled() {
        PackageManager packageManager = App.getInstance().getPackageManager();
        try {
            packageManager.getPackageInfo("com.droidinfinity.compareapp", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
