package com.landaren.sdk.combo.log

import com.torvinor.framework.utils.ComboLog

object LoggerFactory {
    fun default(): ILogger = object : ILogger {
        override fun d(msg: String) = ComboLog.d(msg)
    }
}
