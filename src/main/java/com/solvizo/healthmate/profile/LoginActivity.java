/*
 * Drives a login screen that shows a four-page swipeable intro and lets the user sign in with a
 * Google account, skip, or open the terms and privacy pages. Google sign-in is launched from the
 * sign-in button under request code 9007; its result arrives in onActivityResult, and the
 * account's ID token is then exchanged for a Firebase credential. The signInInProgress flag and
 * setLoading together lock the screen from the button press until that chain succeeds or fails.
 * Every failure path clears the flag, re-enables the views and stops the LoadingIndicator. An
 * intent_type extra of 1 makes the screen return a result to its caller instead of moving on to
 * the next screen.
 */
package com.solvizo.healthmate.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import androidx.viewpager.widget.PagerAdapter;

import app.base.BaseActivity;
import app.dialog.DialogBuilder;
import app.common.library.core.loading.LoadingIndicator;
import app.prefs.AppPreferences;
import app.core.text.BillingHelper;
import app.core.text.TextInputUtils;
import app.core.tips.ui.ScaleView2;

import com.android.droidinfinity.commonutilities.feedback.PrivacyPolicyActivity;
import com.android.droidinfinity.commonutilities.widgets.advanced.PulseView;
import com.android.droidinfinity.commonutilities.widgets.advanced.ScaleView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.android.droidinfinity.commonutilities.widgets.progress.LiquidProgressWaveView;
import com.android.droidinfinity.commonutilities.widgets.progress.ProgressView;
import com.android.droidinfinity.commonutilities.widgets.view_pager.PagerIndicator;
import com.android.droidinfinity.commonutilities.widgets.view_pager.ViewPager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.solvizo.healthmate.R;
import com.solvizo.healthmate.profile.transform.ParallaxPageTransformer;
import com.solvizo.healthmate.splash.TermsAndConditionsActivity;

/**
 * Also serves as the Google API client's connection-failure listener and as the single click
 * listener for all of its buttons.
 */
