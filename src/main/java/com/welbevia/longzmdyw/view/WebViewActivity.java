/*
 * Shows the page from the WEB_URL extra in a DWebView under a fixed user-agreement title. Its
 * WebViewClient keeps link navigation inside the view and cancels a load when an SSL error occurs;
 * the remaining callbacks only defer to the default handling.
 */
package com.welbevia.longzmdyw.view;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gyf.immersionbar.ImmersionBar;
import com.welbevia.datalibrary.view.TopBarBaseActivity;
import com.welbevia.longzmdyw.R;
import com.welbevia.utillibrary.Keys;
import com.welbevia.utillibrary.util.AnimationUtils;

import wendu.dsbridge.DWebView;

public class WebViewActivity extends TopBarBaseActivity {
    private String url;
    private DWebView dWebView;

    @Override
    protected int getContentView() {
        return R.layout.activity_web;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleTextColor(getResources().getColor(R.color.util_012333));
        setTopLeftButton(R.drawable.util_title_back, view -> AnimationUtils.finish(WebViewActivity.this));
        setTopBarBgColor(getResources().getColor(R.color.util_white));
        setTitle("用户协议");
        url = getIntent().getStringExtra(Keys.WEB_URL);
        dWebView = findViewById(R.id.dWebView);
        dWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling abandons the load that hit the SSL error, so that page is not shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this view
                // rather than handing the URL to another app.
                view.loadUrl(url);
                return true;
            }

            // This override and the two below only call the superclass, so page start, finish and
            // error keep their default handling.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        dWebView.loadUrl(url);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Dark status-bar icons on white, matching the top bar colour set in init.
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.util_white)
                .init();
    }
}
