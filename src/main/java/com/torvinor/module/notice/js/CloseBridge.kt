/*
 * Dismisses the notice dialog whenever the web page calls this bridge, ignoring the message and
 * callback arguments.
 */
package com.torvinor.module.notice.js

import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.js.BaseBridge
import org.json.JSONObject

class CloseBridge(private val noticeDialog: NoticeDialog) : BaseBridge {

    override fun invoke(webView: WebView?, data: JSONObject?, callback: String?) {
        noticeDialog.dismiss()
    }
}
