package com.landaRen.sdk.platform.module.bind.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout

/**
 * Verifying the account by a code sent to its bound email (or phone): the address, a code field
 * whose button asks for a code (onCaptcha), and a button that sends the code typed (onEnterGame).
 */
class VerifyEmailLayout(context: Context, email: String, back: Boolean) : SimpleLayout(context, false, back, email) {
    private lateinit var captchaInput: InputLayout
    private var listener: ActionListener? = null

    fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    // exts: [0] = the bound email
    override fun getContentView(vararg exts: Any?): View {
        val column = getContentColumn(String.format(MDKTools.getString("verify_email_notice"), exts[0]))
        captchaInput = InputLayout(context, 2, MDKTools.getString("input_code_number"))
        (captchaInput.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(32)
        captchaInput.tvCode?.setTextColor(-0xff3c01)
        captchaInput.setCodeClickListener { listener?.onCaptcha() }
        column.addView(captchaInput)
        val next = MainStyleButton(context)
        next.text = MDKTools.getString("next")
        next.layoutParams = LinearLayout.LayoutParams(-1, getPx(78)).apply { topMargin = getPx(40); bottomMargin = getPx(40) }
        next.setOnClickListener { listener?.onEnterGame(captchaInput.text) }
        column.addView(next)
        return column
    }

    fun startTiming() {
        captchaInput.startTiming(0, 0)
    }

    interface ActionListener {
        fun onEnterGame(captcha: String?)
        fun onCaptcha()
    }
}
