/*
 * Lists heart rate records supplied by the parent and opens an edit screen for a tapped record.
 * newInstance stores the list as a parcelable array under "intent_item" and onCreate reads it
 * back, so the list's order is the order shown. onCreateView finds the RecyclerView through
 * onLoadData and binds the adapter in onRefreshData, and onStart attaches the tap handler. A
 * tapped record goes to UpdateHeartRateActivity, started from the parent fragment with request
 * code 2, so the parent's onActivityResult reloads the data.
 */
package com.solvizo.healthmate.health.heart_rate;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solvizo.healthmate.R;
import com.solvizo.healthmate.adapter.HeartRateAdapter;
import com.solvizo.healthmate.model2.WorkoutRecord;

import app.base.BaseFragment;
import app.ui.menu.RecyclerItemClickListener;
import app.core.text.DeviceLayoutUtils;
import app.ui.decoration.SpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class HeartRateHistoryFragment extends BaseFragment {


  View rootView;
  RecyclerView recyclerView;

  /**
   * The adapter receives this same list, so an adapter position maps directly to an index in it.
   */
  List<WorkoutRecord> records;

  public static HeartRateHistoryFragment newInstance(int position, ArrayList<WorkoutRecord> reversedRecords) {
    HeartRateHistoryFragment f = new HeartRateHistoryFragment();
    Bundle b = new Bundle();
    b.putInt("position", position);
    b.putParcelableArrayList("intent_item", reversedRecords);
    f.setArguments(b);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    initWithParent(savedInstanceState, this);

    if (getArguments() != null) {
      records = getArguments().getParcelableArrayList("intent_item");
    }

  }

  @Override
  public void onInitialize() {
    super.onInitialize();


    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
      @Override
      public boolean onItemClick(View view, int position) {

        // Without a parent the tap is still consumed but nothing is started.
        if (getParentFragment() == null) {
          return true;
        }

        Intent intent = new Intent(getActivity(), UpdateHeartRateActivity.class);
        intent.putExtra("intent_item", records.get(position));
        // Started from the parent so the parent receives the result and reloads both tabs.
        getParentFragment().startActivityForResult(intent, 2);
        return true;
      }
    }));
  }

  @Override
  public void onLoadData() {
    super.onLoadData();

    recyclerView = (RecyclerView)rootView.findViewById(R.id.list_view);

    // Added in onLoadData, which runs once per created view, so the spacing is not applied twice.
    recyclerView.addItemDecoration(new SpacingDecoration(getBaseActivity(), R.dimen.utils_layout_recycler_view_margin));

  }

  @Override
  public void onRefreshData() {
    super.onRefreshData();

    // The layout manager is picked by DeviceLayoutUtils using the number of records.
    recyclerView.setLayoutManager(DeviceLayoutUtils.getAdaptiveLayoutManager(getBaseActivity(), records.size()));
    recyclerView.setHasFixedSize(true);

    HeartRateAdapter adapter = new HeartRateAdapter(getBaseActivity(), records);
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
  public void onStart() {
    super.onStart();
    onInitialize();

  }

}
