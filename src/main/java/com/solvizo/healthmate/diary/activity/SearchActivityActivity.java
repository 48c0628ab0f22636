/*
 * Shows a fixed catalogue of exercise records for the user to pick, and either returns the choice
 * to the caller or passes it on to a logging screen. onCreate builds the views through onInit and
 * then fills the catalogue and list through onLoad; onStart calls onRefresh, which wires the
 * search, suggestion, create-button and row-tap listeners. A search submission swaps the
 * RecyclerView adapter between the full list and a filtered copy. The searching flag records which
 * list is shown, so a tap at a row position reads the same list. Any RESULT_OK from a child screen
 * closes this one with RESULT_OK.
 */
package com.solvizo.healthmate.diary.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.ui.menu.RecyclerItemClickListener;
import app.ui.decoration.SpacingDecoration;
import app.core.tips.factory.OverlayTarget;
import app.core.text.ChartFormatter;
import app.core.text.TextInputUtils;
import common.android.utils.core.views.overlay.HintOverlay;
import app.core.tips.ui.SearchView2;

import com.android.droidinfinity.commonutilities.widgets.advanced.SearchView;
import com.android.droidinfinity.commonutilities.widgets.basic.FlatButton;
import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.adapter.ActivitySearchAdapter;
import com.solvizo.healthmate.model2.ExerciseRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The caller's intent extras steer this screen: "intent_type" decides whether a tapped record is
 * returned at once, and "intent_date" supplies the Calendar used when a record is logged.
 */
public class SearchActivityActivity extends BaseActivity {

    /* UI */
    SearchView searchView;
    RecyclerView activityList;
    FloatingActionButton createButton;

    /* DATA */
    List<ExerciseRecord> activities;
    /**
     * Rebuilt by each call to filterActivities; while searching is true, its positions match the
     * rows the adapter shows.
     */
    List<ExerciseRecord> filteredActivities;
    /**
     * Must be set together with every adapter swap, because the row-tap handler uses it to choose
     * between activities and filteredActivities. A mismatch would return the wrong record, or
     * index past the end of the shorter list.
     */
    boolean searching;
    /**
     * Non-null only after onDelayed has shown the hint; onBackPressed checks it before anything
     * else.
     */
    HintOverlay tapPrompt;
    /**
     * Kept so onRefresh can remove the previous listener before adding a new one.
     */
    RecyclerItemClickListener itemClickListener;

