/*
 * Shows a PayWayLayout built from payWays and passes each pay click's Int on to callback. The
 * payWays and callback fields must be set before the view is created.
 */
package com.landaRen.sdk.platform.module.pay

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.landaRen.sdk.platform.module.pay.view.PayWayLayout
import com.landaRen.support.utils.ToastUtils

class DefaultWayFragment : Fragment() {

    lateinit var mLayout: PayWayLayout
    var payWays: IntArray? = null

    var callback: (Int) -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (activity == null) return null
        // With null or empty pay ways, the fragment shows a toast and finishes the host activity
        // instead of returning a view.
        if (payWays == null || payWays!!.isEmpty()) {
            ToastUtils.show(activity.applicationContext, "数据异常，请稍后重试")
            activity.finish()
            return null
        }
        mLayout = PayWayLayout(activity, payWays!!)
        mLayout.payClick = {
            callback(it)
        }
        return mLayout
    }

    /**
     * Call this only after onCreateView has assigned mLayout, since reading an uninitialized
     * lateinit property throws.
     */
    fun resetPayState() {
        mLayout.resetPayState()
    }

}
