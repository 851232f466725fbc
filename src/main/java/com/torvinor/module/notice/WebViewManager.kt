/*
 * Builds WebViews from the application context with one fixed settings profile, and can load a URL
 * into one to warm the cache. cacheUrl gets a view from getWebView, which runs it through
 * initSetting, then starts the load and, when isDestroy is true, attaches a client that passes the
 * view to onDestroy once the page finishes. The singleton keeps no state, and every getWebView
 * call creates a new WebView.
 */
package com.torvinor.module.notice

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torvinor.framework.utils.ComboLog

class WebViewManager private constructor() {
    private object Holder {
        val holder: WebViewManager = WebViewManager()
    }

    companion object {
        val instance: WebViewManager = Holder.holder
    }

    /**
     * Returns null when context is null or url is null or empty; otherwise it returns the new view
     * with its load already started. With isDestroy false, the caller is left to release the view
     * through onDestroy.
     */
    fun cacheUrl(context: Context?, url: String?, isDestroy: Boolean = true): WebView? {
        ComboLog.d("cache url:$url,isDestroy:$isDestroy")
        return if (!TextUtils.isEmpty(url) && context != null) {
            val webView = getWebView(context)
            webView.loadUrl(url!!)
            if (isDestroy) {
                // This client replaces the default one; after onPageFinished destroys the view,
                // the reference returned to the caller can no longer be used.
                webView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        ComboLog.d("onPageFinished")
                        // 加载完毕销毁
                        onDestroy(webView)
                    }
                }
            }
            webView
        } else {
            ComboLog.e("url is empty!")
            null
        }
    }

    fun getWebView(context: Context): WebView {
        // The application context keeps the view from holding on to an Activity.
        return initSetting(WebView(context.applicationContext))
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initSetting(webView: WebView): WebView {
        webView.overScrollMode = View.OVER_SCROLL_NEVER
        val settings = webView.settings
        // 启用Javascript
        settings.javaScriptEnabled = true
        settings.blockNetworkImage = false
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.saveFormData = true
        settings.savePassword = true
        CookieManager.getInstance().setAcceptCookie(true)
        settings.setSupportMultipleWindows(true)
        settings.setAppCacheEnabled(true)
        settings.databaseEnabled = true
        settings.setGeolocationEnabled(true)
        settings.setAllowFileAccess(true)
        settings.domStorageEnabled = true
        settings.pluginState = WebSettings.PluginState.ON_DEMAND
        // 设置缓存
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        // Pages opened from file URLs can't read other files or other origins.
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // 设置字体
        settings.textZoom = 100
        // mixedContentMode exists only from API 21, so the check keeps older devices from calling
        // it.
        if (Build.VERSION.SDK_INT >= 21) {
            // 允许混合内容
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        return webView
    }

    fun onDestroy(webView: WebView?) {
        // Null is ignored, and loading is stopped before destroy; clearCache(false) clears the
        // memory cache but keeps the disk files.
        if (webView != null) {
            webView.stopLoading()
            webView.removeAllViews()
            webView.clearCache(false)
            webView.destroy()
        }
    }
}
