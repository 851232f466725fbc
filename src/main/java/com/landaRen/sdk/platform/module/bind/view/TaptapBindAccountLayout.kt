/*
 * Builds the linking form: account and password inputs, a bind button that passes both texts to
 * the listener, and a forget-password link below it. The inputs are created in getContentView and
 * the button reads them when tapped, so onBind gets whatever is typed at that moment.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout

/**
 * Linking a TapTap account to an existing game account: its name and password (onBind), and the
 * forget-password link (onForgetPwd).
 */
class TaptapBindAccountLayout(context: Context) : SimpleLayout(context, false, true) {
    /**
     * These lateinit fields are set only when getContentView runs, and reading either one before
     * that throws.
     */
    private lateinit var username: InputLayout
    private lateinit var password: InputLayout
    private var listener: OnClickListener? = null

    fun setBindListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun getContentView(vararg exts: Any?): View {
        val column = getContentColumn(null)
        username = InputLayout(context, 0, MDKTools.getString("input_account"))
        column.addView(username)
        password = InputLayout(context, 4, MDKTools.getString("input_password"))
        (password.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(20)
        column.addView(password)
        val bind = MainStyleButton(context)
        bind.text = MDKTools.getString("bind")
        bind.layoutParams = LinearLayout.LayoutParams(-1, getPx(78)).apply { topMargin = getPx(40) }
        // A null input text is sent as an empty string, so onBind always gets two non-null
        // strings.
        bind.setOnClickListener { listener?.onBind(username.text ?: "", password.text ?: "") }
        column.addView(bind)
        val forget = TextView(context)
        forget.text = MDKTools.getString("forget_pwd")
        forget.setTextColor(-0xff3c01)
        forget.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
        // The 20-pixel padding on each side makes the link's tap area larger than its text.
        forget.setPadding(getPx(20), getPx(20), getPx(20), getPx(20))
        // -2 makes the link wrap its text, and the centre gravity places it in the middle of the
        // column.
        forget.layoutParams = LinearLayout.LayoutParams(-2, -2).apply { gravity = Gravity.CENTER }
        forget.setOnClickListener { listener?.onForgetPwd() }
        column.addView(forget)
        return column
    }

    interface OnClickListener {
        fun onBind(username: String, password: String)
        fun onForgetPwd()
    }
}
