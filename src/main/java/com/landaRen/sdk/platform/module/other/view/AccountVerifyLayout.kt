/*
 * Builds the account verification panel shown inside a SimpleLayout: a notice, a hint naming the
 * phone, a captcha input, an enter-game button and a bottom row with an optional switch link and a
 * help link. The hosting code wires behaviour by assigning the four public lambdas, which the
 * views call on tap or on the input's editor action. Colors come from the current game's resource
 * map keyed by this class name, falling back to fixed values when an entry is absent. After a code
 * request, startTime drives the captcha countdown on the input built here.
 */
package com.landaRen.sdk.platform.module.other.view

import android.content.Context
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup.LayoutParams as LP
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.ViewUtils

/**
 * @Description: 账号验证
 */
class AccountVerifyLayout(context: Context, private val type: Int, private val phone: String, private val isLeftBtn: Boolean) :
    SimpleLayout(
        context,
        false,
        true,
        ScreenUtils.getDesignPx(context, 490f),
        ScreenUtils.getDesignPx(context, 89f),
        isLeftBtn, type, phone
    ) {

    /**
     * Created in getContentView; it stays null until then, so startTime and the listeners' text
     * lookups do nothing useful before the content view exists.
     */
    var captchaInput: InputLayout? = null
    /**
     * Default no-op lambdas, so a tap before the host assigns a handler does nothing instead of
     * failing.
     */
    var switchListener: () -> Unit = {}
    var getCodeListener: () -> Unit = {}
    /**
     * Receives the current captcha text, or null when the input was never built.
     */
    var enterGameListener: (String?) -> Unit = {}

    // exts: isLeftBtn, type, phone
    override fun getContentView(vararg exts: Any?): View {
        // The indices follow the order handed to SimpleLayout: 0 isLeftBtn, 1 type, 2 phone;
        // changing either side alone breaks these casts.
        val type = exts[1] as Int
        val phone = exts[2] as String
        val isLeftBtn = exts[0] as Boolean
        val llContent = LinearLayout(context)
        llContent.orientation = LinearLayout.VERTICAL
        val layoutPrompt = LinearLayout.LayoutParams(LP.MATCH_PARENT,LP.MATCH_PARENT)
        layoutPrompt.leftMargin = getPx(40)
        layoutPrompt.rightMargin = getPx(40)
        llContent.layoutParams = layoutPrompt
        val currentGameResource = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        val textTips =
            ViewUtils.createTextViewSP(context, Text.SIZE_20 / 2, if (currentGameResource.containsKey("noticeColor")) {
                StringUtils.str2Hex(currentGameResource["noticeColor"]).toInt()
            } else {
                -0x99999a },
                MDKTools.getString("login_verify_notice"))
        val layoutTextTips = LinearLayout.LayoutParams(LP.WRAP_CONTENT, LP.WRAP_CONTENT)
        textTips.layoutParams = layoutTextTips
        llContent.addView(textTips)
        // type decides which phone the hint names: for example type 1 formats the phone into
        // "login_verify_by_bind_phone", any other value into "login_verify_by_safety_phone".
        val contentTips = if (type == 1) {
            String.format(MDKTools.getString("login_verify_by_bind_phone"), phone)
        } else {
            String.format(MDKTools.getString("login_verify_by_safety_phone"), phone)
        }
        val textContentTips =
            ViewUtils.createTextViewSP(context, Text.SIZE_20 / 2, if (currentGameResource.containsKey("noticeColor")) {
                StringUtils.str2Hex(currentGameResource["noticeColor"]).toInt()
            } else {
                -0x666667},
                contentTips)
        val layoutTextContentTips = LinearLayout.LayoutParams(LP.WRAP_CONTENT, LP.WRAP_CONTENT)
        layoutTextContentTips.setMargins(0, getPx(20), 0, 0)
        textContentTips.layoutParams = layoutTextContentTips
        llContent.addView(textContentTips)
        captchaInput = InputLayout(context, 2, MDKTools.getString("input_get_code"))
        val currentGameResource1 = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)

        // Sets a default first so the resource value below, when present and non-empty, simply
        // overrides it.
        captchaInput?.getTvCode()?.setTextColor(0xFF00C3FF.toInt())
        if (!TextUtils.isEmpty(currentGameResource1["codeShowColor"])) {
            captchaInput?.getTvCode()?.setTextColor(StringUtils.str2Hex(currentGameResource1["codeShowColor"]).toInt())
        }
        captchaInput?.setFinishInputListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Lets the keyboard's finish action submit the same way the enter-game button
                // does.
                enterGameListener(captchaInput?.getText())
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs after the listener.
                return false
            }
        })

        captchaInput?.let { captchaInput ->
            captchaInput.getTvCode()?.setOnClickListener { getCodeListener() }
        }

        val codeCoLP = LinearLayout.LayoutParams(getPx(540),  getPx(78))
        captchaInput?.layoutParams = codeCoLP
        codeCoLP.setMargins(0, getPx(32), 0, 0)
        llContent.addView(captchaInput)
        val enterGame = MainStyleButton(context)
        enterGame.setText(MDKTools.getString("enter_game"))
        val enterGameLP = LinearLayout.LayoutParams(getPx(540), getPx(78))
        enterGame.layoutParams = enterGameLP
        enterGameLP.setMargins(0, getPx(40), 0, 0)
        enterGame.setOnClickListener { enterGameListener(captchaInput?.getText()) }
        llContent.addView(enterGame)
        // type is passed on so the switch link offers the other verification route than the one
        // described above.
        llContent.addView(createBottom(isLeftBtn, type))
        return llContent
    }

    /**
     * Restarts the countdown styling from the game resources each call; a missing or empty color
     * entry is passed to startTiming as 0.
     */
    fun startTime() {
        val currentGameResource = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        val show = if (!TextUtils.isEmpty(currentGameResource["codeShowColor"])) {
            StringUtils.str2Hex(currentGameResource["codeShowColor"]).toInt()
        } else { 0 }
        val time = if (!TextUtils.isEmpty(currentGameResource["codeTimeColor"])) {
            StringUtils.str2Hex(currentGameResource["codeTimeColor"]).toInt()
        } else { 0 }
        captchaInput?.startTiming(time, show)

    }

    /**
     * The bottom row is a RelativeLayout so the help link can sit at the right beside the switch
     * link, or alone in the centre.
     */
    private fun createBottom(isLeftBtn: Boolean, type: Int): View {
        val layoutRL = RelativeLayout(context)
        val layoutL = LinearLayout.LayoutParams(LP.MATCH_PARENT, LP.WRAP_CONTENT)
        layoutRL.layoutParams = layoutL
        layoutL.setMargins(0, getPx(15), 0, 0 )
        layoutRL.setPadding(0, getPx(20), 0, getPx(20))
        var btn: TextView? = null
        if (isLeftBtn) {
            // Mirrors the hint text: with type 1 the link offers "login_verify_by_safety",
            // otherwise "login_verify_by_bind".
            val btnStr = if (type == 1) {
                MDKTools.getString("login_verify_by_safety")
            } else {
                MDKTools.getString("login_verify_by_bind")
            }
            btn = ViewUtils.createTextView(context, getPx(Text.SIZE_22), 0xFF00C3FF.toInt(), btnStr)
            btn.setOnClickListener {
                switchListener()
            }
            layoutRL.addView(btn)
        }
        val trouble = ViewUtils.createTextView(context, getPx(Text.SIZE_22),
                0xFF00C3FF.toInt(), MDKTools.getString("meet_problem"))
        val layoutTrouble = RelativeLayout.LayoutParams(LP.WRAP_CONTENT,LP.WRAP_CONTENT)
        // Without a switch link there is nothing on the left, so the help link is centred instead
        // of right-aligned.
        if (isLeftBtn) {
            layoutTrouble.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        } else {
            layoutTrouble.addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        trouble.setOnClickListener {
           WebManager.getInstance().load(MdkDomain.webVerifyProblem,"",
                   null,
                   1,
                   MDKTools.getString("meet_problem"),
                   false) }
        trouble.layoutParams = layoutTrouble
        layoutRL.addView(trouble)
        val currentGameResource = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        // One bottomColor entry recolors both links; btn is null when isLeftBtn is false, so only
        // the help link changes then.
        if (!TextUtils.isEmpty(currentGameResource["bottomColor"])) {
            btn?.setTextColor(StringUtils.str2Hex(currentGameResource["bottomColor"]).toInt())
            trouble.setTextColor(StringUtils.str2Hex(currentGameResource["bottomColor"]).toInt())
        }
        return layoutRL
    }
}
