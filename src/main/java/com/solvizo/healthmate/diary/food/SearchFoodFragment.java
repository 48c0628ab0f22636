/*
 * Searches a remote food service page by page, and shows the user's recent foods until a search is
 * made. Submitting a query, picking a suggestion or a voice result resets to page 1 and calls
 * searchFood, which starts SearchFoodTask when a network is available. Scrolling near the end of
 * the results raises page and calls searchFood again. SearchFoodTask builds the request URL,
 * parses the response off the main thread and appends foods with positive calories to the shared
 * searchItems list behind searchAdapter. The static SearchFoodTask.searching flag guards against
 * overlapping requests; it is set in onPreExecute and cleared by the task's result handling,
 * onCancelled, onDestroyView and onLoadData.
 */
package com.solvizo.healthmate.diary.food;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.App;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.core.text.BillingHelper;
import app.core.text.DeviceLayoutUtils;
import app.core.text.TextInputUtils;
import app.ui.menu.RecyclerItemClickListener;
import app.ui.decoration.SpacingDecoration;
import app.core.tips.ui.SearchView2;

import com.android.droidinfinity.commonutilities.widgets.advanced.SearchView;
import com.android.droidinfinity.commonutilities.widgets.layout.EmptyStateLayout;
import com.android.droidinfinity.commonutilities.widgets.progress.ProgressView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.adapter.FoodAdapter;
import com.solvizo.healthmate.dao2.FoodDiaryDao;
import com.solvizo.healthmate.diary.food.fetch.FoodSearchParser;
import com.solvizo.healthmate.model2.DetailedRecord;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SearchFoodFragment extends BaseFragment {

	SearchFoodAndMealActivity activity;
	/**
	 * searchItems is the list the search adapter reads and SearchFoodTask appends to; recentItems
	 * is set by RecentFoodsTask and serves clicks on the recent list.
	 */
	ArrayList<DetailedRecord> searchItems, recentItems;
	FoodAdapter searchAdapter;
	SearchView searchView;
	EmptyStateLayout emptyState;
	RecyclerView searchResults, recentFoodList;
	String query;
	/**
	 * One-based result page for the current query; reset to 1 for each new query and raised by the
	 * scroll listener.
	 */
	int page = 1;
	/**
	 * Set when the network is down, or when a later page comes back empty or fails; it stops
	 * scroll-triggered loads until the next request starts.
	 */
	boolean pagingStopped;
	ProgressView searchProgress, moreResultsProgress;
	View rootView;

	public static SearchFoodFragment newInstance(int position) {
		SearchFoodFragment fragment = new SearchFoodFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onInitialize() {
		super.onInitialize();
		searchResults.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView registeringView, int dx, int dy) {
				super.onScrolled(registeringView, dx, dy);
				// Paging starts only once the list holds at least 10 results.
				if (searchItems.size() < 10) return;
				// Load the next page when the user gets close to the end of the list
				int threshold = 5;
				if (DeviceLayoutUtils.isTablet(getBaseActivity())) {
					threshold = 2;
				}
				int lastVisible = ((LinearLayoutManager) searchResults.getLayoutManager()).findLastVisibleItemPosition();
				// With 20 results, the phone threshold of 5 and row 15 as the last visible row, 20
				// <= 20 holds and page 2 is requested; at row 14 it is not.
				if (!SearchFoodTask.searching && !pagingStopped && searchItems.size() <= (lastVisible + threshold)) {
					page++;
					moreResultsProgress.start();
					searchFood();
				}
			}
		});

		searchResults.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
				new RecyclerItemClickListener.OnItemClickListener() {
					@Override
					public boolean onItemClick(View childView, int index) {
						// A negative index means the touch did not land on a row.
						if (index < 0) return true;
						if (searchItems.size() == 0) return true;
						Intent intent = new Intent(getActivity(), AddFoodActivity.class);
						Calendar today = (Calendar) getBaseActivity().getIntent().getSerializableExtra("intent_date");
						if (today == null) {
							today = Calendar.getInstance();
						}
						// The chosen record is stamped with the diary date, or with the current
						// time when the host intent has none, before it is handed on.
						searchItems.get(index).setDate(today.getTimeInMillis());
						intent.putExtra("intent_type", 5620);
						intent.putExtra("intent_item", searchItems.get(index));
						intent.putExtra("meal_type", getBaseActivity().getIntent().getIntExtra("meal_type", -1));
						// Request code 1 is handled in onActivityResult, where RESULT_OK closes
						// the search screen.
						startActivityForResult(intent, 1);
						return true;
					}
				}));

		recentFoodList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
				new RecyclerItemClickListener.OnItemClickListener() {
					@Override
					public boolean onItemClick(View childView, int index) {
						if (recentItems.size() == 0) return true;
						Intent intent = new Intent(getActivity(), AddFoodActivity.class);
						Calendar today = (Calendar) getBaseActivity().getIntent().getSerializableExtra("intent_date");
						if (today == null) {
							today = Calendar.getInstance();
						}
						recentItems.get(index).setDate(today.getTimeInMillis());
						intent.putExtra("intent_type", 5620);
						intent.putExtra("intent_item", recentItems.get(index));
						intent.putExtra("meal_type", getBaseActivity().getIntent().getIntExtra("meal_type", -1));
						startActivityForResult(intent, 1);
						return true;
					}
				}));

		searchView.setQueryListener(new SearchView2.SearchQueryListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Stored on the fragment so that later pages reuse the same query.
				SearchFoodFragment.this.query = query;
				searchProgress.start();
				page = 1;
				searchFood();
				return false;
			}
		});

		searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a suggestion behaves like submitting its text.
				TextView textView = (TextView) view.findViewById(R.id.tv_str);
				query = TextInputUtils.getText(textView);
				searchView.close();
				searchProgress.start();
				page = 1;
				searchFood();
			}
		});
	}

	@Override
	public void onLoadData() {
		super.onLoadData();
		activity = (SearchFoodAndMealActivity) getBaseActivity();
		// The search view and the top progress bar belong to the host activity, not to this
		// fragment's layout.
		searchView = activity.searchView;
		searchProgress = (ProgressView) getBaseActivity().findViewById(R.id.progress_view);
		searchProgress.setVisibility(View.INVISIBLE);
		emptyState = (EmptyStateLayout) rootView.findViewById(R.id.empty_state);
		searchResults = (RecyclerView) rootView.findViewById(R.id.search_results);
		recentFoodList = (RecyclerView) rootView.findViewById(R.id.recent_food_list);
		moreResultsProgress = (ProgressView) rootView.findViewById(R.id.more_results_progress);
		moreResultsProgress.setVisibility(View.INVISIBLE);
		searchResults.setLayoutManager(new LinearLayoutManager(getActivity()));
		recentFoodList.setLayoutManager(new LinearLayoutManager(getActivity()));
		searchResults.addItemDecoration(new SpacingDecoration(getBaseActivity(), R.dimen.utils_layout_recycler_view_margin));
		recentFoodList.addItemDecoration(new SpacingDecoration(getBaseActivity(), R.dimen.utils_layout_recycler_view_margin));

		// Resets the static flag so a task left over from an earlier view cannot block new
		// searches.
		SearchFoodTask.searching = false;
		searchItems = new ArrayList<>();
		// The adapter keeps this list instance, and searchFood hands the same instance to each
		// SearchFoodTask, so appended rows appear after notifyDataSetChanged.
		searchAdapter = new FoodAdapter(getBaseActivity(), searchItems, true);
		searchResults.setAdapter(searchAdapter);
	}

	@Override
	public void onRefreshData() {
		super.onRefreshData();
		// Shows the recent foods in place of search results; searchFood swaps the two back.
		searchResults.setVisibility(View.GONE);
		recentFoodList.setVisibility(View.VISIBLE);
		RecentFoodsTask recentFoodsTask = new RecentFoodsTask(this, recentFoodList, emptyState);
		recentFoodsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_search_food, container, false);
		if (savedInstanceState != null && savedInstanceState.containsKey("ss.key.content_items")) {
			searchItems = savedInstanceState.getParcelableArrayList("ss.key.content_items");
		}
		onLoadData();
		onRefreshData();
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				// Only RESULT_OK closes the host activity with success; any other code leaves the
				// search open.
				if (resultCode != Activity.RESULT_OK) {
					break;
				}
				getBaseActivity().setResult(resultCode);
				getBaseActivity().finish();
				break;
			// 42 carries speech recognition results; the top-ranked phrase is handed to the search
			// view as the query.
			case 42:
				if (resultCode == Activity.RESULT_OK && data != null) {
					ArrayList<String> speechTexts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					searchView.setQuery(speechTexts.get(0), true);
				}
				break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_search, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While a search is running, the menu only shows a busy message and the search view is not
		// opened.
		if (SearchFoodTask.searching) {
			getBaseActivity().showSnackbarText(getString(R.string.info_processing));
			return super.onOptionsItemSelected(item);
		}
		if (item.getItemId() == R.id.action_search) {
			searchView.open();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initWithParent(savedInstanceState, this);
	}

	/**
	 * Switches to the results list and starts the request for the current query and page.
	 */
	private void searchFood() {
		recentFoodList.setVisibility(View.GONE);
		searchResults.setVisibility(View.VISIBLE);
		emptyState.hide();

		// Runs only while the host activity's currentPage is 0; otherwise it clears the busy flag
		// and stops both spinners without searching.
		if (activity.currentPage != 0) {
			SearchFoodTask.searching = false;
			searchProgress.stop();
			moreResultsProgress.stop();
			return;
		}

		// Without a network, the empty state offers a retry that calls this method again with the
		// same query and page.
		if (BillingHelper.isNetworkAvailable()) {
			emptyState.hide();
			// A new request re-enables scroll paging.
			pagingStopped = false;
			SearchFoodTask searchFoodTask = new SearchFoodTask(this, rootView, searchResults, searchItems, query, page);
			searchFoodTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			App.sendEvent("Search_Item", "Food", "");
		} else {
			// The flag is cleared so the retry button can start a new request. Scroll paging stays
			// stopped until a search runs again.
			SearchFoodTask.searching = false;
			pagingStopped = true;
			searchProgress.stop();
			emptyState.setButtonText(getString(R.string.label_retry));
			emptyState.setButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchFood();
				}
			});
			emptyState.showIconAndText(R.drawable.ic_no_internet, R.string.error_no_internet);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the current results under the key that onCreateView checks.
		outState.putParcelableArrayList("ss.key.content_items", searchItems);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		// The flag is static, and a task whose fragment is gone returns before clearing it, so it
		// is reset here.
		SearchFoodTask.searching = false;
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		onInitialize();
	}

	/**
	 * Runs one page request; holds the fragment and its views only through weak references.
	 */
	private static class SearchFoodTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Shared by all instances: true from onPreExecute until the result is handled, and read by
		 * the fragment to avoid starting overlapping requests.
		 */
		static boolean searching;
		WeakReference<BaseFragment> fragmentRef;
		WeakReference<View> rootViewRef;
		WeakReference<RecyclerView> recyclerRef;
		ArrayList<DetailedRecord> items;
		String query;
		/**
		 * status is 0 on success, 1 when the page had no results, and 2 when building the URL or
		 * fetching threw.
		 */
		int page, resultCount, status = 0;
		List<DetailedRecord> results;

		SearchFoodTask(BaseFragment fragment, View rootView, RecyclerView recyclerView, ArrayList<DetailedRecord> items, String query, int page) {
			this.fragmentRef = new WeakReference<>(fragment);
			this.rootViewRef = new WeakReference<>(rootView);
			this.recyclerRef = new WeakReference<>(recyclerView);
			this.items = items;
			this.query = query;
			this.page = page;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If the fragment is already gone, the resulting exception is caught below and
				// status becomes 2.
				Context context = fragmentRef.get().getBaseActivity();
				URL url;
				String part1, part2, query;
				query = this.query;
				// Words of the query are joined with '+'
				if (query.contains(" ")) {
					// For example, "brown rice" becomes "brown+rice" before URL encoding.
					String[] queryArray = query.split(" ");
					query = queryArray[0];
					for (int i = 1; i < queryArray.length; i++) {
						query += "+" + queryArray[i];
					}
				}
				try {
					String encodedQuery = URLEncoder.encode(query, "utf-8");
					part1 = context.getString(R.string.search_url_1);
					part2 = context.getString(R.string.search_url_2);
					// The page number and encoded query are appended to two URL parts read from
					// string resources.
					url = new URL(part1 + page + "&" + part2 + encodedQuery);
				} catch (Exception e) {
					e.printStackTrace();
					// Fall back to the query without encoding
					part1 = context.getString(R.string.search_url_1);
					part2 = context.getString(R.string.search_url_2);
					url = new URL(part1 + page + "&" + part2 + query);
				}

				// An empty list from the parser marks the page as status 1.
				results = new FoodSearchParser(context, url).getFoods(context);
				resultCount = results.size();
				if (resultCount == 0) {
					status = 1;
				}
			} catch (Exception e) {
				status = 2;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!DeviceLayoutUtils.isReferenceAlive(fragmentRef)) {
				return;
			}
			try {
				View rootView = rootViewRef.get();
				BaseActivity activity = fragmentRef.get().getBaseActivity();
				if (activity == null) return;
				ProgressView searchBar = (ProgressView) activity.findViewById(R.id.progress_view);
				ProgressView moreResultsProgress = (ProgressView) rootView.findViewById(R.id.more_results_progress);
				EmptyStateLayout emptyState = (EmptyStateLayout) rootView.findViewById(R.id.empty_state);
				RecyclerView searchResults = recyclerRef.get();
				if (status > 0) {
					searching = false;
					searchBar.stop();
					moreResultsProgress.stop();

					// An empty or failed later page keeps the results already shown and stops
					// further scroll loads.
					if (page > 1) {
						((SearchFoodFragment) fragmentRef.get()).pagingStopped = true;
						activity.showShortSnackbarRes(R.string.error_no_more_records);
						return;
					}

					// Only a failure hides the results list; an empty first page leaves it visible
					// behind the message.
					if (status == 2) {
						searchResults.setVisibility(View.GONE);
					}

					// App.serverMaintenance picks the message: 1 shows the server-down state, 2
					// with App.appVersion above the installed versionCode asks for an update, and
					// anything else shows no results.
					if (App.serverMaintenance == 1) {
						emptyState.showIconAndText(R.drawable.ic_server_down, R.string.error_food_server_down);
						emptyState.hideButton();
						return;
					}

					try {
						int appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
						if (App.serverMaintenance == 2 && App.appVersion > appVersion) {
							emptyState.showIconAndText(R.drawable.ic_upgrade, R.string.info_update_version_foods);
							emptyState.hideButton();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					emptyState.showIconAndText(R.drawable.ic_empty_state_1, R.string.error_no_search_results);
					emptyState.hideButton();
					return;
				}

				// Foods without positive calories are dropped; the rest are appended, so later
				// pages extend the earlier ones.
				for (DetailedRecord d : results) {
					if (d.getCalories() > 0.0f) {
						items.add(d);
					}
				}
				SearchFoodFragment fragment = (SearchFoodFragment) this.fragmentRef.get();
				// items is the same list the adapter holds, since searchFood passes searchItems
				// into the task.
				fragment.searchItems = items;
				fragment.searchAdapter.notifyDataSetChanged();
				searching = false;
				searchBar.stop();
				moreResultsProgress.stop();
			} catch (Exception ignored) {
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			searching = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			searching = true;
			// A first page clears the old results before the request, so a new query replaces them
			// instead of extending them.
			if (page == 1) {
				items.clear();
				recyclerRef.get().getAdapter().notifyDataSetChanged();
			}
		}
	}

	/**
	 * Loads the user's recent common foods for the list shown before any search.
	 */
	private static class RecentFoodsTask extends AsyncTask<Void, Void, Boolean> {

		WeakReference<BaseFragment> fragmentRef;
		WeakReference<RecyclerView> recyclerRef;
		WeakReference<EmptyStateLayout> emptyStateRef;
		ArrayList<DetailedRecord> recentFoods;

		RecentFoodsTask(BaseFragment fragment, RecyclerView recyclerView, EmptyStateLayout emptyStateLayout) {
			this.fragmentRef = new WeakReference<>(fragment);
			this.recyclerRef = new WeakReference<>(recyclerView);
			this.emptyStateRef = new WeakReference<>(emptyStateLayout);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			recentFoods = FoodDiaryDao.getRecentCommonFoods();
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Nothing is updated when the recycler view is gone.
			if (!DeviceLayoutUtils.isReferenceAlive(recyclerRef)) {
				return;
			}

			EmptyStateLayout emptyStateLayout = emptyStateRef.get();
			RecyclerView recentFoodList = recyclerRef.get();
			((SearchFoodFragment) fragmentRef.get()).recentItems = recentFoods;
			// With no recent foods, the empty state shows a random icon with the no-recent-foods
			// text.
			if (recentFoods.size() == 0) {
				emptyStateLayout.showIconAndText(EmptyStateLayout.randomIconResource(), R.string.info_no_recent_foods);
				return;
			}
			emptyStateLayout.hide();
			// A new adapter is built on each refresh rather than updating an existing one.
			FoodAdapter adapter = new FoodAdapter(recentFoodList.getContext(), recentFoods, true, null);
			recentFoodList.setAdapter(adapter);
			recentFoodList.setVisibility(View.VISIBLE);
		}
	}
}
