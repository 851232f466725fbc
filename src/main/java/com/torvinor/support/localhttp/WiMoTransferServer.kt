/*
 * Serves local files over HTTP on port 1221 via NanoHTTPD. Requests whose path begins with /font/
 * are answered from the font directory on the device, and every other path is read from the app
 * assets under the sdk folder. Each response is streamed in chunks with an empty MIME type and
 * carries permissive CORS headers.
 */
package com.torvinor.support.localhttp

import android.content.Context
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.getFontParentPath
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

class WiMoTransferServer(private val mContext: Context) : NanoHTTPD(PORT) {

    override fun serve(session: IHTTPSession?): Response {
        ComboLog.d("serve:${Thread.currentThread()}|${session?.uri}")
        var inputStream: InputStream? = null
        val requestedFile = session?.uri
        if (session != null && requestedFile != null && requestedFile.startsWith("/font/")) {
            val fontParentPath = mContext.getFontParentPath()
            // For example /font/a.ttf becomes the font parent path followed by a.ttf, so the
            // parent path must end with a separator for the file name and the containment check
            // below to line up.
            val filePath = fontParentPath + session.uri.replaceFirst("/font/", "")
            val file = File(filePath)
            // only serve files that stay inside the font directory
            if (file.canonicalPath.startsWith(File(fontParentPath).canonicalPath + File.separator)) {
                inputStream = FileInputStream(file)
            }
        } else {
            try {
                // A request for /index.html opens the asset sdk/index.html, and a missing asset
                // leaves the stream null.
                inputStream = mContext.assets.open("sdk" + session?.uri)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // The status is OK only when a stream was opened; otherwise it is NOT_FOUND.
        val response = newChunkedResponse(
            if (inputStream != null) Response.Status.OK else Response.Status.NOT_FOUND, "", inputStream
        )
        response.apply {
            addHeader("Access-Control-Allow-Origin", "*")
            addHeader("Access-Control-Allow-Headers", "X-Requested-With")
            addHeader("Access-Control-Allow-Methods", "PUT,POST,GET,DELETE,OPTIONS")
        }
        return response
    }

    override fun start() {
        super.start()
        ComboLog.d("start")
    }

    override fun stop() {
        super.stop()
        ComboLog.d("stop")
    }

    companion object {
        const val PORT = 1221
    }
}
