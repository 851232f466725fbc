/*
 * Builds the email verification form: a notice text, an email input with a tappable send-code
 * control, and a main button, stacked vertically. getContentView creates all the views and stores
 * them in the fields, so the other methods null-check those fields and do nothing until it has
 * run. Colours come from the SdkConfig resource map looked up by this class's name, with
 * hard-coded defaults when keys are missing. Editor actions and send-code taps go to the Action
 * callback, while the main button gets its listener from setMainStyleListener.
 */
package com.landaRen.sdk.platform.module.register.view

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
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
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools

class EmailSendLayout(
  context: Context,
  smallHeight: Boolean = true
) : SimpleLayout(
  context, false, true,
  if (smallHeight) ScreenUtils.getSmallHeight(
    context
  ) else ScreenUtils.getLayoutHeight(context)
) {
  var btMainStyle: MainStyleButton? = null
  var emailInput: InputLayout? = null
  /**
   * When this is null, editor actions and send-code taps are silently ignored.
   */
  var action: Action? = null
  var tvNotice: TextView? = null

  interface Action {
    fun inputFinish(text: String?)
    fun sendCode()
  }

  /**
   * Has no effect before getContentView has created the button.
   */
  fun setMainStyleListener(listener: View.OnClickListener) {
    if (btMainStyle != null) {
      btMainStyle!!.setOnClickListener(listener)
    }
  }

  fun startTiming() {
    emailInput?.requestFocus()
    val map: Map<String, String> = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
    // A missing colour key falls back to 0 for both values passed to the countdown.
    val color = if (map.containsKey("codeShowColor")) StringUtils
        .str2Hex(map["codeShowColor"]).toInt() else 0
    val timeColor = if (map.containsKey("codeTimeColor")) StringUtils
        .str2Hex(map["codeTimeColor"]).toInt() else 0
    emailInput?.startTiming(timeColor, color)
    // The cast requires the hosting context to be an Activity and throws ClassCastException
    // otherwise.
    Tools.hideKeyboard(context as Activity)
  }

  fun setNoticeText(text: String, changeHeight: Boolean = false) {
    // An empty string leaves the current notice in place and registers no layout listener.
    if (TextUtils.isEmpty(text)) {
      return
    }
    if (tvNotice != null) {
      tvNotice!!.text = text
    }
    if (changeHeight && tvNotice != null) {
      // Posting defers the check until after layout, so lineCount reflects the wrapped text; at
      // two or more lines the background grows to 9/10 of the layout height, e.g. 1000 px becomes
      // 900 px.
      tvNotice!!.post {
        if (tvNotice?.lineCount!! >= 2) {
          setBgHeight(ScreenUtils.getLayoutHeight(context) * 9 / 10)
        }
      }
    }
    if (tvNotice != null && tvNotice!!.getViewTreeObserver() != null) {
      // This listener removes itself on the first layout pass and then rewraps the text with
      // autoSplitText; each call to this method adds a fresh one.
      tvNotice!!.getViewTreeObserver().addOnGlobalLayoutListener(object :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
          if (tvNotice != null && tvNotice!!.getViewTreeObserver() != null) {
            tvNotice!!.getViewTreeObserver().removeOnGlobalLayoutListener(this)
          }
          if (tvNotice != null) {
            tvNotice!!.text = StringUtils.autoSplitText(tvNotice)
          }
        }
      })
    }
  }

  override fun getContentView(vararg objects: Any?): View {
    val ll = LinearLayout(context)
    ll.orientation = LinearLayout.VERTICAL
    val llLP = LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    )
    llLP.leftMargin = getPx(40)
    llLP.rightMargin = getPx(40)
    llLP.topMargin = getPx(10)
    ll.layoutParams = llLP
    tvNotice = TextView(context)
    val tvSendLP = LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )
    tvNotice!!.layoutParams = tvSendLP
    tvNotice!!.setTextColor(0xff666666.toInt())
    tvNotice!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
    ll.addView(tvNotice)
    val config: SdkConfig = SdkConfig.getInstance()
    val map = config.getCurrentGameResource(javaClass.name)
    // A non-empty noticeColor overrides the grey set above.
    if (!TextUtils.isEmpty(map["noticeColor"]) && tvNotice != null) {
      tvNotice!!.setTextColor(StringUtils.str2Hex(map["noticeColor"]).toInt())
    }
    val emailHint = MDKTools.getString("captcha_mail_empty")
    // 2: e-mail verification input type of InputLayout
    emailInput = InputLayout(context, 2, emailHint)
    if (emailInput != null) {
      emailInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
    }
    if (emailInput != null) {
      emailInput?.setFinishInputListener(TextView.OnEditorActionListener { v, actionId, event ->
        if (action != null) {
          action?.inputFinish(emailInput?.text)
        }
        // Returning false leaves the editor action unconsumed, so the keyboard's default handling
        // still runs.
        false
      })
    }
    (emailInput?.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(32)
    if (emailInput != null && emailInput?.tvCode != null) {
      // Default colour for the send-code control, replaced below when codeShowColor is configured.
      emailInput?.tvCode!!.setTextColor(0xff00c3ff.toInt())
    }
    if (!TextUtils.isEmpty(map["codeShowColor"]) && emailInput != null && emailInput?.tvCode != null) {
      emailInput?.tvCode!!.setTextColor(StringUtils.str2Hex(map["codeShowColor"]).toInt())
    }
    if (emailInput != null && emailInput?.tvCode != null) {
      emailInput?.tvCode!!.isClickable = true
    }
    if (emailInput != null) {
      emailInput?.setCodeClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
          if (action != null) {
            action?.sendCode()
          }
        }
      })
    }
    ll.addView(emailInput)
    btMainStyle = MainStyleButton(context)
    // Button height is the design size 78 converted to pixels for this screen.
    val llBtLP = LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(
          context, 78f
      )
    )
    llBtLP.topMargin = getPx(40)
    if (btMainStyle != null) {
      btMainStyle!!.layoutParams = llBtLP
    }
    ll.addView(btMainStyle)
    // No click listener is set here; the owner must call setMainStyleListener after this method
    // returns.
    if (btMainStyle != null) {
      btMainStyle!!.setText(MDKTools.getString("register_login"))
    }
    return ll
  }
}
