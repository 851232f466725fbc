/*
 * Keeps one process-wide holder for the local HTTP server and runs its start and stop requests on
 * a dedicated background thread. init must run first: until it has built the server, start and
 * stop post work that does nothing because server is null. Both post to the same looper, so a
 * start followed by a stop runs in that order.
 */
package com.torvinor.support.localhttp

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.torvinor.framework.utils.ComboLog

class LocalHttpManager private constructor() {

    @Volatile
    var server: WiMoTransferServer? = null
    var isInit = false

    var workHandler: Handler? = null

    init {
        val handlerThread = HandlerThread("local_http_thread")
        handlerThread.start()
        workHandler = Handler(handlerThread.looper)
    }

    fun init(context: Context) {
        // A failed construction leaves isInit false, so a later init call tries again.
        if (isInit) return
        try {
            server = WiMoTransferServer(context)
            isInit = true
        } catch (e: Exception) {
            ComboLog.e("local http key store failed", e)
        }
    }

    fun start() {
        workHandler?.post {
            try {
                // The alive check keeps a repeated start from calling start on a server that is
                // already running.
                if (server?.isAlive == true) {
                    ComboLog.w("server is alive")
                    return@post
                }
                server?.start()
            } catch (e: java.lang.Exception) {
                ComboLog.d("start server failed", e)
            }
        }
    }

    fun stop() {
        workHandler?.post {
            try {
                // In NanoHTTPD 2.3.1 this closes the listener too; start binds the port again.
                server?.closeAllConnections()
            } catch (e: java.lang.Exception) {
                ComboLog.d("stop server failed", e)
            }
        }
    }

    object LocalHttpHolder {
        val instance = LocalHttpManager()
    }

    companion object {
        val instance: LocalHttpManager =
            LocalHttpHolder.instance
    }
}
