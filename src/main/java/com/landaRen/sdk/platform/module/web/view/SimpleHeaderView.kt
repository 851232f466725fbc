/*
 * Builds a web page header bar in code inside a RelativeLayout: a back icon on the left, a
 * centered title, and a close icon on the right. A tap on each icon runs backListener or
 * closeListener; both default to empty lambdas, so callers assign them after construction. The
 * icon touch areas are wider in landscape than in portrait. Every size passes through getPx so it
 * scales from design units. setHeader replaces the title text later.
 */
package com.landaRen.sdk.platform.module.web.view

import android.content.Context
import android.content.res.Configuration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.view.ViewUtils

/**
 * SDK Web页面顶部View
 * 外部可通过setHeader设置标题
 * 接口设置了Back Listener 和 Close Listener
 */
class SimpleHeaderView(
        context: Context,
        titleName: String
) : RelativeLayout(context) {

    /**
     * Nullable even though init always assigns it, so setHeader reaches it through a safe call.
     */
    var title: TextView? = null
    //上一页的监听器
    var backListener: () -> Unit = {}
    //关闭当前页面的监听器
    var closeListener: () -> Unit = {}

    init {
        val imageViewBack = ImageView(
                context
        )
        // Orientation is read once, in init: the back area is 82 design units wide in portrait and
        // 114 in landscape.
        val imageLayoutParamsBack = if (isScreenOriatationPortrait(context)) {
            LayoutParams(getPx(82), ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            LayoutParams(getPx(114), ViewGroup.LayoutParams.MATCH_PARENT)
        }
        imageViewBack.layoutParams = imageLayoutParamsBack
        imageViewBack.setImageDrawable(
                DrawableUtils.newClickedDrawable(
                        DrawableUtils.getDrawable(
                                context,
                                Icon.getIconPath("sdk/image/mdk/normal/web_back.png"),
                                getPx(34),
                                getPx(34)
                        ),
                        DrawableUtils.getDrawable(
                                context,
                                Icon.getIconPath("sdk/image/mdk/normal/web_back_pressed.png"),
                                getPx(34),
                                getPx(34)
                        )
                )
        )
        imageViewBack.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // The lambda reads backListener at click time, so a listener assigned after construction
        // is the one that runs.
        imageViewBack.setOnClickListener {
            backListener()
        }
        // The rule is added after the params are attached; it still applies because the view holds
        // this same params object.
        imageLayoutParamsBack.addRule(RelativeLayout.CENTER_VERTICAL)
        addView(imageViewBack)

        //header
        title = ViewUtils.createTextView(
                context,
                getPx(Text.SIZE_26),
                -0xcccccd,
                titleName
        )
        val textViewLayoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        title?.layoutParams = textViewLayoutParams
        // CENTER_IN_PARENT centers the title on the whole bar, not on the space between the two
        // icons.
        textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        addView(title)

        //close
        val imageClose = ImageView(context)
        // The close area is 92 units wide in portrait and 124 in landscape, 10 wider than the back
        // area in each case.
        val imageLayoutParamsClose = if (isScreenOriatationPortrait(context)) {
            LayoutParams(getPx(92), ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            LayoutParams(getPx(124), ViewGroup.LayoutParams.MATCH_PARENT)
        }
        imageClose.layoutParams = imageLayoutParamsClose
        imageClose.setImageDrawable(
                DrawableUtils.newClickedDrawable(
                        DrawableUtils.getDrawable(
                                context,
                                Icon.getIconPath("sdk/image/mdk/normal/web_close.png"),
                                getPx(34),
                                getPx(34)
                        ),
                        DrawableUtils.getDrawable(
                                context,
                                Icon.getIconPath("sdk/image/mdk/normal/web_close_pressed.png"),
                                getPx(34),
                                getPx(34)
                        )
                )
        )

        imageClose.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // Only the close icon needs a horizontal rule, since RelativeLayout places the back icon
        // at the left by default.
        imageLayoutParamsClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        imageLayoutParamsClose.addRule(RelativeLayout.CENTER_VERTICAL)
        imageClose.setOnClickListener {
            closeListener()
        }

        addView(imageClose)
    }

    fun setHeader(header: String) {
        title?.text = header
    }

    /**
     * Converts a design-unit value to pixels with the view's context; for example, each icon
     * drawable is requested at getPx(34) on both sides.
     */
    private fun getPx(value: Int): Int {
        return ScreenUtils.getDesignPx(context, value)
    }

    /**
     * Any orientation other than ORIENTATION_PORTRAIT, including an undefined one, takes the
     * landscape sizes.
     */
    private fun isScreenOriatationPortrait(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

}
