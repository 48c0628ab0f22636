/*
 * Shows the terms and conditions either for reading only or for acceptance; accepting stores
 * "terms_and_conditions" as true and returns to SplashScreenActivity.
 */
package com.solvizo.healthmate.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.base.BaseActivity;
import app.prefs.AppPreferences;
import com.solvizo.healthmate.R;

public class TermsAndConditionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_terms_and_conditions);
        // An intent_type of 1 is the read-only mode: setupToolbar gets true, and the accept button
        // and label are hidden. Any other value, including a missing extra, keeps them visible.
        if (getIntent().getIntExtra("intent_type", 0) == 1) {
            setupToolbar(R.id.app_toolbar, R.string.title_terms_and_conditions, true);
            findViewById(R.id.button_accept).setVisibility(View.GONE);
            findViewById(R.id.label).setVisibility(View.GONE);
        } else {
            setupToolbar(R.id.app_toolbar, R.string.title_terms_and_conditions, false);
        }
        getActivity().trackScreen("Terms and Conditions");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The accept listener is attached again on each start through onRefresh, and
        // setOnClickListener replaces the earlier one.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.putBoolean("terms_and_conditions", true);
                startActivity(new Intent(TermsAndConditionsActivity.this, SplashScreenActivity.class));
                // finish removes this screen, so Back from the splash flow cannot return to it.
                finish();
            }
        });
    }
}
