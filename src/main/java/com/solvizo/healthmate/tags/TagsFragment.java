/*
 * Shows the built-in and user-created tags as chips and lets the user add or delete their own
 * tags. onCreateView inflates the layout, calls onLoadData to find the chip layout and add button,
 * then calls onRefreshData, which starts LoadTagsTask to read both tag lists in the background and
 * add them as chips. onResume calls onInitialize to attach the click listeners, so the views found
 * in onLoadData must exist by then. Adding a tag needs the "app_value_1" flag. Both adding and
 * deleting call onSetupViews to reload the chips.
 */
package com.solvizo.healthmate.tags;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.App;
import app.base.BaseFragment;
import app.dialog.DialogBuilder;
import app.dialog.ProFeatureDialog;
import app.ads.interstitial.InterstitialAds;
import app.core.common.base.model.ChipItem;
import app.prefs.AppPreferences;
import app.core.text.DeviceLayoutUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.layout.ChipLayout;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.CustomTagDao;
import com.solvizo.healthmate.ui.tags.TagDialogs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TagsFragment extends BaseFragment {
    FloatingActionButton addButton;
    ChipLayout chipLayout;
    View rootView;

    /**
     * Because the class is static it holds no reference to the fragment. The context is kept only
     * weakly and is checked before the chips are touched.
     */
    private static class LoadTagsTask extends AsyncTask<Void, Void, Boolean> {
        ChipLayout chipLayout;
        ArrayList<ChipItem> defaultTags;
        WeakReference<Context> contextRef;
        ArrayList<ChipItem> userTags;

        public LoadTagsTask(Context context, ChipLayout chipLayout) {
            contextRef = new WeakReference<>(context);
            this.chipLayout = chipLayout;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Built-in tags first, then the user's own tags
            defaultTags = TagDialogs.getDefaultTags(contextRef.get());
            userTags = CustomTagDao.getAll();
            // The result is never used; onPostExecute works only from the two lists filled here.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            // If the context has been collected, the loaded lists are dropped and the chip layout
            // is left unchanged.
            if (DeviceLayoutUtils.isReferenceAlive(contextRef)) {
                // Clearing again here means that when two loads overlap, for example after adding
                // a tag, each one replaces the chips instead of appending duplicates.
                chipLayout.clearChips();
                for (ChipItem tag : defaultTags) {
                    chipLayout.addChip(tag);
                }
                for (ChipItem tag : userTags) {
                    chipLayout.addChip(tag);
                }
                // Runs once, after all chips are added, to place them.
                chipLayout.layoutChips();
            }
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void onDelayedLoad() {
        super.onDelayedLoad();
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        // Listeners are reattached on every resume. addButton and chipLayout are already set
        // because onCreateView runs onLoadData before the fragment resumes.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppPreferences.getBoolean("app_value_1", false)) {
                    // The dialog is kept in the activity's dialog field. Its callback reloads the
                    // chips through onSetupViews once a tag is added.
                    TagsFragment.this.getBaseActivity().dialog = TagDialogs.showAddTagDialog(TagsFragment.this.getBaseActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TagsFragment.this.onSetupViews();
                            App.sendEvent("Add_Item", "Tags", "");
                        }
                    });
                } else {
                    TagsFragment.this.getBaseActivity().dialog = ProFeatureDialog.showProFeatureDialog(TagsFragment.this.getBaseActivity(), TagsFragment.this.getString(R.string.info_pro_tags));
                }
            }
        });
        chipLayout.setOnChipClickListener(new app.core.picker.ChipLayout.OnChipClickListener() {
            @Override
            public void onChipClick(final ChipItem chip, int i) {
                // Only user-created tags have a positive id and can be deleted
                if (chip.getId() > 0) {
                    // Confirming deletes the tag by id, reloads the chips and then dismisses the
                    // dialog held in the activity's dialog field.
                    TagsFragment.this.getBaseActivity().dialog = DialogBuilder.showDeleteConfirm(TagsFragment.this.getBaseActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomTagDao.deleteById(chip.getId());
                            TagsFragment.this.onSetupViews();
                            App.sendEvent("Delete_Item", "Tags", "");
                            TagsFragment.this.getBaseActivity().dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        chipLayout = (ChipLayout) rootView.findViewById(R.id.chip_view);
        addButton = (FloatingActionButton) rootView.findViewById(R.id.add_record);
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        chipLayout.clearChips();
        // Each call starts a new task with no parameters, and the task fills the layout when it
        // finishes.
        new LoadTagsTask(getBaseActivity(), chipLayout).execute(new Void[0]);
    }

    @Override
    public void onSetupViews() {
        super.onSetupViews();
        // This is the reload entry point that the add and delete callbacks use.
        onRefreshData();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.layout_tags, viewGroup, false);
        getBaseActivity().setToolbarTitleRes(R.string.title_tags);
        getBaseActivity().trackScreen("Tags");
        onLoadData();
        onRefreshData();
        // Asks for an interstitial ad each time the view is created.
        InterstitialAds.showInterstitial(true);
        return rootView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.initWithParent(bundle, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        onInitialize();
    }
}
