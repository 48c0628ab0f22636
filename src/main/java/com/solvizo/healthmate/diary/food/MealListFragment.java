/*
 * Lists the meals the user has saved and lets them log one, delete one or create a new one.
 * onCreateView inflates the layout, binds the views in onLoadData and starts MealsLoadTask. That
 * task reads every meal off the main thread, parses each meal's JSON detail and summary fields
 * into DiaryDay rows, then installs the adapter and toggles the empty state. onStart wires the add
 * button, which relies on onCreateView having bound it first. Results from the create and open
 * screens either close the host activity with success or reload the list through onSetupViews.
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
import app.base.App;
import app.base.BaseFragment;
import app.dialog.DialogBuilder;
import app.core.text.DeviceLayoutUtils;
import app.core.common.base.model.ChipItem;
import app.ui.decoration.SpacingDecoration;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.layout.EmptyStateLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.adapter.MealAdapter;
import com.solvizo.healthmate.dao2.MealDao;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model2.ItemRecord;
import com.solvizo.healthmate.diary.entry.DiaryDay;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MealListFragment extends BaseFragment {

	View rootView;
	RecyclerView recyclerView;
	FloatingActionButton addButton;
	/**
	 * Raw meal records from the last completed load, in the same order as the adapter's rows;
	 * assigned by MealsLoadTask.onPostExecute.
	 */
	List<ItemRecord> meals;
	EmptyStateLayout emptyState;

	public static MealListFragment newInstance(int position) {
		MealListFragment fragment = new MealListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onInitialize() {
		super.onInitialize();
		// Runs from onStart, after onCreateView has already assigned addButton through onLoadData.
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getBaseActivity(), CreateMealActivity.class);
				// The diary date comes from the host activity's intent; when it is absent the new
				// meal is dated now.
				Calendar today = (Calendar) getBaseActivity().getIntent().getSerializableExtra("intent_date");
				if (today == null) {
					today = Calendar.getInstance();
				}
				intent.putExtra("intent_date", today);
				// -1 is passed on when the host intent carries no meal type.
				intent.putExtra("meal_type", getBaseActivity().getIntent().getIntExtra("meal_type", -1));
				// Request code 105 is matched in onActivityResult.
				startActivityForResult(intent, 105);
			}
		});
	}

	@Override
	public void onLoadData() {
		super.onLoadData();
		SearchFoodAndMealActivity activity = (SearchFoodAndMealActivity) getBaseActivity();
		addButton = (FloatingActionButton) rootView.findViewById(R.id.add_record);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);
		emptyState = (EmptyStateLayout) rootView.findViewById(R.id.empty_state);
		emptyState.setIconAndText(R.drawable.ic_empty_state_1, R.string.error_no_meal_created);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addItemDecoration(new SpacingDecoration(getBaseActivity(), R.dimen.utils_layout_recycler_view_margin));
	}

	@Override
	public void onRefreshData() {
		super.onRefreshData();
		// The list stays hidden until MealsLoadTask installs the new adapter, so stale rows are
		// not shown during a reload.
		recyclerView.setVisibility(View.INVISIBLE);
		MealsLoadTask mealsLoadTask = new MealsLoadTask(this);
		mealsLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onSetupViews() {
		super.onSetupViews();
		// This is the reload path after a delete or a return with result code 1: it resets the
		// scroll to the top before rebuilding the list.
		recyclerView.scrollToPosition(0);
		InterstitialAds.showInterstitial(true);
		onRefreshData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_recycler_view_with_button, container, false);
		// Views must be bound before onRefreshData runs, because it touches recyclerView.
		onLoadData();
		onRefreshData();
		setHasOptionsMenu(false);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 105 comes from the add button and 1 from tapping a saved meal; both results are handled
		// the same way.
		switch (requestCode) {
			case 105:
			case 1:
				// RESULT_OK means the meal was logged, so the success is passed up and the search
				// screen closes; a result code of 1 instead reloads this list in place.
				if (resultCode == Activity.RESULT_OK) {
					getBaseActivity().setResult(resultCode);
					getBaseActivity().finish();
				} else if (resultCode == 1) {
					onSetupViews();
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initWithParent(savedInstanceState, this);
	}

	@Override
	public void onStart() {
		super.onStart();
		onInitialize();
	}

	/**
	 * Holds the fragment only through a weak reference, so a slow database read does not keep it
	 * alive after it is gone.
	 */
	private static class MealsLoadTask extends AsyncTask<Void, Void, Boolean> {

		WeakReference<BaseFragment> fragmentRef;
		List<DiaryDay> mealsWithItems;
		List<ItemRecord> meals;

		MealsLoadTask(BaseFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			mealsWithItems = new ArrayList<>();
			// Runs on a pool thread; each record yields exactly one DiaryDay, so index i in
			// mealsWithItems and index i in meals refer to the same meal.
			meals = MealDao.getAllMeals();
			Gson gson = new Gson();
			Type type1 = new TypeToken<List<DetailedRecord>>() {
			}.getType();
			Type type2 = new TypeToken<List<ChipItem>>() {
			}.getType();
			for (ItemRecord record : meals) {
				ArrayList<DetailedRecord> details = gson.fromJson(record.getCategory(), type1);
				ArrayList<ChipItem> summary = gson.fromJson(record.getSummary(), type2);
				DiaryDay day = new DiaryDay(record.getTitle(), record.getScore(), details, summary);
				mealsWithItems.add(day);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips the UI update when the fragment no longer exists.
			if (!DeviceLayoutUtils.isReferenceAlive(fragmentRef)) {
				return;
			}

			MealListFragment fragment = (MealListFragment) fragmentRef.get();
			MealAdapter adapter = new MealAdapter(fragment.getBaseActivity(), mealsWithItems, new MealAdapter.OnMealClickListener() {
				@Override
				public void onDeleteClick(View view, final int position) {
					fragment.getBaseActivity().dialog = DialogBuilder.showDeleteConfirm(fragment.getBaseActivity(), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// position indexes this task's own meals list, which lines up with the
							// adapter rows built from it.
							MealDao.deleteById(meals.get(position).getRecordId());
							// Reloads the list so the deleted row disappears.
							fragment.onSetupViews();
							if (fragment.getBaseActivity().dialog != null)
								fragment.getBaseActivity().dialog.dismiss();
							App.sendEvent("Delete_Item", "Meal", "");
						}
					});
				}

				@Override
				public void onMealClick(View view, int position) {
					Intent intent = new Intent(fragment.getBaseActivity(), AddCreatedMealActivity.class);
					Serializable date = fragment.getBaseActivity().getIntent().getSerializableExtra("intent_date");
					intent.putExtra("intent_date", date);
					intent.putExtra("intent_item", meals.get(position));
					intent.putExtra("meal_type", fragment.getBaseActivity().getIntent().getIntExtra("meal_type", -1));
					fragment.startActivityForResult(intent, 1);
				}
			});
			fragment.recyclerView.setAdapter(adapter);
			fragment.recyclerView.setVisibility(View.VISIBLE);
			fragment.meals = meals;
			int listSize = meals.size();
			EmptyStateLayout emptyStateLayout = fragment.emptyState;
			// An empty result shows the no-meal message set up in onLoadData.
			if (listSize == 0) {
				emptyStateLayout.show();
			} else {
				emptyStateLayout.hide();
			}
		}
	}
}
