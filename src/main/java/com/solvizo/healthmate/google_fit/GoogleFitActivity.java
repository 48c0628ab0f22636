/*
 * Screen that links the user's account to Google Fit. The connect button checks Play Services,
 * then a pro gate, then the BODY_SENSORS permission, and only then asks GoogleSignIn for the Fit
 * data types under request code 33001. The result comes back through onActivityResult, which marks
 * the link, updates the buttons and starts a weight sync. The "google_fit_connected" preference is
 * shared by showConnected, the restore check in onCreate and the disconnect handler, and it
 * decides which of the two buttons is visible. Two further links open the Fit app or its website
 * and the privacy policy.
 */
package com.solvizo.healthmate.google_fit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.base.App;
import app.base.BaseActivity;
import app.dialog.DialogBuilder;
import app.dialog.ProFeatureDialog;
import app.prefs.AppPreferences;

import com.android.droidinfinity.commonutilities.feedback.PrivacyPolicyActivity;
import com.android.droidinfinity.commonutilities.permission.PermissionManager;
import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.RaisedButton;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.fitness.data.DataType;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.google_fit.sync.GoogleFitWriter;

import java.util.List;

@SuppressLint("RestrictedApi")
public class GoogleFitActivity extends BaseActivity {

    TitleView titleView;
    RaisedButton disconnectButton;
    FloatingActionButton connectButton;

    /**
     * Only a successful result for request 33001 is handled, which must match the code passed to
     * requestPermissions. A cancelled or failed sign-in leaves the screen on its connect state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 33001) {
                showConnected();
                App.sendEvent("Connected", "Google_Fit", null);
                GoogleFitWriter.syncWeights(getActivity());
            }
        }
    }

    /**
     * Sets the preference and swaps the buttons. It is called both after a fresh grant and when
     * onCreate finds an existing link.
     */
    private void showConnected() {
        AppPreferences.putBoolean("google_fit_connected", true);
        titleView.setText(R.string.label_connected);
        connectButton.setVisibility(View.GONE);
        disconnectButton.setVisibility(View.VISIBLE);
    }

    /**
     * isGooglePlayServicesAvailable returns a ConnectionResult status, and 0 is its success code.
     * Any other status, such as missing or outdated services, gives false.
     */
    public static boolean isPlayServicesAvailable(BaseActivity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_google_fit_sync);
        titleView = (TitleView) findViewById(R.id.connect_text);
        connectButton = (FloatingActionButton) findViewById(R.id.connect);
        disconnectButton = (RaisedButton) findViewById(R.id.disconnect);
        // The disconnect button starts hidden and is shown only through showConnected.
        disconnectButton.setVisibility(View.GONE);

        // Declared final so the anonymous click listener can capture the same options that the
        // restore check uses.
        final com.google.android.gms.fitness.FitnessOptions fitnessOptions;
        // An exception here is only printed. In that case the connect listener may never be
        // attached, while the handlers after the catch are still wired.
        try {
            com.google.android.gms.fitness.FitnessOptions.Builder builder = com.google.android.gms.fitness.FitnessOptions.builder();
            // Every type is added with the same access argument, 1. hasPermissions later checks
            // this whole set, so adding a type makes an existing link fail the restore check until
            // the user connects again.
            builder.addDataType(DataType.TYPE_WEIGHT, 1);
            builder.addDataType(DataType.TYPE_HEIGHT, 1);
            builder.addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, 1);
            builder.addDataType(DataType.TYPE_HYDRATION, 1);
            builder.addDataType(DataType.TYPE_NUTRITION, 1);
            builder.addDataType(DataType.TYPE_ACTIVITY_SEGMENT, 1);
            builder.addDataType(DataType.TYPE_WORKOUT_EXERCISE, 1);
            builder.addDataType(DataType.TYPE_HEART_RATE_BPM, 1);
            builder.addDataType(DataType.TYPE_BASAL_METABOLIC_RATE, 1);
            builder.addDataType(DataType.TYPE_CALORIES_EXPENDED, 1);
            builder.addDataType(DataType.TYPE_DISTANCE_DELTA, 1);
            fitnessOptions = builder.build();

            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in order: missing Play Services shows a message, then the pro
                    // gate shows the pro dialog when App.googleFitPro is set and "app_value_1" is
                    // false. Only after both pass is the sign-in request made.
                    if (!isPlayServicesAvailable(getActivity())) {
                        DialogBuilder.showMessage(getActivity(), getString(R.string.common_google_play_services_wear_update_text));

                    } else if (App.googleFitPro &&
                            !AppPreferences.getBoolean("app_value_1", false)) {
                        ProFeatureDialog.showProFeatureDialog(
                                getActivity(),
                                getString(R.string.info_pro_google_fit));
                    } else {
                        // BODY_SENSORS exists only from API 20 (KITKAT_WATCH), so older devices
                        // skip the runtime permission and go straight to the Fit request.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                            PermissionManager permissionManager = PermissionManager.from(getActivity());
                            permissionManager.setPermissions(Manifest.permission.BODY_SENSORS);
                            permissionManager.setCallback(new PermissionManager.PermissionCallback() {
                                @Override
                                public void onGranted(List<String> list) {
                                    // The request code must stay 33001 to reach the branch in
                                    // onActivityResult.
                                    GoogleSignIn.requestPermissions(
                                            getActivity(),
                                            33001,
                                            GoogleSignIn.getLastSignedInAccount(getActivity()),
                                            fitnessOptions);
                                }

                                @Override
                                public void onDenied(List<String> list) {
                                    // When the permission is refused, no sign-in request is made.
                                    getActivity().showShortSnackbarRes(R.string.error_permission_denied);
                                }

                            });
                            permissionManager.request();
                        } else {
                            GoogleSignIn.requestPermissions(
                                    getActivity(),
                                    33001,
                                    GoogleSignIn.getLastSignedInAccount(getActivity()),
                                    fitnessOptions);
                        }
                    }
                }
            });

            // The stored flag alone is not enough to restore the connected view: the last
            // signed-in account must also hold every type in fitnessOptions. If it does not, the
            // screen stays on connect while the preference stays true.
            if (AppPreferences.getBoolean("google_fit_connected", false)) {
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
                if (GoogleSignIn.hasPermissions(account, fitnessOptions)) {
                    showConnected();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // disableFit is started only when an account exists, and its result is not awaited. The
        // preference and buttons are reset in every case.
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
                if (account != null) {
                    com.google.android.gms.fitness.Fitness.getConfigClient(getActivity(), account).disableFit();
                }
                AppPreferences.putBoolean("google_fit_connected", false);
                App.sendEvent("Disconnected", "Google_Fit", null);
                titleView.setText(R.string.label_connect_to_fit);
                connectButton.setVisibility(View.VISIBLE);
                disconnectButton.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.google_fit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PackageManager manager = getPackageManager();
                    // getPackageInfo throws NameNotFoundException when the Fit app is not
                    // installed, and the catch then opens the Fit website instead.
                    manager.getPackageInfo("com.google.android.apps.fitness", PackageManager.GET_ACTIVITIES);
                    Intent i = manager.getLaunchIntentForPackage("com.google.android.apps.fitness");
                    startActivity(i);
                } catch (PackageManager.NameNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fit.google.com"));
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy screen and logs the event with "Google Fit" as its
                // label.
                startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
                App.sendEvent("Privacy_Policy", "Application", "Google Fit");
            }
        });

    }
}
