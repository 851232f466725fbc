/*
 * Runs the step of email registration that verifies a code mailed to the user. The email and
 * password come from Intent extras, and the layout's callbacks send clicks on to
 * EmailSendPresenter. Sending a code takes two phases. First, startMMT with type 1 stores the
 * challenge JSON and starts the GeeManager flow. GeeManager then calls onSuccess, which passes the
 * stored mmt_key and the three geetest fields to sendCaptch. Both phases share geeJson, so
 * startMMT(1, …) must run before getGeeKey or onSuccess.
 */
package com.landaRen.sdk.platform.module.register

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.GeeManager
import com.landaRen.sdk.platform.config.GeeSubscriber
import com.landaRen.sdk.platform.module.register.view.EmailSendLayout
import org.json.JSONObject

class EmailSendActivity(activity: SdkActivity, intent: Intent) : BaseMvpActivity<EmailSendPresenter>(activity, intent), GeeSubscriber {

    private val mLayout: EmailSendLayout

    private val email: String?

    private val password: String?

    private var geeJson: JSONObject? = null

    /**
     * The layout becomes the content view before any listener is attached, and this instance
     * subscribes to GeeManager only after configGee has run with the host activity.
     */
    init {

        mLayout = EmailSendLayout(activity)

        email = intent.getStringExtra("register_email")

        password = intent.getStringExtra("password")

        activity.setContentView(mLayout)

        mLayout.action = (object : EmailSendLayout.Action{
            override fun sendCode() {
                MDKTools.analysisReport("register_mail_mail_click")
                mPresenter.startMMT(email)
            }

            override fun inputFinish(text: String?) {
                MDKTools.analysisReport("register_mail_entergame_click")
                mPresenter.register(email,password,text)
            }

        })

        // This is a second route to register: it reads the code from emailInput at click time,
        // while inputFinish receives the code from the layout.
        mLayout.setMainStyleListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MDKTools.analysisReport("register_mail_entergame_click")
                mPresenter.register(email, password, mLayout.emailInput?.text)
            }
        })

        var s = MDKTools.getString("tips_mail_capture")

        s = String.format(s, email)

        mLayout.setNoticeText(s)

        GeeManager.getInstance().configGee(mSdkActivity as Activity)

        GeeManager.getInstance().add(this)

    }


    override fun getPresenter(): EmailSendPresenter {
        return EmailSendPresenter(this)
    }


    fun getCaptchaSuccess() {
        mLayout.startTiming()
    }

    fun startMMT(type: Int, gee: JSONObject? = null, ali: String = "") {
        // Only type 1 is handled; any other type leaves geeJson as it was and starts nothing.
        if (type == 1) {
            this.geeJson = gee
            GeeManager.getInstance().startFlow()
        }
    }

    override fun getGeeKey(): JSONObject {
        return geeJson!!
    }

    override fun onSuccess(result: String?) {

        // A null or empty result ends the handler before the success dialog appears and before any
        // code is requested.
        if (TextUtils.isEmpty(result)) {
            return
        }

        GeeManager.getInstance().showSuccessDialog()

        val json = JSONObject(result)

        mPresenter.sendCaptch(
                this.email,
                geeJson!!.optString("mmt_key"),
                json.optString("geetest_challenge"),
                json.optString("geetest_validate"),
                json.optString("geetest_seccode")
        )

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        GeeManager.getInstance().onConfigurationChanged()
    }

    /**
     * Unsubscribes after the base teardown, pairing with the add call made in init.
     */
    override fun onDestroy() {
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }

    override fun getBackModel(): String {
        return "com.landaRen.sdk.platform.module.register.EmailRegisterActivity"
    }
}
