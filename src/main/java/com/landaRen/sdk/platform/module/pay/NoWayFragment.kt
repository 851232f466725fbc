/*
 * Builds a NoPayWayLayout from payWays and passes each pay click on to callback. setLocked
 * forwards a lock flag to the layout's button.
 */
package com.landaRen.sdk.platform.module.pay

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.landaRen.sdk.platform.module.pay.view.NoPayWayLayout

class NoWayFragment : Fragment() {
    var mLayout: NoPayWayLayout? = null
    var payWays: IntArray? = null

    var callback: (Int) -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // payWays must be set beforehand, because !! throws on null.
        mLayout = NoPayWayLayout(activity.applicationContext, payWays!!)
        mLayout?.setPayClick {
            callback(it)
        }
        return mLayout
    }

    /**
     * Does nothing until the view exists, because mLayout is null before then.
     */
    fun setLocked(locked: Boolean) {
        mLayout?.lockBtn(locked)
    }
}
