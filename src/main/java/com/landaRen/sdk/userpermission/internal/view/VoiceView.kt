/*
 * Builds a dismissible notice banner: a speaker icon on the left, the "update_notice" text and a
 * close icon on the right, laid out in a RelativeLayout. All sizes are scaled through the parent
 * creator's getWidthPx, and its background and icons come from the creator's icon paths.
 * Background and text colours are read from the handler's gameResource map and fall back to fixed
 * constants. Tapping the close icon hides the whole banner.
 */
package com.landaRen.sdk.userpermission.internal.view

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.landaRen.sdk.userpermission.internal.UserAgreementHandler
import com.landaRen.sdk.userpermission.internal.utils.UPTools
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
internal class VoiceView(
    context: Context,
    type: String?,
    parent: BaseUACreater
) : RelativeLayout(context) {

    init {
        // Right padding is smaller than the other sides (11 against 19 scaled units), which leaves
        // room for the close icon's own 40-wide box.
        val padding: Int = parent.getWidthPx(19).toInt()
        setPadding(
            padding,
            padding,
            parent.getWidthPx(11).toInt(),
            padding
        )
        val res: Map<String, String?> = UserAgreementHandler.instance.gameResource
        // An empty or missing "voiceBgColor" entry uses the built-in constant. Otherwise the
        // string is converted with StringUtils.str2Hex and narrowed to an Int colour.
        val bg: Int = if(!TextUtils.isEmpty(res["voiceBgColor"])) StringUtils.str2Hex(res["voiceBgColor"]).toInt() else 0x14149EFF

        // The image notice_bg.png is offered alongside a square-cornered colour fill, and the
        // creator's getDrawable picks between them.
        setBackgroundDrawable(parent.getDrawable(DrawableUtils.getDrawable(context, parent.getIconPath("notice_bg.png")),
                RoundCorner(bg, 0)))

        val voice: ImageView = ImageView(context)
        val voiceParams = LayoutParams(
                parent.getWidthPx(24).toInt(),
                parent.getWidthPx(24).toInt())
        voiceParams.addRule(CENTER_VERTICAL)
        voice.layoutParams = voiceParams
        voice.setImageDrawable(DrawableUtils.getDrawable(context, parent.getIconPath("voice.png"),
                parent.getWidthPx(24),
                parent.getWidthPx(24)))
        addView(voice)

        val textView: TextView = TextView(context)
        textView.text = UPTools.getString("update_notice")
        // Same rule as the background: "voiceTextColor" overrides the default text colour only
        // when it is non-empty.
        val color = if(!TextUtils.isEmpty(res["voiceTextColor"])) StringUtils.str2Hex(res["voiceTextColor"]).toInt() else 0xFF24A4EF.toInt()
        textView.setTextColor(color)
        val textParams= LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        textParams.addRule(CENTER_VERTICAL)
        // A left margin of 40 scaled units clears the 24-unit speaker icon, which sits at the left
        // edge.
        textParams.setMargins(parent.getWidthPx(40).toInt(),0,0,0)
        textView.layoutParams = textParams
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getWidthPx(20))
        addView(textView)

        val close: ImageView = ImageView(context)
        val closeParams = LayoutParams(
                parent.getWidthPx(40).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT )
        closeParams.addRule(ALIGN_PARENT_RIGHT)
        closeParams.addRule(CENTER_VERTICAL)
        close.setImageDrawable(DrawableUtils.getDrawable(context, parent.getIconPath("delete.png"),
                parent.getWidthPx(24),
                parent.getWidthPx(24)))
        close.scaleType = ImageView.ScaleType.CENTER_INSIDE
        close.layoutParams= closeParams
        // Setting GONE hides the banner and frees its space in the parent, but it stays attached
        // and nothing else is notified.
        close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                visibility = GONE
            }
        })
        addView(close)
    }
}
