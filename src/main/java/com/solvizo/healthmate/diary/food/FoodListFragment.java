/*
 * Lists the foods stored through FoodDao and lets the user create, open or delete one.
 * onCreateView inflates the layout and onLoadData binds the views; onStart then calls onInitialize
 * to wire the add button and onRefreshData to start LoadFoodsTask. That task reads every food on a
 * pool thread, then on the UI thread builds the adapter with delete and row handlers, shows the
 * list and switches the empty state. Child activities are started with request codes 106 and 1,
 * and onActivityResult either closes the host or reloads the list.
 */
package com.solvizo.healthmate.diary.food;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.interstitial.InterstitialAds;
import app.base.BaseFragment;
import app.core.text.DeviceLayoutUtils;
import app.dialog.DialogBuilder;
import app.ui.decoration.SpacingDecoration;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.layout.EmptyStateLayout;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.adapter.CreatedFoodAdapter;
import com.solvizo.healthmate.dao2.FoodDao;
import com.solvizo.healthmate.model2.MeasurementRecord;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FoodListFragment extends BaseFragment {

    RecyclerView recyclerView;
    EmptyStateLayout emptyStateLayout;
    List<MeasurementRecord> foods;
    FloatingActionButton addButton;
    View rootView;

    /**
     * Stores the position in the arguments bundle under "position".
     */
    public static FoodListFragment newInstance(int position) {
        FoodListFragment f = new FoodListFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onInitialize() {
        super.onInitialize();

        // addButton is assigned in onLoadData during onCreateView, which runs before onStart calls
        // this method, so it is not null here.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseActivity(), CreateFoodActivity.class);
                // Passes on the host's date; when the host intent has none, the current time is
                // used, so CreateFoodActivity always gets a date.
                Calendar date = (Calendar) getBaseActivity().getIntent().getSerializableExtra("intent_date");
                if (date == null) {
                    date = Calendar.getInstance();
                }
                intent.putExtra("intent_date", date);
                // Defaults to -1 when the host intent carries no meal type.
                intent.putExtra("meal_type", getBaseActivity().getIntent().getIntExtra("meal_type", -1));
                startActivityForResult(intent, 106);
            }
        });
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        // Throws ClassCastException unless the host activity is a SearchFoodAndMealActivity.
        SearchFoodAndMealActivity context = (SearchFoodAndMealActivity) getBaseActivity();
        addButton = (FloatingActionButton) rootView.findViewById(R.id.add_record);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);
        emptyStateLayout = (EmptyStateLayout) rootView.findViewById(R.id.empty_state);
        emptyStateLayout.setIconAndText(R.drawable.ic_empty_state_1, R.string.error_no_food_created);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SpacingDecoration(getBaseActivity(), R.dimen.utils_layout_recycler_view_margin));
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        // Hidden while loading; LoadFoodsTask sets it back to VISIBLE once the adapter is
        // attached.
        recyclerView.setVisibility(View.INVISIBLE);
        // Runs on the thread pool rather than the default serial executor, so other queued
        // AsyncTasks do not delay the load.
        new LoadFoodsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSetupViews() {
        super.onSetupViews();
        // Called again from onActivityResult, so returning from a child screen scrolls to the top,
        // shows an interstitial and reloads.
        recyclerView.scrollToPosition(0);
        InterstitialAds.showInterstitial(true);
        onRefreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recycler_view_with_button, container, false);
        onLoadData();
        setHasOptionsMenu(false);
        return rootView;
    }


    /**
     * Static and holding only a weak reference, so a pending load does not keep the fragment
     * alive.
     */
    private static class LoadFoodsTask extends AsyncTask<Void, Void, Boolean> {
        WeakReference<BaseFragment> fragmentRef;
        ArrayList<MeasurementRecord> foods;


        LoadFoodsTask(BaseFragment context) {
            fragmentRef = new WeakReference<BaseFragment>(context);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            foods = FoodDao.getAll();
            // The result is always null; the loaded list reaches onPostExecute through the foods
            // field.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Returns early when the fragment is gone, so no views are touched after it is
            // destroyed.
            if (!DeviceLayoutUtils.isReferenceAlive(fragmentRef)) {
                return;
            }
            final FoodListFragment context = (FoodListFragment) fragmentRef.get();
            CreatedFoodAdapter adapter = new CreatedFoodAdapter(foods, new CreatedFoodAdapter.OnFoodClickListener() {
                @Override
                public void onDeleteClick(View v, final int position) {
                    context.getBaseActivity().dialog = DialogBuilder.showDeleteConfirm(context.getBaseActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // position indexes this task's list, the same list the adapter
                                // shows; the record's getType() value is the id passed to
                                // deleteById. If deleteById throws, the reload and dismiss are
                                // skipped.
                                FoodDao.deleteById(foods.get(position).getType());
                                // Reloads the whole list from FoodDao instead of removing one row.
                                context.onRefreshData();
                                context.getBaseActivity().dialog.dismiss();
                            } catch (Exception exception) {

                            }
                        }
                    });
                }

                @Override
                public void onRowClick(View v, int position) {
                    final FoodListFragment foodListFragment = context;
                    if (foodListFragment == null) {
                        return;
                    }
                    Intent intent = new Intent(foodListFragment.getActivity(), AddCreatedFoodActivity.class);
                    context.getBaseActivity().getIntent().getSerializableExtra("intent_date");
                    intent.putExtra("intent_date", (Serializable) context.getBaseActivity().getIntent().getSerializableExtra("intent_date"));
                    intent.putExtra("intent_item", foods.get(position));
                    intent.putExtra("meal_type", context.getBaseActivity().getIntent().getIntExtra("meal_type", -1));
                    // Request code 1 is handled in onActivityResult.
                    context.startActivityForResult(intent, 1);
                }
            });
            context.recyclerView.setAdapter(adapter);
            context.recyclerView.setVisibility(View.VISIBLE);
            context.foods = foods;
            // An empty result shows the empty-state icon and text over the list.
            if (context.foods.size() == 0) {
                context.emptyStateLayout.show();
            } else {
                context.emptyStateLayout.hide();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK: the host forwards it and closes. 1 is RESULT_FIRST_USER and only reloads the
        // list.
        if (requestCode == 106 || requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                getBaseActivity().setResult(resultCode);
                getBaseActivity().finish();
            }
            // RESULT_CANCELED (0) matches neither check and leaves the list unchanged.
            if (resultCode == 1) {
                onSetupViews();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initWithParent(savedInstanceState, this);

    }

    @Override
    public void onStart() {
        // Runs each time the fragment starts, so the list reloads whenever the screen returns.
        super.onStart();
        onInitialize();
        onRefreshData();
    }

}
