package com.landaRen.sdk.platform.module.web.webclient

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView

abstract class BindWebClient : BaseWebClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (!TextUtils.isEmpty(url) && url!!.startsWith(BaseWebClient.URL_KEY)) {
            val uri = Uri.parse(url)
            val u = uri.authority
            if ("bind_email" == u) {
                bindEmail(uri.getQueryParameter("email"))
                return true
            } else if ("bind_mobile" == u) {
                bindMobile(uri.getQueryParameter("mobile"))
                return true
            } else if ("bind_identity" == u) {
                // Only succ=1 counts as success. Any other value, or a missing parameter, gives
                // false.
                bindRealName(uri.getQueryParameter("succ") == "1")
                return true
            } else if ("close" == u) {
                return true
            }

        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    abstract fun bindEmail(email: String?)
    abstract fun bindMobile(mobile: String?)
    abstract fun bindRealName(isSuccess: Boolean)

}
