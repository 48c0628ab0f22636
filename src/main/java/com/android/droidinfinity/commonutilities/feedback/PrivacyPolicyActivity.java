/*
 * Shows the privacy policy in a WebView and limits where it can navigate. onCreate sets the layout
 * and toolbar, then onInit installs a WebViewClient, enables JavaScript and loads the policy URL;
 * Back steps through the web history before leaving the screen. The client shows progress while
 * policy pages load and hides it when any page finishes. It sends store links to the store app and
 * halts other loads; on API 21+, link clicks outside the help host are redirected to the store
 * page.
 */
package com.android.droidinfinity.commonutilities.feedback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.base.App;
import app.base.BaseActivity;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;

import com.android.droidinfinity.commonutilities.widgets.progress.ProgressView;

public class PrivacyPolicyActivity extends BaseActivity {

    ProgressView progressView;
    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onInit() {
        super.onInit();
        progressView = (ProgressView) findViewById(ViewIds.progress_view);
        webView = (WebView) findViewById(ViewIds.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressView.hide();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Store URLs are checked first, so one that also contains "privacy-policy" is
                // still stopped and redirected rather than shown.
                if (url.contains("play.google.com")) {
                    webView.stopLoading();
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                    App.sendEvent("Rate_Application", "Application", "Help");
                    // The store app launches only if some activity resolves the market URI; the
                    // analytics event is sent either way.
                    if (getPackageManager().queryIntentActivities(rateIntent, 0).size() > 0) {
                        startActivity(rateIntent);
                    }
                } else if (url.contains("privacy-policy")) {
                    progressView.show();
                } else {
                    // Any page that is neither a store link nor a policy page stops loading, and
                    // no progress is shown for it.
                    webView.stopLoading();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Below API 21, clicks take the default handling, and only onPageStarted filters
                // pages.
                if (Build.VERSION.SDK_INT >= 21) {
                    String uri = request.getUrl().toString();
                    // The host test is a substring match, so any URL containing "help.example"
                    // loads normally in the WebView.
                    if (uri.contains("help.example")) {
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                    Uri launchUri = Uri.parse("market://details?id=" + getPackageName());
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, launchUri);
                    App.sendEvent("Rate_Application", "Application", "Help");
                    if (getPackageManager().queryIntentActivities(rateIntent, 0).size() > 0) {
                        startActivity(rateIntent);
                    }
                    // Returning true tells the WebView the click was handled, so the clicked URL
                    // is not loaded.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // JavaScript is enabled for the loaded pages, which is why the lint warning is suppressed
        // on this method.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.loadUrl("http://help.example/articles/7906-privacy-policy");
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the screen only when no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.initialize(savedBundleInstance, this);
        setContentView(LayoutRes.layout_help);
        setupToolbar(ViewIds.app_toolbar, StringRes.label_privacy_policy, true);
        getActivity().trackScreen("Privacy Policy");
        onInit();
        // onRefresh runs after onInit, so the views and the WebView are already set up when it is
        // called.
        onRefresh();
    }

}
