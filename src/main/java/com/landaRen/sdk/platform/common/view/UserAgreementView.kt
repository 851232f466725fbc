/*
 * Builds a row with a toggle icon and a notice text whose agreement and privacy titles are
 * clickable links. Taps on either title go to the caller's Action, and callers read the toggle
 * through selected(). The icon starts selected. Text colour and size can be overridden per game
 * through the SdkConfig resource map keyed by this class's name, with all sizes scaled by getPx.
 */
package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils

class UserAgreementView(context: Context) : LinearLayout(context) {

    /**
     * Holds the toggle whose selected state selected() reports; it is assigned in init before any
     * other use.
     */
    var icon: ImageView? = null

    /**
     * Must be set by the caller for link taps to do anything; while null, tapping a title does
     * nothing.
     */
    var action: Action? = null

    init {
        icon = ImageView(context)
        val params = LayoutParams(getPx(50), getPx(50))
        icon?.setPadding(getPx(13), getPx(13), getPx(13), getPx(13))
        icon?.layoutParams = params
        // The gravity is set on the same params object already given to the icon, so it still
        // applies at the first layout.
        params.gravity = Gravity.CENTER_VERTICAL
        // Both images are drawn at 24 design units inside the 50-unit view, which leaves 13 units
        // of padding on each side.
        icon?.setImageDrawable(
            DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(
                    context, Icon.getIconPath("sdk/image/mdk/normal/selected.png"),
                    getPx(24), getPx(24)
                ),
                DrawableUtils.getDrawable(
                    context, Icon.getIconPath("sdk/image/mdk/normal/unselected.png"),
                    getPx(24), getPx(24)
                )
            )
        )
        // Each tap flips isSelected, and that state is what selected() returns.
        icon?.setOnClickListener {
            icon?.isSelected = !icon!!.isSelected
        }
        // The toggle starts checked, so selected() is true until the user taps it.
        icon?.isSelected = true


        addView(icon)

        // The template is filled with the two titles in order, so it needs two placeholders, for
        // example "Agree to %s and %s".
        val notice = MDKTools.getString("user_agreement_notice").format(
            MDKTools.getString("user_agreement_notice_ua"),
            MDKTools.getString("user_agreement_notice_privacy")
        )

        val strSpan = SpannableString(notice)

        // Make the agreement and privacy titles inside the notice clickable
        strSpan.setSpan(
            object : TextClick() {
                // The span runs from the first occurrence of the title to its end; each title must
                // appear in the notice, because indexOf gives -1 when it is missing.
                override fun onClick(widget: View) {
                    action?.userAgreement()
                }
            },
            notice.indexOf(MDKTools.getString("user_agreement_notice_ua")),
            notice.indexOf(MDKTools.getString("user_agreement_notice_ua")) + MDKTools.getString(
                "user_agreement_notice_ua"
            ).length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The same rule holds for the privacy title, which forwards its tap to action.privacy().
        strSpan.setSpan(
            object : TextClick() {
                override fun onClick(widget: View) {
                    action?.privacy()
                }
            },
            notice.indexOf(MDKTools.getString("user_agreement_notice_privacy")),
            notice.indexOf(MDKTools.getString("user_agreement_notice_privacy")) + MDKTools.getString(
                "user_agreement_notice_privacy"
            ).length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val notifyView = TextView(context).apply {
            val pms = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            pms.gravity = Gravity.CENTER_VERTICAL
            pms.setMargins(getPx(13), 0, 0, 0)
            setPadding(0, getPx(8), 0, getPx(8))

            // The per-game resource map is looked up by this class's fully qualified name.
            val config = SdkConfig.getInstance().getCurrentGameResource(this@UserAgreementView::class.java.name)
            // A textColor entry is converted with str2Hex to a colour int; without one, light grey
            // is used.
            setTextColor(if (config.containsKey("textColor")) StringUtils.str2Hex(config["textColor"]).toInt() else Color.LTGRAY)
            val size18 = Text.SIZE_18
            // textSize is in design units and is converted to pixels; SIZE_18 is the fallback when
            // the key is absent and the default passed for a bad value.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getPx(if (config.containsKey("textSize")) MDKTools.string2IntSafely(config["textSize"], size18) else size18).toFloat()
            )
            layoutParams = pms
            text = strSpan
            // A transparent highlight hides the background flash when a link is pressed.
            highlightColor = resources.getColor(android.R.color.transparent)
            // Without a LinkMovementMethod, the ClickableSpans would not receive taps.
            movementMethod = LinkMovementMethod.getInstance()
        }

        addView(notifyView)
    }

    /**
     * Gives false if the icon is null.
     */
    fun selected(): Boolean {
        return icon?.isSelected ?: false
    }

    interface Action {
        fun userAgreement()
        fun privacy()
    }

    /**
     * Link style that only turns on underlining; since super is not called, the link colour is not
     * applied and titles keep the TextView's text colour.
     */
    abstract class TextClick : ClickableSpan() {

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
        }
    }

    /**
     * Converts a design-unit size to pixels for this view's context.
     */
    private fun getPx(dp: Int): Int {
        return ScreenUtils.getDesignPx(context, dp)
    }

}
