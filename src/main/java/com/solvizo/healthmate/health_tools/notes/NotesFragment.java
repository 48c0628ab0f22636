/*
 * Shows all stored notes in a staggered grid and opens AddUpdateNotesActivity to add or edit one.
 * onCreateView builds the views and layout manager through onLoadData. Each onResume wires the
 * click handlers and calls onRefreshData, which hides the list and starts LoadNotesTask. The task
 * reads every note and builds the adapter off the main thread, then shows the list or the empty
 * state and keeps the loaded list in notes so clicked positions map to entries. A RESULT_OK from
 * the editor runs onSetupViews, which reloads the list.
 */
package com.solvizo.healthmate.health_tools.notes;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.ads.interstitial.InterstitialAds;
import app.base.BaseFragment;
import app.ui.menu.RecyclerItemClickListener;
import app.core.text.DeviceLayoutUtils;
import app.ui.decoration.SpacingDecoration;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.layout.EmptyStateLayout;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.adapter.NotesAdapter;
import com.solvizo.healthmate.dao2.NoteDao;
import com.solvizo.healthmate.model2.WorkoutEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NotesFragment extends BaseFragment {

    RecyclerView recyclerView;
    EmptyStateLayout emptyState;
    FloatingActionButton addButton;

    View rootView;

    /**
     * The same list object the adapter displays, so an adapter position is also an index here;
     * null until the first load finishes.
     */
    ArrayList<WorkoutEntry> notes;

    /**
     * Static and holding only a weak reference, so a running load does not keep a closed fragment
     * in memory.
     */
    private static class LoadNotesTask extends AsyncTask<Void, Void, Boolean> {
        ArrayList<WorkoutEntry> loadedNotes;
        NotesAdapter adapter;
        WeakReference<BaseFragment> activityRef;

        LoadNotesTask(BaseFragment a) {
            this.activityRef = new WeakReference<>(a);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread; the adapter is built here too, so onPostExecute only has to
            // attach it.
            loadedNotes = NoteDao.getAll();
            adapter = new NotesAdapter(loadedNotes);
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            // If the fragment is gone the results are dropped, since its views can no longer be
            // updated.
            if (!DeviceLayoutUtils.isReferenceAlive(activityRef)) {
                return;
            }

            NotesFragment fragment = (NotesFragment) activityRef.get();
            fragment.recyclerView.setVisibility(View.VISIBLE);
            fragment.recyclerView.setAdapter(adapter);
            // An empty result shows the empty-state layout; any notes hide it.
            if (loadedNotes.size() > 0) {
                fragment.emptyState.hide();
            } else {
                fragment.emptyState.show();
            }
            fragment.notes = loadedNotes;
            final NotesFragment fragment2 = fragment;
            // Posted so the grid reassigns items to columns after the new items have been laid
            // out.
            fragment.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    ((StaggeredGridLayoutManager)fragment2.recyclerView.getLayoutManager()).invalidateSpanAssignments();
                }
            });
        }
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        // Tapping a note opens the editor in update mode (intent_type 1, request code 2) with the
        // tapped entry.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                Intent i = new Intent(getContext(), AddUpdateNotesActivity.class);
                i.putExtra("intent_item", notes.get(position));
                i.putExtra("intent_type", 1);
                startActivityForResult(i, 2);
                return true;
            }
        }));

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), AddUpdateNotesActivity.class);
                // New notes use intent_type 0 and request code 1; onActivityResult reacts only to
                // the result code, not to these codes.
                i.putExtra("intent_type", 0);
                startActivityForResult(i, 1);
            }
        });
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);
        addButton = (FloatingActionButton) rootView.findViewById(R.id.add_record);
        emptyState = (EmptyStateLayout) rootView.findViewById(R.id.empty_state);
        recyclerView.setHasFixedSize(false);
        // Two columns in portrait and three in landscape, e.g. six notes fill three rows in
        // portrait and two in landscape.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, OrientationHelper.VERTICAL);
        // Gap strategy 2 is GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS, letting the grid move items
        // between columns to close gaps.
        staggeredGridLayoutManager.setGapStrategy(2);
        staggeredGridLayoutManager.setAutoMeasureEnabled(true);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            staggeredGridLayoutManager.setSpanCount(3);
        }
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(getBaseActivity(), R.dimen.utils_layout_recycler_view_margin));
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        emptyState.hide();
        // Invisible rather than gone, so the list keeps its place in the layout while loading;
        // onPostExecute makes it visible again.
        recyclerView.setVisibility(View.INVISIBLE);

        // A zero-delay post starts the task after the current main-thread work finishes rather
        // than inside it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadNotesTask loadNotesTask = new LoadNotesTask(NotesFragment.this);
                loadNotesTask.execute();
            }
        }, 0);
    }

    @Override
    public void onSetupViews() {
        super.onSetupViews();
        InterstitialAds.showInterstitial(true);
        // Reloads the grid after the ad request, so a saved or deleted note shows up at once.
        onRefreshData();
    }

    @Override
    protected void onDelayedLoad() {
        super.onDelayedLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_notes, container, false);
        getBaseActivity().setToolbarTitleRes(R.string.title_notes);
        getBaseActivity().trackScreen("Notes");
        // Must run after rootView is assigned, since it looks up every view through it.
        onLoadData();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Any successful add, edit or delete in the editor triggers a reload.
            onSetupViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initWithParent(savedInstanceState, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views exist by now because onCreateView runs before the fragment resumes.
        onInitialize();
        onRefreshData();
    }
}
