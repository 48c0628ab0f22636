/*
 * Shows the sleep screen: the view is a sliding pager layout with a trends card added to its
 * collapsing header, and each refresh hides the content and runs a background loader. The loader
 * reads every sleep record, parses each record's stored JSON into its list and makes a reversed
 * copy. When it finishes, and only if the fragment is still referenced and added, it fills a
 * two-page pager or shows an empty state whose button opens the tutorial. The toolbar offers the
 * tutorial and a settings dialog. A successful activity result, such as one from editing a record
 * in the list page, runs the load again.
 */
package com.solvizo.healthmate.health.sleep;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseFragment;
import app.dialog.DialogHelper;
import app.core.common.base.model.ChipItem;
import common.android.utils.core.views.overlay.HintOverlay;
import app.core.text.DeviceLayoutUtils;
import app.core.tips.factory.OverlayTarget;

import com.android.droidinfinity.commonutilities.widgets.layout.EmptyStateLayout;
import com.android.droidinfinity.commonutilities.widgets.view_pager.PagerTabStrip;
import com.solvizo.healthmate.HealthMateActivity;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.SleepDao;
import com.solvizo.healthmate.model2.SessionProgress;
import com.solvizo.healthmate.settings.SleepSettingsFragment;
import com.solvizo.healthmate.tutorial.TutorialDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SleepFragment extends BaseFragment {

    /* ------------------------------- VIEWS -------------------------------- */
    View rootView;
    ViewGroup collapsingContainer;

    /* ---------------------------- SUPER DATA ---------------------------- */

    @Override
    public void onLoadData() {
        super.onLoadData();

        // The card is inflated with the container as root, so it is attached to the header, not
        // returned for later use.
        collapsingContainer = (ViewGroup) rootView.findViewById(R.id.collapsing_container);
        LayoutInflater.from(getActivity()).inflate(R.layout.card_sleep_trends, collapsingContainer);
    }

    @Override
    protected void onRefreshData() {
        super.onRefreshData();
        // Both the empty state and the content are hidden until the loader decides which one to
        // reveal, so stale content is not shown while loading.
        rootView.findViewById(R.id.empty_state).setVisibility(View.GONE);
        rootView.findViewById(R.id.coordinator_layout).setVisibility(View.INVISIBLE);
        // The thread pool executor lets this load run alongside other tasks instead of waiting in
        // the default serial queue.
        new SleepDataLoader(SleepFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSetupViews() {
        // Called after an OK activity result, so returning from an edit shows an interstitial and
        // then reloads the records.
        InterstitialAds.showInterstitial(true);
        onRefreshData();
    }

    @Override
    protected void onDelayedLoad() {
        super.onDelayedLoad();

        try {
            // No hint is shown while the drawer is open.
            if (HealthMateActivity.drawerOpen) {
                return;
            }

            ((HealthMateActivity) getBaseActivity()).tipPopup = HintOverlay.show(getBaseActivity(),
                    OverlayTarget.forView(getBaseActivity().findViewById(R.id.action_help),
                            getString(R.string.label_more_info), getString(R.string.tip_more_info)),
                    "tap_more_info", new HintOverlay.ShowcaseListener() {
                        // Tapping the highlighted help action opens the same tutorial as the menu
                        // item.
                        @Override
                        public void onTargetClick(HintOverlay hintOverlay) {
                            super.onTargetClick(hintOverlay);
                            showTutorial();
                        }
                    });
        }
        catch (Exception ignore) {
        }
    }

    /* -------------------------- FRAGMENT SETUP -------------------------- */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_sliding_view_pager, container, false);
        getBaseActivity().setToolbarTitleRes(R.string.title_sleep);
        getBaseActivity().trackScreen("Sleep");

        onLoadData();
        onRefreshData();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            onSetupViews();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items go into the activity's action menu view, not the passed menu. Clearing it first
        // stops a second call from stacking duplicate items.
        ActionMenuView actionMenuView = (ActionMenuView) getBaseActivity().findViewById(R.id.action_view);
        actionMenuView.getMenu().clear();
        inflater.inflate(R.menu.menu_tutorial, actionMenuView.getMenu());
        inflater.inflate(R.menu.menu_settings, actionMenuView.getMenu());
        actionMenuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Clicks from the action menu view are routed to this fragment's normal item
                // handler.
                return SleepFragment.this.onOptionsItemSelected(item);
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_help:
                showTutorial();
                break;
            case R.id.action_settings:
                try {
                    // Settings open as a full-screen dialog that hosts the settings fragment with
                    // empty arguments. The dialog is kept on the activity.
                    DialogHelper.FragmentBuilder fBuilder = new DialogHelper.FragmentBuilder(getBaseActivity());
                    fBuilder.setTitle(R.string.title_settings);
                    fBuilder.setFragment(SleepSettingsFragment.class, new Bundle());
                    getBaseActivity().dialogHelper = fBuilder.build();
                    getBaseActivity().dialogHelper.show(getBaseActivity().getSupportFragmentManager(), "FullScreen");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Both handled cases still return the base class result rather than true.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Options menu callbacks are enabled so onCreateOptionsMenu runs for this fragment.
        super.initWithParent(savedInstanceState, this);
        setHasOptionsMenu(true);
    }

    private void showTutorial() {
        getBaseActivity().dialog = TutorialDialog.show(getBaseActivity(), R.drawable.ic_tutorial_sleep, 1,
                R.string.tutorial_sleep_title_1, R.string.tutorial_sleep_content_1,
                R.string.tutorial_sleep_title_2, R.string.tutorial_sleep_content_2);
        App.sendEvent("Sleep_Tracking", "Tutorial", "");
    }

    /* ------------------------------ DATA LOADER ------------------------------ */

    private static class SleepDataLoader extends AsyncTask<Void, Void, Boolean> {

        /**
         * Records are kept in the order the DAO returns them. The trends page receives them in
         * this order.
         */
        ArrayList<SessionProgress> items;
        /**
         * A shallow copy in reverse order for the history page. Both lists hold the same record
         * objects, so parsing done on one also applies to the other. For example, records [A, B,
         * C] give history C, B, A.
         */
        ArrayList<SessionProgress> reversedItems;

        /**
         * Held weakly so a pending load does not keep a closed fragment alive.
         */
        WeakReference<BaseFragment> fragmentRef;

        SleepDataLoader(BaseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            items = SleepDao.getAll();

            com.google.gson.Gson gson = new com.google.gson.Gson();
            Type type = new com.google.gson.reflect.TypeToken<List<ChipItem>>() {
            }.getType();
            /* Parse each entry's stored JSON into its list, or clear it when nothing is stored */
            for (SessionProgress session : items) {
                // A record's title holds a JSON array of chip items that becomes its sessions
                // list. A null title leaves the sessions null instead of being parsed.
                session.setSessions((session.getTitle() == null) ? null : (ArrayList) gson.fromJson(session.getTitle(), type));
            }
            reversedItems = new ArrayList<>(items);
            Collections.reverse(reversedItems);

            // The result is never read in onPostExecute, so null is returned.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Views are touched only if the fragment is still referenced and it is still added.
            if (!DeviceLayoutUtils.isReferenceAlive(fragmentRef) || !fragmentRef.get().isAdded()) {
                return;
            }
            // The cast holds because the loader is only created by SleepFragment with itself.
            final SleepFragment fragment = (SleepFragment) fragmentRef.get();

            EmptyStateLayout emptyLayout = (EmptyStateLayout) fragment.rootView.findViewById(R.id.empty_state);
            final ViewPager viewPager = (ViewPager) fragment.rootView.findViewById(R.id.sliding_pager);
            emptyLayout.setButtonText(fragment.getString(R.string.label_info));

            // Any record shows the pager. Zero records fall through to the empty state.
            if (items.size() > 0) {
                viewPager.setAdapter(new FragmentStatePagerAdapter(fragment.getChildFragmentManager()) {
                    @Override
                    public BaseFragment getItem(int position) {
                        switch (position) {
                            case 0:
                                // Page 0 is the history list built from the reversed copy. Page 1
                                // is trends built from the stored order.
                                return SleepListFragment.newInstance(position, reversedItems);
                            case 1:
                                return SleepTrendsFragment.newInstance(position, items);
                        }
                        // Not reached while getCount returns 2.
                        return null;
                    }

                    @Override
                    public int getCount() {
                        return 2;
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        switch (position) {
                            case 0:
                                return fragment.getString(R.string.title_history);
                            case 1:
                                return fragment.getString(R.string.title_trends);
                        }
                        return "";
                    }
                });
                /*noinspection ConstantConditions*/
                viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());

                PagerTabStrip strip = (PagerTabStrip) fragment.rootView.findViewById(R.id.viewpager_pager_strip);
                strip.setViewPager(viewPager);

                // Reveals the content that onRefreshData hid before loading.
                fragment.rootView.findViewById(R.id.coordinator_layout).setVisibility(View.VISIBLE);
                emptyLayout.hide();
            }
            else {
                fragment.rootView.findViewById(R.id.coordinator_layout).setVisibility(View.INVISIBLE);
                emptyLayout.show();
                emptyLayout.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the same tutorial as showTutorial but sends no analytics event.
                        fragment.getBaseActivity().dialog = TutorialDialog.show(fragment.getBaseActivity(), R.drawable.ic_tutorial_sleep, 1,
                                R.string.tutorial_sleep_title_1, R.string.tutorial_sleep_content_1,
                                R.string.tutorial_sleep_title_2, R.string.tutorial_sleep_content_2);
                    }
                });
            }
        }
    }

}
