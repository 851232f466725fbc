/*
 * Process-wide singleton holding the host Activity and the result callback, created lazily through
 * the nested holder object on first access of instance.
 */
package com.torvinor.framework.base

import android.app.Activity

import com.torvinor.framework.ComboCallback
import com.torvinor.support.base.utils.ComboDataReportUtils

/**
 * 定义sdk全局性质的配置信息
 */
class SDKConfig private constructor() {

    /**
     * lateinit: reading it before init() throws UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity
    var callback: ComboCallback? = null

    fun init(activity: Activity, comboCallback: ComboCallback) {
        this.activity = activity
        this.callback = comboCallback
    }

    fun callback(funcName: String?, result: String?) {
        // The report below runs even when no callback is registered.
        callback?.onResult(funcName, result)
        ComboDataReportUtils.report("callback", funcName, "", result)
    }

    companion object {
        val instance =  SDKConfigHolder.holder

        const val CHANNEL_CONFIG_PATH = "channel_config_v1.5.json"
        const val PLAT = "Android"
        const val PLAT_LOWER = "android"

        const val BASE_PRE_NAME = "combo_sdk_"
    }

    private object SDKConfigHolder {
        val holder = SDKConfig()
    }
}
