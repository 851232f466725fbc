/*
 * Builds the user-agreement dialog panel: a centred white vertical LinearLayout whose first size
 * is estimated from the screen and then corrected from its measured size. The constructor picks a
 * portrait or landscape BaseUACreater from the screen shape, but the creator is only initialised
 * inside a posted callback. That callback runs once the panel is laid out, fixes the panel's
 * aspect ratio, sets its background and padding, adds the child views, calls addViewFinish and
 * applies the language font. Action listeners and detach events are passed on to the same creator.
 */
package com.landaRen.sdk.userpermission.internal.view

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.torvinor.support.base.getFontParentPath
import com.landaRen.sdk.userpermission.internal.UserAgreementHandler
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.Tools

class UserAgreementLayout(
    context: Context,
    private val userPermission: String?,
    private val privacy: String?,
    private val type: String?,
    private val isUpdate: Boolean = false,
    private val onlyAccept: Boolean = false,
    private val isUAFirst: Boolean = true
) :
    RelativeLayout(context) {
    /**
     * Panel size in pixels. The init block sets a first estimate, and the posted callback in
     * createView replaces it with the measured value before the creator is initialised.
     */
    var height: Float
    var width: Float
    private lateinit var creater: BaseUACreater

    init {
        val screenWidth: Int = ScreenUtils.getScreenWidth(context)
        val screenHeight: Int = ScreenUtils.getScreenHeight(context)
        // Landscape example on 1920x1080: height = 0.896*1080 = 967.68 and width = 1.592*967.68 ≈
        // 1540.6. Portrait example on 1080x1920: width = 0.947*1080 = 1022.76 and height =
        // 1.5*1022.76 = 1534.14.
        if (!isPortrait()) {
            height = 0.896f * screenHeight
            width = 1.592f * height
        } else {
            width = 0.947f * screenWidth
            height = width * 1.5f
        }
        // createView must run after width and height are set, because the panel's LayoutParams are
        // built from them.
        createView()
    }

    private fun createView() {
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        setLayoutParams(layoutParams)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val params = LayoutParams(width.toInt(), height.toInt())
        params.addRule(CENTER_IN_PARENT)
        layout.layoutParams = params
        layout.setBackgroundColor(Color.WHITE)
        addView(layout)

        // The creator is assigned here, not in the post callback, so setActionListener and
        // onDetachedFromWindow can use it right after construction, even before init has run.
        if (isPortrait()) {
            creater = UAPortraitCreater()
            layout.post {
                // Take the measured size once laid out, keeping the portrait aspect ratio
                if (layout.width * 1.5f > 0f) height = layout.width * 1.5f
                // If the layout is not yet measured (width 0), the screen-based estimate is kept.
                if (layout.width.toFloat() > 0f) width = layout.width.toFloat()
                creater.init(width, height, type, privacy, userPermission, isUpdate, onlyAccept, isUAFirst)
                // In portrait only the height is forced, so the measured width plus height = 1.5 ×
                // width holds the ratio.
                layout.layoutParams.height = height.toInt()
                layout.requestLayout()
                layout.setBackgroundDrawable(creater.getDrawable(
                        DrawableUtils.getDrawable(context, creater.getIconPath("bg.png")),
                        DrawableUtils.getNineDrawable(context, creater.getIconPath("bg.9.png"))
                ))
                val padding = creater.getWidthPx(40).toInt()
                layout.setPadding(padding, creater.getWidthPx(22).toInt(), padding, creater.getWidthPx(16).toInt())
                // Children are created only after creater.init, since the creator's pixel sizes
                // come from the width and height passed to it.
                createSubView(layout)
                creater.addViewFinish(context)
                setFont()
            }
        } else {
            creater = UALandscapeCreater()

            layout.post {
                // Take the measured size once laid out, keeping the landscape aspect ratio
                if (layout.height.toFloat() > 0f) height = layout.height.toFloat()
                // In landscape the measured height is kept and width = 1.592 × height; only the
                // width is written back.
                if (layout.height * 1.592f > 0f) width = layout.height * 1.592f
                creater.init(width, height, type, privacy, userPermission, isUpdate, onlyAccept, isUAFirst)
                layout.layoutParams.width = width.toInt()
                layout.requestLayout()
                layout.setBackgroundDrawable(creater.getDrawable(
                        DrawableUtils.getDrawable(context, creater.getIconPath("bg.png")),
                        DrawableUtils.getNineDrawable(context, creater.getIconPath("bg.9.png"))
                ))
                val padding = creater.getWidthPx(40).toInt()
                layout.setPadding(padding, creater.getWidthPx(23).toInt(), padding, 0)

                createSubView(layout)
                creater.addViewFinish(context)
                setFont()
            }
        }
    }

    /**
     * Children stack vertically in this order: logo, content, bottom, agreement view.
     */
    private fun createSubView(linearLayout: LinearLayout) {
        linearLayout.addView(creater.createLogo(context))
        linearLayout.addView(creater.createShowContent(context))
        linearLayout.addView(creater.createBottom(context))
        linearLayout.addView(creater.createAgreementView(context))
    }

    /**
     * The listener goes straight to the creator and may be set before the posted callback has
     * built the children.
     */
    internal fun setActionListener(actionListener: BaseUACreater.ActionListener) {
        creater.setActionListener(actionListener)
    }

    /**
     * 是否是竖屏
     */
    fun isPortrait(): Boolean {
        val screenWidth: Int = ScreenUtils.getScreenWidth(context)
        val screenHeight: Int = ScreenUtils.getScreenHeight(context)
        // A square screen counts as portrait because the comparison uses >=.
        return screenHeight >= screenWidth
    }

    /**
     * The font file path is the font parent path, then the current handler language, then ".ttf".
     * Any exception, such as a missing font file, is only logged, and the default typeface stays.
     */
    private fun setFont() {
        try {
            Tools.applyFont(
                this,
                getFontParentPath(context) + UserAgreementHandler.instance.language + ".ttf",
                Tools.createTypeface(
                    context,
                    getFontParentPath(context) + UserAgreementHandler.instance.language + ".ttf"
                ),
                listOf(10)
            )
        } catch (ex: Exception) {
            LogUtils.d(ex.message)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Forwards detachment so the creator can react when the dialog leaves the window.
        creater.onDetachedFromWindow()
    }
}
