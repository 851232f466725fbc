/*
 * Dialog that hosts a ConfirmLayout and forwards its left and right clicks to an optional
 * listener; with a null listener the clicks do nothing. onCreate sizes the window and sets
 * immersive full-screen flags before the content view is attached.
 */
package com.torvinor.module.ua.view

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.torvinor.support.base.utils.WindowUtils
import com.landaRen.support.utils.ScreenUtils

class ConfirmDialog(context: Context, type: String, listener: OnClickListener?) : AlertDialog(context) {
    /**
     * The layout is built when the dialog is constructed, before onCreate runs, so its views and
     * sizes already exist when they are attached.
     */
    private var mLayout: ConfirmLayout? = ConfirmLayout(context, type, object : ConfirmLayout.OnClickListener {
        override fun onLeftClick() {
            listener?.onLeftClick()
        }

        override fun onRightClick() {
            listener?.onRightClick()
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtils.onWindowCreate(window!!)
        // Width matches the 560-unit panel that ConfirmLayout draws; height follows the content.
        window!!.setLayout(ScreenUtils.getDesignPx(context, 560f), ViewGroup.LayoutParams.WRAP_CONTENT)
        val decorView = window!!.decorView
        // Hides the status and navigation bars; with IMMERSIVE they stay hidden until the user
        // swipes them back.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
        setContentView(mLayout!!)
    }


    interface OnClickListener {
        fun onLeftClick()
        fun onRightClick()
    }
}
