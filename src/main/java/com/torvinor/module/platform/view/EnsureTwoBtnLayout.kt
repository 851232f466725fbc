/*
 * Builds the two-button confirmation view in code: a centred vertical box holding the notice text
 * and a bottom row with a framed left button and a main-style right button. All views are created
 * once in the constructor, so the strings are fixed then. Clicks only invoke the public callback
 * properties, which an owner such as EnsureTwoBtnDialog replaces afterwards. Sizes go through
 * getPx, config_combo.json may override the default text colours, and a font chosen by the current
 * language is applied last over the whole tree.
 */
package com.torvinor.module.platform.view

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.Text
import com.torvinor.support.base.getFontParentPath
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils

class EnsureTwoBtnLayout(
    context: Context?,
    private val notice: String,
    private val leftBtn: String,
    private val rightBtn: String
) : RelativeLayout(context) {

    /**
     * Both default to no-ops; the click listeners call whichever lambda is assigned when the click
     * happens.
     */
    var leftCallback: () -> Unit = {}
    var rightCallback: () -> Unit = {}

    init {
        init(notice, leftBtn, rightBtn)
    }

    /**
     * The content box is added to this layout before setFont runs, so the font reaches every
     * child, including both buttons.
     */
    private fun init(notice: String, leftBtn: String, rightBtn: String) {
        val mContentBox = LinearLayout(context)
        mContentBox.orientation = LinearLayout.VERTICAL
        mContentBox.setPadding(getPx(40), getPx(70), getPx(40), getPx(52))

        val box = LayoutParams(getPx(580), ViewGroup.LayoutParams.WRAP_CONTENT)
        box.addRule(CENTER_IN_PARENT)

        val appId = InfoModuleHandler.instance.appId
        // Any appId other than 1, null included, gets bg_two.9.png; for example, appId 2 uses
        // bg_two and only appId 1 uses bg.9.png.
        if (appId == null || appId != 1) {
            mContentBox.setBackgroundDrawable(DrawableUtils.getNineDrawable(context, "sdk/image/common/bg_two.9.png"))
        } else {
            mContentBox.setBackgroundDrawable(DrawableUtils.getNineDrawable(context, "sdk/image/common/bg.9.png"))
        }

        mContentBox.layoutParams = box

        val mNoticeLabel = TextView(context)
        mNoticeLabel.gravity = Gravity.CENTER
        mNoticeLabel.text = notice
        mNoticeLabel.setTextColor(Color.parseColor("#333333"))
        // The unit is raw pixels because getPx has already scaled the design size.
        mNoticeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_30).toFloat())
        mContentBox.addView(mNoticeLabel)

        // This is read after the default #333333 is set, so a notice_color entry takes precedence
        // over it.
        val config = com.torvinor.support.base.Tools.getConfigMapJson(context, "config_combo.json")
        if (config.containsKey("notice_color")) {
            mNoticeLabel.setTextColor(StringUtils.str2Hex(config["notice_color"]).toInt())
        }

        val bottomBox = createBottomView(leftBtn, rightBtn)
        mContentBox.addView(bottomBox)

        addView(mContentBox)
        setFont()
    }

    private fun createBottomView(leftBtn: String, rightBtn: String): RelativeLayout {
        val bottom = RelativeLayout(context)
        // The row is exactly as tall as both buttons. The 74-unit top margin separates the row
        // from the notice text.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(70))
        params.topMargin = getPx(74)
        bottom.layoutParams = params

        val mCancel = TextView(context)
        // This button has no alignment rule, so it sits at the row's left edge. With 580 width
        // minus 40+40 padding, the 500-unit row less two 230-unit buttons leaves a 40-unit gap
        // between them.
        val mCancelBtnParams = LayoutParams(getPx(230), getPx(70))
        mCancel.layoutParams = mCancelBtnParams
        mCancel.setTextColor(Color.parseColor("#00C3FF"))
        mCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_26).toFloat())
        mCancel.gravity = Gravity.CENTER
        mCancel.text = leftBtn
        mCancel.setBackgroundDrawable(DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame.9.png"))

        // stateListAnimator exists only from API 21; clearing it removes the default press
        // animation on the framed button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCancel.stateListAnimator = null
        }

        bottom.addView(mCancel)

        mCancel.setOnClickListener {
            leftCallback()
        }

        val mConfirmBtn = MainStyleButton(context)
        val mConfirmBtnParams = LayoutParams(getPx(230), getPx(70))
        mConfirmBtnParams.addRule(ALIGN_PARENT_RIGHT)
        mConfirmBtn.layoutParams = mConfirmBtnParams
        mConfirmBtn.text = rightBtn
        mConfirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_26).toFloat())
        bottom.addView(mConfirmBtn)

        mConfirmBtn.setOnClickListener {
            rightCallback()
        }

        mCancel.setTextColor(Color.parseColor("#00C3FF"))
        // When present, cancel_color and ensure_color replace the defaults; without ensure_color,
        // the right button keeps MainStyleButton's own colour.
        val config = com.torvinor.support.base.Tools.getConfigMapJson(context, "config_combo.json")
        if (config.containsKey("cancel_color")) {
            mCancel.setTextColor(StringUtils.str2Hex(config["cancel_color"]).toInt())
        }

        if (config.containsKey("ensure_color")) {
            mConfirmBtn.setTextColor(StringUtils.str2Hex(config["ensure_color"]).toInt())
        }

        return bottom
    }

    private fun getPx(value: Int): Int {
        return ScreenUtils.getDesignPx(context, value)
    }

    private fun setFont() {
        try {
            // The path is the font parent path plus the language plus ".ttf"; for example,
            // language "en" gives "<parent>en.ttf". Any exception is logged, and the views keep
            // their current typeface.
            val fontPath = "${context.getFontParentPath()}${InfoModuleHandler.instance.language}.ttf"
            com.landaRen.support.utils.Tools.applyFont(
                this,
                fontPath,
                com.landaRen.support.utils.Tools.createTypeface(context, fontPath)
            )
        } catch (e: Exception) {
            ComboLog.d("platform set font error", e)
        }
    }
}
