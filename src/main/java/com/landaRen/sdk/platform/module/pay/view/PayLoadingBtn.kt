/*
 * Stacks a full-size main button and a centred 40-pixel loading icon in one frame, and switches
 * between two states. showPay shows the go_pay text and hides the icon, while showLoading blanks
 * the text and spins the icon. The button starts in the pay state.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils

/**
 * The cashier's pay button: "go_pay", or a turning loading icon that takes no taps while an order
 * is being made and paid.
 */
class PayLoadingBtn(context: Context) : FrameLayout(context) {
    private val button = MainStyleButton(context)
    private val loading = ImageView(context)
    /**
     * The icon turns around its own centre. With 500 ms per turn, a linear interpolator and
     * infinite repeats, it spins evenly until the animation is cleared.
     */
    private val turn = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

    init {
        addView(button, LayoutParams(-1, -1))
        val size = ScreenUtils.getDesignPx(context, 40)
        loading.setImageDrawable(DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/pay_btn_loading.png"), size, size))
        addView(loading, LayoutParams(size, size, Gravity.CENTER))
        turn.duration = 500
        turn.interpolator = LinearInterpolator()
        turn.repeatCount = Animation.INFINITE
        showPay()
    }

    fun showLoading() {
        isClickable = false
        button.text = ""
        loading.visibility = VISIBLE
        loading.startAnimation(turn)
    }

    fun showPay() {
        isClickable = true
        // The animation is cleared before the icon is hidden, because with infinite repeats it
        // never ends by itself.
        loading.clearAnimation()
        loading.visibility = GONE
        button.text = MDKTools.getString("go_pay")
    }
}
