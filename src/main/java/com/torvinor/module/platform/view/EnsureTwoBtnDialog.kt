/*
 * Wraps an EnsureTwoBtnLayout in an AlertDialog that shows as a fixed-width, full-screen immersive
 * popup. The layout is built when the dialog is constructed, and its left and right clicks are
 * forwarded through this dialog's mutable callback properties. onCreate then attaches the layout,
 * applies cancelability and the cancel listener, and sizes and styles the window.
 */
package com.torvinor.module.platform.view

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.ViewGroup
import android.view.WindowManager
import com.torvinor.module.platform.utils.PlatformTools
import com.landaRen.support.utils.ScreenUtils

/**
 * Confirmation dialog with two buttons. Only a cancelable one can be backed out of (cancelCallback
 * runs then), and the button callbacks never dismiss it, so callers must dismiss it inside them.
 */
class EnsureTwoBtnDialog (
    activity: Activity?,
    notice: String,
    leftBtn: String = PlatformTools.getString("combo_platform_cancel"),
    rightBtn: String = PlatformTools.getString("combo_platform_ensure"),
    private val cancelable: Boolean = false
) : AlertDialog(activity) {

    /**
     * The forwarding lambdas in mLayout read these properties at click time, so assigning them
     * after construction, even after show(), still takes effect.
     */
    var leftCallback: () -> Unit = {}
    var rightCallback: () -> Unit = {}
    var cancelCallback: () -> Unit = {}

    /**
     * Built from the activity's application context rather than the activity itself.
     */
    var mLayout : EnsureTwoBtnLayout = EnsureTwoBtnLayout(activity?.applicationContext, notice, leftBtn, rightBtn).apply {
        // forward the layout's button clicks to the dialog's callbacks
        leftCallback = {
            this@EnsureTwoBtnDialog.leftCallback()
        }
        rightCallback = {
            this@EnsureTwoBtnDialog.rightCallback()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(mLayout)
        setCancelable(cancelable)
        // Runs only on a cancel (back press or outside touch, which setCancelable allows only when
        // cancelable is true), not on a dismiss() called from a button callback.
        setOnCancelListener { cancelCallback() }
        // A transparent window background leaves the layout's own nine-patch as the only visible
        // frame.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        window!!.setWindowAnimations(android.R.style.Animation_Dialog)
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // 580 design units matches the width of the layout's content box; the height follows the
        // content.
        window!!.setLayout(getPx(580), ViewGroup.LayoutParams.WRAP_CONTENT)

        window!!.decorView.let {
            // Hides the status and navigation bars while the dialog is shown, with the layout
            // drawn as if the bars were absent.
            it.systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_HIDE_NAVIGATION or SYSTEM_UI_FLAG_FULLSCREEN or SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    private fun getPx(value: Int): Int {
        return ScreenUtils.getDesignPx(context, value)
    }
}
