/*
 * Downloads a URL to a local path and reports the outcome with an optional md5 check. start posts
 * a DownloadTask to a private HandlerThread. That task compares the existing file's getMd5() with
 * the lowercased expected md5, and either reports success at once or enqueues an OkHttp request.
 * DownloadCallback then streams the response body to the path, rechecks the md5 and reports.
 * Outcomes go through back, which posts the callback to the main looper with the md5 the caller
 * passed in.
 */
package com.torvinor.support.base

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import com.landaRen.support.utils.LogUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so DownloadHolder creates the only instance, and the companion
 * exposes it.
 */
class DownloadHelper private constructor() {
    /**
     * Assigned in the init block and reused for every download, so all requests share one client
     * configuration.
     */
    val mOkHttpClient: OkHttpClient
    private val mMainHanlder = Handler(Looper.getMainLooper())
    /**
     * The thread is started as soon as the helper is built. Tasks posted to its looper run one at
     * a time in post order, so the md5 of an existing file is computed off the main thread.
     */
    private val md5Handler = HandlerThread("sdk_download_md5")
        .apply {
            start()
        }.let { Handler(it.looper) }

    object DownloadHolder {
        val holder = DownloadHelper()
    }

    init {
        mOkHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(40, TimeUnit.SECONDS) //设置连接超时  读取超时  写入超时 时间
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Returns at once. The lowercased md5 is used only for comparisons, and the callback receives
     * the md5 as given.
     */
    fun start(url: String, path: String, md5: String?, callback: (isSuccess: Boolean, md5: String?) -> Unit) {
        val tempMd5 = md5?.lowercase(Locale.getDefault())
        val file = File(path)
        // the md5 check and the download start on the background md5 thread
        md5Handler.post(DownloadTask(this, file, tempMd5, md5, callback, url, path))
    }

    /**
     * Moves the result onto the main thread, whatever thread the download finished on.
     */
    private fun back(isSuccess: Boolean, md5: String?, callback: (isSuccess: Boolean, md5: String?) -> Unit) {
        mMainHanlder.post(DownloadBackTask(callback, isSuccess, md5))
    }

    /**
     * Logs the message and sends it in a one-entry map keyed "DownloadHelper".
     */
    internal fun kibanaReport(msg: String) {
        LogUtils.d("kibanaReport :" + msg)
        KibanaDataReport.instance.report(hashMapOf("DownloadHelper" to msg))
    }

    class DownloadBackTask(val callback: (isSuccess: Boolean, md5: String?) -> Unit, val isSuccess: Boolean, val md5: String?) : Runnable {
        override fun run() {
            callback.invoke(isSuccess, md5)
        }
    }

    private class DownloadTask(
        private val helper: DownloadHelper,
        private val file: File,
        private val tempMd5: String?,
        private val md5: String?,
        private val callback: (isSuccess: Boolean, md5: String?) -> Unit,
        private val url: String,
        private val path: String
    ) : Runnable {
        /**
         * If the file's md5 already equals the expected value, no request is made and success is
         * reported.
         */
        override fun run() {
            if (file.getMd5() != tempMd5) {
                val request = Request.Builder().url(url).build()
                val call = helper.mOkHttpClient.newCall(request)
                call.enqueue(DownloadCallback(helper, url, path, tempMd5, md5, callback))
            } else {
                helper.back(true, md5, callback)
            }
        }
    }


    /**
     * OkHttp invokes these methods on its own worker threads, not on the md5 thread.
     */
    private class DownloadCallback(
        private val helper: DownloadHelper,
        private val url: String,
        private val path: String,
        private val tempMd5: String?,
        private val md5: String?,
        private val callback: (isSuccess: Boolean, md5: String?) -> Unit
    ) :
        Callback {
        override fun onFailure(call: Call, e: IOException) {
            helper.kibanaReport("download file $url failed , path is $path,md5 is $tempMd5,the exception is $e")
            helper.back(false, md5, callback)
        }

        override fun onResponse(call: Call, response: Response) {
            // Only status 200 counts; any other code, such as 206 or 304, is logged and reported
            // as a failure.
            if (response.code() == 200) {
                val buffer = ByteArray(2048)
                // A missing body reports failure without a log entry.
                val inputStream = response.body()?.byteStream()
                if (inputStream != null) {
                    val localFile = File(path)
                    // Opening the stream this way truncates any existing file at the path.
                    val fileOutputStream = FileOutputStream(localFile)
                    try {
                        // The body is copied in 2048-byte chunks. For example, a 5000-byte body
                        // writes 2048, 2048 and 904 bytes, then read returns -1.
                        var len = inputStream.read(buffer)
                        while (len != -1) {
                            fileOutputStream.write(buffer, 0, len)
                            len = inputStream.read(buffer)
                        }
                        fileOutputStream.flush()
                        fileOutputStream.close()
                        inputStream.close()
                        // The file is hashed only after both streams are closed, so the whole
                        // written content is checked.
                        val downloadMd5 = localFile.getMd5()
                        if (downloadMd5 != tempMd5) {
                            helper.kibanaReport("md5 is not right,url is " + url + ",md5 is " + tempMd5 + ",the download md5 is " + downloadMd5 + ",the path is " + path)
                            helper.back(false, md5, callback)
                            return
                        }
                        helper.back(true, md5, callback)
                        return
                    } catch (e: IOException) {
                        // The close is wrapped so that a second failure cannot stop the failure
                        // report.
                        runCatching { fileOutputStream.close() }
                        response.close()
                        helper.kibanaReport("save file io exception $e")
                        helper.back(false, md5, callback)
                        return
                    }
                } else {
                    helper.back(false, md5, callback)
                    return
                }
            } else {
                helper.kibanaReport("download file $url failed , path is $path,md5 is $tempMd5,the code is ${response.code()} and the msg is ${response.message()}")
                response.close()
                helper.back(false, md5, callback)
                return
            }
        }
    }

    companion object {
        val instance: DownloadHelper = DownloadHolder.holder
    }
}
