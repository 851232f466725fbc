/*
 * Builds the real-name form used by the modify page: a notice, a name field, an ID-number field
 * limited to 18 characters and a finish button. SimpleLayout asks for this content through
 * getContentView, and the header icons and the button all report to the one listener given to
 * setActionListener.
 */
package com.landaRen.sdk.platform.module.realname.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout

/**
 * The real-name form: name and ID number (onVerify); the back icon (onBack) and the close icon
 * (onClose) are the header's.
 */
class RealNameLayout(context: Context) : SimpleLayout(context, MDKTools.getString("title_realname"), true) {
    private lateinit var name: InputLayout
    private lateinit var number: InputLayout
    private var listener: ActionListener? = null

    fun setActionListener(listener: ActionListener) {
        this.listener = listener
        setBackOnClickListener { listener.onBack() }
        setCloseOnClickListener { listener.onClose() }
    }

    /**
     * name and number are lateinit and assigned only here, so nothing may read them before the
     * base layout has asked for this content.
     */
    override fun getContentView(vararg exts: Any?): View {
        val column = getContentColumn(MDKTools.getString("realname_notice"))
        name = InputLayout(context, 0, MDKTools.getString("realname_account_notice"))
        (name.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(24)
        column.addView(name)
        number = InputLayout(context, 0, MDKTools.getString("realname_number_notice"))
        number.setMaxLength(18)
        (number.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(20)
        column.addView(number)
        val verify = MainStyleButton(context)
        verify.text = MDKTools.getString("realname_button_finish")
        verify.layoutParams = LinearLayout.LayoutParams(-1, getPx(78)).apply { topMargin = getPx(40); bottomMargin = getPx(40) }
        // The listener is read at click time, so a click before setActionListener is dropped. The
        // texts go out unchecked, and ModifyRealNameActivity rejects empty ones.
        verify.setOnClickListener { listener?.onVerify(name.text, number.text) }
        column.addView(verify)
        return column
    }

    interface ActionListener {
        fun onVerify(realName: String?, identityCard: String?)
        fun onClose()
        fun onBack()
    }
}
