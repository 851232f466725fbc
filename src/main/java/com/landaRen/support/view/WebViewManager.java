package com.landaRen.support.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Makes the off-screen WebViews that pay pages are loaded in, and disposes of them.
 */
public class WebViewManager {

    private static final WebViewManager INSTANCE = new WebViewManager();

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    /**
     * A new WebView on the application context, with JavaScript, DOM storage and cookies on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public WebView getWebView(Context context) {
        WebView web = new WebView(context.getApplicationContext());
        WebSettings ws = web.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptCookie(true);
        return web;
    }

    public void onDestroy(WebView web) {
        if (web == null) {
            return;
        }
        web.stopLoading();
        web.removeAllViews();
        web.destroy();
    }
}
