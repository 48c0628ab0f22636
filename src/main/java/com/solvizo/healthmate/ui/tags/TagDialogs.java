/*
 * Builds the tag dialogs for the app's tracker screens. The select dialog shows saved custom tags
 * from CustomTagDao, followed by built-in tags chosen for the calling screen, in a three-column
 * grid. Accept hands the adapter's current selection to a TagSelectionListener. The add button
 * closes the select dialog and opens either the add-tag dialog or, when the "app_value_1"
 * preference is false, the pro-feature dialog. Saving a new tag, or closing the pro dialog,
 * reopens the select dialog with the same screen, starting tags and listener. Each dialog opened
 * this way is stored in the activity's dialog field.
 */
package com.solvizo.healthmate.ui.tags;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.App;
import app.base.BaseActivity;
import app.dialog.ProFeatureDialog;
import app.core.common.base.model.ChipItem;
import app.prefs.AppPreferences;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;

import com.android.droidinfinity.commonutilities.widgets.basic.FlatButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.adapter.TagAdapter;
import com.solvizo.healthmate.dao2.CustomTagDao;

import java.util.ArrayList;

public class TagDialogs {

    /**
     * Called once, when Accept is pressed, with the selection read from the adapter at that
     * moment; Cancel never calls it.
     */
    public interface TagSelectionListener {
        public void onTagsSelected(ArrayList<ChipItem> selectedOnes);
    }

    public static int getTagIcon() {
        return R.drawable.ic_tag;
    }


