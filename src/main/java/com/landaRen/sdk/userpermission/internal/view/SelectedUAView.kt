/*
 * Builds the agreement confirmation row: a toggleable check icon followed by a notice text naming
 * the user agreement and the privacy policy. The icon uses a selected-state drawable built from
 * two icons under the type's path and starts checked. Each tap flips its selected flag, and
 * selected() reports that flag to callers. Sizes go through getPx so they follow the design scale,
 * and the game resource map can override the text color.
 */
package com.landaRen.sdk.userpermission.internal.view

import android.content.Context
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.userpermission.internal.UserAgreementHandler
import com.landaRen.sdk.userpermission.internal.constants.Icon
import com.landaRen.sdk.userpermission.internal.utils.UPTools
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils

internal class SelectedUAView(context: Context, private val type: String?) : LinearLayout(context) {

    var icon: ImageView? = null

    init {
        icon = ImageView(context)
        // In design units, a 50 box with 12 padding on each side leaves 26 for the 24-unit
        // drawable.
        val layoutParams = LayoutParams(getPx(50), getPx(50))

        icon?.setPadding(getPx(12), getPx(12), getPx(12), getPx(12))
        icon?.layoutParams = layoutParams
        layoutParams.gravity = Gravity.CENTER_VERTICAL

        icon?.setImageDrawable(
                DrawableUtils.newSelectedDrawable(
                        DrawableUtils.getDrawable(
                                context,
                                getIconPath("unselected.png"),
                                getPx(24),
                                getPx(24)
                        ),
                        DrawableUtils.getDrawable(
                                context,
                                getIconPath("selected.png"),
                                getPx(24),
                                getPx(24)
                        )
                )
        )

        icon?.setOnClickListener { v -> icon?.isSelected = !(icon ?: throw NullPointerException()).isSelected }
        // Starts checked, so selected() returns true until the user taps the icon.
        icon?.isSelected = true

        addView(icon)

        val ua = UPTools.getString("user_agreement_notice")
        val name1 = UPTools.getString("user_agreement_notice_ua")
        val name2 = UPTools.getString("user_agreement_notice_privacy")


        // The notice's placeholders are filled in order with the user-agreement name, then the
        // privacy name.
        val content = String.format(ua, name1, name2)
        val textView = TextView(context)
        val textLayoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT, // 设置宽度
                LayoutParams.WRAP_CONTENT
        )

        textLayoutParams.gravity = Gravity.CENTER_VERTICAL
        textLayoutParams.setMargins(getPx(13), 0, 0, 0)
        textView.setPadding(0, getPx(8), 0, getPx(8))

        val gameResource = UserAgreementHandler.instance
                .gameResource

        // Only the presence of the key is checked here, so an entry with an empty value is still
        // passed to str2Hex.
        textView.setTextColor(
                if (gameResource.containsKey("selectUiColor"))
                    StringUtils.str2Hex(gameResource["selectUiColor"]).toInt()
                else
                    0xFFCCCCCC.toInt()
        )
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)

        textView.layoutParams = textLayoutParams
        textView.text = content

        // The link movement method lets clickable spans in the text respond to taps, and the
        // transparent highlight hides the press color.
        textView.highlightColor = resources.getColor(android.R.color.transparent)
        textView.movementMethod = LinkMovementMethod.getInstance()

        addView(textView)
    }

    fun selected(): Boolean {
        // Returns false if the icon is missing.
        return icon?.isSelected ?: false
    }

    private fun getPx(px: Int) = ScreenUtils.getDesignPx(context, px)

    abstract class TextClick : ClickableSpan() {
        // Overriding without calling super keeps the text's own color and only adds an underline.
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
        }
    }

    fun getIconPath(icon: String): String {
        return Icon.path(type, icon)
    }
}
