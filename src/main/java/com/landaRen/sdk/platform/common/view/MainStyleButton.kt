package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.torvinor.module.platform.constants.Icon
import com.torvinor.support.base.Text
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils

/**
 * The main (confirm) button: white centred text on the game's button image, which darkens while
 * pressed. Callers may replace the text colour and background.
 */
class MainStyleButton(context: Context) : TextView(context) {
    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, Text.SIZE_26).toFloat())
        background = DrawableUtils.newSelector(
            DrawableUtils.getNineDrawable(context, Icon.getIcon(Icon.BTN)),
            DrawableUtils.getNineDrawable(context, Icon.getIcon(Icon.BTN_PRESSED))
        )
    }
}
