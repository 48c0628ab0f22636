/*
 * Lists the stored reminders and lets the user add or delete them. onCreateView binds the list and
 * empty state, then starts a load; the add-button listener is attached by onInitialize, which runs
 * from onResume. Loading runs in LoadRemindersTask, a static AsyncTask that holds the fragment and
 * views through weak references, builds the adapter off the main thread, and then shows either the
 * list or the empty state. Adding through onActivityResult and deleting from the list both end in
 * onSetupViews, which shows an interstitial, reloads the list and asks HealthMateActivity to
 * reload its reminders.
 */
package com.solvizo.healthmate.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseFragment;
import app.core.text.DeviceLayoutUtils;
import app.ui.decoration.SpacingDecoration;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.layout.EmptyStateLayout;
import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.adapter.ReminderAdapter;
import com.solvizo.healthmate.dao2.ReminderDao;
import com.solvizo.healthmate.model2.SleepSchedule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReminderSettingsFragment extends BaseFragment {

    View rootView;
    EmptyStateLayout emptyState;
    FloatingActionButton addButton;
    RecyclerView reminderList;

    @Override
    public void onInitialize() {
        super.onInitialize();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), AddReminderActivity.class), 1);
            }
        });
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        reminderList = (RecyclerView) rootView.findViewById(R.id.list_view);
        emptyState = (EmptyStateLayout) rootView.findViewById(R.id.empty_state);
        addButton = (FloatingActionButton) rootView.findViewById(R.id.add_record);
        // One column in portrait and a two-column grid in any other orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            reminderList.setLayoutManager(new LinearLayoutManager(getActivity()));
        else
            reminderList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        reminderList.setHasFixedSize(true);
        // Runs on each onCreateView, so each newly inflated list gets a single spacing decoration.
        reminderList.addItemDecoration(new SpacingDecoration(getBaseActivity(), R.dimen.utils_layout_recycler_view_margin));
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        // The list stays hidden until the task has an adapter; when there are no reminders it
        // stays invisible and only the empty state shows.
        reminderList.setVisibility(View.INVISIBLE);
        // A zero delay still posts the task behind the current main-thread message, so in
        // onCreateView it starts after the view has been returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadRemindersTask adapterTask = new LoadRemindersTask(ReminderSettingsFragment.this, reminderList, emptyState);
                adapterTask.execute();
            }
        }, 0);
    }

    @Override
    public void onSetupViews() {
        super.onSetupViews();
        // Each add or delete reaches this method, so every change shows an interstitial before the
        // list reloads.
        InterstitialAds.showInterstitial(true);
        onRefreshData();
        if (getBaseActivity() instanceof HealthMateActivity) {
            ((HealthMateActivity) getBaseActivity()).loadReminders();
        }
    }

    @Override
    protected void onDelayedLoad() {
        super.onDelayedLoad();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_reminders, container, false);
        getBaseActivity().trackScreen("Reminder Settings");
        if (getBaseActivity() instanceof HealthMateActivity)
            getBaseActivity().setToolbarTitleRes(R.string.title_reminder);
        // onInitialize is not called here; onResume attaches the add-button listener instead.
        onLoadData();
        onRefreshData();
        return rootView;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads whatever the request code; other results leave the list as it is.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (getBaseActivity() instanceof HealthMateActivity)
            App.sendEvent("Add_Item", "Reminder", "Challenge");
        onSetupViews();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.initWithParent(savedState, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the add-button listener is set again each time the fragment
        // returns.
        onInitialize();
    }

    /**
     * Static so it holds no hidden reference to the fragment; the weak references let the fragment
     * and views be collected while a load is still running.
     */
    private static class LoadRemindersTask extends AsyncTask<Void, Void, Boolean> {

        List<SleepSchedule> items;
        ReminderAdapter adapter;
        WeakReference<BaseFragment> fragmentRef;
        WeakReference<RecyclerView> recyclerRef;
        WeakReference<EmptyStateLayout> emptyRef;

        LoadRemindersTask(final BaseFragment fragment, final RecyclerView view, final EmptyStateLayout layout) {
            fragmentRef = new WeakReference<>(fragment);
            recyclerRef = new WeakReference<>(view);
            emptyRef = new WeakReference<>(layout);
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            items = new ArrayList<>();
            // Type 1 and type 2 reminders are loaded in full and type 3 only for item 1; the
            // adapter shows them in that order.
            items.addAll(ReminderDao.getByType(1));
            items.addAll(ReminderDao.getByType(2));
            items.addAll(ReminderDao.getByTypeAndItem(3, 1));
            // The adapter is built here but is attached to the RecyclerView only in onPostExecute,
            // on the main thread.
            adapter = new ReminderAdapter(items, new ReminderAdapter.ReminderDeleteListener() {
                @Override
                public void onDeleteClick(final View view, int position) {
                    // Ignores the click once the fragment is gone.
                    if (!DeviceLayoutUtils.isReferenceAlive(fragmentRef))
                        return;
                    SleepSchedule item = items.get(position);
                    // A start hour of 3 deletes with type 3 and -1 as the second argument; any
                    // other item passes its own start and end hour values.
                    if (item.getStartHour() == 3) {
                        ReminderDao.deleteByType(3, -1);
                    } else {
                        ReminderDao.deleteByType(item.getStartHour(), item.getEndHour());
                    }
                    String title = null;
                    // Only start hours 0, 1 and 2 map to an analytics label; any other value,
                    // including 3, sends no event.
                    switch (item.getStartHour()) {
                        case 0:
                            title = "Weight";
                            break;
                        case 1:
                            title = "Food";
                            break;
                        case 2:
                            title = "Water";
                            break;
                    }
                    if (title != null)
                        App.sendEvent("Delete_Item", "Reminder", title);
                    ReminderSettingsFragment fragment = (ReminderSettingsFragment) fragmentRef.get();
                    // Reloading through onSetupViews means a delete also shows an interstitial and
                    // reloads the activity's reminders.
                    fragment.onSetupViews();
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // Skips all view work if the fragment has been collected.
            if (!DeviceLayoutUtils.isReferenceAlive(fragmentRef))
                return;
            RecyclerView recyclerView = recyclerRef.get();
            EmptyStateLayout layout = emptyRef.get();
            // An empty list leaves the RecyclerView invisible and with no adapter, so only the
            // empty state shows.
            if (items.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(adapter);
                layout.hide();
            } else {
                layout.show();
            }
        }
    }
}
