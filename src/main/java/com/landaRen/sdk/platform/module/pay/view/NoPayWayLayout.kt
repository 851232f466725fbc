/*
 * Builds a vertical list under the pay_choose_new_way notice with one coloured button for each
 * code in payWays, in the order given. A tap reports that button's way code to the callback set by
 * setPayClick. lockBtn switches whether the buttons take taps.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.view.ViewUtils

/**
 * After a pay was left unpaid: "pay_choose_new_way" and one button per pay way (1 Alipay,
 * 2 WeChat, 3 Huabei), each a white icon and name on the way's colour.
 */
class NoPayWayLayout(context: Context, payWays: IntArray) : LinearLayout(context) {
    private val buttons = ArrayList<View>()
    /**
     * Starts as a no-op, so taps before setPayClick are ignored.
     */
    private var payClick: (Int) -> Unit = {}

    init {
        orientation = VERTICAL
        val notice = ViewUtils.createTextViewSP(context, Text.SIZE_24 / 2, -0x666667, MDKTools.getString("pay_choose_new_way"))
        val noticeLp = LayoutParams(-2, -2)
        noticeLp.gravity = Gravity.CENTER_HORIZONTAL
        noticeLp.topMargin = getPx(20)
        addView(notice, noticeLp)
        for (way in payWays) {
            // Codes other than 1, 2 and 3 add no button, and a repeated code adds a second button
            // for the same way.
            when (way) {
                1 -> addButton(way, "alipay_white_bg.png", "pay_ali", -0xe98801)
                2 -> addButton(way, "wechat_white_bg.png", "pay_wechat", -0xf644f9)
                3 -> addButton(way, "huabei_white_bg.png", "pay_huabei", -0xff5f17)
            }
        }
    }

    fun setPayClick(click: (Int) -> Unit) {
        payClick = click
    }

    /**
     * While an order is being made, no other way can be picked.
     */
    fun lockBtn(locked: Boolean) {
        // A view that is not clickable takes no taps, so payClick is not reached while the buttons
        // are locked.
        buttons.forEach { it.isClickable = !locked }
    }

    private fun addButton(way: Int, icon: String, name: String, color: Int) {
        val button = LinearLayout(context)
        button.gravity = Gravity.CENTER
        button.background = RoundCorner(color, getPx(8))
        val ivIcon = ImageView(context)
        // The full path goes through Icon.getIconPath, which swaps "normal" for the game's folder
        // when that image exists. With game name abc, sdk/image/mdk/abc/alipay_white_bg.png is
        // used if the asset opens; otherwise the normal path is used.
        ivIcon.setImageDrawable(DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/$icon"), getPx(38), getPx(38)))
        button.addView(ivIcon, LayoutParams(getPx(38), getPx(38)))
        val text = ViewUtils.createTextViewSP(context, Text.SIZE_26 / 2, Color.WHITE, MDKTools.getString(name))
        val textLp = LayoutParams(-2, -2)
        textLp.leftMargin = getPx(16)
        button.addView(text, textLp)
        button.setOnClickListener { payClick(way) }
        val lp = LayoutParams(-1, getPx(78))
        lp.topMargin = getPx(24)
        addView(button, lp)
        buttons.add(button)
    }

    private fun getPx(dps: Int): Int {
        return ScreenUtils.getDesignPx(context, dps)
    }
}
