package com.landaRen.sdk.platform.common.view

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.landaRen.sdk.platform.module.other.view.GuestBindTipsLayout
import com.landaRen.support.utils.ScreenUtils

/**
 * A notice with one button, which closes the dialog unless a listener of its own is set.
 */
class EnsureTipsDialog(context: Context) : AlertDialog(context) {

    val layout = GuestBindTipsLayout(context)

    constructor(context: Context, msg: String?, button: String?) : this(context) {
        layout.setTipsText(msg)
        layout.setButtonText(button)
    }

    init {
        layout.setClickListener { dismiss() }
    }

    fun setEnsureListener(listener: View.OnClickListener) {
        layout.setClickListener(listener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        window!!.setLayout(ScreenUtils.getDesignPx(context, 580), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
