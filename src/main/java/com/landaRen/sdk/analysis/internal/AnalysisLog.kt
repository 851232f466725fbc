/*
 * Gates android.util.Log calls per level through mutable flags and builds each tag from the
 * caller's class, method and line. Debug and verbose start disabled and the other levels enabled;
 * openAll enables them all. Each public method checks its flag before calling generateTag, so a
 * disabled level never walks the stack.
 */
package com.landaRen.sdk.analysis.internal

import android.util.Log

object AnalysisLog {
    /**
     * log控制
     */
    var allowD = false //是否允许输出debug
    var allowE = true //是否允许输出error
    var allowI = true //是否允许输出info
    var allowV = false //是否允许输出verbose
    var allowW = true //是否允许输出warning
    var allowWtf = true //是否允许输出wtf

    /**
     * Put before the caller information in every tag; if it were null, the tag would hold only the
     * caller information.
     */
    private var tag: String? = "AnalysisSDK"

    private fun generateTag(): String {
        // Index 4 points at the caller only when generateTag is called directly from one of this
        // object's public methods; any extra wrapper in between shifts the frame.
        return Thread.currentThread().stackTrace.let {
            //4表示此方法等栈帧距离方法起始的栈帧的距离，五层
            it[4]
        }.let {
            // className + methodName + lineNumber
            var callerClzName = it.className
            // For example, "com.landaRen.sdk.analysis.AnalysisSDK" becomes "AnalysisSDK"; a name
            // with no dot gives index 0 and is kept whole.
            var lastIndex = callerClzName.lastIndexOf(".") + 1
            callerClzName = callerClzName.substring(lastIndex)
            var info = String.format("%s.%s(L:%d)", callerClzName, it.methodName, it.lineNumber)
            tag?.let { str ->
                info = "$str $info"
            }
            info
        }
    }

    /**
     * 开启所有Log等级
     */
    fun openAll() {
        // Only enables levels; nothing in this object turns a level off again, so that needs
        // direct writes to the flags.
        allowD = true
        allowV = true
        allowD = true
        allowI = true
        allowW = true
        allowE = true
        allowWtf = true
    }

    /**
     * log debug
     */
    fun d(content: String) {
        if (allowD) Log.d(generateTag(), content)
    }

    fun d(content: String, tr: Throwable) {
        if (allowD) Log.d(generateTag(), content, tr)
    }

    /**
     * log error
     */
    fun e(content: String) {
        if (allowE) Log.e(generateTag(), content)
    }

    fun e(content: String, tr: Throwable) {
        if (allowE) Log.e(generateTag(), content, tr)
    }

    /**
     * log info
     */
    fun i(content: String) {
        if (allowI) Log.i(generateTag(), content)
    }

    fun i(content: String, tr: Throwable) {
        if (allowI) Log.i(generateTag(), content, tr)
    }

    /**
     * log verbose
     */
    fun v(content: String) {
        if (allowV) Log.v(generateTag(), content)
    }

    fun v(content: String, tr: Throwable) {
        if (allowV) Log.v(generateTag(), content, tr)
    }

    /**
     * log warning
     */
    fun w(content: String) {
        if (allowW) Log.w(generateTag(), content)
    }

    fun w(tr: Throwable) {
        if (allowW) Log.w(generateTag(), tr)
    }

    fun w(content: String, tr: Throwable) {
        if (allowW) Log.w(generateTag(), content, tr)
    }

    //wtf
    fun wtf(content: String) {
        if (allowWtf) Log.wtf(generateTag(), content)
    }

    fun wtf(content: String, tr: Throwable) {
        if (allowWtf) Log.wtf(generateTag(), content, tr)
    }
}
