/*
 * Builds a header bar with a back button on the left, a title centred across the bar and a close
 * button on the right, all created once in the init block. Every size goes through getPx, so the
 * values in the code are design units, not raw pixels. The button widths are picked from the
 * orientation at construction time. Clicks call backListener and closeListener, which callers can
 * assign at any time, and setHeader replaces the title text later.
 */
package com.torvinor.module.notice.view

import android.content.Context
import android.content.res.Configuration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.module.notice.constants.Icon
import com.torvinor.support.base.Text
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.view.ViewUtils

class SimpleHeaderView(context: Context, titleName: String) : RelativeLayout(context) {
    /**
     * Nullable, but init always assigns it; setHeader writes through it, so the title can change
     * after construction.
     */
    var title: TextView? = null

    /////////////////////////////////////////////////////////////
    ////////////////// properties
    /////////////////////////////////////////////////////////////
    var backListener: (() -> Unit) = {}
    /**
     * Both listeners start as no-ops, and the click handlers read the property on every click, so
     * a callback assigned after construction still takes effect.
     */
    var closeListener: (() -> Unit) = {}

    /////////////////////////////////////////////////////////////
    ////////////////// init
    /////////////////////////////////////////////////////////////
    init {
        val ibBack = ImageView(context)
        val ibBackParam: LayoutParams

        // Orientation is read only here, once: portrait gives 82 design units and anything else
        // gives 114. Nothing in this class resizes the button if the device rotates later.
        ibBackParam = if (isScreenOriatationPortrait(context)) {
            LayoutParams(getPx(82), ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            LayoutParams(getPx(114), ViewGroup.LayoutParams.MATCH_PARENT)
        }

        ibBack.layoutParams = ibBackParam
        // Normal and pressed icons, each scaled to 34 by 34 design units, are combined into one
        // drawable that switches on the press state.
        ibBack.setImageDrawable(DrawableUtils.newClickedDrawable(
            DrawableUtils.getDrawable(context, Icon.getIconPath("web_back.png"), getPx(34), getPx(34)),
            DrawableUtils.getDrawable(context, Icon.getIconPath("web_back_pressed.png"), getPx(34), getPx(34))
        ))

        ibBack.scaleType = ScaleType.CENTER_INSIDE
        ibBack.setOnClickListener {
            backListener()
        }
        // The rule is added to the params object already set on the view, so it still applies at
        // layout. With no horizontal rule, the button sits at the left edge.
        ibBackParam.addRule(CENTER_VERTICAL)
        addView(ibBack)

        /////////////////////////////////////////////////////////////
        ////////////////// title
        /////////////////////////////////////////////////////////////
        title = ViewUtils.createTextView(
            context, getPx(Text.SIZE_24), -0xcccccd,
            titleName
        )
        val textParam = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        title?.layoutParams = textParam
        // The title is centred in the whole bar, not in the gap between the two buttons, so the
        // two button widths do not shift it.
        textParam.addRule(CENTER_IN_PARENT)
        addView(title)

        /////////////////////////////////////////////////////////////
        ////////////////// close icon
        /////////////////////////////////////////////////////////////
        val ibClose = ImageView(context)

        // Same orientation choice as the back button, but wider: 92 design units in portrait and
        // 124 otherwise.
        val ibCloseParam = if (isScreenOriatationPortrait(context)) {
            LayoutParams(getPx(92), ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            LayoutParams(getPx(124), ViewGroup.LayoutParams.MATCH_PARENT)
        }

        ibClose.layoutParams = ibCloseParam
        ibClose.setImageDrawable(
            DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(context, Icon.getIconPath("web_close.png"), getPx(34), getPx(34)),
            DrawableUtils.getDrawable(context, Icon.getIconPath("web_close_pressed.png"), getPx(34), getPx(34))
            )
        )
        ibClose.scaleType = ScaleType.CENTER_INSIDE
        ibCloseParam.addRule(ALIGN_PARENT_RIGHT)
        ibCloseParam.addRule(CENTER_VERTICAL)
        ibClose.setOnClickListener {
            closeListener()
        }
        addView(ibClose)
    }

    /**
     * Turns a design-unit value into the value ScreenUtils gives for this view's context. Every
     * width and icon size in init goes through here.
     */
    private fun getPx(px: Int):Int {
        return ScreenUtils.getDesignPx(this.context, px)
    }

    private fun isScreenOriatationPortrait(context: Context): Boolean {
        // Only ORIENTATION_PORTRAIT returns true, so landscape, square and undefined
        // configurations all take the wider, non-portrait widths.
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /////////////////////////////////////////////////////////////
    ////////////////// buz logic
    /////////////////////////////////////////////////////////////
    fun setHeader(header: String) {
        title?.text = header
    }
}
