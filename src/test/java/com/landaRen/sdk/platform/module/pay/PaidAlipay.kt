package com.landaRen.sdk.platform.module.pay

import com.alipay.sdk.app.PayTask
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Alipay as after a person paid (resultStatus 9000), while a test sets paid; the stand-in's own
 * answer otherwise. Named in robolectric.properties, so every test runs in the same sandbox.
 */
@Implements(PayTask::class)
class PaidAlipay {
    @RealObject
    private lateinit var real: PayTask

    @Implementation
    fun payV2(orderInfo: String?, showPayLoading: Boolean): Map<String, String> =
        if (paid) mapOf("resultStatus" to "9000", "result" to "{\"out_trade_no\":\"$orderInfo\"}", "memo" to "")
        else reflector(Real::class.java, real).payV2(orderInfo, showPayLoading)

    @ForType(PayTask::class)
    private interface Real {
        @Direct
        fun payV2(orderInfo: String?, showPayLoading: Boolean): Map<String, String>
    }

    companion object {
        @JvmStatic
        var paid = false
    }
}
