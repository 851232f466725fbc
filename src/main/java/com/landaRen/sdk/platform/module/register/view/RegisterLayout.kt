/*
 * Builds a sign-up form in one of two modes chosen by isEmail: phone number plus captcha code, or
 * email plus password. getContentView stacks the first input, second input, agreement view, main
 * button and mode-switch link in a vertical LinearLayout. User intent leaves through the Action
 * callback: login gets both input texts, getCaptcha gets the phone text, and otherWay comes from
 * the switch link. Every login path runs only while userAgreement.selected() is true. Color
 * overrides come from resource, which is loaded inside getContentView, so startTiming and the
 * phone text listener rely on getContentView having run first.
 */
package com.landaRen.sdk.platform.module.register.view

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.common.view.UserAgreementView
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.ToastUtils
import com.landaRen.support.utils.Tools

/**
 * isEmail is also spread into SimpleLayout's vararg, and getContentView reads its mode from
 * exts[0] rather than from this property.
 */
class RegisterLayout(context: Context, private val isEmail: Boolean = false) : SimpleLayout(context, false, true, *arrayOf(isEmail)) {
    /**
     * Every call site uses ?., so while this is null, clicks and editor actions do nothing.
     */
    var action: Action? = null
    private var mFirstInput: InputLayout? = null
    /**
     * Both inputs are assigned only by the create methods below, and each input's listeners read
     * the other input through these fields.
     */
    private var mSecondInput: InputLayout? = null
    lateinit var userAgreement: UserAgreementView
    /**
     * Assigned partway through getContentView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var resource:Map<String,String>

    override fun getContentView(vararg exts: Any?): View {
        // The first extra must be a Boolean, or this cast throws ClassCastException.
        val isEmail = exts[0]as Boolean

        val mainContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT).apply {
                topMargin = ScreenUtils.getDesignPx(context, 10F)
                rightMargin = ScreenUtils.getDesignPx(context, 40F)
                leftMargin = ScreenUtils.getDesignPx(context, 40F)
            }
        }
        // 创建和添加输入控件
        mainContainer.addView(createFirstInput(isEmail))
        // The second input's listeners dereference mFirstInput with !!, so the first input has to
        // be created before them.
        mainContainer.addView(createSecondInput(isEmail))
        //用户协议
        userAgreement = UserAgreementView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            action = (object : UserAgreementView.Action {
                override fun userAgreement() {
                    WebManager.getInstance().load(MdkDomain.userAgreement)
                }

                override fun privacy() {
                    WebManager.getInstance().load(MdkDomain.privacyAgreement)
                }
            })
            (layoutParams as LinearLayout.LayoutParams).setMargins(
                0,
                getPx(13),
                0,
                0
            )
        }
        // The agreement view is added between the inputs and the button, and its selected() state
        // gates every login call in this class.
        mainContainer.addView(userAgreement)

        // Main submit button, 78 design px tall, full width.
        MainStyleButton(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT 
                , getPx(78)
            ).apply {
                topMargin = ScreenUtils.getDesignPx(context, 27F)
            }

            setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?) {
                    // Login goes ahead only when the agreement box is ticked. Otherwise the
                    // user-agreement toast is shown and no action is called.
                    if(userAgreement.selected()){
                        action?.login(mFirstInput?.text, mSecondInput?.text)
                    }else{
                        ToastUtils.show(context.applicationContext, MDKTools.getString("read_user_agreement_first"))
                    }
                }
            })
            // With email captcha enabled, the label reads "next" instead of "register_login", but
            // the click still calls action.login; what follows is up to the Action.
            if (isEmail) {
                if (SdkConfig.getInstance().initConfig.enableEmailCaptcha) {
                    setText(MDKTools.getString("next"))
                } else {
                    setText(MDKTools.getString("register_login"))
                }
            } else {
                setText(MDKTools.getString("register_login"))
            }
        }.also {
            mainContainer.addView(it)
        }

        // 切换按钮
        TextView(context).apply {
            setOnClickListener(object: View.OnClickListener{
                override fun onClick(p0: View?) {
                    action?.otherWay()
                }
            })
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
                .apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    setMargins(0, getPx(30), 0, 0)
                }

            setPadding(getPx(10), getPx(10), getPx(10), getPx(10))
            // The link always names the mode other than the current one.
            if (isEmail.not()) {
                setText(MDKTools.getString("register_email"))
            } else {
                setText(MDKTools.getString("register_phone"))
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())

            // Per-game color overrides, looked up by this class's name; missing or empty keys fall
            // back to the hard-coded defaults.
            resource = SdkConfig.getInstance().getCurrentGameResource(this@RegisterLayout.javaClass.name)

            setTextColor(0xFF00C3FF.toInt())
            // A configured bottomColor replaces the default color set just above.
            if(!resource["bottomColor"].isNullOrEmpty())
                setTextColor(StringUtils.str2Hex(resource["bottomColor"]).toInt())

        }.also {
            mainContainer.addView(it)
        }
        return mainContainer
    }

    private fun createFirstInput(isEmail: Boolean):InputLayout {
        // Phone mode: after 11 characters, the first input drives whether the captcha button is
        // active.
        if (isEmail.not()) {
            mFirstInput = InputLayout(context,
                1,
                MDKTools.getString("input_phone_number_bind"),
                6
            )
                .apply {
                // When 11 characters are typed and no countdown is running, a captcha is
                // requested. A null second input also counts as not running. Both paths return
                // false, so the editor action is not consumed.
                setFinishInputListener(TextView.OnEditorActionListener { v, _, _ ->
                    if (v.text.length == 11 && mSecondInput?.isOnTime() != true) {
                        // 获取验证码
                        action?.getCaptcha(mFirstInput?.text)
                        return@OnEditorActionListener false
                    }
                    return@OnEditorActionListener false
                })
            }
            setInputFilter(mFirstInput,object:SimpleLayout.InputListener{
                override fun onTextChanged(inputText: String) {
                    // During a countdown the code button is left alone, so the timer keeps control
                    // of its color and clickability.
                    if (mSecondInput?.isOnTime() == false) {
                        // A length of 10 greys out and disables the code button; a length of
                        // exactly 11 colors and enables it. Nothing else about the number is
                        // checked.
                        if (TextUtils.isEmpty(inputText) || inputText.length != 11) {
                            //手机号为空或不是11位时 验证码按钮不可用
                            var normalStateColor = 0xFF999999.toInt()
                            if(!resource["codeNormalColor"].isNullOrEmpty())
                                normalStateColor = StringUtils.str2Hex(resource["codeNormalColor"]).toInt()

                            mSecondInput?.tvCode?.setTextColor(normalStateColor)
                            mSecondInput?.tvCode?.isClickable = false
                        } else {
                            //当手机号存在且是11位的时候 验证码按钮可用
                            var timeColor = 0xFF00C3FF.toInt()
                            if(!resource["codeShowColor"].isNullOrEmpty())
                                timeColor = StringUtils.str2Hex(resource["codeShowColor"]).toInt()

                            mSecondInput?.tvCode?.setTextColor(timeColor)
                            mSecondInput?.tvCode?.isClickable = true
                        }
                    }
                }
            })
        } else {
            // Email mode has no captcha wiring here; the input takes email text, capped at 50
            // characters.
            mFirstInput = InputLayout(context,
                0,
                MDKTools.getString("input_email"),
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            )
            mFirstInput?.setMaxLength(50)
        }
        // Both branches assign mFirstInput, so this !! does not throw.
        return mFirstInput!!
    }

    private fun createSecondInput(isEmail: Boolean):InputLayout {
        if (isEmail.not()) {
            // Phone mode: the second input holds the captcha code and owns the countdown button
            // tvCode.
            mSecondInput = InputLayout(context,
                2,
                MDKTools.getString("input_code_number")).apply {
                setFinishInputListener(TextView.OnEditorActionListener { _, _, _ ->
                    if (mSecondInput!!.text.length == 6) {
                        if(userAgreement.selected()){
                            action?.login(mFirstInput?.text, mSecondInput?.text)
                        }else{
                            ToastUtils.show(context.applicationContext, MDKTools.getString("read_user_agreement_first"))
                        }
                        return@OnEditorActionListener false
                    }
                    return@OnEditorActionListener false
                })
            }
            // When the countdown ends, the code button comes back only if the phone field still
            // has 11 characters; otherwise it stays unclickable until the text listener enables
            // it.
            mSecondInput?.setTimeFinishListener(object : InputLayout.OnTimeFinishListener {
                override fun onFinish() {
                    if (!TextUtils.isEmpty(mFirstInput!!.text) && mFirstInput!!.text.length == 11) {
                        mSecondInput?.tvCode?.isClickable = true
                    }
                }
            })
            mSecondInput?.setCodeClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    action?.getCaptcha(mFirstInput?.text)
                }
            })
            // The code button starts disabled until the phone text listener sees 11 characters.
            mSecondInput?.tvCode?.isClickable = false
        } else {
            // Email mode: the second input is the password, and any editor action submits without
            // a length check.
            mSecondInput = InputLayout(context,
                4,
                MDKTools.getString("input_password")).apply {
                setFinishInputListener(TextView.OnEditorActionListener { _, _, _ ->
                    if(userAgreement.selected()){
                        action?.login(mFirstInput?.text, mSecondInput?.text)
                    }else{
                        ToastUtils.show(context.applicationContext, MDKTools.getString("read_user_agreement_first"))
                    }
                    return@OnEditorActionListener false
                })
            }
        }
        (mSecondInput?.layoutParams as LinearLayout.LayoutParams).topMargin = ScreenUtils.getDesignPx(context, 20F)
        // Re-lays out the input so the 20 design px top margin set just above takes effect.
        mSecondInput?.requestLayout()
        return mSecondInput!!
    }

    /**
     * Starts the captcha countdown on the second input, then moves focus to it and hides the
     * keyboard.
     */
    fun startTiming(){
        var timeColor = 0
        var showColor = 0
        // A missing key leaves that color at 0, which is passed on unchanged. Only presence is
        // checked, unlike the isNullOrEmpty checks elsewhere.
        if(resource.containsKey("codeShowColor"))
            showColor = StringUtils.str2Hex(resource["codeShowColor"]).toInt()
        if(resource.containsKey("codeTimeColor"))
            timeColor = StringUtils.str2Hex(resource["codeTimeColor"]).toInt()
        mSecondInput?.startTiming(timeColor, showColor)
        mSecondInput?.requestFocus()
        // The layout's context must be an Activity, or this cast throws ClassCastException.
        Tools.hideKeyboard(context as Activity)
    }


    /**
     * login and otherWay must be implemented. getCaptcha has an empty default, so an owner that
     * never uses phone mode need not override it.
     */
    abstract class Action {
        abstract fun login(first: String?, second: String?)
        open fun getCaptcha(phone: String?) {}
        abstract fun otherWay()
    }
}
