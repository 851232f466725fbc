/*
 * Builds the two-button page for an unlinked TapTap account under the taptap_tips_bind notice.
 * Each button forwards its tap to the listener set through setOnBindClickListener.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout

/**
 * A TapTap account not linked to a game account yet: register a new one with it (onRegister) or
 * link it to an existing one (onBind).
 */
class BindTaptapLayout(context: Context) : SimpleLayout(context, false, false) {
    /**
     * This stays null until setOnBindClickListener runs, and taps before then do nothing.
     */
    private var listener: OnClickListener? = null

    fun setOnBindClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun getContentView(vararg exts: Any?): View {
        val column = getContentColumn(MDKTools.getString("taptap_tips_bind"))
        column.addView(button(MDKTools.getString("register_login")) { listener?.onRegister() })
        column.addView(button(MDKTools.getString("taptap_bind_account")) { listener?.onBind() })
        return column
    }

    private fun button(text: String, click: () -> Unit): View {
        val button = MainStyleButton(context)
        button.text = text
        // -1 makes each button fill the column's width. The height of 78 and the top margin of 40
        // are design pixels that getPx scales.
        button.layoutParams = LinearLayout.LayoutParams(-1, getPx(78)).apply { topMargin = getPx(40) }
        button.setOnClickListener { click() }
        return button
    }

    interface OnClickListener {
        fun onRegister()
        fun onBind()
    }
}
