package com.landaren.sdk.combo.tracer

import android.content.Context
import com.landaRen.support.utils.ApplicationUtils
import com.landaRen.support.utils.DeviceUtils

/**
 * The device facts a trace event carries, read from the context given to init.
 */
object DeviceParams {
    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getResolutionX() = DeviceUtils.getScreenResolutionX(context)

    fun getResolutionY() = DeviceUtils.getScreenResolutionY(context)

    fun getApiLevel() = DeviceUtils.getApiLevel().toString()

    fun getDeviceProduct(): String = DeviceUtils.getDeviceModel()

    fun getAppName(): String = ApplicationUtils.getApplicationName(context)

    fun getDeviceName(): String = DeviceUtils.getUserName(context)

    fun getOperatorType(): String = DeviceUtils.getOperatorType(context)
}
