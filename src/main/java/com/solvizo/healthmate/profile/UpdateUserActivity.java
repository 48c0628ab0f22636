/*
 * Lets the signed-in user edit a stored profile (email, picture, birth date, gender, body
 * measurements, activity level) and write the changes back to storage. onCreate restores any saved
 * state, then onInit binds views and spinner adapters, and onLoad fills the form from ProfileDao
 * and UserDetailsDao unless saved state already supplied those objects. The picture comes back
 * from the image cropper through onImageCropped and is kept in photoUri until saving. saveUser
 * validates the form, writes the profile, user details and weight tracker entry, and then restarts
 * the app at the splash screen.
 */
package com.solvizo.healthmate.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ads.interstitial.InterstitialAds;
import app.base.App;
import app.base.BaseActivity;
import com.app.lib.common.media.crop.ImageCropper;
import app.prefs.AppPreferences;
import app.core.text.AgeUtils;
import app.core.text.AppThemeUtils;
import app.core.text.ChartFormatter;
import app.core.text.FormValidator;
import app.core.text.TextInputUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import com.android.droidinfinity.commonutilities.widgets.basic.FloatingActionButton;
import com.android.droidinfinity.commonutilities.widgets.basic.InputText;
import com.android.droidinfinity.commonutilities.widgets.basic.NoKeyboardInputText;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.pickers.date.DatePickerDialog;
import com.android.droidinfinity.commonutilities.widgets.pickers.image.CropImageView;
import com.android.droidinfinity.commonutilities.widgets.selection.Spinner;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.dao2.ProfileDao;
import com.solvizo.healthmate.dao2.UserDetailsDao;
import com.solvizo.healthmate.dao2.WeightTrackerDao;
import com.solvizo.healthmate.health_tools.calculator.formulas.HealthFormulas;
import com.solvizo.healthmate.model2.ExerciseStats;
import com.solvizo.healthmate.model2.MealEntry;
import com.solvizo.healthmate.model2.MealEntry2;
import com.solvizo.healthmate.splash.SplashScreenActivity;
import com.solvizo.healthmate.util.InputRangeValidator;
import com.solvizo.healthmate.util.UnitConverter;

import java.io.File;
import java.util.Calendar;

/**
 * Receives clicks from the picture, date and update views. It also receives crop results as the
 * cropper's OnCropListener.
 */
public class UpdateUserActivity extends BaseActivity implements View.OnClickListener, ImageCropper.OnCropListener {

    Toolbar toolbar2;
    TitleView toolbarTitle;
    TitleView floatToolbarTitle;
    View selectProfilePictureView;
    View editView;
    ImageView profilePicture;
    View dateOfBirthView;
    NoKeyboardInputText dateOfBirth;
    InputText emailInput;
    InputText weightInput;
    InputText heightInput;
    InputText waistInput;
    InputText hipInput;
    InputText ageInput;
    Spinner weightUnit;
    Spinner heightUnit;
    Spinner waistUnit;
    Spinner hipUnit;
    Spinner activityLevel;
    Spinner gender;
    FloatingActionButton updateButton;
    /**
     * Loaded in onLoad, or restored from saved state in onCreate. It is then mutated and written
     * back by saveUser.
     */
    MealEntry profileDetails;
    ExerciseStats userDetails;
    /**
     * Holds the birth date the form currently shows. onLoad seeds it from the stored value, the
     * date picker replaces it, and saveUser and validateFields read it.
     */
    Calendar selectedDate = null;
    /**
     * Set from the stored picture path in onLoad or by a finished crop. saveUser writes a new
     * picture path only when this is non-null.
     */
    Uri photoUri = null;
    /**
     * Despite its name, this flag is true while the collapsing toolbar title is hidden. It starts
     * false, so the first offset callback below full collapse hides the title and flips it to
     * true.
     */
    boolean titleShown = false;

    /**
     * Kept so onActivityResult can forward the cropper's result to it.
     */
    ImageCropper imageCropper;

    // Opens the image cropper for a 1:1, oval-cropped profile picture.
    private void openImageCropper() {
        selectProfilePictureView.setVisibility(View.GONE);
        // The output always goes to the same cache file, so each crop overwrites the previous one.
        // This is why onLoad gives Glide a changing signature.
        Uri pictureUri = Uri.fromFile(new File(getCacheDir(), "ProfilePic.jpeg"));
        ImageCropper.Builder builder = new ImageCropper.Builder();
        builder.setGuidelines(CropImageView.GuidelineMode.ON);
        builder.setAspectRatio(1, 1);
        builder.setCropShape(CropImageView.CropShape.OVAL);
        builder.setOutputUri(pictureUri);
        imageCropper = builder.start(this);
        // Registers this activity as the cropper's listener, so a finished crop reaches
        // onImageCropped.
        imageCropper.setOnCropListener(UpdateUserActivity.this);
    }


