/*
 * Drives the general settings screen: unit, date-format and language pickers, a voice-feedback
 * switch, links to legal pages, rating and translation help, and a voucher redemption dialog.
 * onCreateView runs onLoadData to find views and fill adapters, then onRefreshData to select
 * stored preference values, then onInitialize to attach listeners. Because listeners are attached
 * last, the initial selections made from stored preferences do not reach onItemSelected through
 * this fragment. Picker changes go to AppPreferences and set SettingsActivity.resultChanged. A
 * redeemed voucher sets preference flags that onResume and the host activity read to hide the
 * voucher and go-pro entries.
 */
package com.solvizo.healthmate.settings;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import app.base.App;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.dialog.DialogBuilder;
import common.android.library.app.intents.email.EmailUtils;
import app.core.common.base.notification.NotificationBuilder;
import app.prefs.AppPreferences;
import app.core.text.BillingHelper;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;
import common.android.library.app.widgets.basic.CheckableView;
import app.core.selection.ArrowDropdownView;

import com.android.droidinfinity.commonutilities.feedback.PrivacyPolicyActivity;
import com.android.droidinfinity.commonutilities.widgets.basic.FlatButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.Switch;
import com.android.droidinfinity.commonutilities.widgets.progress.ProgressView;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.google_fit.GoogleFitActivity;
import com.solvizo.healthmate.model.goal.CodeResponse;
import com.solvizo.healthmate.splash.TermsAndConditionsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeneralSettingsFragment extends BaseFragment implements ArrowDropdownView.OnItemSelectedListener, View.OnClickListener {

    View rootView;
    Spinner weightUnitSpinner;
    Spinner waterUnitSpinner;
    Spinner heightUnitSpinner;
    Spinner dateFormatSpinner, languageSpinner;
    Switch voiceFeedbackSwitch;
    LabelView rateAppLabel, voucherLabel, termsConditionsLabel, translateLabel, abbreviationsLabel, aboutAppLabel;

    /**
     * Refuses early, with a message, when BillingHelper reports no connection or no Firebase user
     * is signed in. Otherwise it builds a titleless dialog whose redeem button checks the entered
     * code against the "misc/vouchers" list in Firebase.
     */
    private void showRedeemVoucherDialog(final BaseActivity activity){
        if(!BillingHelper.isConnected()){
            DialogBuilder.showMessage(activity,activity.getString(R.string.error_no_internet));
            return;
        }
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if(auth.getCurrentUser()==null){
            DialogBuilder.showMessage(activity,activity.getString(R.string.error_voucher_authenticate));
            return;
        }

        LayoutInflater mInflater = activity.getLayoutInflater();
        View mView = mInflater.inflate(R.layout.dialog_redeem_voucher, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        mBuilder.setView(mView);
        final AlertDialog mDialog = mBuilder.create();
        // The no-title feature is requested on the created dialog before mDialog.show() at the end
        // of this method.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Button redeemButton = (FlatButton) mView.findViewById(R.id.redeem);
        final InputText voucherInput = (InputText) mView.findViewById(R.id.voucher);

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Connectivity is checked again on tap because it may have dropped while the
                    // dialog was open; in that case the dialog closes without any lookup.
                    if (!BillingHelper.isConnected()) {
                        activity.showSnackbarText(activity.getString(R.string.error_no_internet));
                        TextInputUtils.hideKeyboard(activity,voucherInput);
                        mDialog.dismiss();
                        return;
                    }

                    // An empty voucher field fails validation and returns here, leaving the dialog
                    // open for another try.
                    if (!FormValidator.checkRequiredFields(activity, new TextView[]{voucherInput}))
                        return;

                    final ProgressView progressView = (ProgressView) activity.findViewById(R.id.progress_view);
                    progressView.show();

                    TextInputUtils.hideKeyboard(activity,voucherInput);

                    final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

                    // The listener removes itself in the finally block after its first
                    // onDataChange, so it behaves as a single read of "misc".
                    databaseReference.child("misc").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // If the fragment was detached before the data arrived, the code stops
                            // here because the success path below reaches into rootView.
                            if (!isAdded()) {
                                progressView.hide();
                                return;
                            }
                            try {
                                GenericTypeIndicator<ArrayList<CodeResponse>> typeIndicator = new GenericTypeIndicator<ArrayList<CodeResponse>>() {
                                };
                                ArrayList<CodeResponse> codeList = dataSnapshot.child("vouchers").getValue(typeIndicator);
                                String voucher = voucherInput.getText().toString();

                                if (codeList != null) {
                                    // A matched voucher is consumed: it is removed and the list written back
                                    boolean isMatched = false;
                                    for (int i = 0; i < codeList.size(); i++) {
                                        // Both sides are lowercased and then compared ignoring
                                        // case, so "ABC12" typed by the user matches a stored
                                        // "abc12". The break means only the first matching entry
                                        // is removed.
                                        if (voucher.toLowerCase(Locale.getDefault()).equalsIgnoreCase(codeList.get(i).getCode().toLowerCase(Locale.getDefault()))) {
                                            isMatched = true;
                                            codeList.remove(i);
                                            break;
                                        }
                                    }

                                    String eventValue ="";
                                    if (!isMatched) {
                                        eventValue = "Invalid";
                                        activity.dialog = DialogBuilder.showMessage(activity, activity.getString(R.string.error_invalid_voucher));
                                    } else {
                                        eventValue = "Success";
                                        // Success sets three preference flags to true; onResume
                                        // checks "app_value_1" to keep the voucher row hidden on
                                        // later visits.
                                        AppPreferences.putBoolean("app_value_1",true);
                                        AppPreferences.putBoolean("app_value_2",true);
                                        AppPreferences.putBoolean("common_value_1",true);
                                        NotificationCompat.Builder builder = NotificationBuilder.build(activity, null, R.drawable.ic_go_pro, R.drawable.ic_go_pro_white, activity.getString(R.string.app_name_internal), activity.getString(R.string.info_voucher_applied), null);
                                        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).notify(R.drawable.ic_go_pro, builder.build());
                                        // The voucher row and the activity's go_pro view are
                                        // hidden right away, so the screen updates without waiting
                                        // for onResume.
                                        rootView.findViewById(R.id.voucher).setVisibility(View.GONE);
                                        activity.findViewById(R.id.go_pro).setVisibility(View.GONE);
                                        activity.dialog = DialogBuilder.showMessage(activity, activity.getString(R.string.info_voucher_applied));
                                    }

                                    App.sendEvent("Voucher", "Billing", eventValue);
                                    // The list is written back whether or not a code matched. When
                                    // "vouchers" reads as null, no message is shown and nothing is
                                    // written.
                                    databaseReference.child("misc").child("vouchers").setValue(codeList);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                databaseReference.child("misc").removeEventListener(this);
                                progressView.hide();
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                    // This runs right after the listener is registered, so the dialog closes
                    // before the Firebase result arrives; the result is shown later in a separate
                    // message dialog.
                    mDialog.dismiss();
                }catch (Exception ignored){

                }
            }
        });
        mDialog.show();
    }

    /**
     * Static, so other screens can open it with any BaseActivity. The dialog is stored in
     * activity.dialog, and the accept handler closes it through that same field.
     */
    public static void showTranslateHelpDialog(final BaseActivity activity){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        View mView = LayoutInflater.from(activity).inflate(R.layout.dialog_help_translate,null);
        mBuilder.setView(mView);
        mBuilder.setCancelable(true);
        activity.dialog=mBuilder.create();
        activity.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Button acceptButton = (FlatButton) mView.findViewById(R.id.button_accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String recipients[] = {"feedback@appmaker.example", "developer@appmaker.example"};
                // Opens an email to a fixed recipient list, with the internal app name in the
                // subject and a prepared translation-help text as the body.
                EmailUtils.sendEmail(activity, recipients, activity.getString(R.string.app_name_internal) + " - Translation", activity.getString(R.string.content_help_translate));
                App.sendEvent("Send_Mail","Help_Translate","");
                activity.dialog.dismiss();
            }
        });
        activity.dialog.show();
    }

    @Override
    public void onInitialize() {
        super.onInitialize();

        // Each spinner shares onItemSelected and each label shares onClick, both dispatched by
        // view id. The voucher row gets its own handler so it can pass the host activity.
        voucherLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRedeemVoucherDialog(getBaseActivity());
            }
        });

        weightUnitSpinner.setOnItemSelectedListener(this);
        waterUnitSpinner.setOnItemSelectedListener(this);
        heightUnitSpinner.setOnItemSelectedListener(this);
        dateFormatSpinner.setOnItemSelectedListener(this);
        languageSpinner.setOnItemSelectedListener(this);
        voiceFeedbackSwitch.setOnCheckedChangeListener(new CheckableView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableView switchView, boolean isChecked) {
                AppPreferences.putBoolean("enable_voice_feedback",isChecked);
            }
        });
        rateAppLabel.setOnClickListener(this);
        termsConditionsLabel.setOnClickListener(this);
        translateLabel.setOnClickListener(this);
        abbreviationsLabel.setOnClickListener(this);
        rootView.findViewById(R.id.privacy_policy).setOnClickListener(this);
        // The Google Fit row gets a listener, but onLoadData hides that row, so the click cannot
        // happen while it stays gone.
        rootView.findViewById(R.id.google_fit).setOnClickListener(this);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        weightUnitSpinner = rootView.findViewById(R.id.weight_unit);
        waterUnitSpinner = rootView.findViewById(R.id.water_unit);
        heightUnitSpinner = rootView.findViewById(R.id.height_unit);
        dateFormatSpinner = rootView.findViewById(R.id.date_format);
        languageSpinner = rootView.findViewById(R.id.default_language);
        voiceFeedbackSwitch = rootView.findViewById(R.id.enable_voice_feedback);
        rateAppLabel = rootView.findViewById(R.id.rate_app);
        voucherLabel = rootView.findViewById(R.id.voucher);
        termsConditionsLabel = rootView.findViewById(R.id.terms_conditions);
        translateLabel = rootView.findViewById(R.id.translate);
        aboutAppLabel = rootView.findViewById(R.id.about_app);
        abbreviationsLabel = rootView.findViewById(R.id.abbreviations);

        // The unit adapters read string-array resources. The position chosen in each spinner is
        // what gets stored as the preference value, so array order must match what readers of
        // these preferences expect.
        ArrayAdapter adapter1 = ArrayAdapter.createFromResource(getBaseActivity(),R.array.weight_unit_2, R.layout.row_simple_spinner_item);
        ArrayAdapter adapter2 = ArrayAdapter.createFromResource(getBaseActivity(),R.array.water_unit, R.layout.row_simple_spinner_item);
        ArrayAdapter adapter3 = ArrayAdapter.createFromResource(getBaseActivity(),R.array.height_unit_2, R.layout.row_simple_spinner_item);

        weightUnitSpinner.setAdapter(adapter1);
        waterUnitSpinner.setAdapter(adapter2);
        heightUnitSpinner.setAdapter(adapter3);

        List<String> dateFormats = new ArrayList<>();
        // Index 0 is day-first and index 1 is month-first; the "date_format" preference stores
        // this index.
        dateFormats.add("dd-MM-yyyy");
        dateFormats.add("MM-dd-yyyy");
        ArrayAdapter adapter4 = new ArrayAdapter<String>(getBaseActivity(),R.layout.row_simple_spinner_item, dateFormats);
        dateFormatSpinner.setAdapter(adapter4);

        List<String> languages = new ArrayList<>();
        // Position 0 means the system default language and position 1 means English;
        // onItemSelected relies on this order.
        languages.add(getString(R.string.label_system_default));
        languages.add(getString(R.string.label_english));
        ArrayAdapter adapter5 = new ArrayAdapter<String>(getBaseActivity(),R.layout.row_simple_spinner_item, languages);
        languageSpinner.setAdapter(adapter5);

        // The translation-help row stays visible only when the device language is not one of these
        // seven codes, such as "it" or "th".
        if(Locale.getDefault().getLanguage().equals("it")
                || Locale.getDefault().getLanguage().equals("fr")
                || Locale.getDefault().getLanguage().equals("es")
                || Locale.getDefault().getLanguage().equals("de")
                || Locale.getDefault().getLanguage().equals("ru")
                || Locale.getDefault().getLanguage().equals("pt")
                || Locale.getDefault().getLanguage().equals("th")){
            translateLabel.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.google_fit).setVisibility(View.GONE);

        try {
            // If the package lookup throws, the exception is ignored and the label keeps its
            // layout text.
            String versionName = getBaseActivity().getPackageManager().getPackageInfo(getBaseActivity().getPackageName(), 0).versionName;
            aboutAppLabel.setText(String.format("%s %s", getString(R.string.title_health_mate), versionName));
        }catch (Exception ignored){}
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        try {
            // The preference indices are fed straight into setSelection, with 0 as the default for
            // each one; a failure is only logged.
            weightUnitSpinner.setSelection(AppPreferences.getInt("default_weight_unit", 0));
            waterUnitSpinner.setSelection(AppPreferences.getInt("default_water_unit", 0));
            heightUnitSpinner.setSelection(AppPreferences.getInt("default_height_unit", 0));
            dateFormatSpinner.setSelection(AppPreferences.getInt("date_format", 0));
            languageSpinner.setSelection(AppPreferences.getInt("app_language",0));
            voiceFeedbackSwitch.setChecked(AppPreferences.getBoolean("enable_voice_feedback",true),false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_general_settings,container,false);
        getBaseActivity().trackScreen("General Settings");
        onLoadData();
        onRefreshData();
        onInitialize();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onRefreshData();
        ((SettingsActivity)getBaseActivity()).updateGoProVisibility();
    }

    @Override
    public void onItemSelected(View spinnerView, int position) {
        Locale locale;
        switch (spinnerView.getId()){
            case R.id.weight_unit:
                AppPreferences.putInt("default_weight_unit",position);
                SettingsActivity.resultChanged = true;
                break;

            case R.id.water_unit:
                AppPreferences.putInt("default_water_unit",position);
                SettingsActivity.resultChanged = true;
                break;

            case R.id.height_unit:
                AppPreferences.putInt("default_height_unit",position);
                SettingsActivity.resultChanged = true;
                break;

            case R.id.date_format:
                AppPreferences.putInt("date_format",position);
                App.getInstance().refreshDateFormats();
                // The event records the displayed format text, for example "MM-dd-yyyy", rather
                // than the index.
                App.sendEvent("Date_Format","Application",dateFormatSpinner.getText().toString());
                SettingsActivity.resultChanged = true;
                break;

            case R.id.default_language:
                AppPreferences.putInt("app_language",position);
                // Position 0 rebuilds a Locale from the stored "default_language" preference. Any
                // other position logs the current display language and then switches to
                // Locale.ENGLISH.
                if(position==0)
                    locale = new Locale(AppPreferences.getString("default_language", ""));
                else {
                    App.sendEvent("Change_Language","Application", Locale.getDefault().getDisplayLanguage());
                    locale = Locale.ENGLISH;
                }
                App.locale = locale;
                App.getInstance().refreshDateFormats();
                SettingsActivity.resultChanged = true;
                // The activity is recreated so its views and resources reload under the new
                // App.locale.
                getBaseActivity().recreate();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initWithParent(savedInstanceState, this);
    }

    @Override
    public void onClick(View view) {
        // Only the privacy and terms cases set eventValue, so the shared analytics event at the
        // end fires only for those two.
        String eventValue = "";
        switch (view.getId()){
            case R.id.translate:
                showTranslateHelpDialog(getBaseActivity());
                break;

            case R.id.privacy_policy:
                startActivity(new Intent(getContext(), PrivacyPolicyActivity.class));
                eventValue="Privacy_Policy";
                break;

            case R.id.terms_conditions:
                Intent intent = new Intent(getContext(), TermsAndConditionsActivity.class);
                // The terms activity is opened with an "intent_type" extra of 1.
                intent.putExtra("intent_type", 1);
                startActivity(intent);
                eventValue="Terms_and_Conditions";
                break;

            case R.id.rate_app:
                final Uri uri = Uri.parse("market://details?id=" + getBaseActivity().getPackageName());
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                App.sendEvent("Rate_Application", "Application", "General Settings");
                // The market intent starts only when some installed activity can handle it; the
                // rating event has already been sent either way.
                if (getBaseActivity().getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0)
                    startActivity(goToMarket);
                break;

            case R.id.abbreviations:
                SettingsActivity.showAbbreviationsDialog(getBaseActivity(),false);
                break;

            case R.id.google_fit:
                startActivity(new Intent(getBaseActivity(), GoogleFitActivity.class));
                break;
        }
        if(!eventValue.isEmpty())
            App.sendEvent(eventValue,"Application","Settings");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The voucher row is hidden whenever the flag set by a successful redemption is true.
        if(AppPreferences.getBoolean("app_value_1",false)){
            rootView.findViewById(R.id.voucher).setVisibility(View.GONE);
        }
    }
}
