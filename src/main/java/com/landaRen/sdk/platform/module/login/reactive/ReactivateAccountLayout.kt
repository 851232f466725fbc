/*
 * Builds the frozen-account page as a vertical column holding a centred notice and one full-width
 * reactivate button. The button's click is not wired here; callers set it through
 * setMainStyleListener.
 */
package com.landaRen.sdk.platform.module.login.reactive

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.support.utils.ScreenUtils

/**
 * The frozen-account page: the notice and a "reactivate" button; the title bar's close leaves.
 */
class ReactivateAccountLayout(context: Context) : SimpleLayout(context, false) {

    /**
     * This lateinit field is created by getContentView.
     */
    private lateinit var button: MainStyleButton

    override fun getContentView(): View {
        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.VERTICAL
        ll.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(getPx(40), getPx(30), getPx(40), getPx(40))
        }
        ll.addView(TextView(context).apply {
            text = MDKTools.getString("reactivate_account_notice")
            gravity = Gravity.CENTER
            // 0xFF333333 is a Long literal in Kotlin, so toInt() turns it into the Int colour that
            // setTextColor takes.
            setTextColor(0xFF333333.toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        })
        button = MainStyleButton(context)
        button.text = MDKTools.getString("reactivate_account")
        // The button fills the width, is 78 design pixels high and sits 40 below the notice.
        ll.addView(button, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 78)).apply {
            topMargin = getPx(40)
        })
        return ll
    }

    /**
     * Hands the listener straight to the button, so it works only after getContentView has built
     * it. An earlier call throws because the lateinit field is not yet set.
     */
    fun setMainStyleListener(listener: OnClickListener) {
        button.setOnClickListener(listener)
    }
}
