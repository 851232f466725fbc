/*
 * Intercepts WebView navigations whose URL starts with BaseWebClient.URL_KEY and maps the URL's
 * authority to one of five abstract hooks that a subclass implements. Each matched authority
 * consumes the navigation by returning true. Empty URLs, other prefixes and unknown authorities go
 * to the base client.
 */
package com.landaRen.sdk.platform.module.web.webclient

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.landaRen.support.utils.LogUtils

abstract class UserCenterWebClient : BaseWebClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Query may carry a token, so it is left out of the log
        LogUtils.d("UserCenterWebClient->shouldOverrideUrlLoading:${url?.substringBefore('?')}")
        // isEmpty is true for null, so url!! is reached only with a non-null url.
        if (!TextUtils.isEmpty(url) && url!!.startsWith(BaseWebClient.URL_KEY)) {
            val uri = Uri.parse(url)
            val u = uri.authority
            // A null or unlisted authority matches no branch and falls through to the base client.
            when (u) {
                "switch_account" -> {
                    logout()
                    return true
                }
                "login" -> {
                    // If the token parameter is absent, changePwd receives null.
                    val newToken = uri.getQueryParameter("token")
                    changePwd(newToken)
                    return true
                }
                "bind_account" -> {
                    bind()
                    return true
                }
                "token_error" -> {
                    tokenError()
                    return true
                }
                "unregister" -> {
                    unRegister()
                    return true
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    abstract fun tokenError()

    abstract fun changePwd(token: String?)
    abstract fun logout()
    abstract fun bind()
    abstract fun unRegister()
}
