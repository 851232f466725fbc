/*
 * Builds a phone-binding form with a notice line, a phone field, a verification-code field with a
 * countdown, a bind button and an optional e-mail binding link, and reports user actions through
 * ActionListener. getContentView creates these views and stores the two InputLayouts in mLlphone
 * and mLlCode, which stay null until it has run. An 11-character phone entry makes the code
 * control clickable unless a countdown is running; when the countdown ends, the control is
 * clickable again if the phone still has 11 characters. onCaptcha fires from the code control or
 * from finishing phone input, and onEnterGame fires from the bind button or from finishing a
 * 6-character code. Colours come from game resources keyed by this class's name, parsed with
 * StringUtils.str2Hex, and fall back to built-in ARGB values.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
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

class BindPhoneLayout(
    context: Context,
    notice: String = "",
    back: Boolean = false,
    bottom: Boolean = true,
    buttonText: String = MDKTools.getString("bind")
) : SimpleLayout(context, false, back, notice, bottom, buttonText) {
    /**
     * Set in getContentView; startTiming and setPhoneAndCode check for null, so calling them
     * earlier does nothing to the fields.
     */
    private var mLlphone: InputLayout? = null
    private var mLlCode: InputLayout? = null
    /**
     * Optional; every callback checks it for null, so without a listener taps and keyboard actions
     * have no effect.
     */
    private var mListener: ActionListener? = null

    fun setListener(listener: ActionListener) {
        mListener = listener
    }

    /**
     * Moves focus to the code field, starts its countdown with colours from resources (0 when a
     * key is missing) and hides the keyboard. The context is cast to Activity, so it needs an
     * Activity context.
     */
    fun startTiming() {
        if (mLlCode != null) {
            mLlCode!!.requestFocus()
        }
        val gameRes = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        val codeShowColor =
            if (TextUtils.isEmpty(gameRes["codeShowColor"])) 0 else StringUtils.str2Hex(
                gameRes["codeShowColor"]!!
            ).toInt()
        val codeTimeColor =
            if (TextUtils.isEmpty(gameRes["codeTimeColor"])) 0 else StringUtils.str2Hex(
                gameRes["codeTimeColor"]!!
            ).toInt()
        if (mLlCode != null) mLlCode!!.startTiming(codeTimeColor, codeShowColor)
        Tools.hideKeyboard(context as Activity)
    }

    /**
     * Fills both fields and then focuses the code field, so the user can continue at the code
     * entry.
     */
    fun setPhoneAndCode(phone: String?, code: String?) {
        if (mLlphone != null) mLlphone!!.setText(phone)
        if (mLlCode != null) mLlCode!!.setText(code)
        if (mLlCode != null) mLlCode!!.requestFocus()
    }

    // exts[0]: notice text (falls back to the bind manager's notice), exts[1]: whether to offer e-mail binding, exts[2]: the bind button's text
    override fun getContentView(vararg exts: Any): View {
        // Resource lookups below use this map; a missing or empty key keeps the built-in colour.
        val gameRes = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        var params = LinearLayout.LayoutParams(-1, -1)
        params.leftMargin = getPx(40)
        params.rightMargin = getPx(40)
        params.topMargin = getPx(10)
        linearLayout.layoutParams = params
        val tvNotice = TextView(context)
        // The default -0x99999a is the ARGB int 0xFF666666, an opaque grey.
        val d9color =
            if (TextUtils.isEmpty(gameRes["noticeColor"])) -0x99999a else StringUtils.str2Hex(
                gameRes["noticeColor"]!!
            ).toInt()
        tvNotice.setTextColor(d9color)
        tvNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
        // An empty exts[0] selects the notice from BindManager; either string then goes through
        // MDKTools.getString.
        tvNotice.text = MDKTools.getString(
            if (TextUtils.isEmpty(
                    exts[0].toString()
                )
            ) BindManager.instance.getNotice() else exts[0].toString()
        )
        linearLayout.addView(tvNotice)
        mLlphone = InputLayout(
            context,
            1,
            MDKTools.getString("input_phone_number_bind"),
            6
        )
        if (mLlphone != null) mLlphone!!.setFinishInputListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Requests a code only when the phone text has exactly 11 characters, a listener
                // is set and no countdown is running. Returning false lets the default editor
                // action go on.
                if (v.text.length == 11) if (mListener != null) if (mLlCode!!.isOnTime()) return false else if (mListener != null) mListener!!.onCaptcha(
                    mLlphone?.text
                )
                return false
            }
        })
        (mLlphone!!.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(24)
        // Keeps the code control's colour and clickability in step with the phone text length.
        if (mLlphone != null) mLlphone!!.setInputListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // While the countdown runs, edits leave the control as the countdown set it.
                if (mLlCode!!.isOnTime()) {
                    return
                }
                if (!TextUtils.isEmpty(s) && s.length == 11) {
                    // The default enabled colour -0xff3c01 is 0xFF00C3FF. A codeShowColor resource
                    // replaces it just after.
                    if (mLlCode != null) mLlCode!!.getTvCode()?.setTextColor(-0xff3c01)
                    if (!TextUtils.isEmpty(gameRes["codeShowColor"])
                    ) {
                        if (mLlCode != null)
                            mLlCode!!.getTvCode()?.setTextColor(
                                StringUtils.str2Hex(gameRes["codeShowColor"]!!).toInt()
                            )
                    }
                    if (mLlCode != null) mLlCode?.getTvCode()?.isClickable = true
                } else {
                    if (mLlCode != null) {
                        // Fewer or more than 11 characters greys the control (0xFF999999) and
                        // disables it.
                        mLlCode?.getTvCode()?.setTextColor(-0x666667)
                    }
                    if (mLlCode != null) {
                        mLlCode?.getTvCode()?.isClickable = false
                    }
                }
            }
        })
        linearLayout.addView(mLlphone)
        // Created after the phone listeners are registered, which is fine because they read
        // mLlCode only when they fire.
        mLlCode = InputLayout(context, 2, MDKTools.getString("input_code_number"))
        linearLayout.addView(mLlCode)
        (mLlCode!!.layoutParams as LinearLayout.LayoutParams).topMargin =
            ScreenUtils.getDesignPx(context, 20f)
        // Asks for a new layout pass so the changed top margin takes effect.
        mLlCode?.requestLayout()
        // Sends the current phone text without checking it; only the clickable flag set by the
        // watcher and the countdown gates this.
        if (mLlCode != null) mLlCode!!.setCodeClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mListener != null) {
                    mListener!!.onCaptcha(mLlphone?.text)
                }
            }
        })
        if (mLlCode != null) mLlCode!!.setFinishInputListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Submits only when the code has exactly 6 characters. For example, a 5-character
                // entry does nothing on the editor action.
                if (mLlCode != null) if (mLlCode!!.text != null && mLlCode!!.text!!.length == 6) {
                    if (mListener != null) {
                        mListener!!.onEnterGame(mLlphone?.text, mLlCode?.text)
                    }
                }
                return false
            }
        })
        // When the countdown ends, re-enables the code control only if the phone field still holds
        // 11 characters.
        if (mLlCode != null) mLlCode!!.setTimeFinishListener(object : InputLayout.OnTimeFinishListener {
            override fun onFinish() {
                if (!TextUtils.isEmpty(mLlphone?.text)) {
                    if (mLlphone != null) if (mLlphone!!.text != null && mLlphone!!.text!!.length == 11) {
                        if (mLlCode != null) {
                            mLlCode?.getTvCode()?.isClickable = true
                        }
                    }
                }
            }
        })
        // Starts disabled because the phone field is empty at this point.
        if (mLlCode != null) {
            mLlCode?.getTvCode()?.isClickable = false
        }
        val btnBind = MainStyleButton(context)
        params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(
                context, 78f
            )
        )
        params.topMargin = getPx(40)
        btnBind.layoutParams = params
        // Gives the button a fixed id so it can be looked up within the hierarchy.
        btnBind.id = ID_BIND
        btnBind.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Passes whatever the fields hold. The length checks above apply only to keyboard
                // actions, not to this button.
                if (mListener != null) mListener!!.onEnterGame(
                    mLlphone?.text,
                    mLlCode?.text
                )
            }
        })
        // The button text comes from exts[2], not from the buttonText constructor argument.
        btnBind.text = exts[2].toString()
        linearLayout.addView(btnBind)
        // exts[1] must be a Boolean; any other type throws ClassCastException here.
        if (exts[1] as Boolean) {
            val emailBind = TextView(context)
            params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            val p = getPx(20)
            emailBind.setPadding(p, p, p, p)
            params.topMargin = getPx(15)
            params.gravity = Gravity.CENTER
            emailBind.layoutParams = params
            emailBind.gravity = Gravity.CENTER
            emailBind.text = MDKTools.getString("bind_email")
            emailBind.setTextColor(-0xff3c01)
            emailBind.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
            emailBind.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Closes the hosting Activity before handing over to BindManager's e-mail
                    // binding.
                    if (context is Activity) {
                        (context as Activity).finish()
                    }
                    BindManager.instance.bindEmail()
                }
            })
            linearLayout.addView(emailBind)
            // Overrides the default blue set above when emailBindColor is present.
            if (!TextUtils.isEmpty(gameRes["emailBindColor"])
            ) emailBind.setTextColor(
                StringUtils.str2Hex(
                    gameRes["emailBindColor"]!!
                ).toInt()
            )
        }
        return linearLayout
    }

    /**
     * onCaptcha asks for a code for the given mobile text; onEnterGame submits mobile and captcha,
     * and either may be null.
     */
    interface ActionListener {
        fun onCaptcha(mobile: String?)
        fun onEnterGame(mobile: String?, captcha: String?)
    }

    companion object {
        /**
         * Id assigned to the bind button in getContentView.
         */
        const val ID_BIND = 1
        const val ID_BIND_EMAIL = 2
    }
}
