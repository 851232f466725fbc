package com.landaren.sdk.combo.tracer

import android.os.Handler
import android.os.HandlerThread
import com.torvinor.support.base.utils.AESUtils
import com.landaren.sdk.combo.tracer.db.TraceEventDao

/**
 * Stores trace events, encrypted, on its own thread.
 */
internal object TracePersistenceWorker {
    private lateinit var handler: Handler

    fun init() {
        if (!::handler.isInitialized) {
            handler = Handler(HandlerThread("trace-persistence").apply { start() }.looper)
        }
    }

    fun recordEvent(event: String) {
        handler.post { TraceEventDao.insert(AESUtils.encrypt(event)) }
    }
}
