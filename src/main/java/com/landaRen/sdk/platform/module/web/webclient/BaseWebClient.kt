package com.landaRen.sdk.platform.module.web.webclient

import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import com.landaRen.support.utils.LogUtils

open class BaseWebClient : WebViewClient() {
    /**
     * Set by the owner. While it is null, finish, error and title events are dropped.
     */
    var subscriber: LoadUrlSubscriber? = null
    private var isFirst = true

    companion object {
        /**
         * Prefix that marks a link as a command to the app rather than a page to load.
         */
        val URL_KEY = "uniwebview://"
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

        LogUtils.d("shouldOverrideUrlLoading url :$url")
        // 拦截 title 请求改变标题
        if (!TextUtils.isEmpty(url) && url!!.startsWith(URL_KEY)) {
            val united = Uri.parse(url)
            if (united.authority == "title") {
                val title = united.getQueryParameter("title")
                if (subscriber != null) {
                    subscriber?.updateTitle(title)
                }
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        if (subscriber != null) {
            subscriber?.finish(url)
        }
        super.onPageFinished(view, url)

    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

    }

    /**
     * With a subscriber, the default error handling is skipped and only onError is called.
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        if (subscriber != null) {
            subscriber?.onError()
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl)
        }
    }


    interface LoadUrlSubscriber {
        fun finish(url: String?)
        fun onError()
        fun updateTitle(title: String?)
    }


}