    /**
     * Each check returns early on failure, in this order: optional email format, birth date
     * present, weight and height filled, then the range checks in validateFields. Only after all
     * pass is anything written.
     */
    private void saveUser() {
        // An empty email is accepted. Only a non-empty value must look like an email.
        if (!TextInputUtils.isEmpty(emailInput)
                && !TextInputUtils.isValidEmail(TextInputUtils.getText(emailInput))) {
            emailInput.setError(getString(R.string.error_invalid_email));
            FormValidator.scrollToView(findViewById(R.id.root_scroll_view), emailInput);
            return;
        }
        if (TextInputUtils.isBlank(dateOfBirth.getText().toString())) {
            dateOfBirth.setError(getString(R.string.error_enter_the_field));
            FormValidator.scrollToView(findViewById(R.id.root_scroll_view), emailInput);
            return;
        }
        if (!FormValidator.checkRequiredFields(this, new TextView[]{weightInput, heightInput})) {
            return;
        }
        if (!validateFields())
            return;

        profileDetails.setEmail(TextInputUtils.getText(emailInput));
        // The profile is saved before the picture. The picture path is updated through its own
        // call, and only when a picture is set.
        ProfileDao.update(profileDetails);
        if (photoUri != null) {
            profileDetails.setPicturePath(photoUri.getPath());
            ProfileDao.updatePicture(profileDetails);
        }
        // selectedDate is the calendar kept by onLoad or the date picker, stored as epoch
        // milliseconds.
        userDetails.setDateOfBirth(selectedDate.getTimeInMillis());
        userDetails.setGender(gender.getSelectedIndex());
        userDetails.setWeight(TextInputUtils.getFloatValue(weightInput));
        userDetails.setWeightUnit(weightUnit.getSelectedIndex());
        userDetails.setHeight(TextInputUtils.getFloatValue(heightInput));
        userDetails.setHeightUnit(heightUnit.getSelectedIndex());
        userDetails.setWaist(TextInputUtils.getIntValue(waistInput));
        userDetails.setWaistUnit(waistUnit.getSelectedIndex());
        userDetails.setHip(TextInputUtils.getIntValue(hipInput));
        userDetails.setHipUnit(hipUnit.getSelectedIndex());
        userDetails.setActivityLevel(activityLevel.getSelectedIndex());
        // The user details must be updated before the weight tracker entry below, because BMI and
        // body fat are computed from this same, already updated object.
        UserDetailsDao.update(userDetails);
        MealEntry2 weightTracker = WeightTrackerDao.get();
        weightTracker.setWeight(userDetails.getWeight());
        weightTracker.setWeightUnit(userDetails.getWeightUnit());
        weightTracker.setBmi(HealthFormulas.calculateBmi(userDetails));
        weightTracker.setBodyFat(HealthFormulas.calculateBodyFat(userDetails));
        WeightTrackerDao.update(weightTracker);
        // Index 0 of the gender spinner is stored as "M" and any other index as "F".
        AppPreferences.putString("common_value_3", userDetails.getGender() == 0 ? "M" : "F");
        // The splash screen is started before this activity finishes, so the app reloads with the
        // saved profile.
        this.startActivity(new Intent(this, SplashScreenActivity.class));
        App.sendEvent("Update_Item", "Profile", "");
        finish();
    }

