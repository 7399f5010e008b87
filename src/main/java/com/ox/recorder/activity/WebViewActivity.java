/*
 * Shows one web page in an embedded WebView, with a loading bar, a page title and a banner ad.
 * Callers use launch, which stores the address in the "actionUrl" extra that onCreate reads and
 * loads. The two client objects send page progress, load start and end, and page titles into the
 * views that onCreate finds, so those fields must be set before any page loads. Back navigation
 * walks the page history before it leaves, and the lifecycle methods pause, resume and finally
 * tear down the WebView along with the activity.
 */
package com.ox.recorder.activity;

import app.ads.AdHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.ox.recorder.R;

public class WebViewActivity extends BaseActivity {
    public ProgressBar progressBar;
    public WebView webView;
    public TextView titleView;

    public LinearLayout adContainer;

    /**
     * Gets load progress as a value from 0 to 100, which fits the progress bar's default maximum,
     * and copies each page title into the header text.
     */
    public WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            titleView.setText(title);
        }
    };

    /**
     * Shows the progress bar when a page starts loading and hides it when the page finishes, so
     * the bar appears only while a load is running.
     */
    public WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView webView, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // On any certificate error this cancels the request, so that load stops rather than going
        // on.
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            sslErrorHandler.cancel();
        }
    };

    /**
     * The extra key must match the one onCreate reads, or the WebView gets no address.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("actionUrl", url);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Goes back through page history before it closes the activity: after three pages, two
        // presses return to the first page and the third press closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // The custom action bar view is set and then hidden, so the bar takes no screen space.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_custom);
        getSupportActionBar().hide();

        View rlClose = findViewById(R.id.rl_close);
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close row works the same way as the back key: it goes back a page while the
                // WebView has history, and otherwise finishes the activity.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        // These fields are assigned before loadUrl because the client callbacks read them as soon
        // as a page starts.
        progressBar = findViewById(R.id.h5_pb);
        webView = findViewById(R.id.webView);
        titleView = findViewById(R.id.title);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        // Removes these three named JavaScript bridges from the WebView, so page scripts cannot
        // call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        WebSettings settings = webView.getSettings();
        // Turns on JavaScript, pop-up windows, zoom, storage, file access and geolocation for
        // pages shown here.
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);
        settings.setSupportMultipleWindows(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        // A secure page loads no plain HTTP content.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // A fixed text zoom of 100 percent means the system font scale does not resize page text.
        settings.setTextZoom(100);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setNeedInitialFocus(true);
        settings.setGeolocationEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("actionUrl"));

        adContainer = findViewById(R.id.ad_container);
        AdHelper.getInstance().showBanner(this, adContainer);
    }

    @Override
    public void onDestroy() {
        // Clears cache, form data, history and stored SSL choices, then loads a blank page and
        // destroys the WebView, so the WebView must not be used after this point.
        super.onDestroy();
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearMatches();
        webView.clearSslPreferences();
        webView.clearDisappearingChildren();
        webView.clearHistory();
        webView.clearAnimation();
        webView.loadUrl("about:blank");
        webView.removeAllViews();
        webView.destroy();
        AdHelper.getInstance().destroyBanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the pause on to the WebView so it stops work it can pause, such as animations and
        // geolocation, while the activity is hidden.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
