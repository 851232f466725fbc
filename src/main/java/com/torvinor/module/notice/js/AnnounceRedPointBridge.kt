/*
 * Forwards the state field of a web page bridge call to the dialog's red point handler, passing
 * null when the message is null.
 */
package com.torvinor.module.notice.js

import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.js.BaseBridge
import org.json.JSONObject

class AnnounceRedPointBridge(private val noticeDialog: NoticeDialog) : BaseBridge {

    override fun invoke(webView: WebView?, msg: JSONObject?, callback: String?) {
        noticeDialog.redPointChange(msg?.optString("state"))
    }

}
