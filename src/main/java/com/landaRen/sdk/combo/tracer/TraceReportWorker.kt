/*
 * Uploads stored trace events in batches on a dedicated background HandlerThread. start queues a
 * REPORT message 10 s ahead unless one is already pending. When it fires, report reads up to 100
 * stored entries, decrypts them, refreshes deviceId, and posts them as a JSON array with
 * HMAC-signed headers. A reply with code 0 deletes that many of the oldest events. Each non-empty
 * batch reschedules the next, so draining continues every 10 s until the store is empty.
 */
package com.landaren.sdk.combo.tracer

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.AESUtils
import com.torvinor.support.config.ConfigCenter
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.MD5Utils
import com.landaren.sdk.combo.log.ILogger
import com.landaren.sdk.combo.log.LoggerFactory
import com.landaren.sdk.combo.tracer.db.TraceEventDao
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object TraceReportWorker {

    private const val REPORT = 1
    private const val SECRET_KEY = "<TRACE_SECRET_KEY>"
    /**
     * The handler is bound to the report-thread looper, so uploads and database calls run one at a
     * time and off the caller's thread.
     */
    private val sHandler: Handler

    init {
        val thread = HandlerThread("report-thread")
        thread.start()
        sHandler = object : Handler(thread.looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == REPORT) {
                    report()
                }
            }
        }
    }

    private val logger: ILogger = LoggerFactory.default()

    private fun report() {
        // When nothing is stored, this returns without rescheduling, so the loop stops until start
        // is called again.
        val entities = TraceEventDao.queryCountEvents(100)
        if (entities.isEmpty()) {
            return
        }
        val jsonObjects = entities.mapTo(ArrayList(entities.size)) {
            val decrypted = AESUtils.decrypt(it)
            val jsonObject = JSONObject(decrypted)
            // deviceId is overwritten with the current value at send time, replacing whatever was
            // stored with the event.
            val reportExtra = jsonObject.getJSONObject("uploadContent").getJSONObject("deviceinfo")
            reportExtra.put("deviceId", SDKInfo.deviceId())
            jsonObject
        }
        val result = JSONArray(jsonObjects)
        reportInternal(result)

        // The next run is scheduled whether or not the upload succeeded, so a failed batch is
        // retried 10 s later.
        scheduleNext()
    }

    private fun scheduleNext() {
        // Removing pending messages first keeps at most one REPORT in the queue.
        sHandler.removeMessages(REPORT)
        val msg = Message.obtain()
        msg.what = REPORT
        sHandler.sendMessageDelayed(msg, 10000L)
    }

    fun start() {
        // A timer that is already pending is not reset, so frequent log calls do not keep pushing
        // the upload back.
        if (!sHandler.hasMessages(REPORT)) {
            scheduleNext()
        }
    }

    private fun reportInternal(reportEntities: JSONArray) {
        // The count is taken before sending and, on success, decides how many events
        // deleteOldestEvents removes.
        val count = reportEntities.length()
        val content = reportEntities.toString()
        val md5 = MD5Utils.toMD5(content)
        val headers = mutableMapOf(
            "cms-signature" to "hmac-sha1",
            "CONTENT-TYPE" to "application/json; charset=utf-8",
            "CONTENT-MD5" to md5,
            "DATE" to (System.currentTimeMillis() / 1000).toString()
        )
        // The string to sign joins the method, MD5, content type, date and signature name with
        // newlines and has no trailing newline; its HMAC-SHA1 becomes the Authorization header.
        val authStr: StringBuilder = StringBuilder()
        authStr.append("POST").append("\n")
            .append(headers["CONTENT-MD5"]).append("\n")
            .append(headers["CONTENT-TYPE"]).append("\n")
            .append(headers["DATE"]).append("\n")
            .append(headers["cms-signature"])
        headers["Authorization"] = sha1(authStr.toString(), SECRET_KEY)
        val result = OkhttpHelper.postSync(traceUrl(), content, headers)
        logger.d("http result:$result")
        // An empty response keeps the events, and they are resent on the next run.
        if (TextUtils.isEmpty(result)) {
            return
        }
        try {
            // A body that is not JSON, or has no integer code, is ignored, so the events stay
            // stored.
            val retCode = JSONObject(result).getInt("code")
            if (retCode == 0) {
                reportSucceed(count)
            }
        } catch (e: JSONException) {
        }
    }

    private fun reportSucceed(reportCounts: Int) {
        TraceEventDao.deleteOldestEvents(reportCounts)
    }

    /**
     * Returns an empty string if the algorithm or key is rejected.
     */
    private fun sha1(data: String, key: String): String {
        logger.d("sha1 :\n$data")
        try {
            val signingKey = SecretKeySpec(key.toByteArray(), "HmacSHA1")
            val mac: Mac = Mac.getInstance("HmacSHA1")
            mac.init(signingKey)
            val rawHmac: ByteArray = mac.doFinal(data.toByteArray())
            return byte2hex(rawHmac)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Produces two lowercase hex characters per byte, so a 20-byte HMAC-SHA1 gives 40 characters.
     */
    private fun byte2hex(b: ByteArray): String {
        val sb = StringBuilder()
        var stmp: String
        var n = 0
        while (n < b.size) {
            // Masking with 0xFF treats the byte as unsigned: -1 gives "ff", and 10 gives "a",
            // which is padded to "0a".
            stmp = Integer.toHexString(b[n].toInt() and 0xFF)
            if (stmp.length == 1) {
                sb.append('0')
            }
            sb.append(stmp)
            n++
        }
        return sb.toString().lowercase(Locale.CHINA)
    }

    /**
     * The domain is read from the current config on every upload, and "dataUpload" is appended
     * with no separator added.
     */
    private fun traceUrl() = "${ConfigCenter.currentConfig().dataReportDomain}dataUpload"

    // Calling this forces the object, and with it the report thread, to be set up.
    fun init() {}
}
