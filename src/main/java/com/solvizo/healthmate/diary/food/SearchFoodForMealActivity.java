/*
 * Searches an online food source for a meal and lists matching foods, while the user's own created
 * foods show until a search runs. A submitted query, a picked history row or a voice result resets
 * pageNumber to 1 and calls searchFood, which checks the network and starts SearchFoodTask. That
 * task fills the shared searchResults list and the adapter bound to it. Scrolling near the end
 * asks for the next page. Tapping a result or a created food opens AddFoodForMealActivity with
 * request code 1, and its OK result is passed straight back to this activity's caller.
 */
package com.solvizo.healthmate.diary.food;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import app.core.tips.ui.SearchView2;
import app.core.text.BillingHelper;
import app.core.text.DeviceLayoutUtils;
import app.core.text.TextInputUtils;
import app.ui.decoration.SpacingDecoration;
import app.ui.menu.RecyclerItemClickListener;

import com.android.droidinfinity.commonutilities.widgets.advanced.SearchView;
import com.android.droidinfinity.commonutilities.widgets.layout.EmptyStateLayout;
import com.android.droidinfinity.commonutilities.widgets.progress.ProgressView;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.adapter.CreatedFoodAdapter;
import com.solvizo.healthmate.adapter.FoodAdapter;
import com.solvizo.healthmate.dao2.FoodDao;
import com.solvizo.healthmate.diary.food.fetch.FoodSearchParser;
import com.solvizo.healthmate.model2.DetailedRecord;
import com.solvizo.healthmate.model2.MeasurementRecord;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchFoodForMealActivity extends BaseActivity {

    RecyclerView recentFoodList;
    ArrayList<MeasurementRecord> recentFoods;

    SearchView searchView;
    ProgressView progressView;
    EmptyStateLayout emptyState;
    RecyclerView resultsList;
    ProgressView moreResultsProgress;
    /**
     * Each SearchFoodTask gets this same list by reference. Page 1 clears it before the fetch and
     * later pages append to it, so the adapter made in onInit keeps showing one list.
     */
    ArrayList<DetailedRecord> searchResults;
    FoodAdapter recentFoodAdapter;
    String searchQuery;
    /**
     * The page to fetch next: reset to 1 on each new query and raised by one for each
     * scroll-triggered load.
     */
    int pageNumber = 1;
    /**
     * Set when there is no network, or when a later page fails or comes back empty, so scrolling
     * stops asking for pages until searchFood clears it on the next search.
     */
    boolean pagingStopped;
    /**
     * Guards onRefresh, which runs on every onStart, so the scroll and touch listeners are added
     * to resultsList only once. RecyclerView keeps every listener it is given, so repeated adds
     * would fire duplicate loads and launches.
     */
    boolean resultsListenersAdded;

    /**
     * Callers set searchQuery and pageNumber and start the matching progress view first; this
     * method or the task stops it.
     */
    private void searchFood() {
        if (!BillingHelper.isNetworkAvailable()) {
            // Clears the shared flag. Scroll paging stays stopped until a search runs again.
            SearchFoodTask.searching = false;
            pagingStopped = true;
            progressView.stop();
            moreResultsProgress.stop();

            // The retry button repeats the same query and page, since neither field changes on
            // this path.
            emptyState.showIconAndText(R.drawable.ic_no_internet, R.string.error_no_internet);
            emptyState.setButtonText(getString(R.string.label_retry));
            emptyState.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchFood();
                }
            });
            return;
        }
        // With network available, paging is allowed again and the created-food list is hidden so
        // only results show.
        emptyState.hide();
        pagingStopped = false;
        recentFoodList.setVisibility(View.GONE);

        // The task gets the shared list itself, which is how its results reach the adapter.
        new SearchFoodTask(this, resultsList, searchResults, searchQuery, pageNumber)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        App.sendEvent("Search_Item", "Food", "");
    }

    @Override
    public void onInit() {
        super.onInit();
        searchView = (SearchView) findViewById(R.id.search_view);
        progressView = (ProgressView) findViewById(R.id.progress_view);
        progressView.setVisibility(View.INVISIBLE);

        emptyState = (EmptyStateLayout) findViewById(R.id.empty_state);

        resultsList = (RecyclerView) findViewById(R.id.search_results);
        recentFoodList = (RecyclerView) findViewById(R.id.recent_food_list);

        moreResultsProgress = (ProgressView) findViewById(R.id.more_results_progress);
        moreResultsProgress.setVisibility(View.INVISIBLE);

        searchView.setHistoryType(1);

        resultsList.setLayoutManager(new LinearLayoutManager(this));
        resultsList.addItemDecoration(new SpacingDecoration(getActivity(), R.dimen.utils_layout_recycler_view_margin));

        recentFoodList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recentFoodList.addItemDecoration(new SpacingDecoration(getActivity(), R.dimen.utils_layout_recycler_view_margin));

        searchResults = new ArrayList<>();
        // The flag is static, so a value left by an earlier instance of this screen is cleared
        // before any search.
        SearchFoodTask.searching = false;
        // This adapter is bound to searchResults and is the one SearchFoodTask notifies after each
        // page.
        recentFoodAdapter = new FoodAdapter(this, searchResults, true);
        resultsList.setAdapter(recentFoodAdapter);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Loads the user's created foods off the main thread; they fill recentFoodList or the
        // empty state.
        new LoadCreatedFoodTask(this, recentFoodList, emptyState).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Results with request code 42 are read as speech recognizer results, and the first
            // match is put into the search view as a submitted query.
            case 42:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    searchView.setQuery(result.get(0), true);
                }
                break;
            // Code 1 is the request code of every AddFoodForMealActivity launch here. An OK result
            // and its data are forwarded to the caller and this screen closes; any other result
            // keeps the user here.
            case 1:
                if (resultCode != RESULT_OK) {
                    return;
                }
                setResult(RESULT_OK, data);
                finish();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // An open search view closes first, so back leaves the screen only when the search view is
        // already closed.
        if (searchView.isOpen())
            searchView.close();
        else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_search_food_for_meal);
        setupToolbar(R.id.app_toolbar, R.string.title_search_food, true);
        onInit();
        onLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Clears the static flag so a search still running when the screen goes away doesn't block
        // paging or the search action on a later instance.
        SearchFoodTask.searching = false;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a search is in flight the search action is ignored, so the search view can't be
        // opened over a loading page.
        if (SearchFoodTask.searching)
            return super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.action_search) {
            searchView.open();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        InterstitialAds.showInterstitial(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        /**
         * Search View Query Listener
         */
        searchView.setQueryListener(new SearchView2.SearchQueryListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting always starts a fresh search from page 1.
                searchQuery = query;
                progressView.start();
                pageNumber = 1;
                searchFood();
                return false;
            }
        });
        /* Search View Item ClickListener */
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A history row's text is read from its tv_str view and searched the same way as a
                // typed query.
                TextView txtStr = (TextView) view.findViewById(R.id.tv_str);
                searchQuery = TextInputUtils.getText(txtStr);
                searchView.close();
                progressView.start();
                pageNumber = 1;
                searchFood();
            }
        });

        if (resultsListenersAdded)
            return;
        resultsListenersAdded = true;

        resultsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Fewer than 10 results count as a single page, so no further page is requested.
                if (searchResults.size() < 10)
                    return;

                // i is how close to the end the last visible row must be to load more: 5 rows
                // normally, 2 on tall screens.
                int i = 5;
                if (DeviceLayoutUtils.isTallScreen(getActivity()))
                    i = 2;

                int lastVisibleItem =
                        ((LinearLayoutManager) resultsList.getLayoutManager()).findLastVisibleItemPosition();

                // Example: 20 results with the last visible row at 15 gives 20 <= 15 + 5, so page
                // 2 is requested; on a tall screen 20 <= 17 fails and loading waits. The searching
                // and pagingStopped checks keep repeated scroll events from starting overlapping
                // or useless loads.
                if (!SearchFoodTask.searching && !pagingStopped && (searchResults.size() <= (lastVisibleItem + i))) {
                    pageNumber += 1;
                    moreResultsProgress.start();
                    searchFood();
                }
            }
        });

        resultsList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // intent_type 0 marks a search result, and request code 1 routes the outcome to
                // onActivityResult.
                Intent intent = new Intent(getActivity(), AddFoodForMealActivity.class);
                intent.putExtra("intent_item", searchResults.get(position));
                intent.putExtra("intent_type", 0);
                startActivityForResult(intent, 1);
                return true;
            }
        }));

    }

    /**
     * Loads created foods with FoodDao.getAll in the background, then shows them or an empty state
     * on the main thread. Weak references let the activity and its views be released if the screen
     * goes away before the load ends.
     */
    private static class LoadCreatedFoodTask extends AsyncTask<Void, Void, Boolean> {

        ArrayList<MeasurementRecord> foods;
        WeakReference<BaseActivity> activityRef;
        WeakReference<RecyclerView> listRef;
        WeakReference<EmptyStateLayout> layoutRef;

        LoadCreatedFoodTask(BaseActivity activity, RecyclerView list, EmptyStateLayout layout) {
            activityRef = new WeakReference<BaseActivity>(activity);
            listRef = new WeakReference<RecyclerView>(list);
            layoutRef = new WeakReference<EmptyStateLayout>(layout);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            foods = FoodDao.getAll();
            // The Boolean result is unused; the loaded list travels in the foods field.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Nothing is shown once the list view has been released.
            if (!DeviceLayoutUtils.isReferenceAlive(listRef))
                return;

            EmptyStateLayout layout = layoutRef.get();
            RecyclerView list = listRef.get();
            SearchFoodForMealActivity activity = (SearchFoodForMealActivity) activityRef.get();

            activity.recentFoods = foods;

            // With no created foods, the empty state shows a random icon and the list gets no
            // adapter.
            if (activity.recentFoods.size() == 0) {
                layout.showIconAndText(EmptyStateLayout.randomIconResource(), R.string.error_no_food_created);
                return;
            }
            layout.hide();

            list.setAdapter(new CreatedFoodAdapter(foods, null));
            list.setVisibility(View.VISIBLE);
            list.addOnItemTouchListener(new RecyclerItemClickListener(activity, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public boolean onItemClick(View view, int position) {
                    Intent intent = new Intent(activity, AddFoodForMealActivity.class);
                    MeasurementRecord record = foods.get(position);

                    // Copies the stored food into the DetailedRecord slots the add screen
                    // receives. These are the same slots UpdateCreatedFoodActivity reads as
                    // calories (duration), fat (calories), carb (speed), protein (pace), servings
                    // (weight), serving type (notes) and notes text (uri). The time is stamped
                    // with now.
                    DetailedRecord item = new DetailedRecord();
                    item.setTitle(record.getName());
                    item.setSubtitle(record.getUnit());
                    item.setWeight(record.getStep());
                    item.setNotes(record.getDescription());
                    item.setDuration(record.getMinValue());
                    item.setCreatedAt(System.currentTimeMillis());
                    item.setCalories(record.getMaxValue());
                    item.setSpeed(record.getAverage());
                    item.setPace(record.getTarget());
                    item.setCompleted(true);
                    item.setUri(record.getUri());

                    intent.putExtra("intent_item", item);
                    // intent_type 1 marks a created food, as against 0 for a search result.
                    intent.putExtra("intent_type", 1);
                    activity.startActivityForResult(intent, 1);
                    return true;
                }
            }));
        }
    }


    /**
     * Fetches one page of results and merges it into the shared list. onPreExecute sets the static
     * searching flag, and finishing, failing or being cancelled clears it; the activity reads the
     * flag to avoid overlapping searches.
     */
    private static class SearchFoodTask extends AsyncTask<Void, Integer, Void> {

        static boolean searching = false;

        WeakReference<Context> contextRef;
        WeakReference<RecyclerView> recyclerRef;
        ArrayList<DetailedRecord> resultList;
        String query;
        List<DetailedRecord> results;
        int resultCount;
        int page;

        /**
         * 0 means results arrived, 1 means the parser returned none, and 2 means an exception was
         * thrown while building the URL or fetching.
         */
        int errorCode = 0;

        SearchFoodTask(Context context, RecyclerView recyclerView, ArrayList<DetailedRecord> list, String query, int pageNumber) {
            contextRef = new WeakReference<>(context);
            recyclerRef = new WeakReference<RecyclerView>(recyclerView);
            this.resultList = list;
            this.query = query;
            page = pageNumber;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Context context = contextRef.get();
                String q = query;
                // Spaces become '+' before encoding, so "brown rice" becomes "brown+rice", which
                // URLEncoder then turns into "brown%2Brice".
                if (query.contains(" ")) {
                    String[] words = query.split(" ");
                    StringBuilder search = new StringBuilder(words[0]);
                    for (int i = 1; i < words.length; i++) {
                        search.append("+").append(words[i]);
                    }
                    q = search.toString();
                }

                URL url;
                try {
                    String encoded = URLEncoder.encode(q, "utf-8");

                    // The URL is made of two string resources, with the page number between them
                    // and the encoded query at the end.
                    String url1 = context.getString(R.string.search_url_1) + page
                            + "&" + context.getString(R.string.search_url_2) + encoded;

                    url = new URL(url1);

                } catch (Exception e) {
                    e.printStackTrace();

                    // If encoding throws, the unencoded query is used instead.
                    String url1 = context.getString(R.string.search_url_1) + page
                            + "&" + context.getString(R.string.search_url_2) + q;
                    url = new URL(url1);
                }

                FoodSearchParser searchParser = new FoodSearchParser(context, url);

                results = searchParser.getFoods(context);
                resultCount = results.size();
                if (resultCount == 0)
                    errorCode = 1;
            } catch (Exception e) {
                errorCode = 2;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Nothing runs once the activity has been released. The views are then found by id,
            // not held by the task.
            if (!DeviceLayoutUtils.isReferenceAlive(contextRef))
                return;

            SearchFoodForMealActivity activity = (SearchFoodForMealActivity) contextRef.get();
            ProgressView progressView = (ProgressView) activity.findViewById(R.id.progress_view);
            ProgressView moreResultsProgress = (ProgressView) activity.findViewById(R.id.more_results_progress);
            EmptyStateLayout emptyState = (EmptyStateLayout) activity.findViewById(R.id.empty_state);
            RecyclerView resultsList = (RecyclerView) recyclerRef.get();

            // When a later page fails, paging stops and a snackbar shows, and the rows already
            // listed stay. When the first page fails, an empty state shows instead.
            if (errorCode > 0) {
                searching = false;
                progressView.stop();
                moreResultsProgress.stop();
                if (page > 1) {
                    activity.pagingStopped = true;
                    activity.showShortSnackbarRes(R.string.error_no_more_records);
                } else {
                    if (errorCode == 2)
                        resultsList.setVisibility(View.GONE);

                    // App.serverMaintenance 1 shows a server-down message. Value 2 shows an update
                    // prompt only when App.appVersion is above the installed versionCode, and
                    // otherwise falls through to the plain no-results state.
                    if (App.serverMaintenance == 1) {
                        emptyState.showIconAndText(R.drawable.ic_server_down, R.string.error_food_server_down);
                        emptyState.hideButton();
                        return;
                    }

                    try {
                        int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                        if (App.serverMaintenance == 2 && App.appVersion > version) {
                            emptyState.showIconAndText(R.drawable.ic_upgrade, R.string.info_update_version_foods);
                            emptyState.hideButton();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    emptyState.showIconAndText(R.drawable.ic_empty_state_1, R.string.error_no_search_results);
                    emptyState.hideButton();
                }
                return;
            }

            // Only records whose getDuration() is above zero are kept. Because resultList is the
            // activity's own list, they are appended after earlier pages.
            for (DetailedRecord r : results) {
                if (r.getDuration() > 0f)
                    resultList.add(r);
            }
            resultsList.setVisibility(View.VISIBLE);
            activity.searchResults = resultList;
            activity.recentFoodAdapter.notifyDataSetChanged();
            searching = false;
            progressView.stop();
            moreResultsProgress.stop();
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
            // A first page clears the old results and redraws the list before fetching, so rows
            // from the previous query don't stay on screen while loading.
            if (page == 1) {
                resultList.clear();
                recyclerRef.get().getAdapter().notifyDataSetChanged();
            }
        }
    }

}
