package com.landaren.sdk.combo.tracer

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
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

    fun getResolutionX() = context.resources.displayMetrics.widthPixels

    fun getResolutionY() = context.resources.displayMetrics.heightPixels

    fun getApiLevel() = Build.VERSION.SDK_INT.toString()

    fun getDeviceProduct(): String = Build.MODEL

    fun getAppName(): String = ApplicationUtils.getApplicationName(context)

    fun getDeviceName(): String = DeviceUtils.getUserName(context)

    fun getOperatorType(): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkOperatorName ?: ""
}
