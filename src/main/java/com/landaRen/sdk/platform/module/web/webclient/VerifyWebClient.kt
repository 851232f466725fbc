package com.landaRen.sdk.platform.module.web.webclient

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView

/**
 * A page that verifies the account another way: it reports success (verify_success) or that the
 * action ticket it was given is no longer valid (ticket_invalid?ticket=).
 */
abstract class VerifyWebClient : BaseWebClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (!TextUtils.isEmpty(url) && url!!.startsWith(BaseWebClient.URL_KEY)) {
            val uri = Uri.parse(url)
            if ("verify_success" == uri.authority) {
                onSuccess()
                return true
            } else if ("ticket_invalid" == uri.authority) {
                onTicketInvalid(uri.getQueryParameter("ticket"))
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    abstract fun onSuccess()
    abstract fun onTicketInvalid(ticket: String?)
}
