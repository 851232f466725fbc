/*
 * Builds a vertical list of payment rows, one for each of the codes 1, 2 and 3 found in payWays,
 * with dividers between rows and a pay button at the bottom. Each row's state image is stored in
 * ivAlipay, ivWechat or ivHuaBei. Row clicks, the stored "pay_way" preference read at
 * construction, and setAliPay each mark one of these three as selected and clear the other two.
 * Tapping the button switches it to its loading look and passes the selected row's code to
 * payClick. resetPayState undoes the loading look.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.ViewUtils

/**
 * Only the codes 1, 2 and 3 in payWays produce rows, and any other values are ignored; each code
 * is checked with contains once, so a repeated code still adds a single row.
 */
class PayWayLayout(context: Context?, payWays: IntArray) : LinearLayout(context) {
    /**
     * Assigned by createBtn while init runs, so it is set before any public method can be called.
     */
    lateinit var btnPay: PayLoadingBtn
    /**
     * These stay null when the matching code is missing from payWays, which is why every access
     * uses a safe call.
     */
    var ivWechat: ImageView? = null
    var ivAlipay: ImageView? = null
    var ivHuaBei: ImageView? = null

    /**
     * Receives 1 for the Alipay row, 2 for WeChat and 3 otherwise, the same codes used in payWays
     * and the preference; it does nothing until the host assigns it.
     */
    var payClick: (Int) -> Unit = {}

    init {
        setPadding(0, 0, 0, getPx(33))
        orientation = VERTICAL

        if (payWays.contains(1)) {
            val icon = Icon.getIconPath("sdk/image/mdk/normal/alipay_blue_bg.png")
            val payTip = MDKTools.getString("pay_ali")
            addView(createItem(icon, payTip))
            // The indented divider after row 1 or 2 only separates that row from the next one.
            addView(createLine(true))
        }
        if (payWays.contains(2)) {
            val icon = Icon.getIconPath("sdk/image/mdk/normal/wechat_green_bg.png")
            val payTip = MDKTools.getString("pay_wechat")
            addView(createItem(icon, payTip))
            addView(createLine(true))
        }
        if (payWays.contains(3)) {
            val icon = Icon.getIconPath("sdk/image/mdk/normal/huabei_blue_bg.png")
            val payTip = MDKTools.getString("pay_huabei")
            addView(createItem(icon, payTip))
        } else {
            // Without code 3, the last child is the indented divider after the final row, so it is
            // removed and the full-width divider added next takes its place. For payWays [1, 2],
            // the children end up as row, divider, row, full divider, button.
            removeViewAt(childCount - 1)
        }

        addView(createLine())
        addView(createBtn())
        // A stored 1 or -1 selects the Alipay row, 2 selects WeChat, and any other value selects
        // Huabei. Of the methods here, only setAliPay writes this key; row clicks change the
        // selection without saving it.
        PreferenceTools.getInt(context, "pay_way").let {
            when (it) {
                -1, 1 -> {
                    ivWechat?.isSelected = false
                    ivAlipay?.isSelected = true
                    ivHuaBei?.isSelected = false
                }
                2 -> {
                    ivWechat?.isSelected = true
                    ivAlipay?.isSelected = false
                    ivHuaBei?.isSelected = false
                }
                else -> {
                    ivWechat?.isSelected = false
                    ivAlipay?.isSelected = false
                    ivHuaBei?.isSelected = true
                }
            }
            // If the stored method is not offered, select the first offered one instead.
            if (ivWechat?.isSelected != true && ivAlipay?.isSelected != true && ivHuaBei?.isSelected != true) {
                (ivAlipay ?: ivWechat ?: ivHuaBei)?.isSelected = true
            }
        }
        // A font failure is only logged, so the layout is still built with the default typeface.
        if (!TextUtils.isEmpty(SdkConfig.getInstance().getFontsPath())) {
            try {
                Tools.applyFont(
                    this, SdkConfig.getInstance().getFontsPath(),
                    Tools.createTypeface(this.context, SdkConfig.getInstance().getFontsPath())
                )
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }

    /**
     * Call this once a payment attempt ends, because the button stays in its loading look after a
     * tap.
     */
    fun resetPayState() {
        btnPay.showPay()
    }

    /**默认选择支付宝**/
    fun setAliPay() {
        ivWechat?.isSelected = false
        ivAlipay?.isSelected = true
        ivHuaBei?.isSelected = false
        // Stores 1 so that the next layout built also opens on the Alipay row.
        PreferenceTools.saveInt(context.applicationContext, "pay_way", 1)
    }

    private fun createItem(icon: String, text: String): View {
        val item = RelativeLayout(context)
        // The row is full width and 88 design units tall; every size in this class goes through
        // getPx.
        item.layoutParams = LayoutParams(-1, getPx(88))

        val ivIcon = ImageView(context)
        ivIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                icon,
                getPx(38),
                getPx(38)
            )
        )
        val lpIcon = RelativeLayout.LayoutParams(getPx(38), getPx(38))
        ivIcon.layoutParams = lpIcon
        ivIcon.id = ID_ICON
        lpIcon.addRule(RelativeLayout.CENTER_VERTICAL)
        item.addView(ivIcon)

        val tvText = ViewUtils.createTextViewSP(context, Text.SIZE_26 / 2, -0xcccccd, text)
        val lpText = RelativeLayout.LayoutParams(-2, -2)
        tvText.layoutParams = lpText
        lpText.addRule(RelativeLayout.RIGHT_OF, ID_ICON)
        lpText.setMargins(getPx(16), 0, 0, 0)
        lpText.addRule(RelativeLayout.CENTER_VERTICAL)
        item.addView(tvText)

        val ivState = ImageView(context)
        val lpState = RelativeLayout.LayoutParams(getPx(40), getPx(40))
        lpState.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        lpState.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        ivState.layoutParams = lpState
        // Two 40-unit drawables are combined into one for the selection state, which the rest of
        // the class drives only through isSelected.
        ivState.setImageDrawable(
            DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(
                    context,
                    Icon.getIconPath("sdk/image/mdk/normal/pay_unselected.png"),
                    getPx(40),
                    getPx(40)
                ),
                DrawableUtils.getDrawable(
                    context,
                    Icon.getIconPath("sdk/image/mdk/normal/pay_selected.png"),
                    getPx(40),
                    getPx(40)
                )
            )
        )
        item.addView(ivState)

