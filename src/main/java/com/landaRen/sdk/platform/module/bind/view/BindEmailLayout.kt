/*
 * Builds the form for binding an email address to an account, with one of three layouts chosen by
 * a type code: an email-entry step, a single-password step and a double-password step.
 * getContentView gets the login flag and the type through its extras. It stacks a notice text, an
 * optional captcha field, one input field, a main button and, in one case, a forgot-password link
 * in a vertical column. Colors come from the current game's resource map, keyed by this class
 * name, with built-in fallbacks. The host adds behavior afterwards through the listener setters
 * and the Action callback, and calls startTiming once a captcha has been sent.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools

class BindEmailLayout constructor(
    context: Context,
    typeParams: Int,
    isLogin: Boolean = true,
    smallHeight: Boolean = true
) : SimpleLayout(context, false, true, ViewGroup.LayoutParams.WRAP_CONTENT, isLogin, typeParams) {

    /**
     * Type codes read from exts[1]. They pick the input mode, the hint, the button label and
     * whether getContentView returns early.
     */
    companion object {
        const val TYPE_EMAIL = 1                // 绑定邮箱
        const val TYPE_EMAIL_SINGLE_PASSWORD = 2  // 邮箱单次验证密码
        const val TYPE_EMAIL_DOUBLE_PASSWORD = 3  // 邮箱两次验证密码
    }

    var tvNotice: TextView? = null
    var type = -1
    var btMainStyle: MainStyleButton? = null
    var emailInput: InputLayout? = null
    /**
     * Created only for the single-password type, when email captcha is enabled and the user is not
     * logging in. Otherwise it stays null, and the focus and countdown calls in startTiming do
     * nothing.
     */
    var sendCaptchaInput: InputLayout? = null
    /**
     * Forgot-password link. It exists only when getContentView reaches its end with isLogin true,
     * which happens for the single-password type or a type code outside the three constants.
     */
    var tvBind: TextView? = null
    /**
     * Callback set by the host. While it is null, captcha clicks and input-finish events are
     * ignored.
     */
    var action: Action? = null

    // exts: [0] = isLogin, [1] = layout type
    override fun getContentView(vararg exts: Any?): View {
        // Stored in the field first so that other methods can read the chosen type later.
        type = exts[1] as Int
        val mainLayout = LinearLayout(getContext())
        mainLayout.orientation = LinearLayout.VERTICAL
        val params1 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params1.leftMargin = getPx(40)
        params1.rightMargin = getPx(40)
        params1.topMargin = getPx(10)
        params1.bottomMargin = getPx(40)
        mainLayout.layoutParams = params1

        tvNotice = TextView(getContext())
        val paramsNotice = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        tvNotice!!.layoutParams = paramsNotice
        // Per-game overrides keyed by this class's name. Each color key is optional, and a missing
        // or empty value keeps the default.
        val resourceMap = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        var noticeColor: Int = -0x99999a
        if (!TextUtils.isEmpty(resourceMap["noticeColor"])) {
            noticeColor = StringUtils.str2Hex(resourceMap["noticeColor"]).toInt()
        }
        tvNotice!!.setTextColor(noticeColor)
        tvNotice!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
        mainLayout.addView(tvNotice)

        val isLogin = (exts[0] as Boolean)

        // The captcha row appears above the password field only when registering rather than
        // logging in, and only with email captcha switched on in the init config.
        if (type == TYPE_EMAIL_SINGLE_PASSWORD) {
            if (SdkConfig.getInstance().initConfig.enableEmailCaptcha && !isLogin) {
                // The layoutParams cast assumes InputLayout supplies LinearLayout params; any
                // other params type makes this line throw.
                sendCaptchaInput = InputLayout(getContext(), 2, MDKTools.getString("captcha_mail_empty"))
                (sendCaptchaInput?.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(20)
                mainLayout.addView(sendCaptchaInput)
                sendCaptchaInput?.tvCode?.setTextColor(-0xff3c01)
                val resourceMap = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
                if (!TextUtils.isEmpty(resourceMap["codeShowColor"])) {
                    sendCaptchaInput?.tvCode?.setTextColor(StringUtils.str2Hex(resourceMap["codeShowColor"]).toInt())
                }
                sendCaptchaInput?.tvCode?.isClickable = true
                sendCaptchaInput?.setCodeClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        action?.sendCode()
                    }
                })
            }
        }

        // The hint defaults to the email prompt. The single-password type swaps it for the
        // password prompt and a 15-character limit, while other types keep an email keyboard
        // capped at 50 characters.
        var hint = MDKTools.getString("input_mi_email")
        if (type == TYPE_EMAIL_SINGLE_PASSWORD) {
            hint = MDKTools.getString("input_password")
        }
        if (type == TYPE_EMAIL_SINGLE_PASSWORD) {
            // The mode argument passed to InputLayout differs between registration and login.
            emailInput = if (!isLogin) {
                InputLayout(getContext(), 4, hint)
            } else {
                InputLayout(getContext(), 0, hint)
            }

            emailInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            try {
                Tools.createTypeface(getContext(), SdkConfig.getInstance().getFontsPath())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // In registration mode the password is shown as visible text; in login mode it stays
            // masked.
            if (!isLogin) {
                emailInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            }
            emailInput?.setMaxLength(15)
        } else {
            emailInput = InputLayout(getContext(), 0, hint)
            emailInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            emailInput?.setMaxLength(50)
        }

        // Runs on the keyboard's editor action and passes the current text to Action.inputFinish.
        // Returning false leaves the default IME handling in place.
        emailInput?.setFinishInputListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                action?.inputFinish(emailInput!!.getText())
                return false
            }
        })

        (emailInput?.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(32)
        mainLayout.addView(emailInput)

        btMainStyle = MainStyleButton(getContext())
        val params2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(getContext(), 78f))
        params2.topMargin = getPx(40)
        btMainStyle?.layoutParams = params2
        mainLayout.addView(btMainStyle)

        // TYPE_EMAIL and TYPE_EMAIL_DOUBLE_PASSWORD return inside this block. For example, type 2
        // with isLogin true gets the bind label plus the link below, while type 2 with isLogin
        // false gets register_bind and no link.
        when (type) {
            TYPE_EMAIL -> {
                // Only the email-entry step takes its notice from BindManager. The other types
                // leave the notice empty until setNoticeText is called.
                tvNotice!!.text = MDKTools.getString(BindManager.instance.getNotice())
                btMainStyle?.setText(MDKTools.getString("next"))
                return mainLayout
            }
            TYPE_EMAIL_SINGLE_PASSWORD -> {
                if (isLogin) {
                    btMainStyle?.setText(MDKTools.getString("bind"))
                } else {
                    btMainStyle?.setText(MDKTools.getString("register_bind"))
                }
            }
            TYPE_EMAIL_DOUBLE_PASSWORD -> {
                btMainStyle?.setText(MDKTools.getString("bind"))
                return mainLayout
            }
        }

        if (isLogin) {
            tvBind = TextView(getContext())
            val bindParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            val padding = getPx(20)
            tvBind?.setPadding(padding, padding, padding, padding)
            bindParams.topMargin = getPx(15)
            bindParams.gravity = Gravity.CENTER
            tvBind?.layoutParams = bindParams
            tvBind?.gravity = Gravity.CENTER
            tvBind?.text = MDKTools.getString("forget_pwd")
            tvBind?.setTextColor(-0xff3c01)
            tvBind?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
            mainLayout.addView(tvBind)
        }
        // bottomColor only recolors the link. When tvBind was not created, this call does nothing.
        if (!TextUtils.isEmpty(resourceMap["bottomColor"])) {
            tvBind?.setTextColor(StringUtils.str2Hex(resourceMap["bottomColor"]).toInt())
        }
        return mainLayout
    }

    /**
     * Both setters act on views built by getContentView. If the target view does not exist, the
     * listener is silently dropped.
     */
    fun setMainStyleListener(listener: View.OnClickListener) {
        btMainStyle?.setOnClickListener(listener)
    }

    fun setFindPwdListener(listener: View.OnClickListener) {
        tvBind?.setOnClickListener(listener)
    }

    /**
     * Empty text is ignored, so the previous notice stays. The text is set now and re-split after
     * the next layout pass, when the TextView has a measured width. The listener removes itself
     * first, so the split runs once per call.
     */
    fun setNoticeText(text: String, changeHeight: Boolean = false) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        tvNotice?.text = text
        tvNotice?.viewTreeObserver
            ?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    tvNotice?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    tvNotice?.text = StringUtils.autoSplitText(tvNotice)
                }
            })
    }

    /**
     * Starts the captcha countdown. Either color stays 0 when the map lacks codeShowColor or
     * codeTimeColor. InputLayout.startTiming receives the time text color first and the code color
     * second. The resource map must be non-null and the context must be an Activity, or this
     * method throws.
     */
    fun startTiming() {
        sendCaptchaInput?.requestFocus()
        val resourceMap = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        var timingColor = 0
        if (resourceMap!!.containsKey("codeShowColor")) {
            timingColor = StringUtils.str2Hex(resourceMap["codeShowColor"]).toInt()
        }
        var timingTextColor = 0
        if (resourceMap!!.containsKey("codeTimeColor")) {
            timingTextColor = StringUtils.str2Hex(resourceMap["codeTimeColor"]).toInt()
        }
        sendCaptchaInput?.startTiming(timingTextColor, timingColor)
        Tools.hideKeyboard(getContext() as Activity)
    }

    /**
     * Implemented by the host to react to the captcha code link (sendCode) and to the keyboard
     * finish action on the main input (inputFinish).
     */
    interface Action {
        fun sendCode()
        fun inputFinish(text: String?)
    }
}