    /**
     * Returns false on the first failing check after marking the offending field. A birth date in
     * the future fails, as does any date that makes the person younger than 5 years by AgeUtils.
     * For example, a date three years ago gives age 3 and is rejected.
     */
    private boolean validateFields() {
        // Get Current Date
        Calendar c = Calendar.getInstance();
        // Check Future Date
        if (selectedDate.getTimeInMillis() > c.getTimeInMillis()) {
            dateOfBirth.setError(getString(R.string.error_future_date_selected));
            FormValidator.scrollToView(findViewById(R.id.root_scroll_view), emailInput);
            return false;
        }
        // Check Age
        if (AgeUtils.getAgeInYears(selectedDate.getTimeInMillis()) < 5) {
            dateOfBirth.setError(getString(R.string.error_enter_valid_value));
            FormValidator.scrollToView(findViewById(R.id.root_scroll_view), emailInput);
            return false;
        }
        if (!InputRangeValidator.isValidTarget(weightInput, weightUnit)) {
            weightInput.setError(getString(R.string.error_enter_valid_value));
            FormValidator.scrollToView(findViewById(R.id.root_scroll_view), waistInput);
            return false;
        }
        if (!InputRangeValidator.isValidWeight(heightInput, heightUnit)) {
            heightInput.setError(getString(R.string.error_enter_valid_value));
            FormValidator.scrollToView(findViewById(R.id.root_scroll_view), waistInput);
            return false;
        }
        // Waist and hip use the OrUnset checks. onLoad leaves these fields blank when the stored
        // value is 0.
        if (!InputRangeValidator.isValidTargetOrUnset(waistInput, waistUnit, true)) {
            waistInput.setError(getString(R.string.error_enter_valid_value));
            FormValidator.scrollToView(findViewById(R.id.root_scroll_view), hipInput);
            return false;
        }
        if (!InputRangeValidator.isValidWeightOrUnset(hipInput, hipUnit, true)) {
            hipInput.setError(getString(R.string.error_enter_valid_value));
            FormValidator.scrollToView(findViewById(R.id.root_scroll_view), hipInput);
            return false;
        }
        return true;
    }