    /**
     * Builds the catalogue into the activities field and also returns it; onLoad relies on the
     * field and ignores the returned list.
     */
    private List<ExerciseRecord> loadActivities() {
        activities = new ArrayList<>();
        // Ids run from 0 to 108 in insertion order, giving 109 records. Titles come from string
        // resources, so they follow the app's language. Constructor calls come in four shapes: id,
        // title and float; plus a string key; plus an int before the key; or plus an int after the
        // key. The values are passed through as written.
        activities.add(new ExerciseRecord(0, getString(R.string.activity_aerobics), 595F, "aerobics"));
        activities.add(new ExerciseRecord(1, getString(R.string.activity_aerobics_high), 641F, "aerobics"));
        activities.add(new ExerciseRecord(2, getString(R.string.activity_aerobics_low), 458F, "aerobics"));
        activities.add(new ExerciseRecord(3, getString(R.string.activity_aerobics_dance), 933F, "aerobics"));
        activities.add(new ExerciseRecord(4, getString(R.string.activity_aerobics_spinning), 1012F, "aerobics"));
        activities.add(new ExerciseRecord(5, getString(R.string.activity_aerobics_step), 1312F, "aerobics"));
        activities.add(new ExerciseRecord(6, getString(R.string.activity_automobile_repair), 274F));
        activities.add(new ExerciseRecord(7, getString(R.string.activity_backpacking), 641F));
        activities.add(new ExerciseRecord(8, getString(R.string.activity_badminton), 933F, "badminton"));
        activities.add(new ExerciseRecord(9, getString(R.string.activity_baseball), 467F, "baseball"));
        activities.add(new ExerciseRecord(10, getString(R.string.activity_basketball), 733F, "basketball"));
        activities.add(new ExerciseRecord(11, getString(R.string.activity_basketball_shooting), 600F, "basketball"));
        activities.add(new ExerciseRecord(12, getString(R.string.activity_bathing_dog), 402F));
        activities.add(new ExerciseRecord(13, getString(R.string.activity_belly_dancing), 600F, "dancing"));
        activities.add(new ExerciseRecord(14, getString(R.string.activity_bicycling_light), 800F, 3, "biking"));
        activities.add(new ExerciseRecord(15, getString(R.string.activity_bicycling_moderate), 1066F, 3, "biking.road"));
        activities.add(new ExerciseRecord(16, getString(R.string.activity_bicycling_fast), 1600F, 3, "biking.road"));
        activities.add(new ExerciseRecord(17, getString(R.string.activity_bicycling_racing), 2133F, 3, "biking"));
        activities.add(new ExerciseRecord(18, getString(R.string.activity_billiards), 333F));
        activities.add(new ExerciseRecord(19, getString(R.string.activity_bowling), 400F));
        activities.add(new ExerciseRecord(20, getString(R.string.activity_boxing), 1600F, "boxing"));
        activities.add(new ExerciseRecord(21, getString(R.string.activity_boxing_bag), 800F, "boxing"));
        activities.add(new ExerciseRecord(22, getString(R.string.activity_carpentry), 400F));
        activities.add(new ExerciseRecord(23, getString(R.string.activity_carrying_heavy), 920F));
        activities.add(new ExerciseRecord(24, getString(R.string.activity_carrying_moderate), 800F));
        activities.add(new ExerciseRecord(25, getString(R.string.activity_chopping_wood), 826F));
        activities.add(new ExerciseRecord(26, getString(R.string.activity_cleaning), 333F, "housework"));
        activities.add(new ExerciseRecord(27, getString(R.string.activity_cleaning_church), 423F));
        activities.add(new ExerciseRecord(28, getString(R.string.activity_cooking), 266F, "housework"));
        activities.add(new ExerciseRecord(29, getString(R.string.activity_cricket), 666F, "cricket"));
        activities.add(new ExerciseRecord(30, getString(R.string.activity_dancing), 600F, "dancing"));
        activities.add(new ExerciseRecord(31, getString(R.string.activity_desk_work), 205F));
        activities.add(new ExerciseRecord(32, getString(R.string.activity_elliptical), 824F, "elliptical"));
        activities.add(new ExerciseRecord(33, getString(R.string.activity_fishing), 400F));
        activities.add(new ExerciseRecord(34, getString(R.string.activity_football), 1200F, "football.american"));
        activities.add(new ExerciseRecord(35, getString(R.string.activity_frisbee), 432F, "frisbee_disc"));
        activities.add(new ExerciseRecord(36, getString(R.string.activity_gardening), 533F, "gardening"));
        activities.add(new ExerciseRecord(37, getString(R.string.activity_golf), 400F, "golf"));
        activities.add(new ExerciseRecord(38, getString(R.string.activity_gymnastics), 533F, "gymnastics"));
        activities.add(new ExerciseRecord(39, getString(R.string.activity_gym_abs), 868F, "crunch", 11));
        activities.add(new ExerciseRecord(40, getString(R.string.activity_gym_crunches), 834F, "crunch", 11));
        activities.add(new ExerciseRecord(41, getString(R.string.activity_gym_medicine_ball), 486F));
        activities.add(new ExerciseRecord(42, getString(R.string.activity_gym_pull_ups), 1157F, "pullup", 11));
        activities.add(new ExerciseRecord(43, getString(R.string.activity_gym_push_ups), 1157F, "pushup", 11));
        activities.add(new ExerciseRecord(44, getString(R.string.activity_gym_sit_ups), 1157F, "situp", 11));
        activities.add(new ExerciseRecord(45, getString(R.string.activity_gym_total_body), 794F));
        activities.add(new ExerciseRecord(46, getString(R.string.activity_handball), 1600F, "handball"));
        activities.add(new ExerciseRecord(47, getString(R.string.activity_hiit), 866F, "interval_training.high_intensity"));
        activities.add(new ExerciseRecord(48, getString(R.string.activity_hiking), 800F, "hiking"));
        activities.add(new ExerciseRecord(49, getString(R.string.activity_hockey), 1066F, "hockey"));
        activities.add(new ExerciseRecord(50, getString(R.string.activity_horseback), 533F, "horseback_riding"));
        activities.add(new ExerciseRecord(51, getString(R.string.activity_ice_hockey), 1066F, "ice_skating"));
        activities.add(new ExerciseRecord(52, getString(R.string.activity_jet_skiing), 933F, "skiing"));
        activities.add(new ExerciseRecord(53, getString(R.string.activity_jumping_jacks), 760F, "jumping_jack", 11));
        activities.add(new ExerciseRecord(54, getString(R.string.activity_jumping_rope), 1333F, "jump_rope"));
        activities.add(new ExerciseRecord(55, getString(R.string.activity_kick_boxing), 1346F, "kickboxing"));
        activities.add(new ExerciseRecord(56, getString(R.string.activity_marching), 866F));
        activities.add(new ExerciseRecord(57, getString(R.string.activity_martial_judo), 1333F, "martial_arts"));
        activities.add(new ExerciseRecord(58, getString(R.string.activity_martial_karate), 1333F, "martial_arts.mixed"));
        activities.add(new ExerciseRecord(59, getString(R.string.activity_moving_furniture), 800F, "housework"));
        activities.add(new ExerciseRecord(60, getString(R.string.activity_music_playing), 266F));
        activities.add(new ExerciseRecord(61, getString(R.string.activity_nursing), 442F));
        activities.add(new ExerciseRecord(62, getString(R.string.activity_orienteering), 1212F));
        activities.add(new ExerciseRecord(63, getString(R.string.activity_painting), 526F));
        activities.add(new ExerciseRecord(64, getString(R.string.activity_polo), 1066F, "polo"));
        activities.add(new ExerciseRecord(65, getString(R.string.activity_push_ups), 1053F, "pushup", 11));
        activities.add(new ExerciseRecord(66, getString(R.string.activity_rappelling), 577F));
        activities.add(new ExerciseRecord(67, getString(R.string.activity_raking_lawn), 366F, "gardening"));
        activities.add(new ExerciseRecord(68, getString(R.string.activity_reading), 102F));
        activities.add(new ExerciseRecord(69, getString(R.string.activity_riding_motorcycle), 368F, "biking"));
        activities.add(new ExerciseRecord(70, getString(R.string.activity_rock_climbing), 1466F, "rock_climbing"));
        activities.add(new ExerciseRecord(71, getString(R.string.activity_rowing), 933F, "rowing"));
        activities.add(new ExerciseRecord(72, getString(R.string.activity_rugby), 1333F, "rugby"));
        activities.add(new ExerciseRecord(73, getString(R.string.activity_running_slow), 1066F, 1, "running.jogging"));
        activities.add(new ExerciseRecord(74, getString(R.string.activity_running_moderate), 1466F, 1, "running"));
        activities.add(new ExerciseRecord(75, getString(R.string.activity_running_fast), 2000F, 1, "running"));
        activities.add(new ExerciseRecord(76, getString(R.string.activity_running_racing), 2400F, 1, "running"));
        activities.add(new ExerciseRecord(77, getString(R.string.activity_running_hill), 2800F, "running"));
        activities.add(new ExerciseRecord(78, getString(R.string.activity_running_jogging), 1106F, 1, "running.jogging"));
        activities.add(new ExerciseRecord(79, getString(R.string.activity_sit_ups), 1053F, "situp", 11));
        activities.add(new ExerciseRecord(80, getString(R.string.activity_skateboarding), 666F, "skateboarding"));
        activities.add(new ExerciseRecord(81, getString(R.string.activity_skating), 933F, "skating"));
        activities.add(new ExerciseRecord(82, getString(R.string.activity_scuba_diving), 933F, "scuba_diving"));
        activities.add(new ExerciseRecord(83, getString(R.string.activity_sleeping), 123F, 4, "sleep"));
        activities.add(new ExerciseRecord(84, getString(R.string.activity_snowmobiling), 468F, "snowmobile"));
        activities.add(new ExerciseRecord(85, getString(R.string.activity_soccer), 933F, "football.soccer"));
        activities.add(new ExerciseRecord(86, getString(R.string.activity_squash), 1600F, "squash"));
        activities.add(new ExerciseRecord(87, getString(R.string.activity_surfing), 400F, "surfing"));
        activities.add(new ExerciseRecord(88, getString(R.string.activity_swimming_backstroke), 933F, "swimming"));
        activities.add(new ExerciseRecord(89, getString(R.string.activity_swimming_butterfly), 1466F, "swimming"));
        activities.add(new ExerciseRecord(90, getString(R.string.activity_swimming_leisure), 800F, "swimming"));
        activities.add(new ExerciseRecord(91, getString(R.string.activity_swimming_sidestroke), 1066F, "swimming"));
        activities.add(new ExerciseRecord(92, getString(R.string.activity_table_tennis), 533F, "table_tennis"));
        activities.add(new ExerciseRecord(93, getString(R.string.activity_tailoring), 362F));
        activities.add(new ExerciseRecord(94, getString(R.string.activity_tennis), 933F, "tennis"));
        activities.add(new ExerciseRecord(95, getString(R.string.activity_tennis_doubles), 666F, "tennis"));
        activities.add(new ExerciseRecord(96, getString(R.string.activity_treadmill), 1200F, "treadmill"));
        activities.add(new ExerciseRecord(97, getString(R.string.activity_truck_driving), 743F));
        activities.add(new ExerciseRecord(98, getString(R.string.activity_volleyball), 400F, "volleyball"));
        activities.add(new ExerciseRecord(99, getString(R.string.activity_walking_slow), 333F, 2, "walking.nordic"));
        activities.add(new ExerciseRecord(100, getString(R.string.activity_walking_moderate), 400F, 2, "walking"));
        activities.add(new ExerciseRecord(101, getString(R.string.activity_walking_fast), 500F, 2, "walking"));
        activities.add(new ExerciseRecord(102, getString(R.string.activity_walking_racing), 1066F, 2, "walking.fitness"));
        activities.add(new ExerciseRecord(103, getString(R.string.activity_walking_uphill), 1066F, "walking.fitness"));
        activities.add(new ExerciseRecord(104, getString(R.string.activity_watching_tv), 98F));
        activities.add(new ExerciseRecord(105, getString(R.string.activity_water_polo), 1333F, "water_polo"));
        activities.add(new ExerciseRecord(106, getString(R.string.activity_weight_training), 819F, "weightlifting"));
        activities.add(new ExerciseRecord(107, getString(R.string.activity_wrestling), 826F));
        activities.add(new ExerciseRecord(108, getString(R.string.activity_yoga), 333F, "yoga"));

        /* Sort by title unless the default locale is English */
        if (Locale.getDefault() != Locale.ENGLISH && !Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("English")) {
            Collections.sort(activities, new Comparator<ExerciseRecord>() {
                @Override
                public int compare(ExerciseRecord exerciseRecord, ExerciseRecord other) {
                    // String.compareTo compares UTF-16 code units, so the order is case-sensitive:
                    // any title starting with an uppercase letter comes before titles starting
                    // with lowercase ones.
                    return exerciseRecord.getTitle().compareTo(other.getTitle());
                }
            });
        }
        return activities;
    }

