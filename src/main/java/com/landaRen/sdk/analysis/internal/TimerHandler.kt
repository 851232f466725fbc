package com.landaRen.sdk.analysis.internal

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.support.http.OkhttpHelper
import org.json.JSONObject

/**
 * Uploads the stored analytics events in batches to the environment's host, every INTERVAL while
 * events wait; an accepted batch leaves the database.
 */
class TimerHandler(looper: Looper) : Handler(looper) {

    fun start() {
        if (!isRunning()) {
            sendEmptyMessageDelayed(UPLOAD, INTERVAL)
        }
    }

    fun isRunning() = hasMessages(UPLOAD)

    override fun handleMessage(msg: Message) {
        if (msg.what != UPLOAD) return
        val batch = DbManagerV2.getInstance().oldest(BATCH)
        if (batch.isEmpty()) return
        val context = AnalysisSDK.instance.context
        val body = batch.map { it.toMap(context) }
        val result = OkhttpHelper.postSync(H.url, hashMapOf("data" to body), null)
        AnalysisLog.d("upload ${batch.size} events: $result")
        if (result != null && runCatching { JSONObject(result).optInt("retcode", -1) }.getOrDefault(-1) == 0) {
            DbManagerV2.getInstance().delete(batch)
        }
        sendEmptyMessageDelayed(UPLOAD, INTERVAL)
    }

    companion object {
        private const val UPLOAD = 1
        private const val INTERVAL = 10_000L
        private const val BATCH = 50
    }
}
