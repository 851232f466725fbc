/*
 * Handles report URLs sent from the web page: while the dialog is showing it fetches the URL at
 * once with an HTTP GET, otherwise it queues non-empty URLs on the dialog for later.
 */
package com.torvinor.module.notice.js

import android.text.TextUtils
import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.js.BaseBridge
import com.landaRen.support.http.OkhttpHelper
import org.json.JSONObject

class AnnounceReqBridge(private val noticeDialog: NoticeDialog) : BaseBridge {

    override fun invoke(webView: WebView?, data: JSONObject?, callback: String?) {
        val url = data?.optString("url")
        if (noticeDialog.isShowing) {
            OkhttpHelper.get(url, null, AnnounceReqCallback())
        } else if (!TextUtils.isEmpty(url)) {
            // report urls are cached until the dialog is shown
            noticeDialog.cacheReportUrlFromH5.add(url!!)
        }
    }
}
