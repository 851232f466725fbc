/*
 * Parses a nullable string to Int; null, empty or unparseable text yields the default.
 */
package com.torvinor.framework

import android.text.TextUtils

fun String?.toIntSafely(default: Int = 0): Int {
    var result = default
    if (TextUtils.isEmpty(this)) return result
    try {
        result = this!!.toInt()
    } catch (ignore: Exception) {
    }
    return result
}
