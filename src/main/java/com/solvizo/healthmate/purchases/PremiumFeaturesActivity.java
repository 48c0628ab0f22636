/*
 * Shows the premium features layout and tracks the screen. The go_pro_1 button opens
 * BillingActivity and finishes this activity, so the two screens replace each other instead of
 * stacking.
 */
package com.solvizo.healthmate.purchases;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvizo.healthmate.R;

import app.base.BaseActivity;

public class PremiumFeaturesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_pro_features);
        setupToolbar(R.id.app_toolbar, R.string.label_go_premium, true);
        getActivity().trackScreen("Purchase Details");
        findViewById(R.id.go_pro_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BillingActivity.class));
                finish();
            }
        });
    }
}
