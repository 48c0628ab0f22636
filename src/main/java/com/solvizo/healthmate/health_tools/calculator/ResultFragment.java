/*
 * Shows the calculator results for an item and lets the user edit that item. onCreateView restores
 * any saved item, binds the views, wires the edit button and reads the warning preference. onStart
 * computes the results through HealthFormulas.calculateResults and fills the list. onResume keeps
 * the list hidden behind a warning dialog until the user accepts it. The edit button opens
 * HealthCalculatorActivity with the item, and an OK result replaces the item and recomputes.
 */
package com.solvizo.healthmate.health_tools.calculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.interstitial.InterstitialAds;
import app.base.BaseFragment;
import app.prefs.AppPreferences;
import app.core.text.AgeUtils;
import app.ui.decoration.SpacingDecoration;

import com.android.droidinfinity.commonutilities.widgets.basic.FlatButton;
import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.selection.CheckBox;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.adapter.HealthCalculatorResultAdapter;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.health_tools.calculator.formulas.HealthFormulas;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model.goal.Interval;

import java.util.ArrayList;

public class ResultFragment extends BaseFragment {

    View rootView;
    RecyclerView recyclerView;
    FloatingActionButton editButton;
    ExerciseStats healthItem;
    /**
     * Overwritten in onCreateView from the "calc_show_warning" preference, which defaults to true.
     */
    boolean showWarning = false;

    @Override
    public void onInitialize() {
        super.onInitialize();
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), HealthCalculatorActivity.class);
                intent.putExtra("intent_item", healthItem);
                // Request code 2; onActivityResult does not compare request codes, so any OK
                // result with data is applied.
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        recyclerView = rootView.findViewById(R.id.health_calculator_list);
        editButton = rootView.findViewById(R.id.edit);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list stays invisible until onResume either shows the warning dialog and it is accepted, or
        // finds no warning is needed.
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.addItemDecoration(new SpacingDecoration(getBaseActivity(),
                R.dimen.utils_layout_recycler_view_margin));
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        if (healthItem == null) {
            healthItem = UserDetailsDao.getUserDetails();
            if (healthItem == null) {
                return;
            }
            healthItem.setSets(AgeUtils.getAgeInYears(healthItem.getTimestamp()));
        }
        ArrayList<Interval> resultList = HealthFormulas.calculateResults(getBaseActivity(), healthItem);
        // null means HealthFormulas rejected the values and has already shown a snackbar, so any
        // previous adapter stays in place.
        if (resultList == null) {
            return;
        }
        HealthCalculatorResultAdapter healthCalculatorResultAdapter = new HealthCalculatorResultAdapter
                (getActivity(), resultList, healthItem.getSets());
        recyclerView.setAdapter(healthCalculatorResultAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_health_calculator_result, container, false);
        getBaseActivity().setToolbarTitleRes(R.string.title_health_calculator);
        getBaseActivity().trackScreen("Health Calculator");
        if (savedInstanceState != null && savedInstanceState.containsKey("intent_item")) {
            healthItem = savedInstanceState.getParcelable("intent_item");
        }
        // onLoadData must come before onInitialize, because the listener set there needs
        // editButton.
        onLoadData();
        onInitialize();
        showWarning = AppPreferences.getBoolean("calc_show_warning", true);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The returned item replaces the current one and is recomputed at once; the
                // following onStart recomputes it again.
                healthItem = data.getParcelableExtra("intent_item");
                onRefreshData();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initWithParent(savedInstanceState, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("intent_item", healthItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // Runs on every resume. Accepting clears the field as well as, optionally, the preference,
        // so later resumes of this fragment instance go straight to the list.
        super.onResume();
        if (showWarning) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.dialog_warning_health_calc, null);
            getBaseActivity().dialog = new AlertDialog.Builder(getContext())
                    .setView(view)
                    .setCancelable(false)
                    .create();
            // Requested before show, which the window feature needs.
            getBaseActivity().dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            FlatButton okButton = view.findViewById(R.id.button_accept);
            final CheckBox neverAskAgain = view.findViewById(R.id.cb_neverAskAgain);
            neverAskAgain.setChecked(false);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // When isAdded() returns false the dialog stays open and the list stays hidden.
                        if (!isAdded()) {
                            return;
                        }

                        // The preference is written only when the box is ticked; otherwise the
                        // warning returns the next time the fragment's view is created.
                        if (neverAskAgain.isChecked()) {
                            AppPreferences.putBoolean("calc_show_warning", false);
                        }
                        showWarning = false;
                        recyclerView.setVisibility(View.VISIBLE);
                        getBaseActivity().dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            });
            getBaseActivity().dialog.show();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        InterstitialAds.showInterstitial(true);
    }

    @Override
    public void onStart() {
        // Recomputes on every start, so coming back from the editor or another screen refreshes
        // the list.
        super.onStart();
        onRefreshData();
    }
}
