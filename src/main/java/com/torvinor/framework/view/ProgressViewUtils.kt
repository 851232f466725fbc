/*
 * Shows and removes a single full-screen progress overlay on a window's decor view. One overlay
 * serves the activity calls and a separate one serves the window calls. Each show detaches the
 * overlay from any earlier parent before adding it, so repeated shows never stack copies. The
 * activity overlay is built from the application context and kept across hides. The window overlay
 * is dropped on hide and rebuilt from the next window's context.
 */
package com.torvinor.framework.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import android.view.Window

/**
 * The lint check is suppressed because this object holds views in static fields.
 */
@SuppressLint("StaticFieldLeak")
internal object ProgressViewUtils {
    private var progressBar: FullScreenProgress? = null
    private var winProgressBar: FullScreenProgress? = null
    fun show(activity: Activity?) {
        if (null == activity) {
            return
        }

        val decorView = activity.window.decorView
        if (decorView is ViewGroup) {
            if (null == progressBar) {
                progressBar = FullScreenProgress(activity.applicationContext)
            }
            progressBar?.run {
                // A view may have only one parent, and addView would throw IllegalStateException
                // if the overlay were still attached elsewhere.
                if (this.parent != null) {
                    (parent as ViewGroup).removeView(this)
                }
                decorView.addView(this)
            }

        }
    }

    fun hide(activity: Activity?) {
        if (null == activity) {
            return
        }

        progressBar?.run {
            val decorView = activity.window.decorView
            if (decorView is ViewGroup) {
                // The overlay is removed from whatever parent it has, even if that is not this
                // activity's decor view.
                if (parent != null) {
                    (parent as ViewGroup).removeView(this)
                }
            }
        }
    }

    fun show(window: Window?) {
        if (null == window) {
            return
        }

        val decorView = window.decorView
        if (decorView is ViewGroup) {
            if (null == winProgressBar) {
                // This overlay keeps the context of the window it was built for until hide is
                // called.
                winProgressBar = FullScreenProgress(window.context)
            }
            winProgressBar?.run {
                if (this.parent != null) {
                    (parent as ViewGroup).removeView(this)
                }
                decorView.addView(this)
            }

        }
    }

    fun hide(window: Window?) {
        if (null == window) {
            return
        }
        winProgressBar?.run {
            val decorView = window.decorView
            if (decorView is ViewGroup) {
                if (parent != null) {
                    (parent as ViewGroup).removeView(this)
                }
            }
        }
        // Clearing the field makes the next show(window) build a fresh overlay with that window's
        // context.
        winProgressBar = null
    }
}
