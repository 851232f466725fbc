package com.torvinor.support.base.utils

import com.torvinor.support.base.KibanaDataReport

/**
 * Reports what passed between the game and the SDK (a call or a callback) to the log back end.
 */
object ComboDataReportUtils {
    fun report(type: String, funcName: String?, params: String?, result: String?) {
        KibanaDataReport.instance.report(
            hashMapOf("type" to type, "func_name" to (funcName ?: ""), "params" to (params ?: ""), "result" to (result ?: ""))
        )
    }
}
