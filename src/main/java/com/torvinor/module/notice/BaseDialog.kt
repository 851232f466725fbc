/*
 * Full-screen dialog tied to a host Activity that sets up its own window: transparent background,
 * touches outside passed on to windows behind, no soft-input resizing, fullscreen and hardware
 * acceleration. On Android P and later it copies the activity's display cutout mode. In
 * short-edges mode while in portrait, it also installs an insets listener that reports the
 * cutout's top safe inset to the overridable showSafeInsetHeight. hideSystemUI applies immersive
 * flags to the decor view, and getPx converts a design value through ScreenUtils against the
 * activity.
 */
package com.torvinor.module.notice

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils

/**
 * Suppresses warnings for the deprecated systemUiVisibility flags used in hideSystemUI.
 */
@Suppress("DEPRECATION")
open class BaseDialog(activity: Activity) : Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen) {
    val activity = activity
    internal fun prepareWindow() {
        LogUtils.d("Preparing window layout for web view dialog.")
        val window = window
        window?.setBackgroundDrawable(ColorDrawable(0))
        // Lets pointer events outside the dialog's bounds go to the windows behind it instead of
        // being consumed by the dialog.
        window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Mirror the host activity's cutout mode on the dialog window
            val displayCutoutMode = activity.window.attributes.layoutInDisplayCutoutMode
            val lp: WindowManager.LayoutParams = window!!.attributes
            lp.layoutInDisplayCutoutMode = displayCutoutMode
            // Assigning the attributes back is what applies the changed cutout mode to the window.
            window.attributes = lp
            when (displayCutoutMode) {
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES -> {
                    val orientation = activity.resources.configuration.orientation
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // The listener returns the insets unchanged, so it only reports the cutout
                        // and does not consume anything.
                        window.decorView.setOnApplyWindowInsetsListener { view: View?, insets: WindowInsets ->
                            val cutout = insets.displayCutout
                            if (cutout == null) {
                                LogUtils.e("cutout==null, is not notch screen")
                            } else {
                                val rects = cutout.boundingRects
                                if (rects == null || rects.size == 0) {
                                    LogUtils.d("不支持刘海")
                                } else {
                                    // Each bounding rect triggers one call with the same top
                                    // inset, so a cutout with two rects reports the same height
                                    // twice.
                                    for (rect in rects) {
                                        showSafeInsetHeight(cutout.safeInsetTop)
                                    }
                                }
                            }
                            insets
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Hides the status and navigation bars; with IMMERSIVE_STICKY a swipe shows them briefly
     * before they hide again. Nothing happens if the dialog has no window.
     */
    internal fun hideSystemUI() {
        val decorView = window?.decorView
        decorView?.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    internal fun getPx(data: Int): Int {
        return ScreenUtils.getDesignPx(activity, data) * 1
    }

    /**
     * Subclasses override this to react to the top safe inset in pixels; the base version only
     * logs it.
     */
    open fun showSafeInsetHeight(height: Int) {
        ComboLog.d("show safe inset height :$height")
    }
}
