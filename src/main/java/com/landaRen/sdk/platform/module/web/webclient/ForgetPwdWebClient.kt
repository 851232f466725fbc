package com.landaRen.sdk.platform.module.web.webclient

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.landaRen.support.utils.LogUtils

abstract class ForgetPwdWebClient : BaseWebClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Query carries credentials, so it is left out of the log
        LogUtils.d("shouldOverrideUrlLoading url :${url?.substringBefore('?')}")
        if (!TextUtils.isEmpty(url) && url!!.startsWith(BaseWebClient.URL_KEY)) {
            val uri = Uri.parse(url)
            val u = uri.authority
            if ("register" == u || "login" == u) {
                // Both register and login take this path. Either value is null when its parameter
                // is missing.
                onSuccess(uri.getQueryParameter("username"), uri.getQueryParameter("password"))
                return true
            }

        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    abstract fun onSuccess(username: String?, password: String?)
}