    @Override
    public void onInit() {
        super.onInit();
        toolbarTitle = (TitleView) findViewById(R.id.toolbar_title);
        floatToolbarTitle = (TitleView) findViewById(R.id.float_toolbar_title);
        selectProfilePictureView = findViewById(R.id.select_profile_picture);
        editView = findViewById(R.id.edit);
        profilePicture = (ImageView) findViewById(R.id.profile_picture);
        emailInput = (InputText) findViewById(R.id.email_id);
        dateOfBirth = (NoKeyboardInputText) findViewById(R.id.date_of_birth);
        dateOfBirthView = findViewById(R.id.date_of_birth_view);
        gender = (Spinner) findViewById(R.id.gender);
        ageInput = (InputText) findViewById(R.id.age);
        weightInput = (InputText) findViewById(R.id.weight);
        heightInput = (InputText) findViewById(R.id.height);
        waistInput = (InputText) findViewById(R.id.waist);
        hipInput = (InputText) findViewById(R.id.hip);
        weightUnit = (Spinner) findViewById(R.id.weight_unit);
        heightUnit = (Spinner) findViewById(R.id.height_unit);
        waistUnit = (Spinner) findViewById(R.id.waist_unit);
        hipUnit = (Spinner) findViewById(R.id.hip_unit);
        activityLevel = (Spinner) findViewById(R.id.activity_level);
        updateButton = (FloatingActionButton) findViewById(R.id.update_user);

        // One adapter per option list. Waist and hip share a single adapter because they offer the
        // same units.
        ArrayAdapter weightUnitAdapter = ArrayAdapter.createFromResource(this, R.array.weight_unit_2, R.layout.row_simple_spinner_item);
        ArrayAdapter heightUnitAdapter = ArrayAdapter.createFromResource(this, R.array.height_unit_2, R.layout.row_simple_spinner_item);
        ArrayAdapter waistHipUnitAdapter = ArrayAdapter.createFromResource(this, R.array.waist_hip_unit_2, R.layout.row_simple_spinner_item);
        ArrayAdapter activityLevelAdapter = ArrayAdapter.createFromResource(this, R.array.activity_level, R.layout.row_simple_spinner_item);
        ArrayAdapter genderAdapter = ArrayAdapter.createFromResource(this, R.array.gender, R.layout.row_simple_spinner_item);

        gender.setAdapter(genderAdapter);
        weightUnit.setAdapter(weightUnitAdapter);
        heightUnit.setAdapter(heightUnitAdapter);
        waistUnit.setAdapter(waistHipUnitAdapter);
        hipUnit.setAdapter(waistHipUnitAdapter);
        activityLevel.setAdapter(activityLevelAdapter);
        // If the Firebase call throws, the exception is printed and the email field keeps whatever
        // visibility the layout gives it.
        try {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser user = auth.getCurrentUser();
            // A signed-in user sees the email but cannot edit it. Without a signed-in user the
            // field is hidden.
            if (user != null) {
                emailInput.setVisibility(View.VISIBLE);
                emailInput.setEnabled(false);
            } else {
                emailInput.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Weight and its unit are shown read-only here. saveUser still reads them back, so the
        // saved weight is whatever onLoad placed in the field.
        weightInput.setEnabled(false);
        weightUnit.setEnabled(false);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        try {
            // The null checks let objects restored in onCreate take precedence over a fresh read
            // from storage.
            if (profileDetails == null)
                profileDetails = ProfileDao.get();
            if (userDetails == null)
                userDetails = UserDetailsDao.get();
            // Without a stored profile there is nothing to edit, so the screen closes.
            if (profileDetails == null) {
                finish();
                return;
            }
            toolbarTitle.setText(profileDetails.getName());
            floatToolbarTitle.setText(profileDetails.getName());
            emailInput.setText(profileDetails.getEmail());

            // A failure while showing the picture clears photoUri. The rest of the form still
            // loads.
            try {
                if (photoUri == null && profileDetails.getPicturePath() != null) {
                    File file = new File(profileDetails.getPicturePath());
                    photoUri = Uri.fromFile(file);
                }
                if (photoUri != null) {
                    RequestOptions requestOptions = new RequestOptions()
                            .signature(new ObjectKey(Long.valueOf(System.currentTimeMillis())));
                    RequestBuilder<Drawable> requestBuilder = Glide
                            .with(this)
                            .load(photoUri);
                    requestBuilder.apply(requestOptions);
                    requestBuilder.into(profilePicture);
                    profilePicture.setVisibility(View.VISIBLE);
                    selectProfilePictureView.setVisibility(View.GONE);
                    editView.setVisibility(View.VISIBLE);
                } else {
                    profilePicture.setVisibility(View.INVISIBLE);
                    selectProfilePictureView.setVisibility(View.VISIBLE);
                    editView.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                photoUri = null;
                e.printStackTrace();
            }

            // Any date restored from saved state is replaced here by the stored birth date.
            selectedDate = Calendar.getInstance();
            selectedDate.setTimeInMillis(userDetails.getDateOfBirth());
            dateOfBirth.setText(ChartFormatter.formatDate(selectedDate));

            // The stored weight is converted into the preferred unit before display. Preference 0
            // converts pounds to kilograms and any other value converts kilograms to pounds. For
            // example, 154 lb shown to a user with preference 0 becomes about 70 kg with unit 0.
            // The converted value lives only in userDetails until saveUser writes it.
            int weightUnit = AppPreferences.getInt("default_weight_unit", 0);
            if (weightUnit != userDetails.getWeightUnit()) {
                if (weightUnit == 0)
                    userDetails.setWeight(UnitConverter.lbToKg(userDetails.getWeight()));
                else
                    userDetails.setWeight(UnitConverter.kgToLb(userDetails.getWeight()));
                userDetails.setWeightUnit(weightUnit);
            }
            TextInputUtils.setFormattedFloat(weightInput, userDetails.getWeight());
            TextInputUtils.setFormattedFloat(heightInput, userDetails.getHeight());
            // A stored value of 0 leaves the waist and hip fields empty instead of showing "0".
            if (userDetails.getWaist() > 0)
                TextInputUtils.setIntText(waistInput, userDetails.getWaist());
            if (userDetails.getHip() > 0)
                TextInputUtils.setIntText(hipInput, userDetails.getHip());

            gender.setSelectedIndex(userDetails.getGender());
            // The age field is derived from the birth date and is not stored itself. The date
            // picker recomputes it the same way.
            int age = AgeUtils.getAgeInYears(userDetails.getDateOfBirth());
            TextInputUtils.setIntText(ageInput, age);
            this.weightUnit.setSelectedIndex(userDetails.getWeightUnit());
            heightUnit.setSelectedIndex(userDetails.getHeightUnit());
            hipUnit.setSelectedIndex(userDetails.getHipUnit());
            waistUnit.setSelectedIndex(userDetails.getWaistUnit());
            activityLevel.setSelectedIndex(userDetails.getActivityLevel());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageCropped(Uri uri, Bitmap bitmap) {
        try {
            photoUri = uri;
            selectProfilePictureView.setVisibility(View.GONE);
            profilePicture.setVisibility(View.VISIBLE);
            editView.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(bitmap)
                    .into(profilePicture);
        } catch (Exception e) {
            e.printStackTrace();
            photoUri = null;
            showShortSnackbarRes(R.string.error_profile_picture);
            selectProfilePictureView.setVisibility(View.VISIBLE);
            profilePicture.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // openImageCropper hides the picker view before cropping. If the crop is cancelled and no
        // picture exists yet, the placeholder is restored here.
        if (photoUri == null) {
            if (resultCode != RESULT_OK || data == null) {
                selectProfilePictureView.setVisibility(View.VISIBLE);
                profilePicture.setVisibility(View.GONE);
                editView.setVisibility(View.GONE);
            }
        }
        // The cropper gets the result after the visibility check above.
        if (imageCropper != null)
            imageCropper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen needs confirmation. The normal back behaviour runs only from the
        // dialog's click handler.
        showDiscardDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateUserActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The placeholder, edit and picture views all open the same cropper.
            case R.id.select_profile_picture:
            case R.id.edit:
            case R.id.profile_picture:
                openImageCropper();
                break;
            case R.id.date_of_birth_view:
                showDatePicker(getActivity(), selectedDate, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePicker, int year, int month, int day) {
                        // The age field and date text are refreshed only when a calendar was built
                        // from the picked day.
                        selectedDate = ChartFormatter.toCalendar(year, month, day);
                        if (selectedDate != null) {
                            String selectedDateStr = ChartFormatter.formatDate(selectedDate);
                            dateOfBirth.setText(selectedDateStr);
                            int age = AgeUtils.getAgeInYears(selectedDate.getTimeInMillis());
                            TextInputUtils.setIntText(ageInput, age);
                        }
                    }
                });
                break;
            case R.id.update_user:
                saveUser();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initialize runs before setContentView, and the toolbar is set up after the layout
        // exists, because setupToolbar looks up the toolbar view by id.
        super.initialize(savedInstanceState, this);
        setContentView(R.layout.layout_update_user);
        toolbar2 = setupToolbar(R.id.app_toolbar, -1, true);
        getActivity().trackScreen("Update User");
        // State is restored before onInit and onLoad run, so onLoad finds these fields already
        // set.
        if (savedInstanceState != null) {
            // Each key is read only if present. Fields with no saved value keep their defaults and
            // are filled by onLoad.
            if (savedInstanceState.containsKey("ss.key.selected_date"))
                selectedDate = (Calendar) savedInstanceState.getSerializable("ss.key.selected_date");
            if (savedInstanceState.containsKey("ss.key.profile_details"))
                profileDetails = savedInstanceState.getParcelable("ss.key.profile_details");
            if (savedInstanceState.containsKey("ss.key.user_details"))
                userDetails = savedInstanceState.getParcelable("ss.key.user_details");
            if (savedInstanceState.containsKey("ss.key.photo_uri"))
                photoUri = savedInstanceState.getParcelable("ss.key.photo_uri");
        }
        onInit();
        onLoad();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The interstitial is requested once the activity's creation has finished.
        InterstitialAds.showInterstitial(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // selectedDate is saved as a Serializable Calendar and photoUri as a Parcelable. The URI
        // is put only when set, matching the containsKey check in onCreate.
        outState.putSerializable("ss.key.selected_date", selectedDate);
        if (photoUri != null)
            outState.putParcelable("ss.key.photo_uri", photoUri);
        // The picture path is cleared on the in-memory profile before parceling. After a restore
        // the picture comes from the saved photoUri instead.
        profileDetails.setPicturePath(null);
        outState.putParcelable("ss.key.profile_details", profileDetails);
        outState.putParcelable("ss.key.user_details", userDetails);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onRefresh runs on every start, so listeners are bound each time the activity becomes
        // visible.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        selectProfilePictureView.setOnClickListener(this);
        profilePicture.setOnClickListener(this);
        dateOfBirthView.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                final int range = appBarLayout.getTotalScrollRange();
                // val is the collapse fraction. With a 300 px scroll range, offset -300 gives 1
                // (fully collapsed) and offset -150 gives 0.5. If the range is 0, 0/0 yields NaN
                // and neither branch runs.
                float val = ((float) Math.abs(i)) / range;
                // Flipping titleShown in each branch makes each change run once per crossing of
                // full collapse, not on every offset callback.
                if (val == 1f && titleShown == true) {
                    toolbarTitle.setVisibility(View.VISIBLE);
                    titleShown = !titleShown;
                    // When fully collapsed, the toolbar shows the title on the theme's primary
                    // colour. Below full collapse, the branch below hides the title and makes the
                    // toolbar transparent.
                    toolbar2.setBackgroundColor(AppThemeUtils.getPrimaryColor(getActivity()));
                } else if (val < 1f && titleShown == false) {
                    toolbarTitle.setVisibility(View.GONE);
                    titleShown = !titleShown;
                    toolbar2.setBackgroundColor(AppThemeUtils.getResourceColor(getActivity(), R.color.transparent));
                }
            }
        });
    }

}
