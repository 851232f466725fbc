/*
 * Builds a login-choice panel that stacks a SelectView showing the current account, an "enter
 * game" button and an "another account" text link in a vertical LinearLayout. getContentView casts
 * its first three extras to String, so callers must pass at least three Strings or it throws. The
 * two click handlers read the login and otherUnit fields at click time, so their setters work
 * before or after the views exist. selectView stays null until getContentView runs, so
 * changeRightIcon, setRightClickListener and update silently do nothing before then.
 */
package com.landaRen.sdk.platform.module.login.view

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SelectView
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils

class SelectLayout(context: Context, private val account: String, private val lastLoginTime: String, private val icon: String)
    : SimpleLayout(context, false, ScreenUtils.getDesignPx(context, 444F), ScreenUtils.getDesignPx(context, 530F), account, lastLoginTime, icon) {

    var selectView : SelectView? = null

    var otherUnit: () -> Unit  = {}
    var login: () -> Unit  = {}
    override fun getContentView(vararg exts: Any?): View {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                leftMargin = getPx(40)
                rightMargin = getPx(40)
                topMargin = getPx(30)
            }
        }

        // Extras are taken in the order account text, notice text, icon path, matching the
        // argument order that update passes to setContent.
        selectView = SelectView(context, exts[0] as String, exts[1] as String, exts[2] as String, Icon.getIconPath("sdk/image/mdk/normal/select_down.png"))
        // This 540 design width must stay equal to the value getSelectWidth returns.
        selectView?.layoutParams = LinearLayout.LayoutParams(getPx(540), ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
        root.addView(selectView)

        val enterGame = MainStyleButton(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                getPx(540),
                ScreenUtils.getDesignPx(context, 78F)
            ).apply {
                topMargin = getPx(40)
                gravity = Gravity.CENTER_HORIZONTAL
            }
            // The lambda calls whatever login holds when tapped, not when built; the default is a
            // no-op.
            setOnClickListener {
                login.invoke()
            }
            setText(MDKTools.getString("enter_game"))
        }
        root.addView(enterGame)

        val other = TextView(context).apply {
            setPadding(getPx(20), getPx(20), getPx(20), getPx(20))

            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, getPx(20), 0, 0)
                gravity = Gravity.CENTER_HORIZONTAL
            }

            text = MDKTools.getString("another_account")
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
            setTextColor(0xff00c3ff.toInt())
            setOnClickListener {
                otherUnit.invoke()
            }
        }

        // Resources are looked up by this class's name; a non-empty otherLoginColor overrides the
        // 0xff00c3ff default set above.
        val currentGameResource = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        // 更换“使用其他账号登陆”颜色
        if(!TextUtils.isEmpty(currentGameResource["otherLoginColor"])) {
            other.setTextColor(StringUtils.str2Hex(currentGameResource["otherLoginColor"]).toInt())
        }

        root.addView(other)
        return root
    }

    fun changeRightIcon(icon: String) {
        selectView?.changeRightIcon(icon)
    }

    /**
     * Replaces any click listener on selectView and forwards the clicked view; has no effect if
     * called before getContentView.
     */
    fun setRightClickListener(listener: (view: View) -> Unit) {
        selectView?.setOnClickListener {
            listener.invoke(it)
        }
    }

    fun setOtherLoginListener(listener: () -> Unit) {
        otherUnit  = listener
    }

    fun setLoginListener(listener: () -> Unit) {
        login  = listener
    }

    /**
     * Mirrors the selectView width so callers can size anchored views to the same 540 design
     * pixels.
     */
    fun getSelectWidth(): Int {
        return getPx(540)
    }


    /**
     * A null account sets all three SelectView fields to empty strings.
     */
    fun update(account: Account?) {
        selectView?.setContent(account?.getTipsAccount(true) ?: "", account?.getLoginNotice() ?: "", account?.getIcon() ?: "")
    }

}