public class LoginActivity extends BaseActivity implements
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {


    ViewPager viewPager;
    View googleSignInButton, skipButton;
    ProgressView progressView;
    /**
     * True from the sign-in button press until the sign-in or Firebase step ends; while it is
     * true, the back button is refused.
     */
    boolean signInInProgress = false;
    GoogleApiClient googleSignInClient;

    FirebaseAuth firebaseAuth;
    String displayName, email;

    /**
     * Builds the Google client with auto-management tied to this activity, so the client connects
     * and disconnects with the activity's lifecycle. Connection failures are reported to
     * onConnectionFailed. The requested ID token is what firebaseAuthWithGoogle later turns into a
     * credential.
     */
    private void setupGoogleSignIn() {
        setLoading(false);
        firebaseAuth = FirebaseAuth.getInstance();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_web_client_id))
                .requestEmail()
                .build();
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.enableAutoManage(this, this);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        googleSignInClient = builder.build();
    }

    /**
     * Called only from onActivityResult with a successful account. On success it stores profile
     * details and either returns RESULT_OK or starts RestoreDataActivity. On failure it shows an
     * error and unlocks the screen.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // A Google credential is built from the ID token alone; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        if (firebaseAuth == null) {
            firebaseAuth = FirebaseAuth.getInstance();
        }
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // A successful task without a current user is handled like a failure,
                            // so the screen does not stay locked.
                            if (firebaseAuth.getCurrentUser() == null) {
                                signInInProgress = false;
                                DialogBuilder.showMessage(getActivity(), getString(R.string.error_authentication));
                                setLoading(false);
                                LoadingIndicator.from(getActivity()).stop();
                                return;
                            }
                            // Name, email and photo are all read from the first provider entry of
                            // the signed-in user.
                            displayName = firebaseAuth.getCurrentUser().getProviderData().get(0).getDisplayName();
                            email = firebaseAuth.getCurrentUser().getProviderData().get(0).getEmail();
                            Uri uri = firebaseAuth.getCurrentUser().getProviderData().get(0).getPhotoUrl();
                            AppPreferences.save("age", displayName);
                            // The photo is optional; without one, no "photo_uri" value is written.
                            if (uri != null) {
                                AppPreferences.save("photo_uri", uri.toString());
                            }
                            AppPreferences.save("log_in_visited", true);
                            // A sign-in asked for by a caller (intent_type 1) returns to it.
                            if (getIntent().getIntExtra("intent_type", 0) == 1) {
                                setResult(RESULT_OK);
                                finish();
                                return;
                            }
                            Intent intent = new Intent(getActivity(), RestoreDataActivity.class);
                            // NEW_TASK together with CLEAR_TASK clears the back stack, so back
                            // from the next screen cannot return to login.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            try {
                                // Rethrowing only routes the outcome into the catch. If the
                                // exception is null, throwing it raises a NullPointerException,
                                // which the same catch handles, so the same message is shown
                                // either way.
                                throw task.getException();
                            } catch (Exception e) {
                                DialogBuilder.showMessage(getActivity(), getString(R.string.error_authentication));
                            }
                            signInInProgress = false;
                            setLoading(false);
                            LoadingIndicator.from(getActivity()).stop();
                        }
                    }
                });
    }

    /**
     * While loading, the pager and the sign-in button are disabled, and the skip and close views
     * are hidden. When loading ends, all four are restored. The progress view is shown or hidden
     * to match.
     */
    private void setLoading(boolean loading) {
        int visibility = View.VISIBLE;
        if (loading) {
            progressView.show();
            viewPager.setEnabled(false);
            googleSignInButton.setEnabled(false);
            visibility = View.GONE;
        } else {
            progressView.hide();
            viewPager.setEnabled(true);
            googleSignInButton.setEnabled(true);
        }
        skipButton.setVisibility(visibility);
        findViewById(R.id.close).setVisibility(visibility);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Any exception raised while logging the failure is swallowed, so a failed connection
        // never crashes the screen.
        try {
            Log.e(getScreenName(), connectionResult.getErrorMessage());
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9007 must match the request code used in onClick when launching the Google sign-in
        // intent.
        if (requestCode == 9007) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A null result, a failed result or a null account all fall through to the shared
            // failure handling below.
            if (result != null && result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                if (account != null) {
                    firebaseAuthWithGoogle(account);
                    return;
                }
            }
            setLoading(false);
            signInInProgress = false;
            LoadingIndicator.from(getActivity()).stop();
            DialogBuilder.showMessage(getActivity(), getString(R.string.error_authentication));
        }
    }

    @Override
    public void onBackPressed() {
        // During sign-in, back only shows a notice. Otherwise it behaves exactly like tapping
        // skip, including the intent_type check.
        if (signInInProgress) {
            showShortSnackbarRes(R.string.info_back_button_disabled);
        } else {
            skipButton.performClick();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.google_sign_in:
                // Without a network, only a message is shown; no loading state or flag is set.
                if (!BillingHelper.isNetworkAvailable()) {
                    DialogBuilder.showMessage(getActivity(), getString(R.string.error_no_internet));
                } else {
                    // The screen is locked and the flag is set before the sign-in activity
                    // launches, and they stay that way until onActivityResult or the Firebase
                    // callback resets them.
                    setLoading(true);
                    signInInProgress = true;
                    LoadingIndicator.from(getActivity()).start();
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleSignInClient);
                    startActivityForResult(signInIntent, 9007);
                }
                break;
            // Close and skip share one path: with intent_type 1 the caller receives
            // RESULT_CANCELED; otherwise the user goes on to CreateUserActivity.
            case R.id.close:
            case R.id.skip:
                if (getIntent().getIntExtra("intent_type", 0) == 1) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    intent = new Intent(this, CreateUserActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.terms_conditions:
                intent = new Intent(this, TermsAndConditionsActivity.class);
                startActivity(intent);
                break;
            case R.id.privacy_policy:
                intent = new Intent(this, PrivacyPolicyActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, this);
        // The no-title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_login);
        trackScreen("Login");
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        progressView = (ProgressView) findViewById(R.id.progress_view);
        googleSignInButton = findViewById(R.id.google_sign_in);
        skipButton = findViewById(R.id.skip);
        // Each page is inflated on demand and added to the container. The inflated view itself is
        // returned as the page key, which is why isViewFromObject compares by identity and
        // destroyItem removes that same object.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }

            @SuppressLint("WrongViewCast")
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                ViewGroup viewGroup;
                // Page 0 seeds both the scale and the weight label with 70, and the listener keeps
                // the label formatted to whatever value the scale reports.
                if (position == 0) {
                    viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.layout_intro_weight_tracker,
                            container, false);
                    ScaleView2 scaleView = (ScaleView) viewGroup.findViewById(R.id.weight_scale);
                    final TitleView weightView = (TitleView) viewGroup.findViewById(R.id.weight);
                    scaleView.dispatchValue(70f);
                    TextInputUtils.setFormattedFloat(weightView, 70f);
                    scaleView.setScaleListener(new ScaleView2.ValueListener() {
                        @Override
                        public void onValueChanged(float value) {
                            TextInputUtils.setFormattedFloat(weightView, value);
                        }
                    });
                } else if (position == 1) {
                    viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.layout_intro_water_intake,
                            container, false);
                    final LiquidProgressWaveView waterView = (LiquidProgressWaveView) viewGroup.findViewById
                            (R.id.water_progress);
                    // Setting progress is deferred with post until the wave view has been
                    // attached. Any exception it throws is ignored, so a failed animation cannot
                    // break the pager.
                    waterView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                waterView.setProgress(100f);
                            } catch (Exception e) {
                                // Do nothing
                            }
                        }
                    });
                } else if (position == 2) {
                    viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.layout_intro_foods,
                            container, false);
                    View imageView = viewGroup.findViewById(R.id.image);
                    AnimationSet animation = new AnimationSet(true);
                    AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                    animation.addAnimation(alphaAnim);
                    animation.setDuration(2500);
                    animation.setRepeatMode(Animation.INFINITE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.startAnimation(animation);
                } else {
                    viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.layout_intro_pulse,
                            container, false);
                    final PulseView pulseView = (PulseView) viewGroup.findViewById(R.id.pulse_view);
                    pulseView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The isRunning check stops a second start call if the pulse view
                                // is already animating.
                                if (!pulseView.isRunning()) {
                                    pulseView.start();
                                }
                            } catch (Exception e) {
                                // Do nothing
                            }
                        }
                    });
                }
                container.addView(viewGroup);
                return viewGroup;
            }
        });
        // onRefresh attaches the click listeners and setupGoogleSignIn calls setLoading. Both need the
        // views looked up above.
        onRefresh();
        setupGoogleSignIn();
        // With four pages and a limit of 3, every page lies within three of the current one. For
        // example, from page 0, pages 1 to 3 are kept, so no intro page is destroyed and rebuilt
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        PagerIndicator indicator = (PagerIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        viewPager.setPageTransformer(false, new ParallaxPageTransformer());
    }

    @Override
    protected void onDestroy() {
        // Auto-management is stopped before disconnecting, and the field is nulled so this cleanup
        // runs only once.
        if (googleSignInClient != null) {
            googleSignInClient.stopAutoManage(this);
            googleSignInClient.disconnect();
            googleSignInClient = null;
        }
        // Stopping the indicator here covers the case where the activity ends while sign-in is
        // still in progress.
        LoadingIndicator.from(this).stop();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        googleSignInButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.terms_conditions).setOnClickListener(this);
        findViewById(R.id.privacy_policy).setOnClickListener(this);
    }
}
