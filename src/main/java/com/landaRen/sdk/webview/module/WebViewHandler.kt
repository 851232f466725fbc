/*
 * Passes a share result back to the web view registered under a given name. shareCallback checks
 * that webViewName and ret are present, looks up the cached web view, and hands callbackName, the
 * integer ret, msg and the data map to that view's share bridge. Any exception along the way is
 * logged and dropped. A single instance is created through the holder object and exposed as the
 * companion's instance.
 */
package com.landaRen.sdk.webview.module

import android.text.TextUtils

import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.GsonUtils

class WebViewHandler {
    private object HandlerHolder {
        val holder = WebViewHandler()
    }

    fun shareCallback(param: Map<String, Any?>) {
        try {
            if (param["webViewName"] == null || TextUtils.isEmpty(param["webViewName"].toString())) {
                LogUtils.d("shareCallback failed | no parameter with 'webViewName'")
                return
            }
            val cacheMiHoYoWebView = MiHoYoWebview.get(param["webViewName"].toString())
            if (cacheMiHoYoWebView == null) {
                LogUtils.d("shareCallback failed | cacheMiHoYoWebView is null")
                return
            }
            if (param["ret"] == null || TextUtils.isEmpty(param["ret"].toString())) {
                LogUtils.d("shareCallback failed | no parameter with 'ret'")
                return
            }
            val ret = param["ret"].toString()
            // callbackName is not checked, so a missing key becomes the text "null".
            val callbackName = param["callbackName"].toString()
            val onMenuShareBridge = cacheMiHoYoWebView.onMenuShareBridge
            // ret must be integer text: "0" becomes 0, while "ok" throws NumberFormatException and
            // ends in the catch below. A null bridge skips the call with no log.
            onMenuShareBridge?.callback(
                cacheMiHoYoWebView.webView,
                callbackName,
                ret.toInt(),
                safeValue(param, "msg"),
                GsonUtils.toMaps(param["data"]?.toString())
            )
        } catch (e: Exception) {
            LogUtils.d("shareCallback", e)
        }
    }

    /**
     * A missing or null entry gives "" rather than the text "null".
     */
    private fun safeValue(param: Map<String, Any?>, key: String): String {
        if (param[key] != null) {
            return param[key].toString()
        }
        return ""
    }

    companion object {
        var instance: WebViewHandler = HandlerHolder.holder
    }

}