    /**
     * Uses id -1 so it can be told apart from catalogue records, which use 0 to 108. The other
     * arguments repeat those of catalogue entry 100 (moderate walking). It is static and needs
     * only a Context, so other screens can build it without this activity.
     */
    public static ExerciseRecord createDefaultActivity(Context context) {
        return new ExerciseRecord(-1, context.getString(R.string.activity_walking_moderate), 400F, 2, "walking");
    }

    /**
     * Matches when the query is a case-insensitive substring of the title; both sides are
     * lowercased with the default locale. For example, a title "Jumping Rope" and the query "ROPE"
     * become "jumping rope" and "rope", so the record is kept. compat must not be null. An empty
     * query would match every record, but blank submissions never reach here because
     * onQueryTextSubmit handles them separately.
     */
    private List<ExerciseRecord> filterActivities(CharSequence compat) {
        filteredActivities = new ArrayList<>();
        for (ExerciseRecord activity : activities) {
            if (activity.getTitle().toLowerCase().contains(compat.toString().toLowerCase()))
                filteredActivities.add(activity);
        }
        return filteredActivities;
    }

    /**
     * Expects the launching intent to carry a Calendar under "intent_date"; without it, date is
     * null and the first call on it throws.
     */
    @SuppressLint("InflateParams")
    private void showRecordOptions(final ExerciseRecord record) {
        final Calendar date = (Calendar) getIntent().getSerializableExtra("intent_date");
        // Only a record picked for today offers live recording. For any other date, the else
        // branch goes straight to AddActivityActivity.
        if (ChartFormatter.isToday(date.getTimeInMillis())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_record_live_activity, null);
            builder.setView(view);
            builder.setCancelable(true);
            // Stored in the activity's dialog field so that both button handlers can dismiss it
            // after starting the next screen.
            dialog = builder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Button logOlder = (FlatButton) view.findViewById(R.id.log_older);
            Button startNew = (FlatButton) view.findViewById(R.id.start_new);

            logOlder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Changes the record object itself, which is also the instance held in
                    // activities. The timestamp therefore stays on the catalogue entry if it is
                    // picked again.
                    record.setCreatedAt(date.getTimeInMillis());
                    Intent intent = new Intent(getActivity(), AddActivityActivity.class);
                    intent.putExtra("intent_item", record);
                    // Request code 1 is used by every screen started here; onActivityResult looks
                    // only at resultCode and at whether the code is 5.
                    startActivityForResult(intent, 1);
                    dialog.dismiss();
                }
            });

            startNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The live path does not set createdAt. It passes the record's category
                    // separately as "intent_type", alongside the record itself.
                    Intent intent = new Intent(getActivity(), RecordLiveActivityActivity.class);
                    intent.putExtra("intent_type", record.getCategory());
                    intent.putExtra("intent_item", record);
                    startActivityForResult(intent, 1);
                    dialog.dismiss();
                }
            });

            dialog.show();

        } else {
            record.setCreatedAt(date.getTimeInMillis());
            Intent intent = new Intent(getActivity(), AddActivityActivity.class);
            intent.putExtra("intent_item", record);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Linear scan of the full catalogue using a trimmed, case-insensitive title comparison. It
     * returns the first matching position, or -1 when nothing matches. The position refers to
     * activities after any sort, not to filteredActivities.
     */
    private int indexOfActivity(String item) {
        for (int i = 0; i < activities.size(); i++)
            if (activities.get(i).getTitle().trim().equalsIgnoreCase(item.trim())) {
                return i;
            }
        return -1;
    }


    @Override
    public void onInit() {
        // Only looks up views and sets list properties here; onLoad attaches data afterwards, once
        // these fields are non-null.
        super.onInit();
        searchView = (SearchView) findViewById(R.id.search_view);
        activityList = (RecyclerView) findViewById(R.id.activity_list);
        createButton = (FloatingActionButton) findViewById(R.id.create_activity);
        // The fixed-size hint lets RecyclerView skip re-measuring itself when adapters are
        // swapped, which happens on every search.
        activityList.setHasFixedSize(true);
        activityList.addItemDecoration(new SpacingDecoration(getActivity(), R.dimen.utils_layout_recycler_view_margin));
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Assigns the activities field; the return value is not needed here.
        loadActivities();
        searchView.setVoiceEnabled(false);
        // A threshold of 3 is passed to the search view's suggestion setting as written.
        searchView.setSuggestionThreshold(3);
        // Portrait shows one record per row; any other orientation uses a 3-column grid. The
        // adapter positions, and so the row-tap lookups, are the same either way.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            activityList.setLayoutManager(new LinearLayoutManager(this));
        else
            activityList.setLayoutManager(new GridLayoutManager(this, 3));
        // Starts in the unfiltered state to match the full-list adapter set on the next line.
        searching = false;
        activityList.setAdapter(new ActivitySearchAdapter(activities));
    }

    @SuppressLint("PrivateResource")
    @Override
    public void onDelayed() {
        super.onDelayed();
        try {
            // Anchors the hint to the toolbar's search item under the key "tap_search_activity".
            // Dismissing the hint opens the search view, so the tip leads straight into searching.
            // An exception thrown while building or showing the hint is caught and ignored, and
            // the screen carries on without it.
            tapPrompt = HintOverlay.show(
                    getActivity(),
                            OverlayTarget.forToolbarItem(
                            toolbar,
                            R.id.action_search,
                            getString(R.string.search_menu_title),
                            getString(R.string.tip_search_activity)
                    ),

                    "tap_search_activity",
                    new HintOverlay.ShowcaseListener() {
                        @Override
                        public void onShowcaseDismissed(HintOverlay functionOverlay) {
                            super.onShowcaseDismissed(functionOverlay);
                            searchView.open();
                        }
                    });
        } catch (Exception exe) {
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result leaves this screen open so the user can pick another record. An OK
        // result is passed up and the screen closes.
        if (resultCode == RESULT_OK) {
            // Only request code 5 adds "intent_type" 5 to the result; any other OK result is
            // returned with no data.
            if (requestCode == 5) {
                Intent intent = new Intent();
                intent.putExtra("intent_type", 5);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes layers in a fixed order: first a visible hint, then an open search view, and
        // only then the screen itself.
        if (tapPrompt != null && tapPrompt.isVisible()) {
            tapPrompt.dismiss(false);
        } else {
            if (searchView.isOpen())
                searchView.close();
            else
                super.onBackPressed();
        }
    }

    /***************
     * LIFE CYCLE
     *****************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initialize runs before the layout is set; onInit must run before onLoad, because onLoad
        // uses the views it looks up.
        super.initialize(savedInstanceState, this);
        // Must run before onInit, because onInit's findViewById calls need this layout inflated.
        setContentView(R.layout.layout_search_activity);
        setupToolbar(R.id.app_toolbar, R.string.title_search_activity, true);
        getActivity().trackScreen("Search Activity");
        onInit();
        onLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Provides the action_search item that both the hint overlay and onOptionsItemSelected
        // refer to.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Resets to the full list before opening the search, keeping searching and the adapter in
        // step for row taps made before a new query is submitted.
        if (item.getItemId() == R.id.action_search) {
            searching = false;
            activityList.setAdapter(new ActivitySearchAdapter(activities));
            searchView.open();
        }
        // Still passes the item to the base class, including the search item, so the base class
        // can handle items this method does not, such as the toolbar's up button.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called once the activity has been created; the true flag is passed through to the ad
        // call as written.
        InterstitialAds.showInterstitial(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from a child screen. For this reason onRefresh
        // must not stack duplicate listeners.
        onRefresh();
    }

    /***************
     * LISTENERS
     *****************/

    @Override
    public void onRefresh() {
        super.onRefresh();

        /* Query listener > filters the list on submit */
        searchView.setQueryListener(new SearchView2.SearchQueryListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // A blank submission restores the full list and clears searching. Any other text
                // replaces filteredActivities and shows it.
                if (TextInputUtils.isBlank(s)) {
                    searching = false;
                    activityList.setAdapter(new ActivitySearchAdapter(activities));
                } else {
                    searching = true;
                    activityList.setAdapter(new ActivitySearchAdapter(filterActivities(s)));
                }
                return false;
            }

        });

        /* Suggestion click */
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the label from the suggestion row's tv_str view rather than using the
                // adapter position, so the text can be matched against titles by indexOfActivity.
                String item = TextInputUtils.getText(((TextView) view.findViewById(R.id.tv_str)));
                int index = indexOfActivity(item);
                searchView.close();
                // When the text matches a title exactly, the search view only closes and the list
                // keeps whatever it was showing. When there is no exact match, the text is used as
                // a filter query and the event is sent.
                if (index == -1) {
                    searching = true;
                    activityList.setAdapter(new ActivitySearchAdapter(filterActivities(item)));
                    App.sendEvent("Search_Item", "Activity", "");
                }
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the same "intent_date" extra this screen received, so a user-created
                // activity is logged for the same day.
                Intent intent = new Intent(getActivity(), AddUserActivityActivity.class);
                intent.putExtra("intent_date", getIntent().getSerializableExtra("intent_date"));
                startActivityForResult(intent, 1);
            }
        });

        // Without this removal, each onStart would add one more touch listener, and a single tap
        // would run the handler several times.
        if (itemClickListener != null)
            activityList.removeOnItemTouchListener(itemClickListener);
        itemClickListener = new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // Copies the flag when the tap arrives, so the list chosen below matches the
                // adapter that was showing at that moment.
                boolean search = searching;
                // Type 1 means the caller only wants a record back; any other value, including the
                // default 0 when the extra is absent, goes through showRecordOptions to logging.
                int type = getIntent().getIntExtra("intent_type", 0);
                Intent intent;
                if (search) {
                    if (type == 1) {
                        intent = new Intent();
                        // Returns the tapped record to the caller as "intent_item" and closes at
                        // once, without any dialog or date handling.
                        intent.putExtra("intent_item", filteredActivities.get(position));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else
                        showRecordOptions(filteredActivities.get(position));
                } else {
                    if (type == 1) {
                        intent = new Intent();
                        intent.putExtra("intent_item", activities.get(position));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else
                        showRecordOptions(activities.get(position));
                }
                // Returning true tells RecyclerItemClickListener the tap was handled.
                return true;
            }
        });
        activityList.addOnItemTouchListener(itemClickListener);
    }

}
