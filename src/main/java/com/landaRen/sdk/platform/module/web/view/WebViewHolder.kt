/*
 * Provides one shared holder that builds WebViews with a common set of settings. Both init and
 * getWebView create a new WebView on the application context and pass it through initSetting, so
 * every WebView made here has JavaScript, DOM storage, database, app cache and cookies turned on.
 * init loads one page and keeps no reference to that WebView; the client it sets destroys the
 * WebView once a page finishes.
 */
package com.landaRen.sdk.platform.module.web.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.support.utils.LogUtils

/**
 * The constructor is private, so the only instance is the one built in Holder and exposed as
 * instance.
 */
class WebViewHolder private constructor() {
    private object Holder {
        internal val holder = WebViewHolder()
    }

    companion object {
        val instance: WebViewHolder = Holder.holder
    }

    fun init(context: Context) {
        // Built on the application context, so the WebView holds no reference to an Activity
        // passed in as context.
        val web = WebView(context.applicationContext)
        initSetting(web)
        web.loadUrl(MdkDomain.webForgetPwd)
        // When a page finishes, this client destroys the same WebView through onDestroy, so this
        // WebView lives only until its first page finishes loading.
        web.webViewClient = object : WebViewClient() {
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                onDestroy(web)
            }
        }
    }

    fun getWebView(context: Context): WebView {
        LogUtils.d("getWebView thread:" + Thread.currentThread())
        return initSetting(WebView(context.applicationContext))
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initSetting(web: WebView): WebView {
        val ws = web.settings
        // 开启JavaScript支持
        ws.javaScriptEnabled = true
        ws.blockNetworkImage = false
        ws.useWideViewPort = true
        ws.loadWithOverviewMode = true
        ws.saveFormData = true
        ws.savePassword = true
        CookieManager.getInstance().setAcceptCookie(true)
        ws.setSupportMultipleWindows(true)

        ws.setAppCacheEnabled(true)
        ws.setDatabaseEnabled(true)
        ws.setDomStorageEnabled(true)
        ws.pluginState = WebSettings.PluginState.ON_DEMAND
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0以上开启混合模式加载
            ws.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        return web
    }


    /**
     * A null WebView is ignored. Loading is stopped and child views are removed before destroy,
     * and the WebView must not be used after this call.
     */
    fun onDestroy(web: WebView?) {
        if (web == null) {
            return
        }
        web.stopLoading()
        web.removeAllViews()
        web.destroy()
    }
}
