/*
 * Builds in code a centered panel with a refusal message above two side-by-side buttons, exit on
 * the left and re-read on the right, each reporting to the optional listener. Every size goes
 * through getPx, which scales values from a 750-unit design onto the screen's shorter side. Text
 * colors come from the handler's gameResource map with fixed fallbacks, and images come from
 * type-specific paths via Icon.path. After the views are added, setFont tries to apply a font file
 * named after the current language.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.module.ua.UserAgreementHandler
import com.landaRen.sdk.userpermission.internal.constants.Icon
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.support.base.getFontParentPath
import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools

class ConfirmLayout(context: Context, private val type: String, private val listener: OnClickListener?) : RelativeLayout(context) {
    /**
     * Passed as the only id in the list given to Tools.applyFont in setFont.
     */
    private val CONTENT_ID = 10

    init {
        val lParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams = lParams

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        // 560 design units: on a screen whose shorter side is 1080 px, that is 560 / 750 × 1080 =
        // 806 px.
        val params = LayoutParams(getPx(560), LayoutParams.WRAP_CONTENT)
        params.addRule(CENTER_IN_PARENT)
        layout.layoutParams = params
        // When the image cannot be loaded, the panel is left without a background.
        var bg = DrawableUtils.getDrawable(context, Icon.path(type,"bg_two.9.png"))
        if (null != bg)
            layout.background = bg
        val padding = getPx(30)
        // Bottom padding is 0 because the button row's 44-unit bottom margin supplies the space
        // below it.
        layout.setPadding(padding, getPx(70), padding, 0)
        layout.addView(createTitle())
        layout.addView(createTwoButton())


        addView(layout)
        setFont()
    }

    private fun createTitle(): TextView {
        val tv = WordWrapTextView(getContext())
        tv.setText(UPTools.getString("user_agreement_refuse_tips"))
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_HORIZONTAL
        tv.layoutParams = params
        tv.gravity = Gravity.CENTER_HORIZONTAL

        val gameResource = UserAgreementHandler.instance.gameResource
        // The color string is converted by StringUtils.str2Hex into an ARGB int; without it,
        // opaque 0xff333333 is used.
        if (!TextUtils.isEmpty(gameResource["confirmTitleColor"])) {
            tv.setTextColor(StringUtils.str2Hex(gameResource["confirmTitleColor"]).toInt())
        } else {
            tv.setTextColor(0xff333333.toInt())
        }

        return tv
    }


    private fun createTwoButton(): LinearLayout {
        val layout = LinearLayout(context)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPx(80))
        params.topMargin = getPx(60)
        params.bottomMargin = getPx(44)
        layout.layoutParams = params

        val exit = Button(context)
        // Removing the state list animator on API 21+ stops the default Material press elevation
        // animation from playing over the custom background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            exit.stateListAnimator = null
        }
        // Both buttons use weight 1, so they split the row equally, and their 9-unit inner margins
        // leave an 18-unit gap.
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        lp.rightMargin = getPx(9)
        exit.layoutParams = lp

        exit.setText(UPTools.getString("exit"))
        val gameResource = UserAgreementHandler.instance.gameResource
        if (!TextUtils.isEmpty(gameResource["confirmExitColor"])) {
            exit.setTextColor(StringUtils.str2Hex(gameResource["confirmExitColor"]).toInt())
        } else {
            exit.setTextColor(0xff00c3ff.toInt())
        }
        exit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        exit.gravity = Gravity.CENTER
        val focus = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame_pressed.9.png")
        var normal = DrawableUtils.getNineDrawable(context, Icon.path(type,"btn_frame.9.png"))
        // With no pressed image, the button keeps only the normal drawable and shows no pressed
        // state.
        exit.setBackgroundDrawable(if (focus != null) DrawableUtils.newSelector(normal, focus) else normal)
        exit.setOnClickListener {
            listener?.onLeftClick()
        }
        layout.addView(exit)

        val reread = Button(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            reread.stateListAnimator = null
        }
        val lp2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        lp2.leftMargin = getPx(9)
        reread.layoutParams = lp2

        if (!TextUtils.isEmpty(gameResource["confirmRereadColor"])) {
            reread.setTextColor(StringUtils.str2Hex(gameResource["confirmRereadColor"]).toInt())
        } else {
            reread.setTextColor(0xffffffff.toInt())
        }
        reread.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        reread.gravity = Gravity.CENTER
        val focusre = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_pressed.9.png")
        var normalre = DrawableUtils.getNineDrawable(context, Icon.path(type,"btn.9.png"))
        // For biz "bh3_cn", the type-specific image is replaced by the common two-button image.
        if(UserAgreementHandler.instance.biz == "bh3_cn"){
            normalre = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_two.9.png");
        }
        reread.setBackgroundDrawable(if (focusre != null) DrawableUtils.newSelector(normalre, focusre) else normalre)
        reread.setOnClickListener {
            listener?.onRightClick()
        }
        reread.text = UPTools.getString("re_read")
        layout.addView(reread)
        return layout
    }

    /**
     * Re-reads the real display size on each call, which includes system bar areas; on a 1080×2340
     * screen, getPx(28) = 28 / 750 × 1080 = 40.32, truncated to 40.
     */
    private fun getPx(px: Int): Int {
        val wm = context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getRealMetrics(outMetrics)
        return (px.toFloat() / 750f * Math.min(outMetrics.widthPixels, outMetrics.heightPixels)).toInt()
    }

    private fun setFont() {
        try {
            // The font path is the font folder plus the language plus ".ttf", e.g. "en.ttf"; any
            // exception is logged and construction continues.
            Tools.applyFont(this, getFontParentPath(context) + UserAgreementHandler.instance.language + ".ttf",
                    Tools.createTypeface(context, getFontParentPath(context) + UserAgreementHandler.instance.language + ".ttf"),
                    listOf(CONTENT_ID))
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }

    }

    /**
     * onLeftClick comes from the exit button and onRightClick from the re-read button.
     */
    interface OnClickListener {

        fun onLeftClick()

        fun onRightClick()
    }

}
