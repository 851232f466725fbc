/*
 * Builds a centred tips box on a nine-patch background, holding the tips text and one main button,
 * plus a close icon pinned to this layout's top-right corner. Callers fill in the texts and
 * listeners through the setters. The close icon stays hidden until setCloseListener is called.
 */
package com.landaRen.sdk.platform.module.other.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.module.platform.constants.Icon
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils

/**
 * A tips box: the tips text above one main button, with a close button at the top right that shows
 * once it has a listener.
 */
class GuestBindTipsLayout(context: Context) : RelativeLayout(context) {
    private val tips = TextView(context)
    private val button = MainStyleButton(context)
    private val close = ImageView(context)

    init {
        val box = LinearLayout(context)
        box.orientation = LinearLayout.VERTICAL
        box.gravity = Gravity.CENTER_HORIZONTAL
        box.setPadding(getPx(40), getPx(70), getPx(40), getPx(52))
        box.background = DrawableUtils.getNineDrawable(context, Icon.getIcon(Icon.BG))
        // The box is 580 design pixels wide, wraps its height and is centred in this
        // RelativeLayout.
        box.layoutParams = LayoutParams(getPx(580), ViewGroup.LayoutParams.WRAP_CONTENT).apply { addRule(CENTER_IN_PARENT) }

        tips.gravity = Gravity.CENTER
        tips.setTextColor(Color.parseColor("#333333"))
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_30).toFloat())
        box.addView(tips)

        button.layoutParams = LinearLayout.LayoutParams(getPx(300), getPx(70)).apply { topMargin = getPx(60) }
        box.addView(button)
        addView(box)

        close.setImageDrawable(DrawableUtils.getDrawable(context, Icon.getIcon(Icon.CLOSE)))
        // The close icon is aligned to this layout's corner, not the box's, and is added after the
        // box so it draws over it.
        close.layoutParams = LayoutParams(getPx(60), getPx(60)).apply {
            addRule(ALIGN_PARENT_TOP)
            addRule(ALIGN_PARENT_RIGHT)
        }
        close.visibility = View.GONE
        addView(close)
    }

    fun setTipsText(text: String?) {
        tips.text = text
    }

    fun setButtonText(text: String?) {
        button.text = text
    }

    fun setClickListener(listener: View.OnClickListener?) {
        button.setOnClickListener(listener)
    }

    fun setCloseListener(listener: View.OnClickListener?) {
        // Any call shows the icon, even one with a null listener, and nothing here hides it again.
        close.setOnClickListener(listener)
        close.visibility = View.VISIBLE
    }

    private fun getPx(value: Int): Int {
        return ScreenUtils.getDesignPx(context, value)
    }
}
