/*
 * Screen where the user writes feedback and sends it by email. onCreate sets the layout, toolbar
 * and screen tracking, then onInit finds the views; onStart calls onRefresh, which installs the
 * send button's click handler. On click, a non-blank message is combined with device and app
 * details, which are fuller when the share box is checked, and is handed to EmailUtils; blank
 * input shows an error instead. The menu also offers opening the app's store page.
 */
package com.android.droidinfinity.commonutilities.feedback;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.base.App;
import app.base.BaseActivity;
import app.core.text.TextInputUtils;
import common.android.library.app.intents.email.EmailUtils;
import app.prefs.AppPreferences;
import app.res.LayoutRes;
import app.res.MenuIds;
import app.res.StringRes;
import app.res.ViewIds;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.selection.CheckBox;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Locale;

public class FeedbackActivity extends BaseActivity {

    FloatingActionButton sendButton;
    InputText feedbackInput;
    CheckBox shareDeviceInfoBox;

    @Override
    public void onInit() {
        // These lookups depend on the layout set in onCreate, so onInit must run after
        // setContentView.
        sendButton = (FloatingActionButton) findViewById(ViewIds.sendEmail);
        shareDeviceInfoBox = (CheckBox) findViewById(ViewIds.shareDeviceInfo);
        feedbackInput = (InputText) findViewById(ViewIds.feedbackText);
        // Puts the cursor at position 0 of the input.
        feedbackInput.setSelection(0);
    }

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.initialize(savedBundleInstance, this);
        setContentView(LayoutRes.layout_feedback);
        setupToolbar(ViewIds.app_toolbar, StringRes.title_feedback, true);
        getActivity().trackScreen("Feedback");
        onInit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menu_feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menu_rate_app) {
            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
            // The activity starts only if something can handle the market URI, because
            // startActivity with no handler would throw ActivityNotFoundException.
            if (getPackageManager().queryIntentActivities(rateIntent, 0).size() > 0) {
                startActivity(rateIntent);
            }
        }
        // Every item, including the rate item, still falls through to the base handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setOnClickListener replaces the previous listener, so reinstalling it on each onStart
        // does not stack handlers.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed-length check also rejects whitespace-only text: "   " trims to
                // length 0 and gets the error.
                if (!TextInputUtils.isEmpty(feedbackInput) && feedbackInput.getText().toString().trim().length() != 0) {
                    String mailBody;
                    if (shareDeviceInfoBox.isChecked()) {
                        String deviceInfo = "";
                        deviceInfo += "\nAndroid Version : " + Build.VERSION.RELEASE;
                        // The case-insensitive check avoids repeating the maker: manufacturer
                        // "Acme" with model "ACME X1" yields "ACME X1", while model "X1" yields
                        // "Acme X1".
                        if (Build.MODEL.toLowerCase().contains(Build.MANUFACTURER.toLowerCase())) {
                            deviceInfo += "\nDevice Model : ";
                            deviceInfo += Build.MODEL;
                        } else {
                            deviceInfo += "\nDevice Model : ";
                            deviceInfo += Build.MANUFACTURER + " ";
                            deviceInfo += Build.MODEL;
                        }
                        deviceInfo += "\nDensity : " + getResources().getDisplayMetrics().densityDpi + " dpi";
                        deviceInfo += "\nLanguage : " + Locale.getDefault().getDisplayName();
                        // The user ID is added only when someone is signed in, and any exception
                        // from Firebase is swallowed, so the email still goes out without that
                        // line.
                        try {
                            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                deviceInfo += "\nUser ID : " + FirebaseAuth.getInstance().getCurrentUser().getUid();
                            }
                        } catch (Exception e) {
                        }
                        try {
                            // If the package lookup fails, the version line is left out and the
                            // rest of the body is still built.
                            deviceInfo += "\nApp Version : " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        mailBody = deviceInfo + "\n\n" + feedbackInput.getText().toString();
                        // The last stored stack trace is appended only when non-empty and is cut
                        // to its first 500 characters: a 1200-character trace contributes
                        // characters 0 to 499, and a 300-character one is kept whole.
                        if (!AppPreferences.getString("stack_trace", "").equals("")) {
                            mailBody += "\n\n\nLast Stack Trace : \n";
                            String stackTrace = AppPreferences.getString("stack_trace", "");
                            mailBody += stackTrace.substring(0, Math.min(500, stackTrace.length()));
                        }
                    } else {
                        // Without sharing, only the Android version, language and app version are
                        // sent: no model, density, user ID or stack trace.
                        String deviceInfo = "";
                        deviceInfo += "\nAndroid Version : " + Build.VERSION.RELEASE;
                        deviceInfo += "\nLanguage : " + Locale.getDefault().getDisplayName();
                        try {
                            deviceInfo += "\nApp Version : " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        mailBody = deviceInfo + "\n\n" + feedbackInput.getText().toString();
                    }

                    // There is one fixed recipient, and the subject is the internal app name
                    // string.
                    String[] emails = {"support@mail.example"};
                    EmailUtils.sendEmail(getActivity(), emails, getString(StringRes.app_name_internal), mailBody);
                    App.sendEvent("Send_Mail", "Feedback", "");
                } else {
                    feedbackInput.setError(getString(StringRes.error_enter_the_field));
                }
            }
        });

    }

}
