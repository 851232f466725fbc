/*
 * Creates WebViews with JavaScript, DOM storage, wide viewport, overview zoom and mixed-content
 * compatibility turned on, and later detaches and destroys them. The single shared instance keeps
 * no state between calls.
 */
package com.landaRen.sdk.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Builds the WebViews of the Unity web views with one set of settings, and frees them.
 */
public class WebViewManager {

    private static final WebViewManager INSTANCE = new WebViewManager();

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WebView getWebView(Context context) {
        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        return webView;
    }

    public void onDestroy(WebView webView) {
        // A view that still has a parent is removed from it first, so destroy runs on a view that
        // is out of the hierarchy. The cast assumes the parent is a ViewGroup.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.destroy();
    }
}