    /**
     * Inflates the layout, wires the buttons and shows the dialog before returning it. The tag
     * list is fetched again on every call, so a reopened dialog includes any tag saved since the
     * last one. The screen id chooses the built-in tags and the analytics label. selectedTags sets
     * the starting checks and is also handed to the add handler for reopening.
     */
    public static AlertDialog showSelectTagDialog(final BaseActivity activity, final int screen, ArrayList<ChipItem> selectedTags, final TagSelectionListener listener) {
        View v = activity.getLayoutInflater().inflate(R.layout.dialog_select_tag, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setView(v);
        final AlertDialog dialog = adb.create();
        // Must come before show(), since a window feature cannot be requested once the dialog's
        // content is set up.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FlatButton acceptButton = v.findViewById(R.id.button_accept);
        FlatButton cancelButton = v.findViewById(R.id.button_cancel);

        RecyclerView recyclerView = v.findViewById(R.id.list_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        final ArrayList<ChipItem> chipItemList = CustomTagDao.getAll();
        ArrayList<ChipItem> defaultTags = getTagsForScreen(activity, screen);
        // Built-in tags are appended, so custom tags always come first in the grid and the
        // built-ins follow in getTagsForScreen order.
        chipItemList.addAll(defaultTags);
        final TagAdapter adapter = new TagAdapter(activity, chipItemList);
        // Marks the caller's current tags as checked before the adapter is attached, so the first
        // layout already shows them.
        adapter.selectTags(selectedTags);
        recyclerView.setAdapter(adapter);


        // Gets the original selectedTags list, not the adapter's live selection, so a reopened
        // dialog starts from the caller's tags again.
        v.findViewById(R.id.add).setOnClickListener(new AddTagClickListener(dialog, activity, screen, selectedTags, listener));

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unknown screen ids give an empty label here, because getScreenName falls back to
                // "".
                App.sendEvent("Select_Item", "Tags", getScreenName(screen));
                listener.onTagsSelected(adapter.getSelectedTags());
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * The listener runs only after a valid, new name has been stored; closing the dialog any other
     * way never calls it.
     */
    public static AlertDialog showAddTagDialog(final BaseActivity activity, final View.OnClickListener listener) {
        final View v = activity.getLayoutInflater().inflate(R.layout.dialog_add_custom_tag, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setView(v);
        final AlertDialog dialog = adb.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FlatButton saveButton = v.findViewById(R.id.add_record);
        final InputText tagName = v.findViewById(R.id.tag_name);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a blank name the validator reports the problem and the dialog stays open for
                // another try.
                if (!FormValidator.checkRequiredFields(activity, new TextView[]{tagName})) {
                    return;
                }
                ChipItem item = new ChipItem();
                item.setName(TextInputUtils.getText(tagName));
                // A name already stored only sets an error on the field; nothing is inserted and
                // the dialog stays open.
                if (CustomTagDao.exists(item.getName())) {
                    tagName.setError(activity.getString(R.string.error_tag_exists));
                }else {
                    CustomTagDao.insert(item);
                    // the dialog's content view is passed on, not the clicked button
                    listener.onClick(v);
                    // The keyboard is hidden while the field is still attached, just before the
                    // dialog closes.
                    TextInputUtils.hideKeyboard(activity, tagName);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        return dialog;
    }


    /**
     * Returns all fifteen built-in tags, with ids -1 to -15. Each icon is kept as its resource
     * entry name (R.drawable.ic_food becomes "ic_food"), not as the numeric id. The last argument
     * is a navigation id for screen-bound tags.
     */
    public static ArrayList<ChipItem> getDefaultTags(Context context) {
        ArrayList<ChipItem> defaultTags = new ArrayList<>();

        Resources res = context.getResources();

        // Weight Tracker
        defaultTags.add(new ChipItem(-1, res.getResourceEntryName(R.drawable.ic_step_counter), context.getString(R.string.label_with_shoes), R.id.navigation_weight_tracker));
        defaultTags.add(new ChipItem(-2, res.getResourceEntryName(R.drawable.ic_food), context.getString(R.string.label_after_food), R.id.navigation_weight_tracker));

        // Sleep
        defaultTags.add(new ChipItem(-3, res.getResourceEntryName(R.drawable.ic_food), context.getString(R.string.label_ate_late), R.id.navigation_sleep));
        defaultTags.add(new ChipItem(-4, res.getResourceEntryName(R.drawable.ic_not_my_bed), context.getString(R.string.label_not_my_bed), R.id.navigation_sleep));

        // All
        defaultTags.add(new ChipItem(-5, res.getResourceEntryName(R.drawable.ic_worked_out), context.getString(R.string.label_worked_out), 1));
        defaultTags.add(new ChipItem(-6, res.getResourceEntryName(R.drawable.ic_pills), context.getString(R.string.label_medication), 0));
        defaultTags.add(new ChipItem(-7, res.getResourceEntryName(R.drawable.ic_stress), context.getString(R.string.label_stress), 1));
        defaultTags.add(new ChipItem(-8, res.getResourceEntryName(R.drawable.ic_illness), context.getString(R.string.label_illness), 1));
        defaultTags.add(new ChipItem(-9, res.getResourceEntryName(R.drawable.ic_alcohol), context.getString(R.string.label_alcohol), 0));
        defaultTags.add(new ChipItem(-10, res.getResourceEntryName(R.drawable.ic_quick_calories), context.getString(R.string.label_tired), 0));
        defaultTags.add(new ChipItem(-11, res.getResourceEntryName(R.drawable.ic_sleep_day), context.getString(R.string.label_bad_weather), R.id.navigation_route_tracking));
        defaultTags.add(new ChipItem(-12, res.getResourceEntryName(R.drawable.ic_water), context.getString(R.string.label_dehydration), 1));

        // Food
        defaultTags.add(new ChipItem(-13, res.getResourceEntryName(R.drawable.ic_home), context.getString(R.string.label_homemade), R.id.navigation_foods));
        defaultTags.add(new ChipItem(-14, res.getResourceEntryName(R.drawable.ic_allergic), context.getString(R.string.label_allergic), R.id.navigation_foods));
        defaultTags.add(new ChipItem(-15, res.getResourceEntryName(R.drawable.ic_tasty), context.getString(R.string.label_tasty), R.id.navigation_foods));

        return defaultTags;
    }

    /**
     * Builds the screen's own tags first, then always appends the same five shared tags. For
     * navigation_sleep that gives -3, -4, -9 and -10, then -5, -6, -8, -7 and -12, nine in all. A
     * screen id with no case gets only the five shared tags.
     */
    private static ArrayList<ChipItem> getTagsForScreen(Context context, int screen) {
        ArrayList<ChipItem> defaultTags = new ArrayList<>();

        Resources res = context.getResources();
        ChipItem defaultItem = null;
        switch (screen) {
            case R.id.navigation_weight_tracker:
                defaultTags.add(new ChipItem(-1, res.getResourceEntryName(R.drawable.ic_step_counter), context.getString(R.string.label_with_shoes), R.id.navigation_weight_tracker));
                defaultItem = new ChipItem(-2, res.getResourceEntryName(R.drawable.ic_food), context.getString(R.string.label_after_food), R.id.navigation_weight_tracker);
                defaultTags.add(defaultItem);
                break;

            case R.id.navigation_sleep:
                defaultTags.add(new ChipItem(-3, res.getResourceEntryName(R.drawable.ic_food), context.getString(R.string.label_ate_late), R.id.navigation_sleep));
                defaultTags.add(new ChipItem(-4, res.getResourceEntryName(R.drawable.ic_not_my_bed), context.getString(R.string.label_not_my_bed), R.id.navigation_sleep));
                defaultTags.add(new ChipItem(-9, res.getResourceEntryName(R.drawable.ic_alcohol), context.getString(R.string.label_alcohol), 0));
                defaultItem = new ChipItem(-10, res.getResourceEntryName(R.drawable.ic_quick_calories), context.getString(R.string.label_tired), 0);
                defaultTags.add(defaultItem);
                break;
            case R.id.navigation_route_tracking:
                defaultItem = new ChipItem(-11, res.getResourceEntryName(R.drawable.ic_sleep_day), context.getString(R.string.label_bad_weather), R.id.navigation_route_tracking);
                defaultTags.add(defaultItem);
                break;
            case R.id.navigation_heart_rate:
                defaultItem = new ChipItem(-10, res.getResourceEntryName(R.drawable.ic_quick_calories), context.getString(R.string.label_tired), 0);
                defaultTags.add(defaultItem);
                break;
            case R.id.navigation_foods:
                defaultTags.add(new ChipItem(-3, res.getResourceEntryName(R.drawable.ic_food), context.getString(R.string.label_ate_late), R.id.navigation_sleep));
                defaultTags.add(new ChipItem(-13, res.getResourceEntryName(R.drawable.ic_home), context.getString(R.string.label_homemade), R.id.navigation_foods));
                defaultTags.add(new ChipItem(-14, res.getResourceEntryName(R.drawable.ic_allergic), context.getString(R.string.label_allergic), R.id.navigation_foods));
                defaultItem = new ChipItem(-15, res.getResourceEntryName(R.drawable.ic_tasty), context.getString(R.string.label_tasty), R.id.navigation_foods);
                defaultTags.add(defaultItem);
                break;
        }
        // Shared tail added for every screen, in this fixed order, after the switch.
        defaultTags.add(new ChipItem(-5, res.getResourceEntryName(R.drawable.ic_worked_out), context.getString(R.string.label_worked_out), 1));
        defaultTags.add(new ChipItem(-6, res.getResourceEntryName(R.drawable.ic_pills), context.getString(R.string.label_medication), 0));
        defaultTags.add(new ChipItem(-8, res.getResourceEntryName(R.drawable.ic_illness), context.getString(R.string.label_illness), 1));
        defaultTags.add(new ChipItem(-7, res.getResourceEntryName(R.drawable.ic_stress), context.getString(R.string.label_stress), 1));

        defaultTags.add(new ChipItem(-12, res.getResourceEntryName(R.drawable.ic_water), context.getString(R.string.label_dehydration), 1));
        return defaultTags;
    }

    /**
     * Maps a navigation id to the label sent with analytics events.
     */
    private static String getScreenName(int navigation) {
        switch (navigation) {
            case R.id.navigation_weight_tracker:
                return "Weight";
            case R.id.navigation_sleep:
                return "Sleep";
            case R.id.navigation_route_tracking:
                return "Route Tracker";
            case R.id.navigation_heart_rate:
                return "Heart Rate";
            case R.id.navigation_foods:
                return "Foods";
        }
        // Fallback for ids without a case, which the caller passes on unchanged.
        return "";
    }

    /**
     * Holds everything needed to rebuild the select dialog later, because the select dialog is
     * dismissed before the next dialog opens.
     */
    final static class AddTagClickListener implements View.OnClickListener {
        final AlertDialog dialog;
        final BaseActivity activity;
        final int screen;
        /**
         * The select dialog's original starting tags, passed back unchanged on reopen.
         */
        final ArrayList tags;
        final TagSelectionListener listener;

        AddTagClickListener(AlertDialog dialog, BaseActivity activity, int screen, ArrayList tags, TagSelectionListener listener) {
            this.dialog = dialog;
            this.activity = activity;
            this.screen = screen;
            this.tags = tags;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Closes the select dialog first, so only one dialog is stored in activity.dialog at a
            // time.
            dialog.dismiss();
            // custom tags are only available with the pro setting
            if (AppPreferences.getBoolean("app_value_1", false)) {
                // The select dialog reopens only after a successful save, because the add dialog
                // calls its listener from that path alone.
                activity.dialog = showAddTagDialog(activity, new ReopenSelectDialogClick(this));
            } else {
                activity.dialog = ProFeatureDialog.showProFeatureDialog(activity, activity.getString(R.string.info_pro_tags));
                // Dismissing the pro dialog for any reason reopens the select dialog, so the user
                // returns to the picker.
                activity.dialog.setOnDismissListener(new ReopenSelectDialogDismiss(this));
            }
        }

        /**
         * Runs after a new tag is saved, reopening the picker so a fresh CustomTagDao.getAll()
         * includes that tag.
         */
        static class ReopenSelectDialogClick implements View.OnClickListener {
            final AddTagClickListener parent;

            ReopenSelectDialogClick(AddTagClickListener parent) {
                this.parent = parent;
            }

            @Override
            public void onClick(View v) {
                // Replaces the add dialog, already dismissed by then, in the activity's dialog
                // field with the new picker.
                parent.activity.dialog = showSelectTagDialog(parent.activity, parent.screen, parent.tags, parent.listener);
                App.sendEvent("Add_Item", "Tags", "");
            }
        }

        /**
         * Reopens the picker when the pro-feature dialog closes.
         */
        static class ReopenSelectDialogDismiss implements DialogInterface.OnDismissListener {
            final AddTagClickListener parent;

            ReopenSelectDialogDismiss(AddTagClickListener parent) {
                this.parent = parent;
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                parent.activity.dialog = showSelectTagDialog(parent.activity, parent.screen, parent.tags, parent.listener);
                parent.activity.dialog.setOnDismissListener(null);
            }
        }
    }
}
