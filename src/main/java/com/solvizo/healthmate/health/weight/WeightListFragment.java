/*
 * Shows a list of weight records passed in through its arguments and opens UpdateWeightActivity
 * for the tapped one. onCreate reads the records, and onCreateView inflates the layout, then calls
 * onLoadData to find the list and add spacing, then onRefreshData to set the layout manager and
 * adapter. onStart calls onInitialize to attach the tap listener, so the list already exists when
 * the listener is added.
 */
package com.solvizo.healthmate.health.weight;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.ui.menu.RecyclerItemClickListener;
import app.prefs.AppPreferences;
import app.ui.decoration.SpacingDecoration;
import app.core.text.DeviceLayoutUtils;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.adapter.WeightTrackerAdapter;
import com.solvizo.healthmate.model2.MealEntry2;

import java.util.ArrayList;
import java.util.List;

public class WeightListFragment extends BaseFragment {

    View rootView;

    List<MealEntry2> items;
    WeightTrackerAdapter adapter;
    RecyclerView recyclerView;

    /**
     * Stores the records under "intent_item", the key onCreate reads back.
     */
    public static WeightListFragment newInstance(int position, ArrayList<MealEntry2> items) {
        WeightListFragment fragment = new WeightListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelableArrayList("intent_item", items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {

                // Once the fragment has no activity, the tap is consumed and ignored.
                if (getActivity() == null) {
                    return true;
                }

                Intent intent = new Intent(getContext(), UpdateWeightActivity.class);
                // The tapped row's record at that position goes to the activity under the same
                // "intent_item" key it reads.
                intent.putExtra("intent_item", items.get(position));
                // Started from the parent fragment with request code 2, so the weight tracker
                // receives the result and reloads.
                getParentFragment().startActivityForResult(intent, 2);
                return true;
            }
        }));
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        recyclerView = rootView.findViewById(R.id.list_view);
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new SpacingDecoration(getBaseActivity(), R.dimen.utils_layout_recycler_view_margin));

    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        // The adapter is rebuilt each time with the current default_weight_unit preference, and
        // the layout manager is chosen from the item count.
        int weightUnit = AppPreferences.getInt("default_weight_unit", 0);
        recyclerView.setLayoutManager(DeviceLayoutUtils.getAdaptiveLayoutManager(getBaseActivity(), items.size()));
        adapter = new WeightTrackerAdapter(getBaseActivity(), items, weightUnit);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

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
            items = getArguments().getParcelableArrayList("intent_item");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tap listener is attached here, after onCreateView has created the list.
        onInitialize();
    }
}