        // The row kind is found by comparing the icon path, so any path other than the WeChat and
        // Alipay ones is treated as Huabei.
        when (icon) {
            Icon.getIconPath("sdk/image/mdk/normal/wechat_green_bg.png") -> ivWechat = ivState
            Icon.getIconPath("sdk/image/mdk/normal/alipay_blue_bg.png") -> ivAlipay = ivState
            else -> ivHuaBei = ivState
        }

        // Tapping anywhere on the row selects it and clears the other two rows.
        item.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                when (icon) {
                    Icon.getIconPath("sdk/image/mdk/normal/wechat_green_bg.png") -> {
                        ivWechat?.isSelected = true
                        ivAlipay?.isSelected = false
                        ivHuaBei?.isSelected = false
                    }
                    Icon.getIconPath("sdk/image/mdk/normal/alipay_blue_bg.png") -> {
                        ivWechat?.isSelected = false
                        ivAlipay?.isSelected = true
                        ivHuaBei?.isSelected = false
                    }
                    else -> {
                        ivWechat?.isSelected = false
                        ivAlipay?.isSelected = false
                        ivHuaBei?.isSelected = true
                    }
                }
            }
        })
        val resourceConfig = SdkConfig.getInstance().getCurrentGameResource(
            PayWayLayout::class.java.name
        )
        // A per-game colour in the resource config overrides the default label colour.
        if (resourceConfig.containsKey("payWayColor")) {
            tvText.setTextColor(StringUtils.str2Hex(resourceConfig["payWayColor"]).toInt())
        }
        return item
    }

    private fun createLine(start: Boolean = false): View {
        val line = TextView(context)
        val resourceConfig = SdkConfig.getInstance().getCurrentGameResource(
            PayWayLayout::class.java.name
        )
        line.setBackgroundColor(
            if (resourceConfig.containsKey("payLineColor"))
                StringUtils.str2Hex(resourceConfig["payLineColor"]).toInt() else -0x19191a
        )
        val lpLine = LayoutParams(-1, getPx(2))
        line.layoutParams = lpLine
        // Indented dividers start 55 design units from the left, while plain ones span the full
        // width.
        if (start) {
            lpLine.setMargins(getPx(55), 0, 0, 0)
        }
        return line
    }

    private fun createBtn(): View {
        btnPay = PayLoadingBtn(context)
        val lp = LayoutParams(-1, getPx(78))
        lp.setMargins(0, getPx(40), 0, 0)
        btnPay.layoutParams = lp
        // The code is chosen by checking WeChat first, then Alipay, and otherwise falling back to
        // 3, so 3 is reported even when no row is selected.
        btnPay.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                btnPay.showLoading()
                payClick(
                    if (ivWechat?.isSelected == true)
                        2 else
                        if (ivAlipay?.isSelected == true)
                            1 else
                            3
                )
            }

        })
        return btnPay
    }

    /**
     * Converts design units to pixels for the current context.
     */
    private fun getPx(dps: Int): Int {
        return ScreenUtils.getDesignPx(context, dps)
    }

    companion object {
        /**
         * View id given to each row's icon; the label's RIGHT_OF rule refers to it, and because
         * each row is its own RelativeLayout, reusing the id in every row is enough.
         */
        const val ID_ICON = 1
    }
}
