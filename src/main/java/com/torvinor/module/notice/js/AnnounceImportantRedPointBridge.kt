/*
 * Passes the state field of a web page bridge call to the dialog's important red point handler; a
 * null message passes null.
 */
package com.torvinor.module.notice.js

import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.js.BaseBridge
import org.json.JSONObject

class AnnounceImportantRedPointBridge(private val noticeDialog: NoticeDialog) : BaseBridge {

    override fun invoke(webView: WebView?, msg: JSONObject?, callback: String?) {
        noticeDialog.importantRedPointStateChange(msg?.optString("state"))
    }

}
