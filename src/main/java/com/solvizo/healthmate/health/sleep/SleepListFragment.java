/*
 * Shows a list of sleep records in a RecyclerView. The records come from the arguments set by
 * newInstance and are read in onCreate, before onCreateView needs them. onCreateView runs
 * onLoadData to find and decorate the list, then onRefreshData to size the layout manager and
 * attach an adapter. onStart adds a tap handler that opens the edit screen for the tapped record.
 * The edit screen is started through the parent fragment, so the OK result reaches the parent,
 * which reloads everything.
 */
package com.solvizo.healthmate.health.sleep;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.ui.menu.RecyclerItemClickListener;
import app.core.text.DeviceLayoutUtils;
import app.ui.decoration.SpacingDecoration;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.adapter.SleepTrackerAdapter;
import com.solvizo.healthmate.model2.SessionProgress;

import java.util.ArrayList;
import java.util.List;

public class SleepListFragment extends BaseFragment {

    List<SessionProgress> items;

    /* ------------------------------- VIEWS -------------------------------- */

    View rootView;
    RecyclerView recyclerView;

    SleepTrackerAdapter adapter;

    /* ---------------------------- SUPER DATA ---------------------------- */

    @Override
    public void onInitialize() {
        super.onInitialize();
        // Runs from onStart, after onCreateView has set recyclerView.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // With no parent fragment nothing is opened, but the tap is still reported as
                // handled.
                if (getParentFragment() == null) {
                    return true;
                }
                Intent intent = new Intent(getActivity(), UpdateSleepActivity.class);
                // The position indexes items directly, so it relies on the adapter showing items
                // in the same order.
                intent.putExtra("intent_item", items.get(position));
                // Started from the parent so that its onActivityResult gets the result and reloads
                // the data.
                getParentFragment().startActivityForResult(intent, 2);
                return true;
            }
        }));
    }

    @Override
    public void onLoadData() {
        super.onLoadData();

        /* ---------------------------- RECYCLER VIEW ---------------------------- */

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingDecoration(getBaseActivity(), R.dimen.utils_layout_recycler_view_margin));

    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();

        // The layout manager is picked from the record count, so it must be rebuilt whenever the
        // list changes.
        recyclerView.setLayoutManager(DeviceLayoutUtils.getAdaptiveLayoutManager(getBaseActivity(), items.size()));
        recyclerView.setHasFixedSize(true);

        adapter = new SleepTrackerAdapter(getBaseActivity(), items);
        recyclerView.setAdapter(adapter);

        recyclerView.setVisibility(View.VISIBLE);
    }

    /* -------------------------- FRAGMENT SETUP -------------------------- */

    public static SleepListFragment newInstance(int position, ArrayList<SessionProgress> items) {
        SleepListFragment sleepListFragment = new SleepListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        // The list is passed as parcelables under the same key that onCreate reads back.
        args.putParcelableArrayList("intent_item", items);
        sleepListFragment.setArguments(args);
        return sleepListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recycler_view, container, false);

        onLoadData();
        onRefreshData();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initWithParent(savedInstanceState, this);

        if (getArguments() != null) {
            // When there are no arguments, items stays null.
            items = getArguments().getParcelableArrayList("intent_item");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        onInitialize();
    }

}
