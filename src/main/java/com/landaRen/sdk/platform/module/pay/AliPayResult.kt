/*
 * Wraps the key-value map returned by an Alipay payment call. Its constructor copies the
 * resultStatus, result and memo entries into fields, and the boolean getters classify the status
 * code. Each getter compares the status string again on every read, so changing resultStatus later
 * also changes what they report.
 */
package com.landaRen.sdk.platform.module.pay

import android.text.TextUtils

/**
 * 功能：Ali pay result
 */
class AliPayResult(rawResult: Map<String, String>) {
    /**
     * resultStatus
     * 9000	订单支付成功
     * 8000	正在处理中，支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态
     * 5000	重复请求
     * 6001	用户中途取消
     * 6002	网络连接出错
     */
    var resultStatus: String? = ""
    var result: String? = ""
    var memo: String? = ""

    val isSuccess: Boolean
        get() = TextUtils.equals(resultStatus, "9000")

    val isCancel: Boolean
        get() = TextUtils.equals(resultStatus, "6001")

    /**
     * Two different codes, 6002 and 5000, both count as a repay case here.
     */
    val isRepay: Boolean
        get() = TextUtils.equals(resultStatus, "6002") || TextUtils.equals(resultStatus, "5000")

    val isPaying: Boolean
        get() = TextUtils.equals(resultStatus, "8000")

    init {
        try {
            // Keys other than the three are ignored, and a field whose key is absent keeps its
            // initial value.
            for (key in rawResult.keys) {
                when {
                    TextUtils.equals(key, "resultStatus") -> resultStatus = rawResult[key]
                    TextUtils.equals(key, "result") -> result = rawResult[key]
                    TextUtils.equals(key, "memo") -> memo = rawResult[key]
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * 取出 rawResult 中 key={...} 花括号内的值
     */
    private fun gatValue(rawResult: String, key: String): String {
        // Example: with rawResult "a={x}" and key "a", indexOf gives 0, and adding 1+2 makes the
        // start 3. lastIndexOf("}") gives 4, so the substring is "x".
        val valueStartIndex = rawResult.indexOf("$key={") + key.length + 2
        val valueEndIndex = rawResult.lastIndexOf("}")
        return rawResult.substring(valueStartIndex, valueEndIndex)
    }
}
