/*
 * Builds the parts of the agreement panel for a portrait screen, scaling every size from a
 * 710-unit design width to the panel's real width through getWidthPx. createShowContent fills the
 * fields permission, privacy and show. createAgreementView sets selectedUaView, which the accept
 * button reads, so that view must exist before the button is clicked. The landscape creater reuses
 * all of this and changes only the design width.
 */
package com.landaRen.sdk.userpermission.internal.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.userpermission.internal.constants.Color
import com.landaRen.sdk.userpermission.internal.constants.Icon
import com.landaRen.sdk.userpermission.internal.constants.S
import com.landaRen.sdk.userpermission.internal.utils.UPTools
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils

/**
 * The agreement panel on a portrait screen, drawn on a 710-unit design width: the logo, the user
 * agreement and privacy tabs over one page (with the update banner after a major update), the
 * buttons and the tick box.
 */
internal open class UAPortraitCreater : BaseUACreater() {

    protected open val designWidth = 710f

    /**
     * With a width of 1420 pixels, getWidthPx(60) gives 60 × 1420 / 710 = 120. The landscape
     * subclass divides by 1070 instead, so the same design value comes out smaller at equal width.
     */
    override fun getWidthPx(px: Int): Float = px * width / designWidth

    override fun createLogo(context: Context): View {
        val logo = ImageView(context)
        logo.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, getWidthPx(60).toInt())
        logo.scaleType = ImageView.ScaleType.FIT_CENTER
        logo.setImageDrawable(DrawableUtils.getDrawable(context, getIconPath(Icon.LOGO)))
        return logo
    }

    override fun createShowContent(context: Context): View {
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        // Height 0 with weight 1 gives the content whatever height the panel's other children
        // leave.
        content.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f).apply {
            topMargin = getWidthPx(20).toInt()
        }
        content.setBackgroundDrawable(
            getDrawable(
                DrawableUtils.getNineDrawable(context, getIconPath(Icon.CONTENT_9_BG)),
                RoundCorner(Color.WHITE_F9F9F9, getWidthPx(8).toInt())
            )
        )
        val tabs = LinearLayout(context)
        permission = createTab(context, S.USER_AGREEMENT)
        val privacy = createTab(context, S.PRIVACY)
        this.privacy = privacy
        // Each tab passes itself first and the other tab second, so changeState learns which of
        // the two was clicked.
        permission.setOnClickListener { changeState(context, permission, privacy) }
        privacy.setOnClickListener { changeState(context, privacy, permission) }
        tabs.addView(permission)
        tabs.addView(privacy)
        content.addView(tabs)
        // Only when isUpdate holds does a VoiceView sit between the tabs and the web view.
        if (isUpdate) {
            content.addView(VoiceView(context, type, this))
        }
        show = getWebView(context)
        content.addView(show)
        return content
    }

    private fun createTab(context: Context, key: String): TextView {
        val tab = TextView(context)
        tab.layoutParams = LinearLayout.LayoutParams(0, getWidthPx(70).toInt(), 1f)
        tab.gravity = Gravity.CENTER
        tab.text = UPTools.getString(key)
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidthPx(28))
        return tab
    }

    override fun createBottom(context: Context): View {
        val bottom = LinearLayout(context)
        bottom.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, getWidthPx(80).toInt()).apply {
            topMargin = getWidthPx(24).toInt()
        }
        // With onlyAccept there is no refuse button, and the single button reads ENSURE instead of
        // AGREE.
        if (!onlyAccept) {
            bottom.addView(createButton(context, S.REFUSE, Icon.BTN_FRAME, Color.BLUE_00C3FF) {
                listener?.onRefuse()
            })
        }
        bottom.addView(createButton(context, if (onlyAccept) S.ENSURE else S.AGREE, Icon.BTN, Color.WHITE) {
            // Accepting needs the tick box selected; otherwise showDisagreementToast runs and the
            // listener is not called.
            if (selectedUaView.selected()) {
                listener?.onAccept()
            } else {
                showDisagreementToast(context)
            }
        })
        return bottom
    }

    private fun createButton(context: Context, key: String, background: String, textColor: Int, onClick: () -> Unit): Button {
        val button = Button(context)
        // Clearing the state list animator removes the platform's press elevation, so the pressed
        // nine-patch is the only press feedback.
        button.stateListAnimator = null
        // Width 0 with weight 1 splits the row evenly between one or two buttons, each with 10
        // design units of side margin.
        button.layoutParams = LinearLayout.LayoutParams(0, MATCH_PARENT, 1f).apply {
            leftMargin = getWidthPx(10).toInt()
            rightMargin = getWidthPx(10).toInt()
        }
        button.text = UPTools.getString(key)
        button.setTextColor(textColor)
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidthPx(28))
        button.setBackgroundDrawable(
            DrawableUtils.newSelector(
                DrawableUtils.getNineDrawable(context, getIconPath(background)),
                DrawableUtils.getNineDrawable(context, getIconPath(Icon.BTN_PRESSED))
            )
        )
        button.setOnClickListener { onClick() }
        return button
    }

    override fun createAgreementView(context: Context): View {
        selectedUaView = SelectedUAView(context, type)
        selectedUaView.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin = getWidthPx(12).toInt()
        }
        return selectedUaView
    }
}
