/*
 * WebViewClient that intercepts URLs starting with URL_KEY. A "title" authority sends the title
 * query parameter to the subscriber, and any other such URL goes to NoticeHandler's callNotify. On
 * Lollipop and later, other URLs are loaded in the same WebView, and each finished page is
 * reported to the subscriber.
 */
package com.torvinor.module.notice

import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torvinor.framework.utils.ComboLog

open class BaseWebClient : WebViewClient() {

    companion object {
        var URL_KEY = "uniwebview://"
            private set
    }

    interface LoadUrlSubscriber {
        fun updateTitle(title: String?)
        fun finish(url: String?)
        fun onError()
    }

    private var isFirst = true
    var subscriber: LoadUrlSubscriber? = null

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        ComboLog.d("shouldOverrideUrlLoading url1 :$url")
        if (!TextUtils.isEmpty(url) && url!!.startsWith(URL_KEY)) {
            val uri = Uri.parse(url)
            if ("title" == uri.authority) {
                val title = uri.getQueryParameter("title")
                subscriber?.updateTitle(title)
                return true
            } else {
                NoticeHandler.instance.callNotify("notice_notify_uniwebview", url)
                return true
            }
        }
        // Calling loadUrl and returning true keeps the navigation inside this WebView instead of
        // passing it to another app.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view?.loadUrl(url ?: "")
            true
        } else {
            super.shouldOverrideUrlLoading(view, url)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        subscriber?.finish(url)
        super.onPageFinished(view, url)
    }
}
