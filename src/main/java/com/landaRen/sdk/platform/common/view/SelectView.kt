/*
 * Builds a selectable account row in code: a 50px icon on the left, a column with the account name
 * and a clock icon plus last-login time to its right, and a right-hand image. Sizes go through
 * getPx so they scale from design units. The init block creates the child views and stores them in
 * the nullable fields, which changeRightIcon and setContent later update; getAccountMsg must run
 * inside init because it fills tvAccount and timeText.
 */
package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.Tools

class SelectView constructor(
        context: Context,
        private val account: String = "",
        private val lastLoginTime: String = "",
        private val icon: String = Icon.getIconPath("sdk/image/mdk/normal/select_phone.png"),
        private val right: String = Icon.getIconPath("sdk/image/mdk/normal/clear.png"),
        val stroke: Boolean = true
        ) : RelativeLayout(context) {
    var timeText: TextView? = null
    var tvAccount: TextView? = null
    /**
     * Invoked lazily from the click handler, so a listener set after construction still takes
     * effect; it defaults to a no-op.
     */
    var rightUnit: () -> Unit = {}
    var ivIcon: ImageView? = null
    var ivRight: ImageView? = null

    fun changeRightIcon(icon: String) {
        // Uses the single-size overload at 20 design px, whereas init uses 24 px for clickable
        // right icons.
        ivRight?.setImageDrawable(DrawableUtils.getDrawable(context,icon,getPx(20)))
    }

    fun setRightClickListener(listener: () -> Unit) { rightUnit = listener }
    init {
        setPadding(getPx(21), getPx(16), getPx(12), getPx(16))
        val nineDrawable = DrawableUtils.getNineDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/select_bg.9.png"))
        // A missing nine-patch falls back to a white RoundCorner; stroke only chooses a corner
        // radius of 4 or 0, with the same 1px border either way.
        when (nineDrawable) {
            null -> {
                if (stroke) {
                    val roundCorner = RoundCorner(context, Color.WHITE, getPx(4),getPx(1), -0x19191A)
                    setBackgroundDrawable(roundCorner)
                } else {
                    val roundCorner = RoundCorner(context, Color.WHITE, 0,getPx(1), -0x19191A)
                    setBackgroundDrawable(roundCorner)
                }
            }
            else -> setBackgroundDrawable(nineDrawable)
        }
        ivIcon = ImageView(context)
        val lp1 = LayoutParams(getPx(50), getPx(50))
        // The id lets the account column be placed RIGHT_OF this icon.
        ivIcon!!.id = ID_ICON
        ivIcon!!.layoutParams = lp1
        // The rule added after assignment still applies because lp1 is the same object the view
        // holds.
        lp1.addRule(RelativeLayout.CENTER_VERTICAL)
        ivIcon!!.setImageDrawable(DrawableUtils.getDrawable(context, icon, getPx(50), getPx(50)))
        addView(ivIcon)
        addView(getAccountMsg(account, lastLoginTime))
        ivRight = ImageView(context)
        ivRight!!.scaleType = ImageView.ScaleType.CENTER_INSIDE
        val lp2 = LayoutParams(getPx(50), getPx(70))
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        lp2.addRule(RelativeLayout.CENTER_VERTICAL)
        ivRight!!.layoutParams = lp2
        val size: Int
        // The select_down and select_up arrows get a 20px image and no click handler, so rightUnit
        // never fires for them; every other right icon is 24px and forwards taps to rightUnit.
        when {
            Icon.getIconPath("sdk/image/mdk/normal/select_down.png") == right || Icon.getIconPath("sdk/image/mdk/normal/select_up.png")  == right  -> {
                size = getPx(20)
            }
            else -> {
                size = getPx(24)
                ivRight!!.setOnClickListener{
                    rightUnit()
                }
            }
        }
        ivRight!!.setImageDrawable(DrawableUtils.getDrawable(context, right, size))
        addView(ivRight)
        // A failure in font setup is only logged and does not abort construction.
        try {
            val tf = Tools.createTypeface(context, SdkConfig.getInstance().fontsPath)
            Tools.applyFont(this, SdkConfig.getInstance().fontsPath, tf)
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
    }

    /**
     * Returns the vertical text column and, as a side effect, assigns tvAccount and timeText.
     */
    private fun getAccountMsg(account: String, time: String): LinearLayout {
        val layout = LinearLayout(context)
        val lp = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.layoutParams = lp
        lp.addRule(RIGHT_OF, ID_ICON)
        layout.setPadding(getPx(30), 0, 0, 0)
        layout.orientation = LinearLayout.VERTICAL
        tvAccount = TextView(context)
        val lp1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvAccount!!.layoutParams = lp1
        // The size is given in raw pixels after getPx scaling, so the system font scale is not
        // applied.
        tvAccount!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        tvAccount!!.setTextColor(-0xCCCCCD)
        tvAccount!!.text = account
        layout.addView(tvAccount)
        val timeLayout = LinearLayout(context)
        val lp3 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        timeLayout.layoutParams = lp3
        lp3.setMargins(0, getPx(10), 0, 0)
        layout.addView(timeLayout)
        val ivTime = ImageView(context)
        val lp2 = LinearLayout.LayoutParams(getPx(18), getPx(18))
        lp2.gravity = Gravity.CENTER_VERTICAL
        ivTime.setImageDrawable(DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/select_time.png"), getPx(18), getPx(18)))
        ivTime.layoutParams = lp2
        timeLayout.addView(ivTime)

        timeText = TextView(context)
        val lp4 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp4.gravity = Gravity.CENTER_VERTICAL
        lp4.setMargins(getPx(8), 0, 0, 0)
        timeText!!.text = time
        timeText!!.setTextColor(-0x666667)
        timeText!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_16).toFloat())
        timeText!!.layoutParams = lp4
        timeLayout.addView(timeText)
        return layout
    }

    /**
     * Only the icon and the two texts change; the right image and its click behaviour stay as
     * built in init.
     */
    fun setContent(account: String, lastLoginTime: String, icon: String) {
        ivIcon?.setImageDrawable(DrawableUtils.getDrawable(context, icon, getPx(50), getPx(50)))
        tvAccount?.text = account

        timeText?.text = lastLoginTime

    }

    private fun getPx(px: Int): Int {
        // Delegates to ScreenUtils.getDesignPx; every size in this view goes through here.
        return ScreenUtils.getDesignPx(context, px)
    }

    companion object {
        const val ID_ICON = 1
    }
}
