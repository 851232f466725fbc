package com.landaren.sdk.combo.log

interface ILogger {
    fun d(msg: String)
}
